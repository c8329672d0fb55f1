package cn.lorvaria.phoneassist;

import android.widget.ArrayAdapter;

import cn.lorvaria.phoneassist.gametools.TaskHandler;

/**
 * Shows the download states that syncMissionStates copied onto the list items.
 */
public class ChineseGameNotifyTask implements TaskHandler.Task {
	private final ChineseGame game;
	private final ArrayAdapter adapter;

	public ChineseGameNotifyTask(ChineseGame game, ArrayAdapter adapter) {
		this.game = game;
		this.adapter = adapter;
	}

	@Override
	public void exec() {
		if (adapter != null && !game.isFinishing()) {
			adapter.notifyDataSetChanged();
		}
	}
}
