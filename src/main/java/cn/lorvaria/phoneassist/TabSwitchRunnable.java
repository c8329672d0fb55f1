/*
 * Stores the selected tab index on GameMainPage straight away. It then sends a Message carrying a
 * Runnable, and that Runnable restyles the four tab labels on the page's UI handler.
 */
package cn.lorvaria.phoneassist;

import android.os.Message;
import android.widget.TextView;

/**
 * Marks GameMainPage's tab for the selected page and greys the others, on the page's UI handler.
 */
class TabSwitchRunnable implements Runnable {

	private final GameMainPage page;

	private final int index;

	TabSwitchRunnable(GameMainPage page, int index) {
		this.page = page;
		this.index = index;
	}

	@Override
	public void run() {
		// Set before the restyle runs, so readers of selectedIndex see the new tab even before the
		// colours change.
		page.selectedIndex = index;
		Message msg = Message.obtain();
		msg.obj = new Runnable() {
			@Override
			public void run() {
				// Array order sets the index: 0 home, 1 rank, 2 category, 3 mine. An index outside
				// 0–3 leaves all four tabs grey.
				TextView[] tabs = { page.tabHomeText, page.tabRankText, page.tabCategoryText, page.tabMineText };
				for (int i = 0; i < tabs.length; i++) {
					if (i == index) {
						tabs[i].setTextColor(0xff3981dd);
						tabs[i].setBackgroundResource(R.drawable.index_tab);
					} else {
						tabs[i].setTextColor(0xffababab);
						tabs[i].setBackgroundColor(0xffffffff);
					}
				}
			}
		};
		page.uiHandler.sendMessage(msg);
	}
}
