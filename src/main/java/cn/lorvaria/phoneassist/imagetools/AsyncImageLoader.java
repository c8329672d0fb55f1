package cn.lorvaria.phoneassist.imagetools;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Manage Image loading tasks in background, save image file into the cache and as
 * memory object. Bind the image with ImageView according to the URL
 * 
 */
public class AsyncImageLoader {

	private ExecutorService executor;

	private DrawableMemoryCache memoryCache;

	private ImageFileCache fileCache;

	private Map<String, ImageView> pendingViews;

	public AsyncImageLoader() {
		// At most 10 downloads run at once; further tasks wait in the queue.
		executor = Executors.newFixedThreadPool(10);
		memoryCache = new DrawableMemoryCache();
		fileCache = new ImageFileCache();
		pendingViews = new HashMap<String, ImageView>();
	}

	/**
	 * A memory hit is shown at once. A miss only records the view, and nothing loads until
	 * reloadPending runs.
	 */
	public void loadInto(String url, ImageView view) {

		Drawable drawable = memoryCache.get(url);

		if (drawable != null) {
			view.setImageDrawable(drawable);
		} else {		
			// url 作为 Image view 的tag
			synchronized (pendingViews) {
				// 用 ImageView的哈希码来唯一区分
				pendingViews.put(Integer.toString(view.hashCode()), view);
			}
		}
	}

	/**
	 * Once pictures have been loaded, start another round of requests to load
	 * missed ones
	 */
	public void reloadPending() {
		synchronized (pendingViews) {
			Iterator<ImageView> iterator = pendingViews.values().iterator();
			while (iterator.hasNext()) {
				ImageView imageView = iterator.next();
				// 跳过没有设置tag的ImageView
				if (imageView == null || imageView.getTag() == null)
					continue;
				// The view's tag is used as the URL, so it must be a String.
				submitLoad((String) imageView.getTag(), imageView);
			}
			pendingViews.clear();
		}
	}

	private void submitLoad(String url, ImageView view) {
		// ImageViewHandler is created on the thread calling reloadPending, so results are
		// delivered on that thread.
		executor.submit(new ImageLoadTask(new ImageViewHandler(url, view), url));
	}

	/**
	 * Blocks while downloading and runs on an executor thread. It reads only the memory cache, but
	 * stores to both caches.
	 */
	public Drawable loadDrawable(String url) {
		Drawable drawable = this.memoryCache.get(url);
		if (drawable == null) {
			if (drawable == null) {
				drawable = ImageViewLoader.downloadDrawable(url);
				if (drawable != null) {
					memoryCache.put(url, drawable);
					fileCache.saveDrawable(drawable, url);
				}
			} else {
				memoryCache.put(url, drawable);
			}
		}
		return drawable;
	}

	/**
	 * Task handle for getting image requests, will be called in background
	 * thread
	 * 
	 */
	private class ImageLoadTask implements Callable<String> {

		/**
		 * Notified after image is loaded
		 */
		private Handler handler;
		/**
		 * Image URL
		 */
		private String url;

		public ImageLoadTask(Handler handler, String url) {
			this.url = url;
			this.handler = handler;
		}

		public String loadAndNotify() throws Exception {
			Message message = new Message();
			message.obj = loadDrawable(url);
			// A null result sends no message, so the view keeps its current image.
			if (message.obj != null) {
				handler.sendMessage(message);
			}
			return url;
		}

		@Override
		public String call() throws Exception {
			return loadAndNotify();
		}
	}

	private class ImageViewHandler extends Handler {
		
		String url;
		ImageView view;
		
		public ImageViewHandler(String url, ImageView view) {
			this.url = url;
			this.view = view;
		}
			
		@Override
		public void handleMessage(Message message) {
			// The tag is compared at delivery, so a view re-tagged with another URL ignores this
			// result.
			if (view.getTag().equals(url)) {
				if (message.obj != null) {
					this.view.setImageDrawable((Drawable) message.obj);
				}				
			}
		}
	}	
}
