/*
 * The Volley error path for the classic list. The error's details are dropped, and the screen's
 * download callback takes its no-response path.
 */
package cn.lorvaria.phoneassist;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class ClassicErrorListener implements Response.ErrorListener {
	private final ClassicActivity activity;

	public ClassicErrorListener(ClassicActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		activity.downloadListener.noResponse();
	}
}
