package cn.lorvaria.phoneassist;

import android.view.View;

/**
 * The select page's background takes taps, so that they reach no view behind it.
 */
class RootClickListener implements View.OnClickListener {
	RootClickListener(FaceSharingSelectPage page) {
	}

	@Override
	public void onClick(View v) {
	}
}
