package cn.lorvaria.phoneassist;

import android.widget.ArrayAdapter;

/**
 * Shows the download states that syncMissionStates copied onto the list items.
 */
public class ClassicNotifyTask extends AdapterRefreshTask {
	public ClassicNotifyTask(ClassicActivity activity, ArrayAdapter adapter) {
		super(activity, adapter);
	}
}
