package cn.lorvaria.phoneassist;

/**
 * GameList's tab for pager page 1.
 */
class IndexTabTwoClickListener extends TabClickListener {

	IndexTabTwoClickListener(GameList page) {
		super(GameList.pager, 1);
	}
}
