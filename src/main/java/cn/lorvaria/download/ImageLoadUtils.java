/*
 * Static helpers that load images into ImageView controls with Glide, plus the database name and
 * version constants, a fixed download directory path, and a reader for the app's manifest
 * metadata. Every loader does nothing for a null url and prints any exception thrown while
 * building the Glide request. The loaders differ in size, decode format, caching and listener.
 */
package cn.lorvaria.download;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片加载的工具方法
 */
public class ImageLoadUtils {
	//数据库名称
	public static String dbName="gamedogdown.db";
	//数据库版本
	public static  int dbVersion=1;
	
	/**
	 * Held statically, so any adapter added here stays referenced for the life of the process.
	 */
	public static List<BaseAdapter> adapters =  new ArrayList<BaseAdapter>();
	

	
	/**
	 * 给图片添加监听器。
	 * @param v			需要显示图片的ImageView控件
	 * @param url		图片的网络链接地址
	 * @param context	上下文对象
	 * @param lis		需要绑定的图片监听器
	 */
	public static void loadImageWithListener(ImageView v,String url , Context context,com.bumptech.glide.request.RequestListener lis ){
		// Loads at a fixed 40 by 40 size, centre-cropped, with a 500 ms cross-fade, caching on
		// disk, and reports to lis.
		if(url != null){
			 try {
				Glide 
					.with(context)
					.load(url)
					.override(40, 40)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.crossFade(500)
					.transform(new CenterCrop(context))
					.listener(lis)
					.into(v);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	
	public static void loadThumbnailWithListener(ImageView v,String url , Context context,com.bumptech.glide.request.RequestListener lis ){
		if(url != null){
			 try {
				// Shows a thumbnail at one tenth of full size first and decodes as RGB_565, which
				// uses 2 bytes per pixel against 4 for ARGB_8888.
				Glide 
					.with(context)
					.load(url)
					.asBitmap()
					.thumbnail(0.1f)
					.format(DecodeFormat.PREFER_RGB_565)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.listener(lis)
					.into(v);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Same decoding and caching as loadThumbnailWithListener, without a listener.
	 */
	public static void loadImage(ImageView v,String url , Context context){
		if(url != null){
			 try {
				Glide.with(context)
				.load(url)
				.asBitmap()
				.thumbnail(0.1f)
				.format(DecodeFormat.PREFER_RGB_565)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(v);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	
	public static void loadImageNoCache(ImageView v,String url , Context context){
		if(url != null){
			 try {
					// Skips both the disk and memory caches, so each call fetches the image again.
					Glide
						.with(context)
						.load(url)
						.asBitmap()
						.thumbnail(0.1f)
						.format(DecodeFormat.PREFER_RGB_565)
						.diskCacheStrategy(DiskCacheStrategy.NONE)
						.skipMemoryCache(true)
						.into(v);	
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	
	public static String getDownloadDir(){
		// Fixed absolute path with a trailing slash, so callers append a file name directly, as in
		// dir + "Foo.apk".
		return "/data/data/cn.lorvaria.phoneassist/phoneassist/gamed/";
	}
	
	/**
	 * Returns null for a null context or key, when there is no metadata bundle, when the key is
	 * absent, or when the package lookup fails.
	 */
	public static String readMetaData(Context context,String key){
		if(context == null || key == null){
			return null;
		}
		
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if(appInfo != null && appInfo.metaData != null){
				return appInfo.metaData.getString(key);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return null;
		
	}
}
