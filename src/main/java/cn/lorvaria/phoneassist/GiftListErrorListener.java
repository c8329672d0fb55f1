/*
 * A GiftListResponseListener on the page's first-page callback, with nothing added.
 */
package cn.lorvaria.phoneassist;

class GiftListErrorListener extends GiftListResponseListener {

	GiftListErrorListener(GameForGiftListPage page) {
		super(page);
	}
}
