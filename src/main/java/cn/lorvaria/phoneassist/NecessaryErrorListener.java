/*
 * Any Volley error, whatever its kind, is passed to activity.loadCallback as noResponse; the error
 * itself is dropped.
 */
package cn.lorvaria.phoneassist;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class NecessaryErrorListener implements Response.ErrorListener {
	private final NecessaryGameActivity activity;

	public NecessaryErrorListener(NecessaryGameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		activity.loadCallback.noResponse();
	}
}
