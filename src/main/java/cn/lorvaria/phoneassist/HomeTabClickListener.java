package cn.lorvaria.phoneassist;

/**
 * GameMainPage's tab for pager page 0.
 */
class HomeTabClickListener extends TabClickListener {

	HomeTabClickListener(GameMainPage page) {
		super(GameMainPage.pager, 0);
	}
}
