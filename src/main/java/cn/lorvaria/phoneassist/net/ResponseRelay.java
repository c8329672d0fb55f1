package cn.lorvaria.phoneassist.net;

import android.app.Activity;

import com.android.volley.Response;

/**
 * Hands an answer fetched by DownloadStarter to a screen's Volley listeners, on the UI thread, so
 * both paths end in the same handling.
 */
public class ResponseRelay implements ResponseCallback {
	private final Activity activity;
	private final Response.Listener<String> listener;
	private final Response.ErrorListener errorListener;

	public ResponseRelay(Activity activity, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		this.activity = activity;
		this.listener = listener;
		this.errorListener = errorListener;
	}

	@Override
	public void handleServerResponse(final String response) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				listener.onResponse(response);
			}
		});
	}

	@Override
	public void noResponse() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				errorListener.onErrorResponse(null);
			}
		});
	}
}
