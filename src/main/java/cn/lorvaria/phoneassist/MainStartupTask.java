/*
 * Runs MainPage.checkStorage for the page; the task keeps no state of its own.
 */
package cn.lorvaria.phoneassist;

class MainStartupTask implements Runnable {

	private final MainPage page;

	MainStartupTask(MainPage page) {
		this.page = page;
	}

	@Override
	public void run() {
		MainPage.checkStorage(page);
	}
}
