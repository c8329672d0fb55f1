package cn.lorvaria.phoneassist;

import android.widget.ArrayAdapter;

/**
 * Shows the download states that syncMissionStates copied onto the list items.
 */
public class ChineseGameNotifyTask extends AdapterRefreshTask {
	public ChineseGameNotifyTask(ChineseGame game, ArrayAdapter adapter) {
		super(game, adapter);
	}
}
