package cn.lorvaria.phoneassist;

/**
 * GameMainPage's tab for pager page 1.
 */
class RankTabClickListener extends TabClickListener {

	RankTabClickListener(GameMainPage page) {
		super(GameMainPage.pager, 1);
	}
}
