/*
 * Click listener that hides the soft keyboard using the window token of the page's ssidInput,
 * whichever view was tapped.
 */
package cn.lorvaria.phoneassist;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * A tap beside the name input closes the keyboard.
 */
class PageLayoutClickListener implements View.OnClickListener {
	private final FaceSharingPage page;

	PageLayoutClickListener(FaceSharingPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		InputMethodManager input = (InputMethodManager) page.getSystemService(Context.INPUT_METHOD_SERVICE);
		input.hideSoftInputFromWindow(page.ssidInput.getWindowToken(), 0);
	}
}
