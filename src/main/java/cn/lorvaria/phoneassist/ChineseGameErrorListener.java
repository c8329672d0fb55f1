package cn.lorvaria.phoneassist;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * The page did not load: the progress stops and the same page can be asked for again by scrolling.
 */
public class ChineseGameErrorListener implements Response.ErrorListener {
	private final ChineseGame game;

	public ChineseGameErrorListener(ChineseGame game) {
		this.game = game;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		game.progressBar.setVisibility(View.GONE);
		game.canLoadMore = true;
		Toast.makeText(game, R.string.load_failed, Toast.LENGTH_SHORT).show();
	}
}
