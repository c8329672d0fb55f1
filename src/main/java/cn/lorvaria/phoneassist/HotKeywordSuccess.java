/*
 * Passes the raw body unparsed to searchListener, the same handler HotKeywordThread uses, so both
 * fetch paths share one parser.
 */
package cn.lorvaria.phoneassist;

import com.android.volley.Response;

/**
 * Hands the hot keywords' answer to SearchHelperActivity's searchListener.
 */
class HotKeywordSuccess implements Response.Listener<String> {

	private final SearchHelperActivity activity;

	HotKeywordSuccess(SearchHelperActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(String response) {
		activity.searchListener.handleServerResponse(response);
	}
}
