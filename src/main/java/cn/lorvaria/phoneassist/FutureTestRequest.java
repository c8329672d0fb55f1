/*
 * A ListRequest for NewTestActivity's coming tests, passing its arguments to ListRequest
 * unchanged.
 */
package cn.lorvaria.phoneassist;

import com.android.volley.Response;

public class FutureTestRequest extends ListRequest {
	public FutureTestRequest(NewTestActivity activity, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(activity, url, listener, errorListener);
	}
}
