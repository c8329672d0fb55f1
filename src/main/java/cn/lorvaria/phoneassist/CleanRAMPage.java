/*
 * Shows the installed apps found by CleanPage's scan and their cache total, or an empty panel when
 * none were found. initViews reads CleanPage's static appCount, appCacheSize and cleanFiles
 * directly, so the page shows whatever the last scan left there. The two static panels let code
 * outside the page switch between the empty view and the content view. onResume and onDestroy keep
 * those panels tied to the page in front.
 */
package cn.lorvaria.phoneassist;

import android.app.Activity;
import android.content.Context;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.phoneassist.adapter.RamListAdapter;
import cn.lorvaria.phoneassist.common.FileUtils;

import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;

public class CleanRAMPage extends Activity {

	private LinearLayout rootLayout;

	private Button cleanButton;

	private ListView appListView;
	private RamListAdapter appAdapter;
	private TextView countText, sizeText;
	public static LinearLayout emptyView, contentView;

	private void initViews() {
		rootLayout = (LinearLayout) findViewById(R.id.clean_header);
		cleanButton = (Button) findViewById(R.id.scan_button);
		appListView = (ListView) findViewById(R.id.ram_list);
		countText = (TextView) findViewById(R.id.cache_size_text);
		sizeText = (TextView) findViewById(R.id.ram_size_text);
		emptyView = (LinearLayout) findViewById(R.id.empty_panel);
		contentView = (LinearLayout) findViewById(R.id.content_panel);

		// Only the app count decides which panel shows; when it is zero, the list never gets an
		// adapter.
		if (0 == CleanPage.appCount) {
			contentView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			contentView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			// The count is shown as plain text, and the byte total goes through
			// FileUtils.formatFileSize.
			countText.setText(CleanPage.appCount + "");
			sizeText.setText(FileUtils.formatFileSize(CleanPage.appCacheSize));

			appAdapter = new RamListAdapter(this, CleanPage.cleanFiles);

			appListView.setAdapter(appAdapter);
		}
	}

	/**
	 * Makes the same reflective request as CleanPage.requestFreeSpace: the partition size less one
	 * byte (34359738367 for a 34359738368-byte partition), answered to RamFreeStorageObserver.
	 * Failures are caught and printed.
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
					new RamFreeStorageObserver() });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void bindListeners() {
		rootLayout.setOnClickListener(new RamRootClickListener(this));
		cleanButton.setOnClickListener(new RamCleanClickListener(this));
	}

	private static long getTotalStorage() {
		String path = Environment.getDataDirectory().getPath();
		StatFs statFs = new StatFs(path);
		long blockSize = statFs.getBlockSize();
		long blockCount = statFs.getBlockCount();
		// Total capacity of the data partition, found as block count times block size.
		return blockCount * blockSize;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clean_ram_page);
		initViews();
		bindListeners();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CleanRAMPage");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The static panels follow the page in front: another CleanRAMPage (e.g. opened by a double tap)
		// may have taken them over, and its onDestroy then clears them.
		emptyView = (LinearLayout) findViewById(R.id.empty_panel);
		contentView = (LinearLayout) findViewById(R.id.content_panel);
		MobclickAgent.onPageStart("CleanRAMPage");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		// getContext() identifies the page that inflated each panel, so a page clears only its own
		// views and leaves another page's views in place.
		if (emptyView != null && emptyView.getContext() == this) {
			emptyView = null;
		}
		if (contentView != null && contentView.getContext() == this) {
			contentView = null;
		}
		super.onDestroy();
	}
}
