package cn.lorvaria.phoneassist;

import cn.lorvaria.phoneassist.gametools.TaskHandler;

/**
 * Redraws the list (its rows' download states) when the screen shows again.
 */
public class MyotherResumeTask implements TaskHandler.Task {
	public MyotherResumeTask(MyotherPhoneassist activity) {
	}

	@Override
	public void exec() {
		if (MyotherPhoneassist.adapter != null) {
			MyotherPhoneassist.adapter.notifyDataSetChanged();
		}
	}
}
