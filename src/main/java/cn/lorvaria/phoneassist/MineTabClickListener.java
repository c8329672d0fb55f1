package cn.lorvaria.phoneassist;

/**
 * GameMainPage's tab for pager page 3.
 */
class MineTabClickListener extends TabClickListener {

	MineTabClickListener(GameMainPage page) {
		super(GameMainPage.pager, 3);
	}
}
