package cn.lorvaria.phoneassist;

import cn.lorvaria.phoneassist.net.DownloadStarter;
import cn.lorvaria.phoneassist.net.ResponseRelay;

/**
 * The coming tests on versions without the Volley path, handled like the Volley answer.
 */
public class FutureTestThread implements Runnable {
	private final NewTestActivity activity;

	public FutureTestThread(NewTestActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		new DownloadStarter().requestTests(new String[][] { { "type", "future" }, { "pageSize", "30" } },
				new ResponseRelay(activity, new FutureTestSuccess(activity), new FutureTestError(activity)), activity);
	}
}
