/*
 * Turns any Volley error from FindPage's search into a noResponse call on whichever callback the
 * page holds.
 */
package cn.lorvaria.phoneassist;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class SearchErrorListener implements Response.ErrorListener {

	private final FindPage page;

	SearchErrorListener(FindPage page) {
		this.page = page;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		page.callback.noResponse();
	}
}
