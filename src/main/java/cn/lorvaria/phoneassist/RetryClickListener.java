package cn.lorvaria.phoneassist;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * The retry view's button: the retry view goes, the progress shows and the failed page is asked
 * for again (a later page is added below the list).
 */
public class RetryClickListener implements View.OnClickListener {
	private final ClassifyViewSubpage subpage;
	private final RelativeLayout layout;

	public RetryClickListener(ClassifyViewSubpage subpage, RelativeLayout layout) {
		this.subpage = subpage;
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {
		layout.removeView(subpage.footerView);
		subpage.progressBar.setVisibility(View.VISIBLE);
		subpage.loadPage(layout, subpage.pageNumber > 1);
	}
}
