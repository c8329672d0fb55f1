package cn.lorvaria.phoneassist;

import com.android.volley.Response;

/**
 * The list's answer goes to the screen's download callback, as on the path without Volley.
 */
public class ClassicResponseListener implements Response.Listener<String> {
	private final ClassicActivity activity;

	public ClassicResponseListener(ClassicActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(String response) {
		activity.downloadListener.handleServerResponse(response);
	}
}
