/*
 * A ListRequest for NewGameActivity's game list, passing its arguments to ListRequest unchanged.
 */
package cn.lorvaria.phoneassist;

import com.android.volley.Response;

public class GameListRequest extends ListRequest {
	public GameListRequest(NewGameActivity activity, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(activity, url, listener, errorListener);
	}
}
