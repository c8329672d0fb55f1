package cn.lorvaria.phoneassist;

import android.view.View;

import cn.lorvaria.phoneassist.common.AppListItemData;
import cn.lorvaria.phoneassist.common.NetAddress;

import com.android.volley.Response;

import java.util.List;

import org.json.JSONObject;

/**
 * A page of the category's games arrived: with isFlow it is added below the list, else it replaces
 * the list. An empty page is the end of the list.
 */
public class MyListIntListener implements Response.Listener<String> {
	private final ClassifyViewSubpage subpage;
	private final boolean isFlow;

	public MyListIntListener(ClassifyViewSubpage subpage, boolean isFlow) {
		this.subpage = subpage;
		this.isFlow = isFlow;
	}

	@Override
	public void onResponse(String response) {
		List<AppListItemData> page;
		try {
			page = NetAddress.getAppList(new JSONObject(response), subpage);
		} catch (Exception e) {
			new listErrorListener(subpage).onErrorResponse(null);
			return;
		}
		if (page.isEmpty() && subpage.pageNumber > 1) {
			// past the last page: the list stays as it is, on the last page
			subpage.pageNumber--;
			subpage.hasMore = false;
		} else {
			if (!isFlow) {
				subpage.appItems.clear();
			}
			subpage.appItems.addAll(page);
			subpage.hasMore = !page.isEmpty();
		}
		subpage.canLoad = true;
		subpage.loadingLayout.setVisibility(View.GONE);
		ClassifyViewSubpage.listView.setVisibility(View.VISIBLE);
		if (ClassifyViewSubpage.adapter != null) {
			ClassifyViewSubpage.adapter.notifyDataSetChanged();
		}
	}
}
