/*
 * Parses the album's JSON into itemList and replaces the static list adapter with a new
 * AppListAdapter over that list.
 */
package cn.lorvaria.phoneassist;

import cn.lorvaria.phoneassist.adapter.AppListAdapter;
import cn.lorvaria.phoneassist.common.NetAddress;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * The album's apps arrived: they are listed with their download buttons.
 */
public class MyotherResponseListener implements Response.Listener<String> {
	private final MyotherPhoneassist activity;

	public MyotherResponseListener(MyotherPhoneassist activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(String response) {
		try {
			// A parse failure takes the error path: the load-failed toast is shown, and the list
			// is left as it was.
			activity.itemList = NetAddress.getAppList(new JSONObject(response), activity);
		} catch (Exception e) {
			new MyotherErrorListener(activity).onErrorResponse(null);
			return;
		}
		// The album comes in one answer, so hasMore is false.
		activity.hasMore = false;
		MyotherPhoneassist.adapter = new AppListAdapter(activity, activity.itemList, MyotherPhoneassist.listView);
		MyotherPhoneassist.listView.setAdapter(MyotherPhoneassist.adapter);
	}
}
