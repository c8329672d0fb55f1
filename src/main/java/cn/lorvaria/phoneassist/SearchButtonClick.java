package cn.lorvaria.phoneassist;

import android.view.View;
import android.widget.Toast;

/**
 * Searches for the typed word; an empty word is refused with a hint.
 */
class SearchButtonClick implements View.OnClickListener {

	private final SearchHelperActivity activity;

	SearchButtonClick(SearchHelperActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String keyword = activity.searchInput.getText().toString().trim();
		if ("".equals(keyword)) {
			Toast.makeText(activity, "请输入搜索内容", Toast.LENGTH_LONG).show();
		} else {
			SearchHelperActivity.openSearchResult(activity, keyword);
		}
	}
}
