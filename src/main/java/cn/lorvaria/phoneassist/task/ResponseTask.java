package cn.lorvaria.phoneassist.task;

import android.content.Context;
import android.os.AsyncTask;

import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.net.DownloadStarter;
import cn.lorvaria.phoneassist.net.ResponseCallback;

/**
 * The games list of the older list screens (the "youxi" channel, 30 a page) on versions without
 * Volley: execute(callback, context) fetches it in the background and hands the body to the
 * callback, or tells it that no answer came.
 */
public class ResponseTask extends AsyncTask<Object, Void, Void> {

	@Override
	protected Void doInBackground(Object... params) {
		ResponseCallback callback = (ResponseCallback) params[0];
		String body = DownloadStarter.read(
				NetAddress.getListGame(new String[][] { { "channel", "youxi" }, { "pageSize", "30" } }), (Context) params[1]);
		if (body == null) {
			callback.noResponse();
		} else {
			callback.handleServerResponse(body);
		}
		return null;
	}
}
