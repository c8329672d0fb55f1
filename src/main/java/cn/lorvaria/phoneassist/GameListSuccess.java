package cn.lorvaria.phoneassist;

import com.android.volley.Response;

/**
 * The list's answer goes to the screen's state callback, as on the path without Volley.
 */
public class GameListSuccess implements Response.Listener<String> {
	private final NewGameActivity activity;

	public GameListSuccess(NewGameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(String response) {
		activity.stateCallback.handleServerResponse(response);
	}
}
