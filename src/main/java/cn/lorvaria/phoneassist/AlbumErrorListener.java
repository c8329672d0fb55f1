/*
 * Volley error handler for CollectsubActivity's collection page. It puts a new retry view into the
 * loading layout, hides the progress view and allows the next load.
 */
package cn.lorvaria.phoneassist;

import android.view.View;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * The collection's page did not load: the progress goes and the retry view shows.
 */
public class AlbumErrorListener implements Response.ErrorListener {
	private final CollectsubActivity activity;

	public AlbumErrorListener(CollectsubActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		RelativeLayout layout = (RelativeLayout) activity.findViewById(R.id.loading);
		// Removing the previous retry view first stops retry views from piling up after repeated
		// failures.
		if (activity.retryView != null) {
			layout.removeView(activity.retryView);
		}
		CollectsubActivity.createRetryView(activity, layout);
		activity.progressView.setVisibility(View.GONE);
		layout.setVisibility(View.VISIBLE);
		layout.addView(activity.retryView);
		// Setting this back to true lets a retry or a scroll start another request.
		activity.canLoad = true;
	}
}
