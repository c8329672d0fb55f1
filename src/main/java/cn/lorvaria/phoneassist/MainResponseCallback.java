package cn.lorvaria.phoneassist;

import cn.lorvaria.phoneassist.common.AppListItemData;

import java.util.List;

/**
 * MainPage's search answer: the apps found go to appItemList.
 */
class MainResponseCallback extends AppListCallback {

	private final MainPage page;

	MainResponseCallback(MainPage page) {
		super(page);
		this.page = page;
	}

	@Override
	void found(List<AppListItemData> apps) {
		page.appItemList = apps;
	}
}
