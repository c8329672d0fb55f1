package cn.lorvaria.phoneassist;

import android.view.View;

/**
 * Shows the next page of the list in place of this one, while there is a next page.
 */
public class NextPageClickListener implements View.OnClickListener {
	final ClassifyViewSubpage subpage;

	public NextPageClickListener(ClassifyViewSubpage subpage) {
		this.subpage = subpage;
	}

	int step() {
		return subpage.hasMore ? 1 : 0;
	}

	@Override
	public void onClick(View v) {
		int step = step();
		if (step != 0) {
			subpage.pageNumber += step;
			subpage.requestList(false);
		}
	}
}
