package cn.lorvaria.phoneassist;

import android.os.Message;
import android.view.View;

import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.gametools.TaskHandler;
import cn.lorvaria.phoneassist.net.ResponseCallback;

import org.json.JSONObject;

/**
 * The must-have list arrived (it comes whole, so no page follows) and is shown; no answer shows
 * the retry footer.
 */
public class NecessaryLoadCallback implements ResponseCallback {
	final NecessaryGameActivity activity;

	public NecessaryLoadCallback(NecessaryGameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleServerResponse(String response) {
		try {
			activity.gameList = NetAddress.getAppList(new JSONObject(response), activity);
		} catch (Exception e) {
			noResponse();
			return;
		}
		activity.hasMore = false;
		NecessaryGameActivity.sendUpdateMessage(activity);
	}

	@Override
	public void noResponse() {
		Message message = Message.obtain();
		message.obj = new TaskHandler.Task() {
			@Override
			public void exec() {
				NecessaryGameActivity.initFooterView(activity);
				activity.progressBar.setVisibility(View.GONE);
				if (activity.footerView.getParent() == null) {
					activity.container.addView(activity.footerView);
				}
				activity.loading = false;
			}
		};
		activity.workHandler.sendMessage(message);
	}
}
