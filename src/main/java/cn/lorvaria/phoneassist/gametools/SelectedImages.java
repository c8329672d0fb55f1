package cn.lorvaria.phoneassist.gametools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The pictures picked for a forum post (at most 9): their paths, the bitmaps loaded for the
 * first loadedCount of them, and whether the picker has been opened yet.
 */
public class SelectedImages {
	public static List<String> paths = new ArrayList<String>();
	public static List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	/** The pictures already picked, counted against the 9 in the picker: the same list as paths. */
	public static List<String> selected = paths;
	public static int loadedCount = 0;
	public static boolean firstPick = true;

	/** The picture at path, scaled down by powers of two until both sides are at most 1000 pixels. */
	public static Bitmap loadBitmap(String path) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(path, options);
		int sample = 1;
		while (options.outWidth / sample > 1000 || options.outHeight / sample > 1000) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return decode(path, options);
	}

	private static Bitmap decode(String path, BitmapFactory.Options options) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
