package cn.lorvaria.phoneassist;

import android.widget.ArrayAdapter;

/**
 * After a failed state sync the list is redrawn with the states it holds.
 */
public class ClassicErrorTask extends AdapterRefreshTask {
	public ClassicErrorTask(ClassicActivity activity, ArrayAdapter adapter) {
		super(activity, adapter);
	}
}
