package cn.lorvaria.phoneassist;

import android.widget.LinearLayout;

import cn.lorvaria.phoneassist.common.TestApp;

import java.util.List;

/**
 * The past tests arrived: each is added to the right column.
 */
public class HistoryTestSuccess extends FutureTestSuccess {
	public HistoryTestSuccess(NewTestActivity activity) {
		super(activity);
	}

	@Override
	LinearLayout column() {
		return activity.rightColumn;
	}

	@Override
	void keep(List<TestApp> tests) {
		activity.historyTests = tests;
	}
}
