package cn.lorvaria.phoneassist;

/**
 * GameList's tab for pager page 0.
 */
class IndexIconOneClickListener extends TabClickListener {

	IndexIconOneClickListener(GameList page) {
		super(GameList.pager, 0);
	}
}
