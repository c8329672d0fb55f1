/*
 * Empties SearchHelperActivity's search box; any TextWatcher on that box is notified of the
 * change.
 */
package cn.lorvaria.phoneassist;

import android.view.View;

class SearchClearClick implements View.OnClickListener {

	private final SearchHelperActivity activity;

	SearchClearClick(SearchHelperActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.searchInput.setText("");
	}
}
