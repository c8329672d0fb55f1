/*
 * Parses the hot-keyword reply and replaces a static list on SearchHelperActivity. It then hands
 * the grid's adapter setup to the activity's UI handler.
 */
package cn.lorvaria.phoneassist;

import android.os.Message;

import cn.lorvaria.phoneassist.adapter.SearchHotAdapter;
import cn.lorvaria.phoneassist.common.SearchHotData;
import cn.lorvaria.phoneassist.net.ResponseCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the hot keywords (a game's short title, or its title, with its icon) into
 * SearchHelperActivity.hotSearchList and shows them in the grid.
 */
class SearchListener implements ResponseCallback {

	private final SearchHelperActivity activity;

	SearchListener(SearchHelperActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleServerResponse(String response) {
		final List<SearchHotData> words = new ArrayList<SearchHotData>();
		try {
			// Expects an object with a "data" array; bad JSON or a missing array throws into the
			// catch below.
			JSONArray data = new JSONObject(response).getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				JSONObject o = data.getJSONObject(i);
				SearchHotData word = new SearchHotData();
				// optString uses "title" only when "shorttitle" is absent, so {"title":"Foo"}
				// gives "Foo" while an empty "shorttitle" stays empty.
				word.setAppName(o.optString("shorttitle", o.optString("title")));
				word.setIcon_url(o.optString("icon"));
				words.add(word);
			}
		} catch (Exception e) {
			// On a parse failure nothing is stored or shown, and the grid keeps its earlier
			// adapter.
			noResponse();
			return;
		}
		// The static list is replaced only after a full parse, so a bad reply never leaves it
		// half-filled.
		SearchHelperActivity.hotSearchList = words;
		Message msg = Message.obtain();
		// The adapter work is packed as msg.obj, so the grid is touched only where uiHandler
		// processes messages.
		msg.obj = new Runnable() {
			@Override
			public void run() {
				activity.hotAdapter = new SearchHotAdapter(activity, words, activity.hotKeywordGrid, activity.pageType);
				activity.hotKeywordGrid.setAdapter(activity.hotAdapter);
			}
		};
		activity.uiHandler.sendMessage(msg);
	}

	@Override
	public void noResponse() {
	}
}
