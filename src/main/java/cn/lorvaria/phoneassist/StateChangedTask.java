package cn.lorvaria.phoneassist;

import android.widget.ArrayAdapter;

/**
 * Shows the download states that updateItemStates copied onto the list items.
 */
public class StateChangedTask extends AdapterRefreshTask {
	public StateChangedTask(CrackGameListActivty activity, ArrayAdapter adapter) {
		super(activity, adapter);
	}
}
