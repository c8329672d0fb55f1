package cn.lorvaria.phoneassist;

import android.view.KeyEvent;
import android.view.View;

/**
 * The sending page's cancel button: does what the back key does (stops the hotspot, asks).
 */
class CancelClickListener implements View.OnClickListener {
	private final FaceSharingSendingPage page;

	CancelClickListener(FaceSharingSendingPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
}
