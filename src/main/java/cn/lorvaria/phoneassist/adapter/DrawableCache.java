package cn.lorvaria.phoneassist.adapter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import cn.lorvaria.phoneassist.imagetools.ImageFileCache;
import cn.lorvaria.phoneassist.imagetools.ImageViewLoader;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class DrawableCache {

    private final HashMap<String, SoftReference<Drawable>> cache;
    private final ImageFileCache loader;
    public DrawableCache(){
        cache = new HashMap<String, SoftReference<Drawable>>();
        loader = new ImageFileCache();
    }

    public interface DrawableCallback{
        public void onDrawableLoaded(Drawable drawable, String url);
    }

    public Drawable loadDrawable(final String url, final DrawableCallback callback){
        if(url == null)
            return null;
        SoftReference<Drawable> ref;
        synchronized (cache) {
            ref = cache.get(url);
        }
        if(ref != null){
            Drawable drawable = ref.get();
            if(drawable != null)
                return drawable;
            else{
                Drawable cd = loader.getCachedDrawable(url);
                if(cd != null)
                    return cd;
            }
        }else{
            Drawable cd = loader.getCachedDrawable(url);
            if(cd != null)
                return cd;
        }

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
                synchronized (cache) {
                    cache.put(url, new SoftReference<Drawable>(drawable));
                }
                new ImageFileCache().saveDrawable(drawable, url);
                Message message = handler.obtainMessage(0, drawable);
                handler.sendMessage(message);
            }
        }.start();
        return null;
    }

    public Drawable loadAppIcon(final PackageInfo packageInfo, final Context context, final DrawableCallback callback){
        SoftReference<Drawable> ref;
        synchronized (cache) {
            ref = cache.get(packageInfo.packageName);
        }
        if(ref != null){
            Drawable drawable = ref.get();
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
                synchronized (cache) {
                    cache.put(packageInfo.packageName, new SoftReference<Drawable>(drawable));
                }
                Message message = handler.obtainMessage(0, drawable);
                handler.sendMessage(message);
            }
        }.start();
        return null;
    }

}
