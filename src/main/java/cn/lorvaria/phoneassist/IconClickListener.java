package cn.lorvaria.phoneassist;

import android.view.View;

/**
 * The sending page's user icon: takes the tap, so it does not reach the views beneath.
 */
class IconClickListener implements View.OnClickListener {

	IconClickListener(FaceSharingSendingPage page) {
	}

	@Override
	public void onClick(View v) {
	}
}
