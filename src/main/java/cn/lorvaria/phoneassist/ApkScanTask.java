package cn.lorvaria.phoneassist;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import cn.lorvaria.phoneassist.adapter.ApkListAdapter;
import cn.lorvaria.phoneassist.common.FileUtils;

/**
 * The end of an APK scan, on the main thread: closes the progress dialog and shows the files
 * found with their count and size, or the scan panel when there are none.
 */
class ApkScanTask extends Handler {
	private final CleanApkPage page;

	ApkScanTask(CleanApkPage page) {
		super(Looper.getMainLooper());
		this.page = page;
	}

	@Override
	public void handleMessage(Message msg) {
		page.progressDialog.dismiss();
		show(page);
	}

	static void show(CleanApkPage page) {
		boolean none = page.apkFiles.isEmpty();
		CleanApkPage.scanLayout.setVisibility(none ? View.VISIBLE : View.GONE);
		CleanApkPage.resultLayout.setVisibility(none ? View.GONE : View.VISIBLE);
		page.countText.setText(page.apkFiles.size() + "");
		page.sizeText.setText(FileUtils.formatFileSize(page.totalSize));
		if (page.apkAdapter == null) {
			page.apkAdapter = new ApkListAdapter(page, page.apkFiles);
			page.apkListView.setAdapter(page.apkAdapter);
		} else {
			page.apkAdapter.notifyDataSetChanged();
		}
	}
}
