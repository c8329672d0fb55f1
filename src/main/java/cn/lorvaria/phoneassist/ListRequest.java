package cn.lorvaria.phoneassist;

import android.app.Activity;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/**
 * A page of a screen's list; tagged with the screen, so its onStop cancels it.
 */
public class ListRequest extends StringRequest {
	public ListRequest(Activity activity, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
		setTag(activity);
	}
}
