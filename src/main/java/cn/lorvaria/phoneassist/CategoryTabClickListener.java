package cn.lorvaria.phoneassist;

/**
 * GameMainPage's tab for pager page 2.
 */
class CategoryTabClickListener extends TabClickListener {

	CategoryTabClickListener(GameMainPage page) {
		super(GameMainPage.pager, 2);
	}
}
