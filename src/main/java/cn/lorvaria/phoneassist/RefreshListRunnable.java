package cn.lorvaria.phoneassist;

import android.widget.ArrayAdapter;

/**
 * Shows the download states that syncDownloadStates copied onto the list items.
 */
public class RefreshListRunnable extends AdapterRefreshTask {
	public RefreshListRunnable(ClassifyViewSubpage activity, ArrayAdapter adapter) {
		super(activity, adapter);
	}
}
