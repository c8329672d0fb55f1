package cn.lorvaria.phoneassist;

import android.os.Message;
import android.widget.Toast;

import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.net.ResponseCallback;

import org.json.JSONObject;

/**
 * MainPage's search answer: the apps found go to appItemList; no answer is told as a network fault.
 */
class MainResponseCallback implements ResponseCallback {

	private final MainPage page;

	MainResponseCallback(MainPage page) {
		this.page = page;
	}

	@Override
	public void handleServerResponse(String response) {
		try {
			page.appItemList = NetAddress.getAppList(new JSONObject(response), page);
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
		page.uiHandler.sendMessage(msg);
	}
}
