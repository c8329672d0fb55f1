package cn.lorvaria.phoneassist;

import android.view.View;
import android.widget.CheckBox;

/**
 * CleanApkPage's select-all box: checks or unchecks every APK in the list.
 */
class ApkCheckListener implements View.OnClickListener {
	private final CleanApkPage page;

	ApkCheckListener(CleanApkPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.selectAll = ((CheckBox) v).isChecked();
		if (page.apkAdapter != null) {
			page.apkAdapter.setAllChecked(page.selectAll);
		}
	}
}
