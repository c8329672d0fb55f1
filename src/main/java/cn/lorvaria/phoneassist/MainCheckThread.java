package cn.lorvaria.phoneassist;

import cn.lorvaria.phoneassist.common.AppItemData;

import java.util.List;

/**
 * Counts the updates and, when notifications are on, tells of them in a notification.
 */
class MainCheckThread extends Thread {

	MainCheckThread(final MainPage page) {
		super(new MainBannerTask(page) {
			@Override
			public void getUpdate(List<AppItemData> list) {
				super.getUpdate(list);
				if (page.notifyEnabled && list.size() > 0) {
					MainPage.createNotification(page, "有" + list.size() + "款应用可以更新", R.drawable.icon_noice);
					MainPage.setNotificationView(page, "应用更新", "有" + list.size() + "款应用可以更新，点击查看", R.drawable.icon);
					MainPage.notifyUpdates(page, list.size());
				}
			}
		});
	}
}
