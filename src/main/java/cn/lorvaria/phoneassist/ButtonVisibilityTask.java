package cn.lorvaria.phoneassist;

import android.view.View;

/**
 * Shows the download buttons of GameForGiftListPage by slot: 1 start, 2 install, 3 resume, 4 installed,
 * 5 update, 6 progress, 7 installing, 8 waiting.
 */
class ButtonVisibilityTask implements Runnable {

	private final GameForGiftListPage page;

	private final int[] slots;

	ButtonVisibilityTask(GameForGiftListPage page, int one, int two, int three, int four, int five, int six,
			int seven, int eight) {
		this.page = page;
		this.slots = new int[] { one, two, three, four, five, six, seven, eight };
	}

	@Override
	public void run() {
		View[] views = { page.startButton, page.installButton, page.resumeButton, page.downloadButton, page.updateButton,
				page.progressView, page.cancelButton, page.pauseButton };
		for (int i = 0; i < views.length; i++) {
			views[i].setVisibility(slots[i]);
		}
	}
}
