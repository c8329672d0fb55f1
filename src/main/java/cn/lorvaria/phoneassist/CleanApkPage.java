/*
 * Finds APK files on storage and lists them for cleaning. onCreate creates the empty apkFiles
 * list, looks up the views and attaches the click listeners. It then calls startScan, which shows
 * a progress dialog and runs a scan task on a new thread. scanApkFiles walks a directory tree
 * recursively, adds one CleanFile per archive to apkFiles and adds its size to totalSize, so the
 * list must exist before any scan starts.
 */
package cn.lorvaria.phoneassist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.phoneassist.adapter.ApkListAdapter;
import cn.lorvaria.phoneassist.common.CleanFile;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CleanApkPage extends Activity {

	private LinearLayout headerLayout;
	/**
	 * Static, so these views can be reached without an instance; each onCreate overwrites them
	 * with the newest page's views.
	 */
	public static Button scanButton, cancelButton;
	boolean selectAll = true;
	public static LinearLayout scanLayout, resultLayout;

	private CheckBox selectAllBox;
	TextView countText, sizeText;
	/**
	 * Running byte total of every APK added to apkFiles; scanApkFiles only ever adds to it.
	 */
	long totalSize = 0;
	List<CleanFile> apkFiles;
	ListView apkListView;
	ApkListAdapter apkAdapter;
	ProgressDialog progressDialog;

	private void initViews() {
		headerLayout = (LinearLayout) findViewById(R.id.clean_header);
		scanButton = (Button) findViewById(R.id.scan_button);
		cancelButton = (Button) findViewById(R.id.cancel_button);
		apkListView = (ListView) findViewById(R.id.apkList);
		selectAllBox = (CheckBox) findViewById(R.id.select_all_box);
		scanLayout = (LinearLayout) findViewById(R.id.scan_layout);
		resultLayout = (LinearLayout) findViewById(R.id.result_layout);
		countText = (TextView) findViewById(R.id.apk_count_text);
		sizeText = (TextView) findViewById(R.id.apk_size_text);
	}

	private void bindListeners() {
		headerLayout.setOnClickListener(new ApkHeaderClickListener(this));
		selectAllBox.setOnClickListener(new ApkCheckListener(this));
		scanButton.setOnClickListener(new ApkCleanClickListener(this));
	}

	@SuppressLint("HandlerLeak")
	private void startScan() {
		// The dialog is created once per page; the back key can cancel it, but touches outside
		// cannot. If it is still showing, a scan is under way, so the call returns without
		// starting a second thread. A dialog that exists but was dismissed is not shown again;
		// only the scan restarts.
		if (null == progressDialog) {
			progressDialog = ProgressDialog.show(this, null,
					"正在查找，请稍后...", true, true);
			progressDialog.setCanceledOnTouchOutside(false);
		} else {
			if (progressDialog.isShowing())
				return;
		}

		ApkScanTask scanTask = new ApkScanTask(this);
		new ApkScanThread(this, scanTask).start();
	}

	@SuppressLint("UseValueOf")
	public void scanApkFiles(File file) {
		if (file.isFile()) {
			String filename = file.getName();
			CleanFile apk = new CleanFile();
			// Case-insensitive, so "Game.APK" counts.
			if (filename.toLowerCase().endsWith(".apk")) {
				String path = file.getAbsolutePath();
				apk.setFilepath(path);
				PackageManager pm = getPackageManager();
				// PackageManager.GET_ACTIVITIES
				PackageInfo info = pm.getPackageArchiveInfo(path,
						PackageManager.GET_ACTIVITIES);

				// A null result means the archive could not be parsed, so the name falls back to
				// the last path segment: "/sdcard/x/old.apk" gives "old.apk".
				if (info == null) {
					String[] pathParts = path.split("/");
					// 如果没有获取更详细的信息，就直接取文件名。
					apk.setName(pathParts[pathParts.length - 1]);
					apk.setSize(new File(path).length());
					apk.setVersionName("未知");
				} else {
					ApplicationInfo appInfo = info.applicationInfo;
					// Pointing both source paths at the archive lets loadIcon and loadLabel read
					// resources from the uninstalled file.
					appInfo.sourceDir = path;
					appInfo.publicSourceDir = path;
					Drawable icons = appInfo.loadIcon(pm);
					apk.setIcons(icons);
					apk.setName(appInfo.loadLabel(pm).toString());
					apk.setPackagename(info.packageName);
					apk.setFilepath(file.getAbsolutePath());
					apk.setVersionName(info.versionName);
					apk.setVersionCode(info.versionCode);
					apk.setSize(new File(appInfo.publicSourceDir).length());
				}

				totalSize += apk.getSize();
				apkFiles.add(apk);
			}

		} else {
			// listFiles returns null for a directory that cannot be read, and such directories are
			// skipped.
			File[] files = file.listFiles();
			if (files != null && files.length > 0) {
				for (File childFile : files) {
					scanApkFiles(childFile);
				}
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clean_apk_page);

		apkFiles = new ArrayList<CleanFile>();

		initViews();
		bindListeners();

		// 开始扫描apk文件
		startScan();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CleanApkPage");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("CleanApkPage");
		MobclickAgent.onResume(this);
	}
}
