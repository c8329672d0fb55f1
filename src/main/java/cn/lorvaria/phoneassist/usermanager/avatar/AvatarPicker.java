/*
 * The steps chain through the calling Activity: pickFromAlbum or takePhoto starts an activity for
 * a source image, and the caller hands what comes back to cropImage, whose crop writes straight to
 * a new file. Camera and crop outputs are FileProvider URIs under one app-owned picture folder,
 * and the static fields keep the latest paths between calls.
 */
package cn.lorvaria.phoneassist.usermanager.avatar;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 取头像：从相册选图（请求码 2）或拍照（请求码 1），再裁剪成 200×200 的方图（请求码 0），
 * 裁剪结果存到 photoFile / photoPath。结果都回到发起的 Activity 的 onActivityResult。
 */
public class AvatarPicker {
	/** 最近一次裁剪输出的头像文件 */
	public static File photoFile;
	/**
	 * Absolute path of photoFile, set together with it.
	 */
	public static String photoPath;
	/** 最近一次拍照输出的图片，拍照返回后交给裁剪 */
	public static Uri cameraUri;

	/**
	 * Must match the app's FileProvider authority, and the picture folder must lie under its
	 * paths, or getUriForFile throws.
	 */
	private static final String AUTHORITY = "cn.lorvaria.phoneassist.fileprovider";

	public static void pickFromAlbum(WeakReference<Activity> ref) {
		Activity activity = ref.get();
		// The reference is cleared once the Activity is gone; then nothing starts.
		if (activity == null) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		start(activity, intent, 2);
	}

	public static void takePhoto(WeakReference<Activity> ref) {
		final Activity activity = ref.get();
		if (activity == null) {
			return;
		}
		// 清单中声明了相机权限，须获准后才能调起相机
		AndPermission.with(activity).runtime().permission("android.permission.CAMERA")
				.onGranted(new Action<List<String>>() {
					@Override
					public void onAction(List<String> permissions) {
						// Each grant makes a new timestamped file. Only onGranted is set, so a
						// refusal starts nothing.
						File file = new File(avatarDir(activity), "camera_" + System.currentTimeMillis() + ".jpg");
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						cameraUri = FileProvider.getUriForFile(activity, AUTHORITY, file);
						putOutput(activity, intent, file);
						start(activity, intent, 1);
					}
				}).start();
	}

	/**
	 * @param from 图片来源：1 拍照，2 相册
	 */
	public static void cropImage(Uri uri, int from, Activity activity) {
		photoFile = new File(avatarDir(activity), "avatar_" + System.currentTimeMillis() + ".jpg");
		photoPath = photoFile.getAbsolutePath();
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		// With return-data false, the crop writes to the output URI instead of returning a bitmap
		// in the result.
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		putOutput(activity, intent, photoFile);
		start(activity, intent, 0);
	}

	private static File avatarDir(Activity activity) {
		File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		// getExternalFilesDir gives null when shared storage is unavailable, so the internal files
		// folder is used.
		if (dir == null) {
			dir = new File(activity.getFilesDir(), Environment.DIRECTORY_PICTURES);
		}
		dir.mkdirs();
		return dir;
	}

	/**
	 * 输出文件经 FileProvider 交给相机或裁剪程序，并授予其读写权限。
	 */
	private static void putOutput(Activity activity, Intent intent, File file) {
		Uri output = FileProvider.getUriForFile(activity, AUTHORITY, file);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		// Grant flags apply to data and clip data URIs, not extras, so the output URI also goes in
		// a ClipData.
		intent.setClipData(ClipData.newRawUri("output", output));
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
	}

	private static void start(Activity activity, Intent intent, int requestCode) {
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "没有可用的图片程序", Toast.LENGTH_SHORT).show();
		}
	}
}
