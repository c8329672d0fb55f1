package cn.lorvaria.phoneassist.cache;

import android.content.Context;
import android.net.http.HttpResponseCache;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Static helpers for the platform HTTP response cache. installedCache holds the installed cache, or stays
 * null when installation failed.
 */
public class HttpResponseCacheWrapper {
	
	public static final int MAX_CACHE_STORAGE = 10 * 1024 * 1024;//HTTP缓存文件的大小10M
	/**
	 * 3 * 60 * 60 = 10800 seconds.
	 */
	public static final int MAX_CACHE_STALE = 3 * 60 * 60;//3小时，以秒为单位
	public static HttpResponseCache installedCache = null;
	/**
	 * <p>Description: 初始化HTTP缓存</p>
	 * @param context
	 */
	public static void initialHttpCache(Context context) {
	    // Reflection keeps this class loadable where HttpResponseCache is absent. Any failure is
	    // swallowed, and installedCache stays null.
	    try {
	        String httpCacheDir = "http";
	        File httpCacheDirectory = new File(context.getCacheDir(), httpCacheDir);
	        // 10 * 1024 * 1024 = 10,485,760 bytes, widened to long to match the install signature.
	        long httpCacheSize = MAX_CACHE_STORAGE;
	        // 缓存大小为10M.
	        installedCache = (HttpResponseCache) Class.forName("android.net.http.HttpResponseCache")
	                .getMethod("install", File.class, long.class)
	                .invoke(null, httpCacheDirectory, httpCacheSize);
	    } catch (Exception httpResponseCacheNotAvailable) {
	    }
	    Log.i("HTTP", "调用HttpResponseCache接口初始化http缓存");
	}
	
	/**
	 * <p>Description: 如果缓存过期，则接受max-stale </p>
	 * @param conn
	 */
	public static void maxStaleRequest(HttpURLConnection conn) {
		// Accepts a cached response up to 3 hours past its expiry. addRequestProperty appends, so
		// earlier Cache-Control values are kept.
		conn.addRequestProperty("Cache-Control", "max-stale=" + MAX_CACHE_STALE);
	}
	
	/**
	 * <p>Description: 强制从网络中获取最新数据</p>
	 * @param conn
	 */
	public static void forceNetResponse(HttpURLConnection conn) {
		conn.addRequestProperty("Cache-Control", "no-cache");
	}
	
	/**
	 * <p>Description: 强制对缓存数据进行再验证</p>
	 * @param url
	 */
	public static boolean forceCacheValidate(URL url) {
		// The result is false only for a 304 answer. Any other code or an IO failure yields true,
		// so callers treat doubt as modified.
		boolean bModify = true;
		HttpURLConnection urlConnection = null;
		try {
	        urlConnection = (HttpURLConnection) url.openConnection();
	        urlConnection.addRequestProperty("Cache-Control", "max-age=0");
	        final int rCode = urlConnection.getResponseCode();
	        if (rCode == HttpURLConnection.HTTP_OK) {
	            bModify = true;
	        }
	        if (rCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
	            bModify = false;
	        }
	    } catch (MalformedURLException e) {
	        e.printStackTrace();
	    } catch (IOException e) {
	        e.printStackTrace();
	    } finally {
	        if (urlConnection != null) {
	            urlConnection.disconnect();
	        }
	    }
		return bModify;
	}
	
	/**
	 * <p>Description: 将缓存写入本地</p>
	 */
	public static void flushCache() {
		 // When installedCache is null, invoke throws and the exception is caught, so nothing is flushed.
		 try {
	            Class.forName("android.net.http.HttpResponseCache")
	            .getMethod("flush")
	            .invoke(installedCache);
	        } catch (Exception httpResponseCacheNotAvailable) {
	        }
		 Log.i("flushCache", "将http缓存转到本地存储");
	}
	/**
	 * <p>Description: 测式缓存是否可用</p>
	 */
	public static boolean testCacheEnable() {
		// This only checks that the class exists, not that installation succeeded.
		boolean bCacheEnabled = true;
		try {
			   //类不存在时此处会抛出异常
			   Class.forName("android.net.http.HttpResponseCache"); 
	            }catch (ClassNotFoundException e){
	            		bCacheEnabled = false;    
	            }
		return bCacheEnabled;
	}
	
	
	
	 /**
	  * HttpResponseCache.delete uninstalls the cache and removes its stored files. installedCache still
	  * refers to the deleted instance afterwards.
	  */
	 public static void delete() {
	        try  {
	            
	              Class.forName("android.net.http.HttpResponseCache") 
	              .getMethod("delete")
	              .invoke(installedCache); 
	            
	        } catch (Exception httpResponseCacheNotAvailable) {
	        } 
	        
	         Log.i("flushCache", "将http缓存转到本地存储");
	        
	        
	    }

	
}
