/*
 * Adapts a URL-keyed LruCache to Volley's ImageLoader.ImageCache, so ImageLoader looks bitmaps up
 * in memory before fetching.
 */
package cn.lorvaria.phoneassist;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * The header image's memory cache for Volley's ImageLoader.
 */
public class AlbumImageCache implements ImageLoader.ImageCache {
	private final LruCache<String, Bitmap> cache;

	/**
	 * The activity argument is not stored. Size and eviction come entirely from the cache passed
	 * in.
	 */
	public AlbumImageCache(CollectsubActivity activity, LruCache<String, Bitmap> cache) {
		this.cache = cache;
	}

	@Override
	public Bitmap getBitmap(String url) {
		return cache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}
}
