package cn.lorvaria.phoneassist;

import android.widget.ArrayAdapter;

/**
 * After a failed state sync the list is redrawn with the states it holds.
 */
public class SyncFailedRunnable extends AdapterRefreshTask {
	public SyncFailedRunnable(ClassifyViewSubpage activity, ArrayAdapter adapter) {
		super(activity, adapter);
	}
}
