/*
 * Behaves exactly as MainCheckThread and adds nothing to it.
 */
package cn.lorvaria.phoneassist;

class MainRefreshThread extends MainCheckThread {

	MainRefreshThread(MainPage page) {
		super(page);
	}
}
