package cn.lorvaria.phoneassist;

import android.view.View;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * The hot keywords did not come: the grid gives way to the broken-network view, whose button
 * loads them again.
 */
class HotKeywordError implements Response.ErrorListener, Runnable {

	private final SearchHelperActivity activity;

	private final RelativeLayout layout;

	HotKeywordError(SearchHelperActivity activity, RelativeLayout layout) {
		this.activity = activity;
		this.layout = layout;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		run();
	}

	@Override
	public void run() {
		SearchHelperActivity.initFooterView(activity, layout);
		activity.hotKeywordGrid.setVisibility(View.GONE);
		layout.addView(activity.footerView);
	}
}
