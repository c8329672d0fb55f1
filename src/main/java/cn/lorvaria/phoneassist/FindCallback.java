package cn.lorvaria.phoneassist;

import android.os.Message;
import android.widget.Toast;

import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.net.ResponseCallback;

import org.json.JSONObject;

/**
 * FindPage's search answer: the apps found go to appItems; no answer is told as a network fault.
 */
class FindCallback implements ResponseCallback {

	private final FindPage page;

	FindCallback(FindPage page) {
		this.page = page;
	}

	@Override
	public void handleServerResponse(String response) {
		try {
			page.appItems = NetAddress.getAppList(new JSONObject(response), page);
		} catch (Exception e) {
			noResponse();
		}
	}

	@Override
	public void noResponse() {
		Message msg = Message.obtain();
		msg.obj = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(page, R.string.network_not_enable, Toast.LENGTH_SHORT).show();
			}
		};
		page.mainHandler.sendMessage(msg);
	}
}
