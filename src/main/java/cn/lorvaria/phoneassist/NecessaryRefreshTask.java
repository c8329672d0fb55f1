package cn.lorvaria.phoneassist;

import android.widget.ArrayAdapter;

/**
 * Shows the download states that syncDownloadStates copied onto the list items.
 */
public class NecessaryRefreshTask extends AdapterRefreshTask {
	public NecessaryRefreshTask(NecessaryGameActivity activity, ArrayAdapter adapter) {
		super(activity, adapter);
	}
}
