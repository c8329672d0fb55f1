package cn.lorvaria.phoneassist;

import android.os.Message;

/**
 * On the first launch, puts the app's shortcut on the launcher unless one is there.
 */
class MainCutFlagThread extends Thread {

	private final MainPage page;

	MainCutFlagThread(MainPage page) {
		this.page = page;
	}

	@Override
	public void run() {
		try {
			sleep(4000L);
		} catch (InterruptedException e) {
			return;
		}
		final boolean hasShortcut = page.hasShortcut();
		Message msg = Message.obtain();
		msg.obj = new Runnable() {
			@Override
			public void run() {
				if (!hasShortcut) {
					page.createShortcut();
				}
			}
		};
		page.uiHandler.sendMessage(msg);
	}
}
