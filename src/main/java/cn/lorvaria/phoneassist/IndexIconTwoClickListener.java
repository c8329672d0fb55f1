package cn.lorvaria.phoneassist;

/**
 * GameList's tab for pager page 1.
 */
class IndexIconTwoClickListener extends TabClickListener {

	IndexIconTwoClickListener(GameList page) {
		super(GameList.pager, 1);
	}
}
