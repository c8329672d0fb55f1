package cn.lorvaria.phoneassist;

import android.view.View;
import android.widget.RelativeLayout;

import cn.lorvaria.phoneassist.gametools.TaskHandler;

/**
 * The list could not be loaded: the progress goes and the retry view shows in the loading layout.
 */
public class NoNetworkRunnable implements TaskHandler.Task {
	private final ClassifyViewSubpage subpage;
	private final RelativeLayout layout;

	public NoNetworkRunnable(ClassifyViewSubpage subpage, RelativeLayout layout) {
		this.subpage = subpage;
		this.layout = layout;
	}

	@Override
	public void exec() {
		ClassifyViewSubpage.createRetryView(subpage, layout);
		subpage.progressBar.setVisibility(View.GONE);
		layout.setVisibility(View.VISIBLE);
		if (subpage.footerView.getParent() == null) {
			layout.addView(subpage.footerView);
		}
		subpage.canLoad = true;
	}
}
