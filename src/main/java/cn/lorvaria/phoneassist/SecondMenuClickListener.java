/*
 * Opens GameList through FindMenuClickListener, passing only the target class.
 */
package cn.lorvaria.phoneassist;

/**
 * FindPage's rankings entry.
 */
class SecondMenuClickListener extends FindMenuClickListener {

	SecondMenuClickListener(FindPage page) {
		super(page, GameList.class);
	}
}
