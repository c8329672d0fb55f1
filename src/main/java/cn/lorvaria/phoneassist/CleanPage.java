/*
 * Scans storage and installed apps for data that can be cleaned, and keeps the results in static
 * fields that CleanRAMPage and CleanTrashPage read directly. onCreate registers a refresh receiver
 * and binds the views and listeners, then loadData starts a background scan thread. The scan
 * helpers add paths, counts and byte sizes to the static lists and counters, and post message 1 to
 * handler after each find. resetStats must run before them, because the lists stay null until it
 * creates them. App sizes arrive later through reflective PackageManager calls, and updateUnits
 * picks the unit labels from the totals.
 */
package cn.lorvaria.phoneassist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorvaria.phoneassist.database.CleanDataDao;
import cn.lorvaria.phoneassist.common.CleanFile;
import cn.lorvaria.phoneassist.common.FileUtils;
import cn.lorvaria.phoneassist.common.FilesData;
import cn.lorvaria.phoneassist.gametools.PackageUtils2;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class CleanPage extends Activity {

	private LinearLayout scanLayout;
	Button cleanButton, backButton;
	private RelativeLayout cacheRow, thumbRow;
	RelativeLayout logRow, largeFileRow;

	TextView cacheCountText, cacheSizeText;
	ImageView cacheIcon;

	ImageView logIcon;
	TextView logCountText;

	ImageView thumbIcon;
	TextView thumbCountText;

	ImageView trashIcon;

	TextView appCountText;

	//单位
	private TextView totalSizeUnitText, appSizeUnitText, largeFileUnitText;

	//扫描线
	ImageView scanLineIcon;
	private TranslateAnimation scanAnimation;
	
	ImageView largeFileIcon;

	TextView scanStatusText;

	private RefreshCleanReceiver refreshReceiver;

	boolean scanning = true;

	int progressCount;

	/**
	 * Static, so they outlive this page and the other clean pages can read them; resetStats zeroes
	 * them.
	 */
	public static long thumbnailSize, appCacheSize, largeFileSize;
	public static int logCount, thumbnailCount, appCount, emptyDirCount, largeFileCount;
	public static long emptyDirSize, logSize;

	CleanDataDao dataManager;
	public static List<CleanFile> cleanFiles;
	public static List<String> emptyDirPaths, logFilePaths;
	public static List<FilesData> trashFiles;

	final Handler handler = new CleanPageHandler(this);

	private void initViews() {
		scanLayout = (LinearLayout) findViewById(R.id.clean_header);

		cleanButton = (Button) findViewById(R.id.scan_button);
		backButton = (Button) findViewById(R.id.cancel_button);

		cacheRow = (RelativeLayout) findViewById(R.id.cache_row);
		logRow = (RelativeLayout) findViewById(R.id.log_row);
		thumbRow = (RelativeLayout) findViewById(R.id.thumb_row);
		cacheCountText = (TextView) findViewById(R.id.cache_count_text);
		cacheSizeText = (TextView) findViewById(R.id.cache_size_text);
		logCountText = (TextView) findViewById(R.id.log_count_text);
		thumbCountText = (TextView) findViewById(R.id.thumb_count_text);
		appCountText = (TextView) findViewById(R.id.app_count_text);
		appSizeUnitText = (TextView) findViewById(R.id.cache_size_unit);
		totalSizeUnitText = (TextView) findViewById(R.id.scan_unit_text);
		largeFileUnitText = (TextView) findViewById(R.id.large_file_size_text);
		cacheIcon = (ImageView) findViewById(R.id.cache_icon);
		logIcon = (ImageView) findViewById(R.id.log_icon);
		largeFileIcon = (ImageView) findViewById(R.id.log_icon_unver);
		thumbIcon = (ImageView) findViewById(R.id.thumb_icon);
		trashIcon = (ImageView) findViewById(R.id.trash_icon);
		scanLineIcon = (ImageView) findViewById(R.id.scan_line2);
		largeFileRow = (RelativeLayout) findViewById(R.id.repeat_row);
		scanStatusText = (TextView) findViewById(R.id.scan_text);
	}

	/**
	 * Finds freeStorageAndNotify(long, IPackageDataObserver) by reflection and asks it to free the
	 * data partition's total size less one byte: a 34359738368-byte partition gives 34359738367.
	 * The result goes to FreeStorageObserver, and any failure in the lookup or the call is caught
	 * and printed.
	 */
	public static void requestFreeSpace(Context context) {
		try {
			@SuppressWarnings("rawtypes")
			Class[] parameterTypes = { Long.TYPE, IPackageDataObserver.class };
			PackageManager pm = context.getPackageManager();
			Method freeStorageAndNotify = pm.getClass().getMethod(
					"freeStorageAndNotify", parameterTypes);
			Long size = Long.valueOf(getTotalStorage() - 1L);
			Object[] arglist = new Object[2];
			arglist[0] = size;
			freeStorageAndNotify.invoke(pm, new Object[] { size,
					new FreeStorageObserver() });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * getPackageSizeInfo(String, IPackageStatsObserver) is found by reflection, and its answer
	 * comes back later on PackageSizeObserver, which holds both this page and the item. This
	 * method therefore returns before the item has a size.
	 */
	private void loadPackageSize(CleanFile cleanFile) {
		try {
			Class<?>[] types = new Class[] { String.class,
					IPackageStatsObserver.class };
			PackageManager pm = getPackageManager();
			Method getPackageSizeInfo = PackageManager.class.getMethod(
					"getPackageSizeInfo", types);
			getPackageSizeInfo.invoke(pm, cleanFile.getPackagename(),
					new PackageSizeObserver(this, cleanFile));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void bindListeners() {
		scanLayout.setOnClickListener(new CleanPageCacheClickListener(this));
		cacheRow.setOnClickListener(new CleanPageLogClickListener(this));
		thumbRow.setOnClickListener(new CleanPageThumbClickListener(this));
		cleanButton.setOnClickListener(new CleanPageCleanClickListener(this));
	}

	@SuppressLint("HandlerLeak")
	final void loadData() {
		CleanPageScanThread cleanPageScanThread = new CleanPageScanThread(this);
		cleanPageScanThread.start();

	}

	/**
	 * Replaces every list with a new empty one and zeroes all counters, including progressCount,
	 * so a rescan starts from nothing instead of adding to the previous result.
	 */
	final void resetStats() {
		progressCount = 0;
		cleanFiles = new ArrayList<CleanFile>();

		appCacheSize = 0;
		appCount = 0;

		emptyDirPaths = new ArrayList<String>();
		emptyDirSize = 0;
		emptyDirCount = 0;

		logFilePaths = new ArrayList<String>();
		logSize = 0;
		logCount = 0;

		thumbnailSize = 0;
		thumbnailCount = 0;

		trashFiles = new ArrayList<FilesData>();
		largeFileSize = 0;
		largeFileCount = 0;

	}

	final void startAnimation() {
		// Moves the scan line from x 0 to the screen width (0 to 1080 px on a 1080-wide screen)
		// over 1500 ms, then back again, without end.
		int width = getResources().getDisplayMetrics().widthPixels;
		scanAnimation = new TranslateAnimation(0, width, 0, 0);
		scanAnimation.setDuration(1500);
		scanAnimation.setRepeatCount(Animation.INFINITE);
		scanAnimation.setRepeatMode(Animation.REVERSE);
		scanAnimation.start();
		scanLineIcon.setAnimation(scanAnimation);
	}

	/**
	 * Each non-system package becomes a CleanFile with its icon, label and package name. Nothing
	 * here adds the item to a list; it is only handed to loadPackageSize.
	 */
	final void loadInstalledApps() {
		List<PackageInfo> allPackages = PackageUtils2.getNonSystemPackages(CleanPage.this);
		for (PackageInfo info : allPackages) {
			CleanFile item = new CleanFile();
			ApplicationInfo appInfo = info.applicationInfo;
			Drawable icons = appInfo.loadIcon(getPackageManager());
			item.setIcons(icons);
			item.setName(info.applicationInfo.loadLabel(
					CleanPage.this.getPackageManager()).toString());
			item.setPackagename(info.packageName);
			loadPackageSize(item);
		}
	}

	/**
	 * Only the unit labels are set here, using the thresholds 1024, 1024² and 1024³. For example,
	 * 5000000 bytes is at least 1048576 and below 1073741824, so the label is "MB". The three
	 * labels use three sums: all five sizes, the app cache alone, and the four file sizes without
	 * the app cache.
	 */
	final void updateUnits() {
		long size = appCacheSize + emptyDirSize + logSize + thumbnailSize
				+ largeFileSize;

		if (size < 1024) {
			totalSizeUnitText.setText("B");
		} else if (size < 1048576) {
			totalSizeUnitText.setText("KB");
		} else if (size < 1073741824) {
			totalSizeUnitText.setText("MB");
		} else {
			totalSizeUnitText.setText("GB");
		}

		if (appCacheSize < 1024) {
			appSizeUnitText.setText("B");
		} else if (appCacheSize < 1048576) {
			appSizeUnitText.setText("KB");
		} else if (appCacheSize < 1073741824) {
			appSizeUnitText.setText("MB");
		} else {
			appSizeUnitText.setText("GB");
		}

		long largeFileTotal = emptyDirSize + logSize + thumbnailSize
				+ largeFileSize;
		if (largeFileTotal < 1024) {
			largeFileUnitText.setText("B");
		} else if (largeFileTotal < 1048576) {
			largeFileUnitText.setText("KB");
		} else if (largeFileTotal < 1073741824) {
			largeFileUnitText.setText("MB");
		} else {
			largeFileUnitText.setText("GB");
		}
	}

	private static long getTotalStorage() {
		String path = Environment.getDataDirectory().getPath();
		StatFs statFs = new StatFs(path);
		long blockSize = statFs.getBlockSize();
		long blockCount = statFs.getBlockCount();
		// Total capacity of the data partition, found as block count times block size, regardless
		// of free space.
		return blockCount * blockSize;
	}

	public void scanEmptyDirs(File file) {
		try {
			// Each level has its own try, so an exception deep in the tree ends only that subtree.
			File[] files = file.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						String[] list = files[i].list();
						// Only a directory whose listing succeeds with zero entries counts. The
						// size added is what File.length reports for a directory, which depends on
						// the filesystem.
						if (list != null && list.length == 0) {
							emptyDirPaths.add(files[i].getPath());
							CleanPage.emptyDirSize += new File(
									files[i].getPath()).length();
							emptyDirCount++;
							handler.sendEmptyMessage(1);
						}
					}
					// Called for every entry; for a plain file listFiles returns null, so the
					// recursion ends there.
					scanEmptyDirs(files[i]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void scanMatchingDir(File file, CleanFile matchFolder) {

		File[] files = file.listFiles();

		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				// The target is the external storage path joined with the folder's path, so that
				// path must start with a slash: "/storage/emulated/0" plus "/a/cache" matches
				// "/storage/emulated/0/a/cache". Each call walks the whole tree for one folder.
				if (files[i].getAbsolutePath().equals(
						Environment.getExternalStorageDirectory()
								+ matchFolder.getFilepath())) {
					// A plain file at the matching path is ignored; only directories are measured
					// and added to trashFiles, unchecked.
					if (files[i].isDirectory()) {
						FilesData data = new FilesData();
						data.setFileName(matchFolder.getName());
						data.setFilesizes(FileUtils.getDirFileSize(files[i]));
						data.setFilepath(matchFolder.getFilepath());
						data.setIscheck(false);
						largeFileSize += data.getFilesizes();
						largeFileCount++;
						handler.sendEmptyMessage(1);
						trashFiles.add(data);
					}

				}
				scanMatchingDir(files[i], matchFolder);
			}
		}

	}

	public void scanLogFiles(File file) {
		if (file.isFile()) {
			String filename = file.getName();
			// Case-insensitive, so "Crash.LOG" counts.
			if (filename.toLowerCase().endsWith(".log")) {
				String path = file.getAbsolutePath();
				logFilePaths.add(path);
				CleanPage.logSize += new File(path).length();
				logCount++;
				handler.sendEmptyMessage(1);
			}
		} else {
			File[] files = file.listFiles();
			if (files != null && files.length > 0) {
				for (File childFile : files) {
					scanLogFiles(childFile);
				}
			}
		}
	}

	/**
	 * Matches by substring, so a "/DCIM/.thumbnails" path is found at any depth. Size and file
	 * count come from FileUtils for each matching entry, whose contents are not walked again.
	 */
	public void scanThumbnails(File file) {

		File[] files = file.listFiles();

		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].getAbsolutePath().contains("/DCIM/.thumbnails")) {
					thumbnailSize += FileUtils.getDirSize(files[i]);
					thumbnailCount += FileUtils.getFileList(files[i]);
					handler.sendEmptyMessage(1);
				} else {
					scanThumbnails(files[i]);
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clean_page);
		dataManager = CleanDataDao.getInstance(this
				.getApplicationContext());
		refreshReceiver = new RefreshCleanReceiver(this);
		IntentFilter filter = new IntentFilter();
		// The refresh action is registered here and unregistered in onDestroy, which keeps the
		// pair balanced over the page's life.
		filter.addAction("cn.lorvaria.REFRESHCLEAN");
		registerReceiver(refreshReceiver, filter);
		initViews();
		bindListeners();
		// Runs last, so the views and listeners are in place before the scan thread starts.
		loadData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(refreshReceiver);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CleanPage");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("CleanPage");
		MobclickAgent.onResume(this);
	}
}
