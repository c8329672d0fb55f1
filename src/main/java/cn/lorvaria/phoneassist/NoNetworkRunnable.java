package cn.lorvaria.phoneassist;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.lorvaria.phoneassist.gametools.TaskHandler;

/**
 * No network: on the gift page (through its UiHandler) a toast says so; on a list page (through its
 * TaskHandler) the progress goes and the retry view shows in the loading layout.
 */
public class NoNetworkRunnable implements Runnable, TaskHandler.Task {
	private GameForGiftListPage page;
	private ClassifyViewSubpage subpage;
	private RelativeLayout layout;

	NoNetworkRunnable(GameForGiftListPage page) {
		this.page = page;
	}

	public NoNetworkRunnable(ClassifyViewSubpage subpage, RelativeLayout layout) {
		this.subpage = subpage;
		this.layout = layout;
	}

	@Override
	public void run() {
		Toast.makeText(page, R.string.network_not_enable, Toast.LENGTH_SHORT).show();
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
