/*
 * Gathers information from the Android package manager and the file system. It builds CApk records
 * for installed user or system apps, reports whether an app sits on external storage, and turns
 * app icons into bitmaps, PNG streams or files. It also sums a package's cache, data and code size
 * through a hidden size query, walks a folder tree for .txt, .pdf and .jar files, and sends a
 * statistics request carrying the manifest channel value. Only the size callback writes totalsize,
 * and the file list only ever grows, so both depend on when and how often their methods run on the
 * same instance.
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
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.RemoteException;
import android.util.Log;

import cn.lorvaria.phoneassist.common.CApk;
import cn.lorvaria.phoneassist.common.TxtBookInfo;
import cn.lorvaria.phoneassist.network.GameDataServiceImpl;
import cn.lorvaria.phoneassist.webinterface.GetDataBackcall;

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

public class GetApkInfoOnPhone {
	/**
	 * Sum in bytes of cache, data and code size, set by PkgSizeObserver when the system answers
	 * queryPackageSize; it stays zero until then.
	 */
	long totalsize;

	/**
	 * Returns one CApk for each installed package whose FLAG_SYSTEM bit is clear, with separate
	 * PackageManager lookups for version, permissions, install path and first signature.
	 */
	public List<CApk> getApklist(Context context) {
		PackageManager pm = context.getPackageManager();
		List<CApk> list = new ArrayList<CApk>();
		List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
		for (int i = 0; i < packageInfos.size(); i++) {
			if ((packageInfos.get(i).applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				CApk apk = new CApk();
				apk.setM_PkgName(packageInfos.get(i).packageName);
				// If a lookup throws NameNotFoundException, the record is still added, holding
				// only the fields set before the failure.
				try {
					apk.setM_softName(pm.getApplicationLabel(
							packageInfos.get(i).applicationInfo).toString());
					String version = pm.getPackageInfo(packageInfos.get(i).packageName, 0).versionName;
					apk.setM_Version(version);
					String androidVersion = android.os.Build.VERSION.RELEASE;
					apk.setM_OSVersion(androidVersion);
					// Integer division truncates, so a 5,500,000-byte APK gives "5M" and anything
					// under 1 MiB gives "0M".
					apk.setM_FileSize("" + new File(packageInfos.get(i).applicationInfo.publicSourceDir).length() / 1024 / 1024 + "M");
					String permissions[] = pm.getPackageInfo(
							packageInfos.get(i).packageName,
							PackageManager.GET_PERMISSIONS).requestedPermissions;
					apk.setM_Permission(permissions);
					String publicSourceDir = pm.getPackageInfo(
							packageInfos.get(i).packageName, 0).applicationInfo.publicSourceDir;
					apk.setM_appInstalledPath(pm.getPackageInfo(
							packageInfos.get(i).packageName, 0).applicationInfo.publicSourceDir);
					apk.setM_appFileID(pm.getPackageInfo(
							packageInfos.get(i).packageName,
							PackageManager.GET_SIGNATURES).signatures[0]
							.toCharsString());
					String sourceDir = packageInfos.get(i).applicationInfo.sourceDir;
					
					// For a path ending in pkg.apk, the name is the parent folder name minus its
					// last four characters, so ".../mygame.apk/pkg.apk" gives "mygame"; otherwise
					// it is the file name minus its last four characters, so "/data/app/game.apk"
					// gives "game".
					if(sourceDir.endsWith("pkg.apk")){
						int beforeIndex = sourceDir.substring(0, sourceDir.lastIndexOf("/")).lastIndexOf("/"); 
						apk.setM_apkName(sourceDir.substring(0, sourceDir.lastIndexOf("/")).substring(beforeIndex + 1,
								sourceDir.substring(0, sourceDir.lastIndexOf("/")).length() - 4));
						
					}else{
						apk.setM_apkName(sourceDir.substring(sourceDir.lastIndexOf("/") + 1,
								sourceDir.length() - 4));
					}

					this.drawableToBitmap(packageInfos.get(i).applicationInfo
							.loadIcon(pm));
					bitmapToStream(this
							.drawableToBitmap(packageInfos.get(i).applicationInfo
									.loadIcon(pm)));
				} catch (NameNotFoundException e) {
					e.printStackTrace();
				}
				list.add(apk);
			}
		}

		return list;
	}
	/**
	 * Builds records the same way as getApklist, but keeps only packages whose FLAG_SYSTEM bit is
	 * set.
	 */
	public List<CApk> getApkListpreInstall(Context context) {
		PackageManager pm = context.getPackageManager();
		List<CApk> list = new ArrayList<CApk>();
		List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
		for (int i = 0; i < packageInfos.size(); i++) {
			if ((packageInfos.get(i).applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
				CApk apk = new CApk();
				apk.setM_PkgName(packageInfos.get(i).packageName);
				try {
					apk.setM_softName(pm.getApplicationLabel(
							packageInfos.get(i).applicationInfo).toString());
					String version = pm.getPackageInfo(packageInfos.get(i).packageName, 0).versionName;
					apk.setM_Version(version);
					String androidVersion = android.os.Build.VERSION.RELEASE;
					apk.setM_OSVersion(androidVersion);
					apk.setM_FileSize("" + new File(packageInfos.get(i).applicationInfo.publicSourceDir).length() / 1024 / 1024 + "M");
					String permissions[] = pm.getPackageInfo(
							packageInfos.get(i).packageName,
							PackageManager.GET_PERMISSIONS).requestedPermissions;
					apk.setM_Permission(permissions);
					String publicSourceDir = pm.getPackageInfo(
							packageInfos.get(i).packageName, 0).applicationInfo.publicSourceDir;
					apk.setM_appInstalledPath(pm.getPackageInfo(
							packageInfos.get(i).packageName, 0).applicationInfo.publicSourceDir);
					apk.setM_appFileID(pm.getPackageInfo(
							packageInfos.get(i).packageName,
							PackageManager.GET_SIGNATURES).signatures[0]
							.toCharsString());
					String sourceDir = packageInfos.get(i).applicationInfo.sourceDir;
					
					if(sourceDir.endsWith("pkg.apk")){
						int beforeIndex = sourceDir.substring(0, sourceDir.lastIndexOf("/")).lastIndexOf("/"); 
						apk.setM_apkName(sourceDir.substring(0, sourceDir.lastIndexOf("/")).substring(beforeIndex + 1,
								sourceDir.substring(0, sourceDir.lastIndexOf("/")).length() - 4));
						
					}else{
						apk.setM_apkName(sourceDir.substring(sourceDir.lastIndexOf("/") + 1,
								sourceDir.length() - 4));
					}

					this.drawableToBitmap(packageInfos.get(i).applicationInfo
							.loadIcon(pm));
					bitmapToStream(this
							.drawableToBitmap(packageInfos.get(i).applicationInfo
									.loadIcon(pm)));
				} catch (NameNotFoundException e) {
					e.printStackTrace();
				}
				list.add(apk);
			}
		}

		return list;
	}
	/**
	 * Returns true only when the package exists and carries FLAG_EXTERNAL_STORAGE; an unknown
	 * package gives false after its stack trace is printed.
	 */
	public static boolean isInstallOnSDCard(Context context, String packagename) {
		PackageManager pm = context.getPackageManager();
		try {
			ApplicationInfo ai = pm.getApplicationInfo(packagename, 0);
			if ((ai.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0){
				return true;
		}	// 安装在外部存储
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	// 下面是根据 bitmap返回 InputStream
	public InputStream bitmapToStream(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(CompressFormat.PNG, 100, baos);

		return new ByteArrayInputStream(baos.toByteArray());
	}

	public void storeInSD(Bitmap bitmap, String packagename) {// 这方法可以将图片传入sd卡
		// Files go to a "lorvaria" folder on external storage, one per package name, with no
		// extension.
		File sdRoot = Environment.getExternalStorageDirectory();
		File dir = new File(sdRoot.getAbsolutePath() + "/lorvaria");
		if (!dir.exists()) {
			// mkdir creates only this one level, so it relies on the external storage root already
			// existing.
			dir.mkdir();
		}
		File imagefile = new File(dir, packagename);
		FileOutputStream fos = null;
		try {
			imagefile.createNewFile();
			// FileOutputStream truncates the file, so a second call for the same package replaces
			// the earlier image.
			fos = new FileOutputStream(imagefile);
			if (fos != null) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 50, fos);
				fos.flush();
				fos.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Makes the same test as the static isInstallOnSDCard but returns a display label; an unknown
	 * package gets the internal-memory label.
	 */
	public String isInstallOnSDCard(String packagename, Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			ApplicationInfo ai = pm.getApplicationInfo(packagename, 0);
			if ((ai.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0)// 安装在外部存储
				return "SD卡";
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return "内存中";
	}

	/**
	 * Draws the drawable at its intrinsic size onto a new bitmap; if the drawable reports -1 or 0
	 * for either size, createBitmap throws.
	 */
	public Bitmap drawableToBitmap(Drawable drawable) {
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		// Drawables that are not opaque get ARGB_8888 to keep alpha, while opaque ones get RGB_565
		// at two bytes per pixel, so a 48x48 icon takes 4,608 bytes instead of 9,216.
		Bitmap bitmap = Bitmap.createBitmap(
				width,
				height,
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Asks the system, through reflection on getPackageSizeInfo, to report the package's sizes to
	 * a PkgSizeObserver. The answer arrives later on a callback, so totalsize may still hold its
	 * old value when this returns. A null name does nothing, and reflection or invocation failures
	 * are printed and then rethrown.
	 */
	public void queryPackageSize(String pkgName, Context context)
			throws Exception {
		if (pkgName != null) {
			PackageManager pm = context.getPackageManager();

			try {
				// 使用反射机制得到PackageManager类的隐藏函数getPackageSizeInfo
				Method getPackageSizeInfo = pm.getClass().getDeclaredMethod(
						"getPackageSizeInfo", String.class,
						IPackageStatsObserver.class);
				// 调用 getPackageSizeInfo 得到cacheSize dataSize
				getPackageSizeInfo.invoke(pm, pkgName, new PkgSizeObserver());
			} catch (Exception ex) {
				ex.printStackTrace();
				throw ex;
			}
		}
	}

	/**
	 * Declared as an inner class so the callback can write the enclosing instance's totalsize.
	 */
	public class PkgSizeObserver extends IPackageStatsObserver.Stub {

		@Override
		public void onGetStatsCompleted(PackageStats pStats, boolean succeeded)
				throws RemoteException {
			long cachesize = pStats.cacheSize;
			long datasize = pStats.dataSize;
			long codesize = pStats.codeSize;
			// Summed whatever succeeded reports; for example, 2 MB cache, 10 MB data and 30 MB
			// code give 42 MB, stored in bytes.
			totalsize = cachesize + datasize + codesize;

		}
	}
	
	
	/**
	 * Result list of checkFile, kept across calls on this instance and never cleared here, so
	 * scanning twice repeats entries.
	 */
	List<TxtBookInfo> list = new ArrayList<TxtBookInfo>();

	/**
	 * Walks the tree collecting .txt, .pdf and .jar files, entering only subentries that pass
	 * isShallowPath. Returns the shared list.
	 */
	public List<TxtBookInfo> checkFile(File file) {
		// The starting file itself is not passed through isShallowPath, only its children are; a
		// directory that cannot be listed is skipped.
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (null == files) {

			} else {
				for (int i = 0; i < files.length; i++) {
					File child = files[i];
					if (isShallowPath(child.getAbsolutePath()) == true) {
						checkFile(child);
					}
				}
			}
		} else if (file.isFile()) {
			int dot = file.getName().lastIndexOf(".");
			// dot is always below the name length, so any name containing a dot passes. The
			// extension keeps the dot and the match is case-sensitive, so "A.TXT" is skipped.
			if (dot > -1 && dot < (file.getName().length())) {
				String extension = file.getName().substring(dot, file.getName().length());
				if (extension.equals(".txt") || extension.equals(".pdf") || extension.equals(".jar")) {
					TxtBookInfo bookInfo = new TxtBookInfo();
					bookInfo.setName(file.getName());
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd");
					// The date is formatted in the device's default time zone.
					bookInfo.setTime(formatter.format(file.lastModified()));
					bookInfo.setType(file.getName().substring(dot + 1,
							file.getName().length()));
					bookInfo.setPath(file.getPath());
					long size = file.length();
					// The comparisons are strict: 2,048 bytes gives "2K", exactly 1,024 gives
					// "1024b", and 3,500,000 gives "3M".
					if (size > 1024 * 1024) {
						bookInfo.setSize((size / 1024 / 1024) + "M");
					} else if (size > 1024) {
						bookInfo.setSize((size / 1024) + "K");
					} else {
						bookInfo.setSize(size + "b");
					}
					list.add(bookInfo);
				} else {
				}
			} else {
			}

		}
		return list;
	}

	/**
	 * Takes the text between the first slash and the character before the last slash, and returns
	 * true when that text holds at most one slash. "/sdcard/books/a.txt" gives "sdcard/book",
	 * which has one slash, so true; "/storage/emulated/0/a.txt" gives "storage/emulated/", which
	 * has two slashes, so false.
	 */
	public boolean isShallowPath(String path) {
		boolean bool = true;
		int firIndex = path.indexOf("/");
		int lastIndex = path.lastIndexOf("/");
		// The last slash must be at least two places after the first, or substring throws
		// StringIndexOutOfBoundsException.
		String middle = path.substring(firIndex + 1, lastIndex - 1);
		int firstSlash = middle.indexOf("/");
		int lastSlash = middle.lastIndexOf("/");
		if (firstSlash == lastSlash) {
			bool = true;
		} else {
			bool = false;
		}
		return bool;
	}
	
	/**
	 * Reads the channel value from the app's own manifest meta-data and sends id, token and
	 * channel as the aid, token and trench parameters through GameDataServiceImpl. Both callbacks
	 * are empty, so the outcome is not observed here. If the app's own package cannot be found,
	 * the error is logged and nothing is sent.
	 */
	public static void sendTongji(Context context, String id, String token) {
		PackageManager packageManager = context.getPackageManager();
		ApplicationInfo applicationInfo;
		try {
			applicationInfo = packageManager.getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// channel is null when the manifest lacks this key.
			String channel = applicationInfo.metaData.getString("UMENG_CHANNEL");
			Log.i("meta", "UMENG_CHANNEL" + channel);
			GameDataServiceImpl impl = new GameDataServiceImpl();
			String p_channel[][] = { { "aid", id }, { "token", token },
					{ "trench", channel } };
			impl.sendStatistics(p_channel, new GetDataBackcall() {

				@Override
				public void errorBackcall(Object option) {

				}

				@Override
				public void backcall(Object option) {

				}

			}, context);

		} catch (NameNotFoundException e) {
			Log.i("meta", e.toString());
			e.printStackTrace();
		}
	}

}
