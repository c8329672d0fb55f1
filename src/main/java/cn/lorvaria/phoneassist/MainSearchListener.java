/*
 * Hands the Volley answer's raw body, unparsed, to the page's responseCallback.
 */
package cn.lorvaria.phoneassist;

import com.android.volley.Response;

class MainSearchListener implements Response.Listener<String> {

	private final MainPage page;

	MainSearchListener(MainPage page) {
		this.page = page;
	}

	@Override
	public void onResponse(String response) {
		page.responseCallback.handleServerResponse(response);
	}
}
