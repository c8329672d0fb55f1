/*
 * Turns any Volley error for a ClassifyViewSubpage list into a NoNetworkRunnable run against that
 * subpage's loading layout; the error's details are not read.
 */
package cn.lorvaria.phoneassist;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * The list request failed: the retry view shows.
 */
public class listErrorListener implements Response.ErrorListener {
	private final ClassifyViewSubpage subpage;

	public listErrorListener(ClassifyViewSubpage subpage) {
		this.subpage = subpage;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		new NoNetworkRunnable(subpage, subpage.loadingLayout).exec();
	}
}
