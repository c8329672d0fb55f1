package cn.lorvaria.phoneassist.fragment;

import android.graphics.Bitmap;

/**
 * Holds the screenshots of the detail page that GalleryActivity shows: their addresses and the
 * pictures loaded from them, at the same positions.
 */
public class DetailFragment {

	private static String[] imageNames = new String[0];
	private static Bitmap[] bitmaps = new Bitmap[0];

	public static void setImages(String[] names, Bitmap[] pictures) {
		imageNames = names;
		bitmaps = pictures;
	}

	public static String[] getImageNames() {
		return imageNames;
	}

	public static Bitmap[] getBitmaps() {
		return bitmaps;
	}
}
