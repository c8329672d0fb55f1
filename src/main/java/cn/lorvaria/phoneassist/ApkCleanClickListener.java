/*
 * Deletes each checked APK file, adds its size to the freed total and removes it from the page's
 * list. Afterwards the page's count, size and list are redrawn and the freed amount is shown.
 */
package cn.lorvaria.phoneassist;

import android.view.View;
import android.widget.Toast;

import cn.lorvaria.phoneassist.common.CleanFile;

import java.io.File;
import java.util.List;

/**
 * CleanApkPage's clean button: deletes the checked APK files, takes them off the list and shows
 * what was freed.
 */
class ApkCleanClickListener implements View.OnClickListener {
	private final CleanApkPage page;

	ApkCleanClickListener(CleanApkPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		List<CleanFile> checked = page.apkAdapter == null ? null : page.apkAdapter.getChecked();
		if (checked == null || checked.isEmpty()) {
			Toast.makeText(page, R.string.nothing_to_clean, Toast.LENGTH_SHORT).show();
			return;
		}
		long freed = 0;
		for (CleanFile apk : checked) {
			File file = new File(apk.getFilepath());
			// A file that failed to delete but still exists is skipped and stays listed. A file
			// that is already gone still counts as freed.
			if (!file.delete() && file.exists()) {
				continue;
			}
			freed += apk.getSize();
			page.apkFiles.remove(apk);
		}
		// For example, totalSize 30 MB with 10 MB freed leaves 20 MB for ApkScanTask.show to
		// display.
		page.totalSize -= freed;
		ApkScanTask.show(page);
		CleanPageCleanClickListener.showFreed(page, freed);
	}
}
