/*
 * Runs on its own thread and lists the "gamedogfile" folder. For each regular file ending in .apk,
 * in any letter case, it adds an entry with its name and size in MB to page.shareFiles. It then
 * posts to the page's handler, which attaches a new HistoryAdapter.
 */
package cn.lorvaria.phoneassist;

import android.os.Environment;

import cn.lorvaria.phoneassist.adapter.HistoryAdapter;
import cn.lorvaria.phoneassist.common.ShareFileEntity;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Finds the APK files received by face sharing (in "gamedogfile" under the external storage,
 * where the receiving side stores them) and lists them on the page.
 */
class ShareFileScanThread extends Thread {
	private final FaceReceviceListPage page;

	ShareFileScanThread(FaceReceviceListPage page) {
		this.page = page;
	}

	@Override
	public void run() {
		// listFiles gives null when the folder is missing or unreadable; the check below then
		// leaves the list empty.
		File[] files = new File(Environment.getExternalStorageDirectory(), "gamedogfile").listFiles();
		// Locale.US fixes the decimal point as '.', so parseFloat below never meets a comma
		// separator.
		DecimalFormat format = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
		if (files != null) {
			for (File file : files) {
				String name = file.getName();
				if (file.isFile() && name.toLowerCase().endsWith(".apk")) {
					ShareFileEntity entity = new ShareFileEntity();
					// Strips the four-character suffix, so "game.APK" becomes "game".
					entity.setGamename(name.substring(0, name.length() - 4));
					// Bytes to MB rounded to two places; for example, 5,500,000 bytes is about
					// 5.2452 MB and is stored as 5.25.
					entity.setSize(Float.parseFloat(format.format(file.length() / 1024f / 1024f)));
					page.shareFiles.add(entity);
				}
			}
		}
		// The adapter is created in a posted Runnable so the list view is touched only on the
		// handler's thread.
		page.handler.post(new Runnable() {
			@Override
			public void run() {
				page.shareAdapter = new HistoryAdapter(page, page.shareFiles);
				page.fileListView.setAdapter(page.shareAdapter);
			}
		});
	}
}
