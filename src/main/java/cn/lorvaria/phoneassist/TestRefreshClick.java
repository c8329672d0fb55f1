package cn.lorvaria.phoneassist;

import android.view.View;

/**
 * Loads both lists of tests again, in place of the ones shown.
 */
public class TestRefreshClick implements View.OnClickListener {
	private final NewTestActivity activity;

	public TestRefreshClick(NewTestActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.isLoading) {
			return;
		}
		activity.isLoading = true;
		activity.leftColumn.removeAllViews();
		activity.rightColumn.removeAllViews();
		activity.currentPage = 1;
		activity.loadFutureTests();
		activity.loadHistoryTests();
	}
}
