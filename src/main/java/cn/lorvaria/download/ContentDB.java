/*
 * Static helpers and constants shared by the download code. getDownloadPath picks a folder on
 * external storage when it is mounted and a fixed app-data path otherwise. The class also holds
 * the database name and version, and a process-wide adapter list. It loads images through the
 * Universal Image Loader singleton and reads one string from the app's manifest meta-data.
 */
package cn.lorvaria.download;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ContentDB {
	public static String getDownloadPath() {
        String downPath;
        // Both branches end in a slash, so callers can append a file name directly.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            downPath = Environment.getExternalStorageDirectory() + "/phoneassist/gamed/";
        } else {
            downPath = "/data/data/cn.lorvaria.phoneassist/phoneassist/gamed/";
        }
        return downPath;
    }
	public static String DNNAME="gamedogdown.db";
	public static int DBVERSION=1;		
	/**
	 * Static, so any adapter added here lives as long as the process; this class itself never adds
	 * or removes entries.
	 */
	static public List<BaseAdapter> adapterlist=new ArrayList<BaseAdapter>();
	public static void loadImageView(ImageView view, String url){
		// A null url skips the call, and the view keeps whatever image it already had.
		if(url!=null)
		ImageLoader.getInstance().displayImage(url, view);
	}
	/**
	 * Returns null when context or key is null, when there is no meta-data bundle, or when the key
	 * is absent or not a string. It also returns null when the package lookup fails; that
	 * exception is printed, not thrown.
	 */
	public static String getMetaValue(Context context, String metaKey) {  
	    Bundle metaData = null;  
	    String metaValue = null;  
	    if (context == null || metaKey == null) {  
	        return null;  
	    }  
	    try {  
	        ApplicationInfo ai = context.getPackageManager()  
	                .getApplicationInfo(context.getPackageName(),  
	                        PackageManager.GET_META_DATA);  
	        if (null != ai) {  
	            metaData = ai.metaData;  
	        }  
	        if (null != metaData) {  
	            metaValue = metaData.getString(metaKey);  
	        }  
	    } catch (PackageManager.NameNotFoundException e) {  
	        e.printStackTrace();
	    }  
	    return metaValue;  
	}  
}
