package cn.lorvaria.phoneassist.gametools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmaps as the PC link sends them: PNG bytes in a stream, and app icons kept as PNG files.
 */
public class HttpStreams {

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int w = Math.max(1, drawable.getIntrinsicWidth());
		int h = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Writes NAME.png where ConntectTool looks for icons: /sdcard/gdicon/ when the storage is
	 * mounted, else the app's files folder.
	 */
	public static void saveBitmap(Context context, Bitmap bitmap, String name) throws IOException {
		String path = Environment.getExternalStorageState().equals("mounted") ? "/sdcard/gdicon/"
				: context.getFilesDir().getAbsolutePath() + "/";
		new File(path).mkdirs();
		FileOutputStream out = new FileOutputStream(path + name + ".png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	public static InputStream bitmapToInputStream(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return new ByteArrayInputStream(out.toByteArray());
	}

	public static InputStream openStream(Bitmap bitmap) {
		return bitmapToInputStream(bitmap);
	}
}
