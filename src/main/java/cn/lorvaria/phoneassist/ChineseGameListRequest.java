package cn.lorvaria.phoneassist;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/**
 * A page of ChineseGame's list; tagged with the activity, so onStop cancels it.
 */
public class ChineseGameListRequest extends StringRequest {
	public ChineseGameListRequest(ChineseGame game, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
		setTag(game);
	}
}
