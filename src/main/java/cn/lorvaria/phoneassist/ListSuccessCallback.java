package cn.lorvaria.phoneassist;

import cn.lorvaria.phoneassist.common.AppListItemData;
import cn.lorvaria.phoneassist.common.NetAddress;

import com.android.volley.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A page of the list arrived: it is added to the list, and the next page is the one after it. An
 * empty page is the end of the list.
 */
public class ListSuccessCallback implements Response.Listener<String> {
	private final CrackGameListActivty activity;

	public ListSuccessCallback(CrackGameListActivty activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(String response) {
		List<AppListItemData> items;
		try {
			items = NetAddress.getAppList(new JSONObject(response), activity);
		} catch (Exception e) {
			new ListErrorCallback(activity).onErrorResponse(null);
			return;
		}
		if (activity.gameList == null) {
			activity.gameList = new ArrayList<AppListItemData>();
		}
		if (items.isEmpty()) {
			activity.hasMore = false;
		} else {
			activity.gameList.addAll(items);
			activity.page++;
		}
		CrackGameListActivty.postListUpdate(activity);
	}
}
