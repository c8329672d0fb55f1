package cn.lorvaria.phoneassist;

import cn.lorvaria.phoneassist.net.DownloadStarter;
import cn.lorvaria.phoneassist.net.ResponseRelay;

/**
 * The past tests on versions without the Volley path, handled like the Volley answer.
 */
public class HistoryTestThread implements Runnable {
	private final NewTestActivity activity;

	public HistoryTestThread(NewTestActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		new DownloadStarter().requestTests(new String[][] { { "type", "history" }, { "page", "" } },
				new ResponseRelay(activity, new HistoryTestSuccess(activity), new HistoryTestError(activity)), activity);
	}
}
