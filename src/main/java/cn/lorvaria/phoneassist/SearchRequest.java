/*
 * Sends FindPage's search as a Volley GET string request, with the outcome going to the two
 * listeners.
 */
package cn.lorvaria.phoneassist;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/**
 * FindPage's search request.
 */
class SearchRequest extends StringRequest {

	SearchRequest(FindPage page, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
	}
}
