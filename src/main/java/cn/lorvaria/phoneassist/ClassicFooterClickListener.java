package cn.lorvaria.phoneassist;

import android.view.View;

/**
 * The retry footer's button: the footer goes, the progress shows and the list is asked for again.
 */
public class ClassicFooterClickListener implements View.OnClickListener {
	private final ClassicActivity activity;

	public ClassicFooterClickListener(ClassicActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.contentLayout.removeView(activity.footerView);
		activity.progressBar.setVisibility(View.VISIBLE);
		activity.isLoading = true;
		activity.loadList();
	}
}
