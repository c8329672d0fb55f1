package cn.lorvaria.phoneassist;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * The broken-network view's retry: takes the view away and loads the hot keywords again.
 */
class SearchFooterClick implements View.OnClickListener {

	private final SearchHelperActivity activity;

	private final RelativeLayout layout;

	SearchFooterClick(SearchHelperActivity activity, RelativeLayout layout) {
		this.activity = activity;
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {
		layout.removeView(activity.footerView);
		activity.hotKeywordGrid.setVisibility(View.VISIBLE);
		activity.loadHotKeywords(layout);
	}
}
