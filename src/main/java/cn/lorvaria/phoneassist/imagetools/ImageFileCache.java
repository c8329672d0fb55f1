/*
 * Keeps downloaded images as PNG files in a phoneassist/icon folder on external storage, one file
 * per URL, named after the URL's last path segment. The constructor trims the folder at once.
 * saveDrawable writes files only while at least 10 MB remain free. getCachedDrawable reads files
 * back and refreshes the modification time of each hit. trimCache sorts by that time and deletes
 * the oldest files first, so files that are read often survive longer.
 */
package cn.lorvaria.phoneassist.imagetools;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import cn.lorvaria.phoneassist.gametools.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A file cache for drawables on external storage
 */
public class ImageFileCache {

	private static final String CACHE_SUFFIX = ".cach";
	/**
	 * Three days in milliseconds: 3 × 24 × 60 × 60 × 1000 = 259,200,000, which still fits in the
	 * int arithmetic used before it widens to long.
	 */
	private static final long EXPIRE_MS = 3 * 24 * 60 * 60 * 1000;
	// minimum free space on external storage, in MB
	private static final int MIN_FREE_MB = 10;
	// cache size limit, in units of cacheUnitBytes
	private static final int MAX_CACHE_UNITS = 10;
	/**
	 * One MiB. It is the unit of the size limit (10 × 1,048,576 = 10,485,760 bytes) and also the
	 * divisor that turns free bytes into megabytes.
	 */
	private int cacheUnitBytes = 1024 * 1024;
        
	/**
	 * The trim result is ignored, so construction goes on whether or not enough free space remains
	 * afterwards.
	 */
	public ImageFileCache() {
		// 清理文件缓存
		trimCache(this.getCacheDir());
	}

	/**
	 * get Drawable by URL
	 * 
	 * @param url
	 * @return
	 */
	public Drawable getCachedDrawable(String url) {
		if (url == null)
			return null;
		String path = getCacheDir() + "/" + toCacheFileName(url);
		File file = new File(path);
		if (file.exists()) {
			Drawable drawable = Drawable.createFromPath(path);
			if (drawable != null) {
				// Refreshing the timestamp marks the file as recently used, so trimCache sorts it
				// after older files.
				this.touch(path);
				return drawable;
			} else {
				// A file that exists but cannot be decoded is removed, so the next lookup misses
				// cleanly instead of failing again.
				file.delete();
			}
		}
		return null;
	}

	/**
	 * save drawable
	 * 
	 * @param drawable
	 * @param url
	 */
	public void saveDrawable(Drawable drawable, String url) {
		if (drawable == null)
			return;
		// 剩余空间不足10M时不保存
		if (MIN_FREE_MB > getFreeSpace()) {
			// Below 10 MB free the image is simply not cached, and the caller gets no signal.
			return;
		}
		String cacheFileName = this.toCacheFileName(url);
		String cachePath = this.getCacheDir();

		File file = new File(cachePath + "/" + cacheFileName);
		OutputStream outStream = null;
		try {
			file.createNewFile();
			// Precondition: the drawable must be a BitmapDrawable, because the next statement
			// casts it to one. FileOutputStream truncates an existing file, so URLs sharing a last
			// path segment share one entry.
			outStream = new FileOutputStream(file);
			((BitmapDrawable) drawable).getBitmap().compress(
					Bitmap.CompressFormat.PNG, 100, outStream);
			outStream.flush();
		} catch (FileNotFoundException e) {
			Log.w("ImageFileCache", "FileNotFoundException");
		} catch (IOException e) {
			LogUtil.logException(e);
			Log.w("ImageFileCache", "IOException");
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					LogUtil.logException(e);
				}
			}
		}
	}

	/**
	 * Clear the cache, one needs at least 10M storage left on sdcard
	 * 
	 * @param sPath
	 */
	private boolean trimCache(String sPath) {
		File dir = new File(sPath);
		// 没缓存文件，返回true
		File[] files = dir.listFiles();
		// An unreadable or empty folder counts as success, without any check of free space.
		if (files == null || files.length == 0) {
			return true;
		}
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return false;
		}
		// Only names containing the cache suffix count toward the size; other files in the folder
		// are ignored here.
		int dirSize = 0;
		for (int i = 0; i < files.length; i++) {
			if (files[i].getName().contains(CACHE_SUFFIX)) {
				dirSize += files[i].length();
			}
		}
		if (dirSize > cacheUnitBytes * MAX_CACHE_UNITS
				|| MIN_FREE_MB > getFreeSpace()) {
			// About 40% of all entries plus one, truncated: 12 files give (int)(4.8 + 1) = 5. The
			// count covers every file, so a non-cache file among the oldest uses up a slot without
			// being deleted.
			int removeCount = (int) ((0.4 * files.length) + 1);

			try {
				// Sorts oldest modification time first, so the loop removes the files least
				// recently written or read. If sorting throws, nothing is deleted and true is
				// returned.
				Arrays.sort(files, new FileAgeComparator());
			} catch (Exception e) {
				e.printStackTrace();
				return true;
			}
			// 删除前40%的bitmap
			Log.i("ImageFileCache", "清理缓存文件");
			for (int i = 0; i < removeCount; i++) {
				if (files[i].getName().contains(CACHE_SUFFIX)) {
					files[i].delete();
				}
			}
		}

		// Reports only whether free space now exceeds 10 MB, not whether anything was deleted.
		// Exactly 10 MB gives false.
		if (getFreeSpace() > MIN_FREE_MB) {
			return true;
		} else {
			return false;
		}
	}

	private class FileAgeComparator implements Comparator {

		@Override
		public int compare(Object object1, Object object2) {
			return compareModified((File) object1, (File) object2);
		}

		/**
		 * Orders ascending by lastModified, so the older file compares as smaller.
		 */
		public int compareModified(File file1, File file2) {
			if (file1.lastModified() > file2.lastModified()) {
				return 1;
			} else if (file1.lastModified() == file2.lastModified()) {
				return 0;
			} else {
				return -1;
			}
		}
	}

	/**
	 * 
	 * @param sPath
	 * @param cacheFile
	 */
	public void clearExpired(String sPath, String cacheFile) {
		File dir = new File(sPath, cacheFile);
		long time = System.currentTimeMillis();
		// Deletes this one named file once its age exceeds three days.
		if ((time - dir.lastModified()) > EXPIRE_MS) {
			Log.i("ImageFileCache", "Clear some expiredcache files ");
			dir.delete();
		}
	}

	/**
	 * 更新文件最后修改时间，这样清理时可以知道最近访问过哪些缓存文件
	 * 
	 * @param sPath
	 */
	public void touch(String sPath) {
		File dir = new File(sPath);
		long time = System.currentTimeMillis();
		dir.setLastModified(time);
	}

	/**
	 * get the number of free capacity :(M unit)
	 * 
	 * @return
	 */
	private int getFreeSpace() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		// Free bytes divided by one MiB, truncated: 25,000 blocks of 4,096 bytes is 102,400,000
		// bytes, about 97.66, so the result is 97.
		double sdFreeMB = ((double) stat.getAvailableBlocksLong() * stat
				.getBlockSizeLong()) / cacheUnitBytes;
		return (int) sdFreeMB;
	}

	/**
	 * Get cache file name
	 * 
	 * @param picturename
	 * @return
	 */
	private String toCacheFileName(String picturename) {
		// Keeps only the text after the last slash: "images/a/b.png" becomes "b.png.cach".
		String[] name = picturename.split("/");
		return name[name.length - 1] + CACHE_SUFFIX;
	}

	
	private final static String appDirName = "phoneassist";
	private final static String iconDirName = "icon";
	/**
	 * get cache directory
	 * 
	 * @return Cache path
	 */
	private String getCacheDir() {
		// The parent folder is created first, because mkdir creates only one level.
		String appDirPath = this.getStoragePath() + "/" + appDirName;
		File appDir = new File(appDirPath);
		if (!appDir.exists()) {
			appDir.mkdir();
		}
		String iconDirPath = this.getStoragePath() + "/" + appDirName + "/" + iconDirName;
		File iconDir = new File(iconDirPath);
		if (!iconDir.exists()) {
			iconDir.mkdir();
		}
		// 去掉路径中的“/mnt”
		if(iconDirPath.substring(0, 4).equals("/mnt")) {
			// Removes every "/mnt" from a path that starts with it, e.g.
			// "/mnt/sdcard/phoneassist/icon" becomes "/sdcard/phoneassist/icon".
			iconDirPath = iconDirPath.replace("/mnt", "");
		}
		return iconDirPath;
	}

	
	/**
	 * Returns the path to device storage.
	 */
	public String getStoragePath() {
		File storage;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			storage = Environment.getExternalStorageDirectory();
		} else
			storage = null;

		if (storage != null) {
			return storage.toString();
		} 	
		// When the card is unmounted there is no storage root, and the cache paths are built
		// without a storage prefix.
		return "";
	}
}
