package cn.lorvaria.phoneassist;

import android.app.Activity;
import android.widget.Toast;

import cn.lorvaria.phoneassist.common.AppListItemData;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.net.ResponseCallback;

import org.json.JSONObject;

import java.util.List;

/**
 * An app search's answer on the older pages: the apps found go to found(); no answer is told as a
 * network fault.
 */
abstract class AppListCallback implements ResponseCallback {

	private final Activity page;

	AppListCallback(Activity page) {
		this.page = page;
	}

	abstract void found(List<AppListItemData> apps);

	@Override
	public void handleServerResponse(String response) {
		try {
			found(NetAddress.getAppList(new JSONObject(response), page));
		} catch (Exception e) {
			noResponse();
		}
	}

	@Override
	public void noResponse() {
		page.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(page, R.string.network_not_enable, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
