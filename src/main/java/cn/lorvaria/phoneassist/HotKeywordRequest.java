/*
 * A plain GET StringRequest: the activity argument is neither stored nor set as a tag, unlike
 * ListRequest's.
 */
package cn.lorvaria.phoneassist;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/**
 * SearchHelperActivity's request for the hot keywords.
 */
class HotKeywordRequest extends StringRequest {

	HotKeywordRequest(SearchHelperActivity activity, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
	}
}
