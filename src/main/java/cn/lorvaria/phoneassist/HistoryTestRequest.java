/*
 * A past-tests list request: ListRequest's constructor tags it with the activity, and nothing is
 * added.
 */
package cn.lorvaria.phoneassist;

import com.android.volley.Response;

public class HistoryTestRequest extends ListRequest {
	public HistoryTestRequest(NewTestActivity activity, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(activity, url, listener, errorListener);
	}
}
