package cn.lorvaria.phoneassist;

import android.widget.ArrayAdapter;

/**
 * After a failed state sync the list is redrawn with the states it holds.
 */
public class NecessaryFailTask extends AdapterRefreshTask {
	public NecessaryFailTask(NecessaryGameActivity activity, ArrayAdapter adapter) {
		super(activity, adapter);
	}
}
