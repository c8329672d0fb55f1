package cn.lorvaria.phoneassist;

import cn.lorvaria.phoneassist.net.ResponseCallback;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Hands a gift page's answer, or its failure, to a ResponseCallback (the page's first-page one by
 * default).
 */
class GiftListResponseListener implements Response.Listener<String>, Response.ErrorListener {

	private final ResponseCallback callback;

	GiftListResponseListener(GameForGiftListPage page) {
		this(page.callback);
	}

	GiftListResponseListener(ResponseCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onResponse(String response) {
		callback.handleServerResponse(response);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		callback.noResponse();
	}
}
