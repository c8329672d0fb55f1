/*
 * Passes a successful search body unchanged to the callback FindPage holds when the reply arrives.
 */
package cn.lorvaria.phoneassist;

import com.android.volley.Response;

class SearchSuccessListener implements Response.Listener<String> {

	private final FindPage page;

	SearchSuccessListener(FindPage page) {
		this.page = page;
	}

	@Override
	public void onResponse(String response) {
		page.callback.handleServerResponse(response);
	}
}
