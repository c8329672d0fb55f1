package cn.lorvaria.phoneassist;

import android.app.Activity;
import android.widget.ArrayAdapter;

import cn.lorvaria.phoneassist.gametools.TaskHandler;

/**
 * Redraws a screen's list (on the UI thread) with the download states copied onto its items,
 * unless the screen is closing.
 */
public class AdapterRefreshTask implements TaskHandler.Task {
	private final Activity activity;
	private final ArrayAdapter adapter;

	public AdapterRefreshTask(Activity activity, ArrayAdapter adapter) {
		this.activity = activity;
		this.adapter = adapter;
	}

	@Override
	public void exec() {
		if (adapter != null && !activity.isFinishing()) {
			adapter.notifyDataSetChanged();
		}
	}
}
