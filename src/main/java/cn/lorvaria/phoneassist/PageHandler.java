package cn.lorvaria.phoneassist;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * ClassifyViewSubpage's static handler: any message refreshes the list while its adapter exists.
 */
public class PageHandler extends Handler {
	public PageHandler(Looper looper) {
		super(looper);
	}

	@Override
	public void handleMessage(Message msg) {
		if (ClassifyViewSubpage.adapter != null) {
			ClassifyViewSubpage.adapter.notifyDataSetChanged();
		}
	}
}
