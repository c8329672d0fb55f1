package cn.lorvaria.phoneassist;

import android.os.CountDownTimer;

/**
 * The ad stays open for seven seconds; after that the middle icon no longer opens it.
 */
class MainAdTimer extends CountDownTimer {

	private final MainPage page;

	MainAdTimer(MainPage page) {
		super(7000L, 1000L);
		this.page = page;
	}

	@Override
	public void onTick(long millisUntilFinished) {
	}

	@Override
	public void onFinish() {
		page.adHandled = true;
	}
}
