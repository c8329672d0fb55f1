package cn.lorvaria.phoneassist;

import cn.lorvaria.phoneassist.gametools.LogUtil;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * The game's guides did not come: the page goes on without them.
 */
class NewsAppInfoErrorListener implements Response.ErrorListener {

	NewsAppInfoErrorListener(AppNewsDetailPage page) {
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		LogUtil.logErrorAt("AppNewsDetailPage guides: " + error);
	}
}
