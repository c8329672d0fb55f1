/*
 * Looks up drawables in three steps: a soft-reference map in memory, then the ImageFileCache on
 * disk, then a download on a new thread. A hit returns the drawable at once; a miss returns null
 * and later hands the result to the callback through a Handler, which runs it on the calling
 * thread. loadAppIcon uses the same map keyed by package name and has no disk step.
 */
package cn.lorvaria.phoneassist.adapter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import cn.lorvaria.phoneassist.imagetools.ImageFileCache;
import cn.lorvaria.phoneassist.imagetools.ImageViewLoader;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DrawableCache {

    // Filled from the loading threads and read on the main thread.
    private final Map<String, SoftReference<Drawable>> cache;
    private final ImageFileCache loader;
    public DrawableCache(){
        cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
        loader = new ImageFileCache();
    }

    public interface DrawableCallback{
        public void onDrawableLoaded(Drawable drawable, String url);
    }

    public Drawable loadDrawable(final String url, final DrawableCallback callback){
        if(url == null)
            return null;
        if(cache.containsKey(url)){
            SoftReference<Drawable> ref = cache.get(url);
            // The soft reference may have been cleared under memory pressure, which sends the
            // lookup on to disk.
            Drawable drawable = ref.get();
            if(drawable != null)
                return drawable;
            else{
                // A disk hit is returned without being put back into the memory map.
                Drawable cachedDrawable = loader.getCachedDrawable(url);
                if(cachedDrawable != null)
                    return cachedDrawable;
            }
        }else{
            Drawable cachedDrawable = loader.getCachedDrawable(url);
            if(cachedDrawable != null)
                return cachedDrawable;
        }

        // The no-argument Handler binds to the calling thread's Looper, so these methods must be
        // called from a thread that has one, usually the main thread, and the callback runs there.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                callback.onDrawableLoaded((Drawable)message.obj, url);
            }
        };

        new Thread(){
            @Override
            public void run() {
                Drawable drawable = ImageViewLoader.downloadDrawable(url);
                // The result goes into the memory map and the disk cache before the callback
                // message is sent.
                cache.put(url, new SoftReference<Drawable>(drawable));
                new ImageFileCache().saveDrawable(drawable, url);
                Message message = handler.obtainMessage(0, drawable);
                handler.sendMessage(message);
            }
        }.start();
        return null;
    }

    public Drawable loadAppIcon(final PackageInfo packageInfo, final Context context, final DrawableCallback callback){
        // Icons have no disk level: a cleared reference reloads the icon from the PackageManager.
        if(cache.containsKey(packageInfo.packageName)){
            Drawable drawable = cache.get(packageInfo.packageName).get();
            if(drawable != null)
                return drawable;
        }

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                callback.onDrawableLoaded((Drawable) message.obj, packageInfo.packageName);
            }
        };

        new Thread(){
            @Override
            public void run() {
                Drawable drawable = packageInfo.applicationInfo.loadIcon(context.getPackageManager());
                cache.put(packageInfo.packageName, new SoftReference<Drawable>(drawable));
                Message message = handler.obtainMessage(0, drawable);
                handler.sendMessage(message);
            }
        }.start();
        return null;
    }

}
