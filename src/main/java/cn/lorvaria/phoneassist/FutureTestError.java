package cn.lorvaria.phoneassist;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * The tests did not load: the user is told so, and a refresh may try again.
 */
public class FutureTestError implements Response.ErrorListener {
	private final NewTestActivity activity;

	public FutureTestError(NewTestActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		activity.isLoading = false;
		activity.isLoadingMore = false;
		Toast.makeText(activity, R.string.load_failed, Toast.LENGTH_SHORT).show();
	}
}
