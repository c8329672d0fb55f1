package cn.lorvaria.phoneassist;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * The retry view's button: the retry view goes, the progress shows and the page is asked for again.
 */
public class CollectRetryClickListener implements View.OnClickListener {
	private final CollectsubActivity activity;
	private final RelativeLayout layout;

	public CollectRetryClickListener(CollectsubActivity activity, RelativeLayout layout) {
		this.activity = activity;
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {
		layout.removeView(activity.retryView);
		activity.progressView.setVisibility(View.VISIBLE);
		activity.loadAlbums(layout);
	}
}
