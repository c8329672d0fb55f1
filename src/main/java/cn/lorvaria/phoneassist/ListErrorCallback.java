/*
 * Also called directly with a null error when ListSuccessCallback can't parse a page, so the error
 * is never read.
 */
package cn.lorvaria.phoneassist;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * The page did not load: the progress goes and the retry view shows.
 */
public class ListErrorCallback implements Response.ErrorListener {
	private final CrackGameListActivty activity;

	public ListErrorCallback(CrackGameListActivty activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		CrackGameListActivty.initMoreView(activity);
		activity.progressBar.setVisibility(View.GONE);
		activity.loadingLayout.setVisibility(View.VISIBLE);
		// The retry view is only added while it has no parent, because adding a view that already
		// has a parent throws.
		if (activity.moreView.getParent() == null) {
			activity.loadingLayout.addView(activity.moreView);
		}
		// Clearing the flag lets ListScrollListener ask for the page again on the next scroll to
		// the end.
		activity.loading = false;
	}
}
