/*
 * A ListRequest for ChineseGame's list pages. ChineseGameLoadMoreThread builds it and passes its
 * URL and both listeners on to ListRequest unchanged.
 */
package cn.lorvaria.phoneassist;

import com.android.volley.Response;

public class ChineseGameListRequest extends ListRequest {
	public ChineseGameListRequest(ChineseGame game, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(game, url, listener, errorListener);
	}
}
