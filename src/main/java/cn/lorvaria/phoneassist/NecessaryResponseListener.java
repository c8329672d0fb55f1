/*
 * Hands the Volley answer's raw body to activity.loadCallback, the same callback the thread load
 * uses, so both paths are handled alike.
 */
package cn.lorvaria.phoneassist;

import com.android.volley.Response;

public class NecessaryResponseListener implements Response.Listener<String> {
	private final NecessaryGameActivity activity;

	public NecessaryResponseListener(NecessaryGameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(String response) {
		activity.loadCallback.handleServerResponse(response);
	}
}
