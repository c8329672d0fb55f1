package cn.lorvaria.phoneassist;

/**
 * GameList's tab for pager page 0.
 */
class IndexTabOneClickListener extends TabClickListener {

	IndexTabOneClickListener(GameList page) {
		super(GameList.pager, 0);
	}
}
