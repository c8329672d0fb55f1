/*
 * Opens the search result for a tapped suggestion, taking the word from historyKeywords by
 * position.
 */
package cn.lorvaria.phoneassist;

import android.view.View;
import android.widget.AdapterView;

/**
 * Searches for the suggestion that was tapped.
 */
class SuggestItemClick implements AdapterView.OnItemClickListener {

	private final SearchHelperActivity activity;

	SuggestItemClick(SearchHelperActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position matches historyKeywords because SearchTextWatcher builds the suggestion
		// adapter from that same list.
		SearchHelperActivity.openSearchResult(activity, activity.historyKeywords.get(position));
	}
}
