/*
 * A ListRequest for ClassicActivity's list. It adds nothing beyond passing the activity, the URL
 * and both listeners to ListRequest.
 */
package cn.lorvaria.phoneassist;

import com.android.volley.Response;

public class ClassicListRequest extends ListRequest {
	public ClassicListRequest(ClassicActivity activity, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(activity, url, listener, errorListener);
	}
}
