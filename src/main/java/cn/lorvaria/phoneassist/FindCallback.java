package cn.lorvaria.phoneassist;

import cn.lorvaria.phoneassist.common.AppListItemData;

import java.util.List;

/**
 * FindPage's search answer: the apps found go to appItems.
 */
class FindCallback extends AppListCallback {

	private final FindPage page;

	FindCallback(FindPage page) {
		super(page);
		this.page = page;
	}

	@Override
	void found(List<AppListItemData> apps) {
		page.appItems = apps;
	}
}
