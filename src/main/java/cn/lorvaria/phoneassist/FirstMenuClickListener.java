package cn.lorvaria.phoneassist;

import android.content.Intent;
import android.view.View;

/**
 * FindPage's tools entry: starts the tool app when it is installed, else lists the tools to get.
 */
class FirstMenuClickListener extends FindMenuClickListener {

	FirstMenuClickListener(FindPage page) {
		super(page, FindSoftListPage.class);
	}

	@Override
	public void onClick(View v) {
		if (FindPage.isPackageInstalled(page, page.toolsPackage)) {
			FindPage.startTool(page, page, page.toolsPackage);
		} else {
			super.onClick(v);
		}
	}

	@Override
	Intent intent() {
		return super.intent().putExtra("aid", "979321");
	}
}
