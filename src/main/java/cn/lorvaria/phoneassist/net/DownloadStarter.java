package cn.lorvaria.phoneassist.net;

import android.content.Context;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps each screen's download-start callback. Only the member that the built screens call is
 * here; a screen registers anew on each resume, replacing its earlier callback.
 */
public class DownloadStarter {

	private static final Map<Context, DownloadStartCallbackTemplate> callbacks = new WeakHashMap<Context, DownloadStartCallbackTemplate>();

	public static synchronized void registerCallback(Context context, DownloadStartCallbackTemplate callback) {
		callbacks.put(context, callback);
	}
}
