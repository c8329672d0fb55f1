package cn.lorvaria.phoneassist;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * The broken-network view's retry: takes the view away and loads the gifts again.
 */
class TipViewClickListener implements View.OnClickListener {

	private final GameForGiftListPage page;

	private final RelativeLayout layout;

	TipViewClickListener(GameForGiftListPage page, RelativeLayout layout) {
		this.page = page;
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {
		layout.removeView(page.tipView);
		page.loadingBar.setVisibility(View.VISIBLE);
		page.loadData();
	}
}
