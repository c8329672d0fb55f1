/*
 * Collects details of installed apps and of e-book files on storage. The two app-list methods go
 * through every installed package and keep only user apps or only system apps, by the system flag.
 * For each one they fill a CApk with its label, version, size, permissions, install path, first
 * signature and a name taken from its source path. Package size is requested by reflection and
 * arrives later on PackageStatsObserver, which writes the shared totalSize field. scanBooks walks
 * folders recursively and appends matches to the bookInfos field, which stays filled across calls
 * on the same instance.
 */
package cn.lorvaria.phoneassist.gametools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.PackageStats;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.RemoteException;
import android.util.Log;

import cn.lorvaria.phoneassist.common.CApk;
import cn.lorvaria.phoneassist.common.TxtBookInfo;
import cn.lorvaria.phoneassist.network.DataCallback;
import cn.lorvaria.phoneassist.network.GameDataServiceImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/*
 * 扫描获取apk文件
 * 扫描sdcard文件
 */
public class PackageScanner { 
	
	/**
	 * Sum of cache, data and code bytes, written by PackageStatsObserver when the callback
	 * arrives; it stays 0 until then and holds only the latest package's total.
	 */
	long totalSize;
	/**
	 * Result list shared by every recursive scanBooks call; it is never cleared, so repeated scans
	 * on one instance keep adding entries.
	 */
	List<TxtBookInfo> bookInfos = new ArrayList<TxtBookInfo>();

	
	
	/*
	 * 获取手机上的非系统内置app
	 * */
	public  List<CApk> getUserApps(Context context){
		
		PackageManager pm = context.getPackageManager();
		
		List<CApk> userApps = new ArrayList<CApk>();
		
		// Flag 0 asks for no extra data; permissions and signatures are fetched per package below
		// with their own flags.
		List<PackageInfo> packages = pm.getInstalledPackages(0);
		for (int i = 0; i < packages.size(); i++) {
		 PackageInfo packageInfo = packages.get(i);
		 
		 String path = null;
		 
		 
		 
		 
		 //过滤系统自带的app
		 if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
			 
			CApk app = new CApk();
			app.setM_PkgName(packageInfo.packageName);
			 // Any exception here is printed, and the partly filled CApk is still added, so fields
			 // after the failing call stay unset.
			 try {
				 app.setM_softName(pm.getApplicationLabel(packageInfo.applicationInfo).toString());
				 app.setM_Version(pm.getPackageInfo(packageInfo.packageName, 0).versionName);
				 app.setM_OSVersion(android.os.Build.VERSION.RELEASE);
				 // Whole megabytes by integer division: a 5,500,000-byte APK gives
				 // 5,500,000/1024/1024 = 5, so "5M", and anything under 1 MiB shows "0M".
				 app.setM_FileSize(new File(packageInfo.applicationInfo.publicSourceDir).length()/1024/1024+"M");		 
				 app.setM_Permission(pm.getPackageInfo(packageInfo.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions);
				path =  pm.getPackageInfo(packageInfo.packageName, 0).applicationInfo.publicSourceDir;
				 
				 
				 app.setM_appInstalledPath(pm.getPackageInfo(packageInfo.packageName, 0).applicationInfo.publicSourceDir);
				 // Only the first signature is kept, as its hex character string.
				 app.setM_appFileID(pm.getPackageInfo(packageInfo.packageName, PackageManager.GET_SIGNATURES).signatures[0].toCharsString());
				 String sourceDir = packageInfo.applicationInfo.sourceDir;
				 // For a path ending in pkg.apk the name is the parent folder minus its last four
				 // characters, e.g. /mnt/asec/game.apk/pkg.apk gives "game".
				 if(sourceDir.endsWith("pkg.apk")){
					 int folderStart = sourceDir.substring(0, sourceDir.lastIndexOf("/")).lastIndexOf("/");
					   app.setM_apkName(sourceDir.substring(0, sourceDir.lastIndexOf("/")).substring(folderStart+1, sourceDir.substring(0, sourceDir.lastIndexOf("/")).length()-4));
				 }else{
					 // Otherwise the file name minus its last four characters, e.g.
					 // /data/app/com.foo-1.apk gives "com.foo-1".
					 app.setM_apkName(sourceDir.substring(sourceDir.lastIndexOf("/")+1,sourceDir.length()-4));
				 }
				 drawableToBitmap(packageInfo.applicationInfo.loadIcon(pm));
				 bitmapToStream(drawableToBitmap(packageInfo.applicationInfo.loadIcon(pm)));
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			 
			userApps.add(app);
		}
		}
		
		return userApps;
	}
	
	
	
	
	/*
	 * 获取手机上的系统内置app
	 * */
	public  List<CApk> getSystemApps(Context context){
		
		
		PackageManager pm = context.getPackageManager();
		
		List<CApk> systemApps = new ArrayList<CApk>();
		
		List<PackageInfo> packages = pm.getInstalledPackages(0);
		for (int i = 0; i < packages.size(); i++) {
		 PackageInfo packageInfo = packages.get(i);
		 
		 String path = null;
		 
		 
		 
		 
		 //只保留系统自带的app
		 if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
			 
			// Same steps as getUserApps with the system flag test inverted, but only
			// NameNotFoundException is caught here, so other runtime exceptions leave the method.
			CApk app = new CApk();
			app.setM_PkgName(packageInfo.packageName);
			 try {
				 app.setM_softName(pm.getApplicationLabel(packageInfo.applicationInfo).toString());
				 app.setM_Version(pm.getPackageInfo(packageInfo.packageName, 0).versionName);
				 app.setM_OSVersion(android.os.Build.VERSION.RELEASE);
				 app.setM_FileSize(new File(packageInfo.applicationInfo.publicSourceDir).length()/1024/1024+"M");
				 app.setM_Permission(pm.getPackageInfo(packageInfo.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions);
				
				path =  pm.getPackageInfo(packageInfo.packageName, 0).applicationInfo.publicSourceDir;
				 
				 app.setM_appInstalledPath(pm.getPackageInfo(packageInfo.packageName, 0).applicationInfo.publicSourceDir);
				 app.setM_appFileID(pm.getPackageInfo(packageInfo.packageName, PackageManager.GET_SIGNATURES).signatures[0].toCharsString());
				 String sourceDir = packageInfo.applicationInfo.sourceDir;
				 if(sourceDir.endsWith("pkg.apk")){
					 int folderStart = sourceDir.substring(0, sourceDir.lastIndexOf("/")).lastIndexOf("/");
					   app.setM_apkName(sourceDir.substring(0, sourceDir.lastIndexOf("/")).substring(folderStart+1, sourceDir.substring(0, sourceDir.lastIndexOf("/")).length()-4));
				 }else{
					 app.setM_apkName(sourceDir.substring(sourceDir.lastIndexOf("/")+1,sourceDir.length()-4));
				 }
				 drawableToBitmap(packageInfo.applicationInfo.loadIcon(pm));
				 bitmapToStream(drawableToBitmap(packageInfo.applicationInfo.loadIcon(pm)));
				
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
			 
			systemApps.add(app);
		 }
		}
		
		return systemApps;
	}
	
	
	
	
	
	/**
	 * True only when the package carries FLAG_EXTERNAL_STORAGE; an unknown package name prints the
	 * exception and yields false.
	 */
	public static boolean isInstalledOnSdCard(Context context,String packageName) {
		
		boolean isInstalledOnSdCard = false;
		
		PackageManager pm = context.getPackageManager();
		try {
			ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
			
			isInstalledOnSdCard = (appInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0;
			
			if(isInstalledOnSdCard){
				isInstalledOnSdCard = true;
			}else{
				isInstalledOnSdCard = false;
			}			
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}	
		
		return isInstalledOnSdCard;
	}

	
	
	
	//bitmap转InputStream
	public  InputStream bitmapToStream(Bitmap bitmap) {
		// Encodes the bitmap to PNG in memory (PNG is lossless, so the quality value has no
		// effect) and wraps the bytes in a new stream.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		 return new ByteArrayInputStream(baos.toByteArray());
	}

	
	public void saveBitmap(Bitmap bitmap,String picName){
		FileOutputStream fos = null;
		// Writes to a lorvaria folder under the external storage root; mkdir creates only that one
		// level, and a file with the same name is overwritten.
		File dir = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath()+"/lorvaria");
		if(!dir.exists()){
			dir.mkdir();//如果文件夹不存在则创建
		}
		File picFile = new File(dir,picName);
		try {
			picFile.createNewFile();
			fos = new FileOutputStream(picFile);
			bitmap.compress(Bitmap.CompressFormat.PNG,50, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The stream is closed again here so it is also released when compress or flush
			// throws.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	//返回安装应用的位置
	public String getInstallLocation(String packageName, Context context){
		// An unknown package name prints the exception and falls back to the internal-memory
		// label.
		PackageManager pm = context.getPackageManager();
		
		try {
			ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
			//判断应用所在的位置
			if((info.flags&ApplicationInfo.FLAG_EXTERNAL_STORAGE)!=0){
				return "SD卡";
			}else{
				return "内存中";
			}
			
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
        return "内存中";
	}
	
	

	//Drawable转换成bitmap
	public Bitmap drawableToBitmap(Drawable drawable) {  
	     // The drawable must report a positive intrinsic width and height, because createBitmap
	     // rejects zero or negative sizes, such as the -1 that drawables without an intrinsic size
	     // return.
	     int width = drawable.getIntrinsicWidth();   // 取 drawable 的长宽  
	     int height = drawable.getIntrinsicHeight();  
	     // Drawables that are not opaque get ARGB_8888 to keep alpha; opaque ones use 16-bit
	     // RGB_565, which takes half the memory.
	     Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888  
	                       : Bitmap.Config.RGB_565;     // 取 drawable 的颜色格式  
	     Bitmap bitmap = Bitmap.createBitmap(width, height, config);     // 建立对应 bitmap  
	     Canvas canvas = new Canvas(bitmap);         // 建立对应 bitmap 的画布  
	     // Without bounds set to the bitmap size, draw would paint nothing or only part of the
	     // canvas.
	     drawable.setBounds(0, 0, width, height);  
	     drawable.draw(canvas);      // 把 drawable 内容画到画布中  
	     return bitmap;  
	}  
	
	
	
	
	/*
	 * 通过反射获取软件所占内存大小
	 */	  
	public void requestPackageSize(String packageName,Context context) throws Exception {
		// A null package name does nothing; a reflection failure is printed and rethrown to the
		// caller.
		if (packageName != null) {
		PackageManager pm = context.getPackageManager();
		
		Method method = null;
		try {
			// getPackageSizeInfo is looked up on the runtime PackageManager class and is not
			// called directly. invoke returns at once, and the stats arrive later on the observer,
			// so totalSize is not yet set when this method returns.
			method = pm.getClass().getDeclaredMethod("getPackageSizeInfo",	
		String.class, IPackageStatsObserver.class);
			method.invoke(pm, packageName, new PackageStatsObserver());
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	
		}	
	}


	/**
	 * Inner class, so each callback writes totalSize on the enclosing scanner; the succeeded flag
	 * is not checked before the sizes are summed.
	 */
	public class PackageStatsObserver extends IPackageStatsObserver.Stub {
		@Override
		public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
			
			long cacheSize = pStats.cacheSize;
			long dataSize = pStats.dataSize;
			long codeSize = pStats.codeSize;
			
			totalSize = cacheSize+dataSize+codeSize;	
		
			
		}
	
	}
	
	
	
	
	/*
	 * 扫描电子书
	 * 路径file
	 * return List<bookinfo>
	 * */
	public  List<TxtBookInfo>  scanBooks(File file) {
		
		
		// Subentries are visited only when isShallowPath accepts their absolute path, which limits
		// how deep the walk goes.
		if (file.isDirectory()) { // 如果是目录
		
			File[] files = file.listFiles();
			
			if(files!=null){
				for (int i = 0; i < files.length; i++) {
					
					File f = files[i];
					if(isShallowPath(f.getAbsolutePath())){
						scanBooks(f);
					}			
				}
			}		
			
		} else if (file.isFile()) { // 如果是文件
			
				int point = file.getName().lastIndexOf(".");// 获取'.'在字符串中的位置
			if (point > -1 && point < file.getName().length()) {
				
				// fileType keeps the dot, so "novel.txt" gives ".txt"; the match is
				// case-sensitive, and setType below stores the text without the dot, "txt".
				String  fileType = file.getName().substring(point, file.getName().length());			

				
				if(fileType.equals(".txt")||fileType.equals(".pdf")||fileType.equals(".jar")){  //判断是否为要扫描的电子书格式
					
					TxtBookInfo info = new TxtBookInfo();
					info.setName(file.getName());
					
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					
					info.setTime(sdf.format(file.lastModified()));
					info.setType(file.getName().substring(point+1, file.getName().length()));
					info.setPath(file.getPath());
					long size=file.length();
					// Strict greater-than tests: 1,500,000 bytes gives "1M", 2048 gives "2K", and
					// exactly 1024 gives "1024b".
					if(size>1024*1024){
						info.setSize(size/1024/1024+"M");
					}else if(size>1024){
						info.setSize(size/1024+"K");
					}else{
						info.setSize(size+"b");
					}
						
					
					bookInfos.add(info);
					
				}
			}else{
				return bookInfos;
			}
		}		
	
		return bookInfos;
	}

	
	/*
	 *文件路径包含/情况
	 *  
	 */
	public boolean isShallowPath(String path){
		
		// Takes the text between the first slash and the character before the last slash, and
		// accepts it when that text holds at most one slash. "/mnt/sdcard/a.txt" gives
		// "mnt/sdcar", one slash, true. "/mnt/sdcard/books/a.txt" gives "mnt/sdcard/book", two
		// slashes, false. A path whose only slash is the leading one makes substring throw.
		String middle = path.substring(path.indexOf("/")+1, path.lastIndexOf("/")-1);
		
		int firstSlash = middle.indexOf("/");
		
		int lastSlash = middle.lastIndexOf("/");
		
		if(firstSlash==lastSlash){
			return true;
		}else{
			return false;
		}
	}
	
	public static void  reportAppInstall(Context context, final String aid,final String token){
		PackageManager pm = context.getPackageManager();
		try {
			// Expects the app's own manifest to declare meta-data, since metaData is read without
			// a null check.
			ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			 String channel=appInfo.metaData.getString("UMENG_CHANNEL");  
			 Log.i("meta", "UMENG_CHANNEL"+channel);
			 GameDataServiceImpl service = new GameDataServiceImpl();
			 // The channel value is sent under the key "trench" along with aid and token.
			 String[][] params = {
					 {"aid",aid},
					 {"token",token},
					 {"trench",channel}};
			 // Both callbacks are empty, so the outcome of the report is ignored.
			 service.sendStatistics(params, new DataCallback() {
					
					@Override
					public void backcall(Object data) {
					}
					@Override
					public void errorBackcall(Object data) {
					}
				}, context);
		} catch (NameNotFoundException e) {
			Log.i("meta", e.toString());
			e.printStackTrace();
		}
		}
	
}
