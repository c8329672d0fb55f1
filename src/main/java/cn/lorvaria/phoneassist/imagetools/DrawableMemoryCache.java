package cn.lorvaria.phoneassist.imagetools;

import android.graphics.drawable.Drawable;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Two tiers. A strong LRU map holds up to MAX_SIZE entries, and evicted entries move to a static
 * soft-reference map shared by all instances.
 */
public class DrawableMemoryCache {

	/**
	 * Top level cache is a LRU cache: more recently accessed item wil stay in
	 * cache, others are elminiated if needed;
	 */
	private HashMap<String, Drawable> lruCache;

	private final static int MAX_SIZE = 30;
	private static final ConcurrentHashMap<String, SoftReference<Drawable>> softCache = new ConcurrentHashMap<String, SoftReference<Drawable>>(
			MAX_SIZE / 2);

	public DrawableMemoryCache() {
		// accessOrder true keeps entries in least-recently-used order. The initial capacity is 15.
		lruCache = new LinkedHashMap<String, Drawable>(MAX_SIZE / 2, 0.75f,
				true) {
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(
					Map.Entry<String, Drawable> eldest) {
				// Adding the 31st entry moves the eldest into softCache before dropping it.
				if (size() > MAX_SIZE) {
					softCache.put(eldest.getKey(), new SoftReference<Drawable>(
							eldest.getValue()));
					return true;
				} else
					return false;
			}
		};
	}

	/**
	 * retrieve Drawable from cache
	 * 
	 * @param key
	 * @return
	 */
	public Drawable get(String key) {

		// find in main lru cache
		synchronized (lruCache) {
			Drawable drawable = lruCache.get(key);
			if (drawable != null) {
				// Move element to the most recently used position
				lruCache.remove(key);
				lruCache.put(key, drawable);
				return drawable;
			}
		}

		// lookup soft reference cache
		SoftReference<Drawable> softRef = softCache.get(key);
		if (softRef != null) {
			// A cleared reference returns null; that stale entry is removed and the lookup misses.
			Drawable softRefDrawable = softRef.get();
			if (softRefDrawable != null) {
				// Put back into lru cache for faster future access
				lruCache.put(key, softRefDrawable);
				softCache.remove(key);
				return softRefDrawable;
			} else {
				softCache.remove(key);
			}
		}
		return null;
	}

	/**
	 * Store Drawable in cache
	 * 
	 * @param key
	 * @param value
	 */
	public void put(String key, Drawable value) {
		if (value == null)
			return;
		synchronized (lruCache) {
			lruCache.put(key, value);
		}
	}
}
