/*
 * A ListRequest for the must-have games; it passes all four arguments through and adds no
 * behaviour.
 */
package cn.lorvaria.phoneassist;

import com.android.volley.Response;

public class NecessaryListRequest extends ListRequest {
	public NecessaryListRequest(NecessaryGameActivity activity, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(activity, url, listener, errorListener);
	}
}
