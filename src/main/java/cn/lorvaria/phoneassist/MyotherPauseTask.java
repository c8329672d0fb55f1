package cn.lorvaria.phoneassist;

/**
 * Redraws the list (its rows' download states) as the screen goes.
 */
public class MyotherPauseTask extends MyotherResumeTask {
	public MyotherPauseTask(MyotherPhoneassist activity) {
		super(activity);
	}
}
