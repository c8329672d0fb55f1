package cn.lorvaria.phoneassist.gametools;

import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Icons of list rows loaded through Volley. A recycled row's ImageView may still wait for the icon
 * of the item it showed before; that request is cancelled first, so the old icon cannot land on
 * the new item. Used on the main thread only.
 */
public final class RowIcons {
	private static final Map<ImageView, ImageLoader.ImageContainer> REQUESTS =
			new WeakHashMap<ImageView, ImageLoader.ImageContainer>();

	private RowIcons() {
	}

	/** Cancels the request that an earlier bind started for this view, if it is still waiting. */
	public static void cancel(ImageView view) {
		ImageLoader.ImageContainer previous = REQUESTS.remove(view);
		if (previous != null) {
			previous.cancelRequest();
		}
	}

	/** Loads url into view, with defaultImage as placeholder and error image, after cancel(view). */
	public static void load(ImageLoader loader, ImageView view, String url, int defaultImage) {
		cancel(view);
		REQUESTS.put(view, loader.get(url, ImageLoader.getImageListener(view, defaultImage, defaultImage)));
	}
}
