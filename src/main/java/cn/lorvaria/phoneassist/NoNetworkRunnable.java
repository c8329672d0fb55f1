package cn.lorvaria.phoneassist;

import android.widget.Toast;

class NoNetworkRunnable implements Runnable {

	private final GameForGiftListPage page;

	NoNetworkRunnable(GameForGiftListPage page) {
		this.page = page;
	}

	@Override
	public void run() {
		Toast.makeText(page, R.string.network_not_enable, Toast.LENGTH_SHORT).show();
	}
}
