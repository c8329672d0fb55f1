package cn.lorvaria.phoneassist.common;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

/**
 * File helpers: the app's folders on external storage, directory sizes and size labels.
 */
public class FileUtils {

	/**
	 * Where screenshots are saved and looked for; ends with a slash.
	 */
	public static final String SCREENSHOT_SAVEPATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/phoneassist/screenshot/";

	/**
	 * Copies of the pictures picked for a forum post; emptied by deleteDir once the post is done.
	 */
	private static final String IMAGE_TEMP_PATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/phoneassist/temp/";

	public static boolean checkSaveLocationExists() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Saves the bitmap as a JPEG named fileName + ".JPEG" in the picked-pictures folder.
	 */
	public static void saveBitmap(Bitmap bitmap, String fileName) throws IOException {
		File dir = new File(IMAGE_TEMP_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream out = new FileOutputStream(new File(dir, fileName + ".JPEG"));
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} finally {
			out.close();
		}
	}

	/**
	 * Deletes the picked-pictures folder and what it holds.
	 */
	public static void deleteDir() {
		delete(new File(IMAGE_TEMP_PATH));
	}

	public static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	/**
	 * Bytes in a file, or in all files under a folder.
	 */
	public static long getDirSize(File dir) {
		if (dir.isFile()) {
			return dir.length();
		}
		long size = 0;
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getDirSize(child);
			}
		}
		return size;
	}

	/**
	 * Same as getDirSize.
	 */
	public static long getDirFileSize(File dir) {
		return getDirSize(dir);
	}

	/**
	 * Number of files under a folder, subfolders included; a plain file counts as one.
	 */
	public static long getFileList(File dir) {
		if (dir.isFile()) {
			return 1;
		}
		long count = 0;
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				count += getFileList(child);
			}
		}
		return count;
	}

	/**
	 * A byte count with its unit at the thresholds 1024, 1024² and 1024³: "512B", "1.50KB",
	 * "2.00MB", "1.25GB".
	 */
	public static String formatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1048576) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1073741824) {
			return df.format(size / 1048576.0) + "MB";
		}
		return df.format(size / 1073741824.0) + "GB";
	}

	/**
	 * The part of a path or URL after its last slash.
	 */
	public static String getFileName(String filePath) {
		return filePath.substring(filePath.lastIndexOf('/') + 1);
	}
}
