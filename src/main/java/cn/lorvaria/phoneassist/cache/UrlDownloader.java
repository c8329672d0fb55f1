/*
 * Opens an HTTP stream for one URL on a background task and reports the outcome to a
 * DownloadListener2, together with the CacheRequest given at construction. Nothing happens until
 * start is called. The result arrives through onStreamReady with an open, buffered stream, or
 * through onFailed when the connection fails, the task was cancelled or execution could not begin.
 * cancel turns a result still to come into onFailed.
 */
package cn.lorvaria.phoneassist.cache;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;

import cn.lorvaria.phoneassist.gametools.BackgroundTask;

public class UrlDownloader {
    private final String url;
    private final DownloadListener2 listener;
    private final CacheRequest callback;
    private byte[] data;
    private BackgroundTask<Void,Void,InputStream> task;

    /**
     * Used for both connecting and reading: 30 * 1000 = 30000 ms, so a connection attempt or a
     * single read waiting longer than 30 seconds fails.
     */
    private static final int TIMEOUT_MS = 30 * 1000;

    public static interface DownloadListener2 {
        void onStreamReady(UrlDownloader downloader, InputStream in, CacheRequest request);
        void onFailed(UrlDownloader downloader, CacheRequest request);
    }

    public UrlDownloader(String url, DownloadListener2 listener, CacheRequest request) {
        this.url = url;
        this.listener = listener;
        this.callback = request;
    }

    public String getUrl() {
        return url;
    }

    public DownloadListener2 getListener() {
        return listener;
    }

    public byte[] getData() {
        return data;
    }

    public CacheRequest getCallback() {
        return callback;
    }

    public void start() {
        task = new BackgroundTask<Void,Void,InputStream>() {
            @Override
            protected InputStream doInBackground(Void... params) {
                HttpGet httpget = new HttpGet(url);
                httpget.setHeader("Content-Type", "application/x-www-form-urlencoded");
                try {
                    URL downloadUrl = new URL(url);
                    // Redirects are followed, and the timeouts bound how long this background call
                    // can wait before an IOException makes it return null.
                    HttpURLConnection connection = (HttpURLConnection) downloadUrl.openConnection();
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    connection.setInstanceFollowRedirects(true);
                    // The stream is left open for the listener; ImageCache passes it to LoadTask,
                    // which saves it to disk.
                    return new BufferedInputStream(connection.getInputStream());

                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // null is the failure signal that onPostExecute turns into onFailed.
                return null;
            }

            @Override
            protected void onPostExecute(InputStream data) {
                // If the task was cancelled, any stream is closed off the main thread (closing
                // may read the rest of the body) and onFailed is called instead of onStreamReady.
                if(isCancelled()) {
                    if(data != null) {
                        final InputStream dropped = data;
                        new Thread() {
                            public void run() {
                                try {
                                    dropped.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    }
                    data = null; // cancelled
                }
                if(data != null)
                    listener.onStreamReady(UrlDownloader.this, data, callback);
                else
                    listener.onFailed(UrlDownloader.this, callback);
            }
        };
        // Exceptions thrown by execute are reported to the listener through onFailed, posted
        // like onPostExecute so the caller has listed this downloader first.
        try {
            task.execute();
        } catch (Exception e) {
            e.printStackTrace();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailed(UrlDownloader.this, callback);
                }
            });
        }
    }

    /**
     * Before start has run, task is null and this does nothing.
     */
    public void cancel() {
        if(task != null)
            task.cancel(true);
    }
}
