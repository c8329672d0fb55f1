/*
 * Closes SearchHelperActivity when the view this listener is attached to is tapped.
 */
package cn.lorvaria.phoneassist;

import android.view.View;

class SearchBackClick implements View.OnClickListener {

	private final SearchHelperActivity activity;

	SearchBackClick(SearchHelperActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
