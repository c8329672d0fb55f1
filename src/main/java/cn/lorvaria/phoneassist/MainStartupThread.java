package cn.lorvaria.phoneassist;

/**
 * Hands the ad that the start page loaded ({status, adData}, or none) to MainPage on its UI thread.
 */
class MainStartupThread extends Thread {

	private final MainPage page;

	MainStartupThread(MainPage page) {
		this.page = page;
	}

	@Override
	public void run() {
		final Object ad = MainApplication.pendingObject;
		page.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MainPage.onAdLoaded(page, ad);
			}
		});
	}
}
