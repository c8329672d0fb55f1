package cn.lorvaria.phoneassist;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * AppNewsDetailPage's article request, tagged with the page so that the page drops it when it stops.
 */
class NewsDetailRequest extends JsonObjectRequest {

	NewsDetailRequest(AppNewsDetailPage page, String url, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(url, null, listener, errorListener);
		setTag(page);
	}
}
