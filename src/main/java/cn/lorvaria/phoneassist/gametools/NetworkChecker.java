package cn.lorvaria.phoneassist.gametools;

import android.content.res.Resources;

import cn.lorvaria.phoneassist.MainApplication;

/**
 * Checks made before a download button acts: a network is there, the click is not a repeat, and
 * the progress view is not redrawn more often than needed.
 */
public class NetworkChecker {

	/** Clicks closer together than this count as one. */
	private static final long CLICK_INTERVAL = 500;
	/** Progress is redrawn at most this often. */
	private static final long REFRESH_INTERVAL = 500;

	private static long lastClickTime;
	private static long lastRefreshTime;

	/**
	 * Whether a network is connected or connecting.
	 */
	public static boolean isAvailable() {
		return HttpUtils.isNetworkAvailable(MainApplication.instance);
	}

	/**
	 * True for a click, false for a repeat within CLICK_INTERVAL of the last accepted one.
	 */
	public static synchronized boolean canClick() {
		long now = System.currentTimeMillis();
		if (now - lastClickTime < CLICK_INTERVAL) {
			return false;
		}
		lastClickTime = now;
		return true;
	}

	/**
	 * True when REFRESH_INTERVAL has passed since the last accepted refresh.
	 */
	public static synchronized boolean canRefresh() {
		long now = System.currentTimeMillis();
		if (now - lastRefreshTime < REFRESH_INTERVAL) {
			return false;
		}
		lastRefreshTime = now;
		return true;
	}

	/**
	 * Rounds to the nearest pixel: 40 dp at density 1.5 gives 60 px.
	 */
	public static int dpToPx(Resources resources, int dp) {
		return (int) (dp * resources.getDisplayMetrics().density + 0.5f);
	}
}
