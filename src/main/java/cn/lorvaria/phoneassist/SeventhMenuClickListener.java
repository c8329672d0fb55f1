/*
 * Opens GameMainPage through FindMenuClickListener, adding no extras of its own.
 */
package cn.lorvaria.phoneassist;

/**
 * FindPage's games entry.
 */
class SeventhMenuClickListener extends FindMenuClickListener {

	SeventhMenuClickListener(FindPage page) {
		super(page, GameMainPage.class);
	}
}
