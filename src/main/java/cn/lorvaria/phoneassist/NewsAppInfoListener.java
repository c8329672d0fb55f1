package cn.lorvaria.phoneassist;

import cn.lorvaria.phoneassist.common.NetAddress;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Keeps the guides of the article's game in the page's newsList.
 */
class NewsAppInfoListener implements Response.Listener<JSONObject> {

	private final AppNewsDetailPage page;

	NewsAppInfoListener(AppNewsDetailPage page) {
		this.page = page;
	}

	@Override
	public void onResponse(JSONObject response) {
		page.newsList = NetAddress.getAppStrData(response);
	}
}
