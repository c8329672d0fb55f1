package cn.lorvaria.phoneassist;

import android.app.Activity;
import android.widget.ArrayAdapter;

/**
 * After a failed state sync the list is redrawn with the states it holds.
 */
public class AdapterErrorTask extends AdapterRefreshTask {
	public AdapterErrorTask(Activity activity, ArrayAdapter adapter) {
		super(activity, adapter);
	}
}
