/*
 * Volley response handler for one page of the collection's games. It parses the JSON into items,
 * and any parse failure goes to AlbumErrorListener. Otherwise it hides the loading layout, then
 * creates or extends CollectsubActivity's static adapter and list view.
 */
package cn.lorvaria.phoneassist;

import android.view.View;

import cn.lorvaria.phoneassist.adapter.CollectAdapter;
import cn.lorvaria.phoneassist.common.AppListItemData;
import cn.lorvaria.phoneassist.common.NetAddress;

import com.android.volley.Response;

import java.util.List;

import org.json.JSONObject;

/**
 * A page of the collection's games arrived: the first page makes the adapter, later ones are added
 * to it. An empty page is the end of the list.
 */
public class AlbumResponseListener implements Response.Listener<String> {
	private final CollectsubActivity activity;

	public AlbumResponseListener(CollectsubActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(String response) {
		List<AppListItemData> page;
		try {
			page = NetAddress.getAppList(new JSONObject(response), activity);
		} catch (Exception e) {
			// Any exception, malformed JSON included, is shown as a load error with a retry view.
			new AlbumErrorListener(activity).onErrorResponse(null);
			return;
		}
		activity.findViewById(R.id.loading).setVisibility(View.GONE);
		if (page.isEmpty()) {
			activity.hasMore = false;
			// Steps back one page but never below 1: 3 becomes 2, and 1 stays 1.
			activity.pageNumber = Math.max(1, activity.pageNumber - 1);
		} else if (activity.albumItems == null || CollectsubActivity.adapter == null) {
			activity.albumItems = page;
			CollectsubActivity.adapter = new CollectAdapter(activity, activity.albumItems, CollectsubActivity.listView, 1);
			CollectsubActivity.listView.setAdapter(CollectsubActivity.adapter);
			CollectsubActivity.listView.setVisibility(View.VISIBLE);
		} else {
			activity.albumItems.addAll(page);
			CollectsubActivity.adapter.notifyDataSetChanged();
		}
		// Set only after the page is handled, so the next request can't overlap this one.
		activity.canLoad = true;
	}
}
