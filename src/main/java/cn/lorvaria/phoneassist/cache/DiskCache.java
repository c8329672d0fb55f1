package cn.lorvaria.phoneassist.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.LruCache;

import cn.lorvaria.phoneassist.gametools.BackgroundTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Downloaded images kept as files under the app's cache directory, one file per key, and the
 * bitmaps decoded from them kept in memory. Lookups run off the main thread and report back on
 * it.
 */
public class DiskCache {

    public static interface DiskCacheListener {
        void onDiskHit(DiskCache c, Bitmap bitmap, String key, CacheRequest request);
        void onDiskMiss(DiskCache c, String key, CacheRequest request);
    }

    private static final String DIR_NAME = "images";
    private static DiskCache instance = null;

    private final File dir;
    private final LruCache<String, Bitmap> bitmaps;

    private DiskCache(Context context) {
        dir = new File(context.getCacheDir(), DIR_NAME);
        dir.mkdirs();
        // An eighth of the heap, counted in bytes.
        bitmaps = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public static synchronized DiskCache getInstance(Context context) {
        if(instance == null)
            instance = new DiskCache(context.getApplicationContext());
        return instance;
    }

    /**
     * A bitmap held in memory is reported at once. Otherwise the file is decoded in the background
     * at the size the request asks; a missing or undecodable file is a miss.
     */
    public void get(final String key, final DiskCacheListener listener, final CacheRequest request) {
        Bitmap bitmap = bitmaps.get(key);
        if(bitmap != null) {
            listener.onDiskHit(this, bitmap, key, request);
            return;
        }
        new BackgroundTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                if(!fileFor(key).isFile())
                    return null;
                return ImageDecoder.decodeBitmap(new ImageDecoder.StreamSource() {
                    @Override
                    public InputStream openStream() {
                        Snapshot snapshot = getSnapshot(key);
                        return snapshot == null ? null : snapshot.getInputStream(0);
                    }
                }, request);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if(bitmap != null) {
                    bitmaps.put(key, bitmap);
                    listener.onDiskHit(DiskCache.this, bitmap, key, request);
                } else {
                    listener.onDiskMiss(DiskCache.this, key, request);
                }
            }
        }.execute();
    }

    /**
     * Copies the stream to the key's file and closes it. The file is written beside the entry and
     * renamed into place, so a failed copy leaves no partial entry. Returns the file, or null on
     * failure.
     */
    public File saveStream(InputStream in, String key) {
        File file = fileFor(key);
        File tmp = new File(dir, key + ".tmp");
        OutputStream out = null;
        try {
            dir.mkdirs();
            out = new FileOutputStream(tmp);
            byte[] buffer = new byte[8192];
            int n;
            while((n = in.read(buffer)) != -1)
                out.write(buffer, 0, n);
            out.close();
            out = null;
            if(!tmp.renameTo(file))
                throw new IOException("cannot rename " + tmp + " to " + file);
            return file;
        } catch (IOException e) {
            Log.w("DiskCache", "saveStream " + key + ": " + e);
            tmp.delete();
            return null;
        } finally {
            try {
                in.close();
                if(out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Null when the key has no file.
     */
    public Snapshot getSnapshot(String key) {
        File file = fileFor(key);
        return file.isFile() ? new Snapshot(file) : null;
    }

    /**
     * Keeps the bitmap decoded for the key in memory, so later lookups skip the file.
     */
    public void saveBitmap(Bitmap bitmap, String key) {
        bitmaps.put(key, bitmap);
    }

    private File fileFor(String key) {
        return new File(dir, key);
    }

    /**
     * A cache entry as it stood when looked up. It holds a single value, at index 0.
     */
    public static class Snapshot {
        private final File file;

        Snapshot(File file) {
            this.file = file;
        }

        /**
         * A new stream on the value, or null if the index is not 0 or the file is gone.
         */
        public InputStream getInputStream(int index) {
            if(index != 0)
                return null;
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                return null;
            }
        }
    }
}
