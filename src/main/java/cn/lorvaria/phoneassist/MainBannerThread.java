/*
 * Runs one MainBannerTask, the update count, on its own thread.
 */
package cn.lorvaria.phoneassist;

class MainBannerThread extends Thread {

	MainBannerThread(MainPage page) {
		super(new MainBannerTask(page));
	}
}
