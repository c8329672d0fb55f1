/*
 * Runs after each edit of the search box. It sets the clear button's visibility, looks the word up
 * in historyStore and shows either the suggestion list or the hot-keyword layout, never both.
 */
package cn.lorvaria.phoneassist;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import cn.lorvaria.phoneassist.adapter.SuggestAdapter;

import java.util.ArrayList;

/**
 * While a word is typed, the titles that start with it are suggested in place of the hot
 * keywords, and the clear button shows.
 */
class SearchTextWatcher implements TextWatcher {

	private final SearchHelperActivity activity;

	SearchTextWatcher(SearchHelperActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String word = s.toString().trim();
		// Uses the raw length, so a box holding only spaces shows the clear button even though the
		// trimmed word is empty.
		activity.clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
		// A blank word skips the store and yields an empty list. SuggestItemClick later indexes
		// this same list by position.
		activity.historyKeywords = "".equals(word) ? new ArrayList<String>() : activity.historyStore.searchTitles(word);
		boolean suggest = activity.historyKeywords.size() > 0;
		activity.suggestList.setVisibility(suggest ? View.VISIBLE : View.GONE);
		activity.hotLayout.setVisibility(suggest ? View.GONE : View.VISIBLE);
		// The adapter is rebuilt only when there are matches; with none, the old adapter stays on
		// the hidden list.
		if (suggest) {
			activity.suggestAdapter = new SuggestAdapter(activity, activity.historyKeywords);
			activity.suggestList.setAdapter(activity.suggestAdapter);
		}
	}
}
