package cn.lorvaria.phoneassist.gametools;

import android.content.Context;

import cn.lorvaria.download.ImageLoadUtils;

import java.io.File;

/**
 * Keeps the app's download folder in place on the storage in use.
 */
public class StoragePathManager {

	private static StoragePathManager instance;

	private StoragePathManager() {
	}

	public static synchronized StoragePathManager getInstance(Context context) {
		if (instance == null) {
			instance = new StoragePathManager();
		}
		return instance;
	}

	/** Makes the download folder again, e.g. after the storage changed. */
	public void refresh() {
		new File(ImageLoadUtils.getDownloadDir()).mkdirs();
	}
}
