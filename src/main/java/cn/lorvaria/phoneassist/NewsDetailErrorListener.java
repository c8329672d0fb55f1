package cn.lorvaria.phoneassist;

import cn.lorvaria.phoneassist.gametools.LogUtil;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * The article did not come: the page stays without it.
 */
class NewsDetailErrorListener implements Response.ErrorListener {

	NewsDetailErrorListener(AppNewsDetailPage page) {
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		LogUtil.logErrorAt("AppNewsDetailPage: " + error);
	}
}
