/*
 * Turns any Volley error into the page's responseCallback.noResponse, so a failed search takes the
 * same path as no answer.
 */
package cn.lorvaria.phoneassist;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class MainSearchErrorListener implements Response.ErrorListener {

	private final MainPage page;

	MainSearchErrorListener(MainPage page) {
		this.page = page;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		page.responseCallback.noResponse();
	}
}
