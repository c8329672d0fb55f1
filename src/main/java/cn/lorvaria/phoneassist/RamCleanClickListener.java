package cn.lorvaria.phoneassist;

import android.view.View;

/**
 * CleanRAMPage's clean button: has the system free the app caches, shows the empty panel and
 * what was freed.
 */
class RamCleanClickListener implements View.OnClickListener {
	private final CleanRAMPage page;

	RamCleanClickListener(CleanRAMPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		long freed = CleanPage.appCacheSize;
		CleanRAMPage.requestFreeSpace(page);
		CleanPage.appCacheSize = 0;
		CleanPage.appCount = 0;
		CleanRAMPage.contentView.setVisibility(View.GONE);
		CleanRAMPage.emptyView.setVisibility(View.VISIBLE);
		CleanPageCleanClickListener.showFreed(page, freed);
	}
}
