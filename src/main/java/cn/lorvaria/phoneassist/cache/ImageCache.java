/*
 * Loads bitmaps for URLs through a two-level path: load records the callback and URL, then asks
 * DiskCache for the entry stored under a SHA-1 key. onDiskHit delivers the bitmap, while
 * onDiskMiss moves the request to pending lists and starts or reuses one UrlDownloader per URL.
 * When a download yields a stream, LoadTask saves it to the disk cache, decodes it and hands the
 * bitmap to every pending callback tied to that downloader. The parallel lists are shared state
 * kept index-aligned by the listener methods and by cancelRequest, which stops a download once
 * nobody waits for it; the display methods and two-argument load skip loading when the "no_pic"
 * preference is non-empty.
 */
package cn.lorvaria.phoneassist.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import cn.lorvaria.phoneassist.R;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class ImageCache
    implements
        DiskCache.DiskCacheListener,
        UrlDownloader.DownloadListener2
{

    public static interface ImageCallback {
        void onBitmapReady(ImageCache c, Bitmap bitmap, String url);
        void onLoadFailed(ImageCache c, String url);
    }

    public static interface DrawableCallback {
        void onDrawableLoaded(Drawable drawable, String url);
    }

    /**
     * Created by the first getInstance call with the Context passed then, and kept in this static
     * field afterwards.
     */
    private static ImageCache instance = null;
    /**
     * Passed as width and height to mean no target size; it travels in the CacheRequest that the
     * decoder receives.
     */
    private static final int NOT_SET = -1;

    private final Context context;
    private final SharedPreferences prefs;

    public ImageCache(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("phoneassist", Context.MODE_PRIVATE);
    }

    /**
     * The first call fixes the Context; later calls return the same instance whatever Context they
     * pass.
     */
    public static ImageCache getInstance(Context context) {
        if(instance == null)
            instance = new ImageCache(context);
        return instance;
    }

            /**
             * URLs whose downloaded stream could not be saved or decoded; load ignores them from
             * then on, so this instance never retries such a URL.
             */
            private final List<String> missingUrls = new ArrayList<String>();

            /**
             * callbacks and urls are parallel: entry i of each forms one request waiting on the
             * disk cache, and every removal must drop the same index from both.
             */
            private final List<ImageCallback> callbacks = new ArrayList<ImageCallback>();
            private final List<String> urls = new ArrayList<String>();

            /**
             * One downloader per URL, so several requests for the same URL share a single
             * download; the entry is removed when it fails, finishes or is cancelled.
             */
            private final Map<String, UrlDownloader> tasksByUrl = new HashMap<String, UrlDownloader>();
            /**
             * These three lists are parallel too: index i holds the request, callback and
             * downloader of one request waiting on the network.
             */
            private final List<CacheRequest> diskRequests = new ArrayList<CacheRequest>();
            private final List<ImageCallback> pendingCallbacks = new ArrayList<ImageCallback>();
            private final List<UrlDownloader> pendingTasks = new ArrayList<UrlDownloader>();

    /**
     * With "no_pic" set this does nothing at all, not even a failure callback.
     */
    public void load(String url, ImageCallback callback) {
        String no_pic_setting = prefs.getString("no_pic", "");
        if((no_pic_setting.equals("")))
        {
            load(url, callback, NOT_SET, NOT_SET);
        }
    }

    public void load(String url, ImageCallback callback, int width, int height) {
        // A null argument or a URL that earlier failed to save or decode ends the call with no
        // callback.
        if(url == null || callback == null || missingUrls.contains(url))
            return;

        callbacks.add(callback);
        urls.add(url);

        String key = hashKey(url);

        // The answer comes through onDiskHit or onDiskMiss with this CacheRequest, whose callback
        // and URL are matched back to the list entry.
        DiskCache.getInstance(context).get(key, this, new CacheRequest(url, callback, width, height));
    }

    /**
     * With "no_pic" set only the placeholder is shown and no request is made.
     */
    public void display(String url, ImageView imageView) {

        String no_pic_setting = prefs.getString("no_pic", "");
        if((no_pic_setting.equals("")))
        {
            displayImage(url, imageView, NOT_SET, NOT_SET);
        }
        else
        {
            imageView.setImageResource(R.drawable.default_image);
        }
    }

    public void displayIfEnabled(String url, ImageView imageView) {
        String no_pic_setting = prefs.getString("no_pic", "");
        if((no_pic_setting.equals("")))
        {
            displayImage(url, imageView, NOT_SET, NOT_SET);
        }
        else
        {
            imageView.setImageResource(R.drawable.default_image);
        }
    }

    public void displayImage(String url, ImageView imageView, int width, int height)
    {
        String no_pic_setting = prefs.getString("no_pic", "");
        // The placeholder goes in first so a reused view does not keep showing its previous image
        // while the new one loads; a failure to set it is only logged.
        try {
            imageView.setImageResource(R.drawable.default_image);
        }catch (Exception e){
            Log.e("error",e.toString());
        }
        if((no_pic_setting.equals("")))
        {
            // Dropping earlier requests for this view keeps a slower earlier URL from overwriting
            // the newer image.
            cancelFor(imageView);
            load(url, new ViewTarget(imageView), width, height);
        }

    }

    /**
     * BigInteger reads the SHA-1 digest as a signed number, so a digest whose first byte has its
     * high bit set gives a key starting with "-", and leading zero bytes are dropped, so key
     * length varies; returns null if SHA-1 or UTF-8 is unavailable.
     */
    public static String hashKey(String url) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] bytes = url.getBytes("UTF-8");
            digest.update(bytes, 0, bytes.length);
            byte[] sha1hash = digest.digest();
            BigInteger hashNumber = new BigInteger(sha1hash);
            return String.format("%x", hashNumber);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Compares the callback by identity and the URL by equals, returning the first match or -1
     * once the request was cancelled.
     */
    private int indexOfRequest(ImageCallback callback, String url) {
        for(int i = 0; i < callbacks.size(); i++) {
            if(callbacks.get(i) == callback && urls.get(i).equals(url))
                return i;
        }
        return -1;
    }

    @Override
    public void onDiskHit(DiskCache c, Bitmap bitmap, final String key, CacheRequest request) {
        String url = request.getUrl();
        ImageCallback callback = request.getCallback();
        int idx = indexOfRequest(callback, url);
        // -1 means cancelRequest already removed this request, so the disk result is dropped.
        if(idx == -1) return;
        callback.onBitmapReady(ImageCache.this, bitmap, url);
        callbacks.remove(idx);
        urls.remove(idx);
    }

    @Override
    public void onDiskMiss(DiskCache c, String key, CacheRequest request) {
        String url = request.getUrl();
        ImageCallback callback = request.getCallback();
        int idx = indexOfRequest(callback, url);
        if(idx == -1) return;
        callbacks.remove(idx);
        urls.remove(idx);

        // A running download for this URL is joined instead of starting a second; two views asking
        // for one URL give one downloader and two pending entries.
        UrlDownloader task = tasksByUrl.get(url);
        if(task == null) {
            task = new UrlDownloader(url, this, request);
            task.start();
            tasksByUrl.put(url, task);
        }
        diskRequests.add(request);
        pendingCallbacks.add(callback);
        pendingTasks.add(task);
    }

    @Override
    public void onStreamReady(UrlDownloader downloader, InputStream in, CacheRequest request) {
        // Saving and decoding run on the AsyncTask's background thread; the callbacks fire from
        // onPostExecute.
        new LoadTask(downloader, request).execute(in);
    }

    @Override
    public void onFailed(UrlDownloader downloader, CacheRequest request) {
        // Walking backward keeps unvisited indices valid while entries are removed; the URL is not
        // added to missingUrls here, so a later load retries it.
        for(int i = pendingTasks.size() - 1; i >= 0; i--) {
            if(pendingTasks.get(i) == downloader) {
                pendingCallbacks.get(i).onLoadFailed(this, request.getUrl());
                diskRequests.remove(i);
                pendingTasks.remove(i);
                pendingCallbacks.remove(i);
            }
        }
        tasksByUrl.remove(request.getUrl());
    }

    public void cancelRequest(ImageCallback callback) {
        int idx;
        // Loops because the same callback object can be registered more than once.
        while((idx = callbacks.indexOf(callback)) != -1) {
            callbacks.remove(idx);
            urls.remove(idx);
        }
        while((idx = pendingCallbacks.indexOf(callback)) != -1) {
            UrlDownloader task = pendingTasks.get(idx);
            diskRequests.remove(idx);
            pendingCallbacks.remove(idx);
            pendingTasks.remove(idx);
            // The download stops only when no other pending request uses it; with two views on one
            // URL, cancelling one leaves it running for the other.
            if(!pendingTasks.contains(task)) {
                task.cancel();
                tasksByUrl.remove(task.getUrl());
            }
        }
    }

    public void cancelFor(ImageView imageView) {
        // Matches are gathered first because cancelRequest removes from the lists being iterated,
        // which would break the for-each loops.
        Queue<ImageCallback> toCancel = new LinkedList<ImageCallback>();
        for(ImageCallback callback : callbacks) {
            if(callback instanceof ViewTarget && ((ViewTarget) callback).view.equals(imageView))
                toCancel.add(callback);
        }
        for(ImageCallback callback : pendingCallbacks) {
            if(callback instanceof ViewTarget && ((ViewTarget) callback).view.equals(imageView))
                toCancel.add(callback);
        }
        for(ImageCallback callback : toCancel)
            cancelRequest(callback);
    }

    private static class ViewTarget implements ImageCallback {
        private final ImageView view;

        public ViewTarget(ImageView imageView) {
            view = imageView;
        }

        @Override
        public void onBitmapReady(ImageCache c, Bitmap bitmap, String url) {
            view.setImageBitmap(bitmap);
        }

        /**
         * Failure leaves the placeholder set by displayImage in place.
         */
        @Override
        public void onLoadFailed(ImageCache c, String url) {
        }
    }

    private class LoadTask extends AsyncTask<InputStream,Void,Bitmap> {

        UrlDownloader downloader;
        CacheRequest request;

        LoadTask(UrlDownloader downloader, CacheRequest request) {
            this.downloader = downloader;
            this.request = request;
        }

        protected Bitmap doInBackground(InputStream... inputStreams) {
            return decode(inputStreams);
        }

        protected Bitmap decode(InputStream... inputStreams) {
            final DiskCache diskCache = DiskCache.getInstance(context);
            final String key = ImageCache.hashKey(request.getUrl());
            Bitmap bitmap = null;
            // The network stream is written to the disk cache first; a null result from saveStream
            // skips decoding and the request ends as failed.
            if(diskCache.saveStream(inputStreams[0], key) != null) {
                // Decoding reads the saved entry, each openStream call opening a fresh stream from
                // its snapshot instead of the consumed network stream.
                bitmap = ImageDecoder.decodeBitmap(new ImageDecoder.StreamSource() {
                    @Override
                    public InputStream openStream() {
                        return diskCache.getSnapshot(key).getInputStream(0);
                    }
                }, request);
                if(bitmap != null)
                    diskCache.saveBitmap(bitmap, key);
            }
            return bitmap;
        }

        /**
         * AsyncTask runs onPostExecute on the main thread, where finish changes the shared lists.
         */
        protected void onPostExecute(Bitmap bitmap) {
            finish(bitmap);
        }

        protected void finish(Bitmap bitmap) {
            for(int i = pendingTasks.size() - 1; i >= 0; i--) {
                if(pendingTasks.get(i) == downloader) {
                    ImageCallback callback = pendingCallbacks.get(i);
                    if(bitmap != null)
                        callback.onBitmapReady(ImageCache.this, bitmap, request.getUrl());
                    else
                        callback.onLoadFailed(ImageCache.this, request.getUrl());
                    diskRequests.remove(i);
                    pendingTasks.remove(i);
                    pendingCallbacks.remove(i);
                }
            }
            // A null bitmap bars the URL from later loads; removing it from tasksByUrl lets a new
            // request start a fresh download.
            if(bitmap == null)
                missingUrls.add(request.getUrl());
            tasksByUrl.remove(request.getUrl());
        }
    }
}
