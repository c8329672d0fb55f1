/*
 * Turns a failed Volley list request into a noResponse call on NewGameActivity's stateCallback;
 * the error object itself is not used.
 */
package cn.lorvaria.phoneassist;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class GameListError implements Response.ErrorListener {
	private final NewGameActivity activity;

	public GameListError(NewGameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		activity.stateCallback.noResponse();
	}
}
