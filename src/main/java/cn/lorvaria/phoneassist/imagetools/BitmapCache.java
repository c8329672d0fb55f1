package cn.lorvaria.phoneassist.imagetools;

import android.graphics.Bitmap;
import android.widget.ImageView;

import cn.lorvaria.phoneassist.common.NativeImageLoader;

/**
 * Shows a picture from the device in a grid cell: its thumbnail when it has one, else the picture
 * itself, scaled down and cached by NativeImageLoader; the callback gets the view, the bitmap and
 * the picture's path.
 */
public class BitmapCache {

	public void display(final ImageView imageView, String thumbPath, final String sourcePath,
			final ImageLoadCallback callback) {
		String path = thumbPath != null && new java.io.File(thumbPath).exists() ? thumbPath : sourcePath;
		Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(path,
				new NativeImageLoader.NativeImageCallBack() {
					@Override
					public void onImageLoader(Bitmap loaded, String loadedPath) {
						callback.onImageLoaded(imageView, loaded, sourcePath);
					}
				});
		if (bitmap != null) {
			callback.onImageLoaded(imageView, bitmap, sourcePath);
		}
	}

	public interface ImageLoadCallback {
		void onImageLoaded(ImageView imageView, Bitmap bitmap, Object... params);
	}
}
