/*
 * Parses the coming-tests JSON answer into TestApp items, stores them on NewTestActivity, adds one
 * row per test to a column, and then clears both loading flags. column() and keep() choose the
 * target column and the field that receives the list, and a subclass can override either one. A
 * parse failure is handed to FutureTestError instead.
 */
package cn.lorvaria.phoneassist;

import android.widget.LinearLayout;

import cn.lorvaria.phoneassist.common.TestApp;

import com.android.volley.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The coming tests arrived: each is added to the left column.
 */
public class FutureTestSuccess implements Response.Listener<String> {
	final NewTestActivity activity;

	public FutureTestSuccess(NewTestActivity activity) {
		this.activity = activity;
	}

	LinearLayout column() {
		return activity.leftColumn;
	}

	void keep(List<TestApp> tests) {
		activity.futureTests = tests;
	}

	@Override
	public void onResponse(String response) {
		List<TestApp> tests = new ArrayList<TestApp>();
		try {
			JSONObject json = new JSONObject(response);
			// A missing "next" gives false.
			activity.hasMore = json.optBoolean("next");
			JSONArray data = json.optJSONArray("data");
			// A missing "data" array yields an empty list, not an error.
			for (int i = 0; data != null && i < data.length(); i++) {
				JSONObject o = data.getJSONObject(i);
				tests.add(new TestApp(o.getInt("did"), o.getString("time"), o.getString("gname"), o.getString("status"),
						o.getString("icon"), o.getString("gname"), o.getString("gname"), "", "0", 0, "",
						o.getString("token"), o.getString("appkey"), 0, o.getInt("id"), o.getString("zq")));
			}
		} catch (Exception e) {
			// One bad or missing field drops the whole page: no row is added, the list kept before
			// stays, and FutureTestError clears the flags and shows the toast.
			new FutureTestError(activity).onErrorResponse(null);
			return;
		}
		// Replaces, rather than appends to, the list kept before, and does so before any row is
		// added.
		keep(tests);
		for (TestApp app : tests) {
			NewTestActivity.addTestItem(activity, app, column(), true);
		}
		activity.isLoading = false;
		activity.isLoadingMore = false;
	}
}
