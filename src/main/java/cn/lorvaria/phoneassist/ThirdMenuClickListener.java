package cn.lorvaria.phoneassist;

import android.content.Intent;

import cn.lorvaria.phoneassist.common.DataTypeMap;

/**
 * FindPage's forum entry: the forum's pages in the web page screen.
 */
class ThirdMenuClickListener extends FindMenuClickListener {

	ThirdMenuClickListener(FindPage page) {
		super(page, PrefecturePage.class);
	}

	@Override
	Intent intent() {
		return super.intent().putExtra("address", DataTypeMap.NetHeadURL.NEW_BBS);
	}
}
