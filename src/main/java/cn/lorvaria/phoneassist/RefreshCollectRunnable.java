package cn.lorvaria.phoneassist;

import cn.lorvaria.phoneassist.gametools.TaskHandler;

/**
 * Redraws the collection's games (their download states) when the screen shows again.
 */
public class RefreshCollectRunnable implements TaskHandler.Task {
	public RefreshCollectRunnable(CollectsubActivity activity) {
	}

	@Override
	public void exec() {
		if (CollectsubActivity.adapter != null) {
			CollectsubActivity.adapter.notifyDataSetChanged();
		}
	}
}
