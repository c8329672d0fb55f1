/*
 * Opens GiftMainPage from FindPage's menu through FindMenuClickListener's click.
 */
package cn.lorvaria.phoneassist;

/**
 * FindPage's gifts entry.
 */
class FourthMenuClickListener extends FindMenuClickListener {

	FourthMenuClickListener(FindPage page) {
		super(page, GiftMainPage.class);
	}
}
