/*
 * Each run builds a new Volley ImageLoader over the page's queue and a BitmapCache2, fetching the
 * ad's litpic into titleMiddleIcon, with default_image shown both while loading and on error.
 */
package cn.lorvaria.phoneassist;

import cn.lorvaria.phoneassist.gametools.BitmapCache2;

import com.android.volley.toolbox.ImageLoader;

/**
 * Shows the ad's picture in the title's middle icon.
 */
class MainAdShowTask implements Runnable {

	private final MainPage page;

	MainAdShowTask(MainPage page) {
		this.page = page;
	}

	@Override
	public void run() {
		new ImageLoader(page.requestQueue, new BitmapCache2()).get(page.adInfo.getLitpic(),
				ImageLoader.getImageListener(page.titleMiddleIcon, R.drawable.default_image, R.drawable.default_image));
	}
}
