/*
 * Opens PrefecturePage from FindPage's menu through FindMenuClickListener's click.
 */
package cn.lorvaria.phoneassist;

/**
 * FindPage's news entry.
 */
class FifthMenuClickListener extends FindMenuClickListener {

	FifthMenuClickListener(FindPage page) {
		super(page, PrefecturePage.class);
	}
}
