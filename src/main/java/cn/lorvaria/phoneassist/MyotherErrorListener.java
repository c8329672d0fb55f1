package cn.lorvaria.phoneassist;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * The album did not load: the user is told so.
 */
public class MyotherErrorListener implements Response.ErrorListener {
	private final MyotherPhoneassist activity;

	public MyotherErrorListener(MyotherPhoneassist activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Toast.makeText(activity, R.string.load_failed, Toast.LENGTH_SHORT).show();
	}
}
