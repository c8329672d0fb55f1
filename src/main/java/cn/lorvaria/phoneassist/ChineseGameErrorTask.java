package cn.lorvaria.phoneassist;

import android.widget.ArrayAdapter;

/**
 * After a failed state sync the list is redrawn with the states it holds.
 */
public class ChineseGameErrorTask extends ChineseGameNotifyTask {
	public ChineseGameErrorTask(ChineseGame game, ArrayAdapter adapter) {
		super(game, adapter);
	}
}
