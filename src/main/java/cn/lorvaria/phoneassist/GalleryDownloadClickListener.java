/*
 * On a click, takes the bitmap that DetailFragment holds for the gallery's current position. It
 * writes that bitmap as a full-quality PNG into FileUtils.SCREENSHOT_SAVEPATH, then toasts either
 * the saved path or a failure.
 */
package cn.lorvaria.phoneassist;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.lorvaria.phoneassist.common.FileUtils;
import cn.lorvaria.phoneassist.fragment.DetailFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves the picture shown as a PNG in the screenshot folder, named after the last part of its
 * address, where the picture pages find it.
 */
public class GalleryDownloadClickListener implements View.OnClickListener {

	private final GalleryActivity activity;

	public GalleryDownloadClickListener(GalleryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Bitmap bitmap = DetailFragment.getBitmaps()[activity.position];
		// A picture that has not loaded yet has no bitmap, and the click then does nothing.
		if (bitmap == null) {
			return;
		}
		String name = activity.imageNames[activity.position];
		// Keeps the text after the last '/', drops one trailing extension and adds ".png":
		// "a/b/pic.jpg" becomes "pic.png", and "a/b/pic" also becomes "pic.png".
		name = name.substring(name.lastIndexOf('/') + 1).replaceFirst("\\.[^.]*$", "") + ".png";
		File dir = new File(FileUtils.SCREENSHOT_SAVEPATH);
		dir.mkdirs();
		File file = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			Toast.makeText(activity, "图片已保存至" + file.getPath(), Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			Log.e("GalleryActivity", "save failed", e);
			Toast.makeText(activity, "保存失败", Toast.LENGTH_SHORT).show();
		}
	}
}
