/*
 * Runs GameForGiftListPage.requestGiftList with the page's first-page callback on a thread of its
 * own.
 */
package cn.lorvaria.phoneassist;

class GiftListLoadThread extends Thread {

	private final GameForGiftListPage page;

	GiftListLoadThread(GameForGiftListPage page) {
		this.page = page;
	}

	@Override
	public void run() {
		GameForGiftListPage.requestGiftList(page, page.callback);
	}
}
