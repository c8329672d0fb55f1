package cn.lorvaria.phoneassist;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import cn.lorvaria.phoneassist.common.FileUtils;
import cn.lorvaria.phoneassist.common.FilesData;

import java.io.File;
import java.util.List;

/**
 * CleanPage's clean button: frees the app caches and deletes all the trash that the scan found,
 * shows what was freed and has the page scan again. The trash and cache pages delete through the same methods.
 */
class CleanPageCleanClickListener implements View.OnClickListener {
	private final CleanPage page;

	CleanPageCleanClickListener(CleanPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		long freed = CleanPage.appCacheSize + CleanPage.emptyDirSize + CleanPage.logSize
				+ CleanPage.thumbnailSize + CleanPage.largeFileSize;
		if (freed == 0) {
			Toast.makeText(page, R.string.nothing_to_clean, Toast.LENGTH_SHORT).show();
			return;
		}
		CleanPage.requestFreeSpace(page);
		deletePaths(CleanPage.emptyDirPaths);
		deletePaths(CleanPage.logFilePaths);
		deleteThumbnails(Environment.getExternalStorageDirectory());
		deleteFolders(CleanPage.trashFiles, false);
		showFreed(page, freed);
	}

	static void deletePaths(List<String> paths) {
		for (String path : paths) {
			new File(path).delete();
		}
	}

	/**
	 * Empties every "/DCIM/.thumbnails" folder under the given one, the folders that
	 * CleanPage.scanThumbnails counts.
	 */
	static void deleteThumbnails(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.getAbsolutePath().contains("/DCIM/.thumbnails")) {
					FileUtils.delete(file);
				} else {
					deleteThumbnails(file);
				}
			}
		}
	}

	/**
	 * Deletes the matched folders (their paths are under the external storage), all of them or
	 * the checked ones.
	 */
	static void deleteFolders(List<FilesData> folders, boolean onlyChecked) {
		for (FilesData folder : folders) {
			if (!onlyChecked || folder.isIscheck()) {
				FileUtils.delete(new File(Environment.getExternalStorageDirectory()
						+ folder.getFilepath()));
			}
		}
	}

	/**
	 * Tells what was freed, and has CleanPage scan again.
	 */
	static void showFreed(Context context, long freed) {
		String text = context.getString(R.string.freed, FileUtils.formatFileSize(freed));
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		context.sendBroadcast(new Intent("cn.lorvaria.REFRESHCLEAN"));
	}
}
