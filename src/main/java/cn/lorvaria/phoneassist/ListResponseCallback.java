package cn.lorvaria.phoneassist;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import cn.lorvaria.phoneassist.common.AppListItemData;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.gametools.TaskHandler;
import cn.lorvaria.phoneassist.net.ResponseCallback;

import java.util.List;

import org.json.JSONObject;

/**
 * The answer of a list screen's request: a readable list goes to onList, no answer (or an
 * unreadable one) to showRetry on the screen's UI handler.
 */
public abstract class ListResponseCallback implements ResponseCallback {
	private final Activity activity;

	protected ListResponseCallback(Activity activity) {
		this.activity = activity;
	}

	abstract void onList(List<AppListItemData> list);

	abstract void showRetry();

	abstract Handler handler();

	@Override
	public void handleServerResponse(String response) {
		List<AppListItemData> list;
		try {
			list = NetAddress.getAppList(new JSONObject(response), activity);
		} catch (Exception e) {
			noResponse();
			return;
		}
		onList(list);
	}

	@Override
	public void noResponse() {
		Message message = Message.obtain();
		message.obj = new TaskHandler.Task() {
			@Override
			public void exec() {
				showRetry();
			}
		};
		handler().sendMessage(message);
	}
}
