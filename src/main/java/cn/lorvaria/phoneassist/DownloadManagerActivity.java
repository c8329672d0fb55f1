/*
 * Lists download records from the database in two sections, in progress and completed, shown
 * through one MergeAdapter with a heading for each section. On each resume, refreshDownloadLists
 * reloads all DownloadInfo rows and sorts them into the two lists the section adapters share. It
 * removes records whose APK file is gone, unless the download finished and the app is installed.
 * The download manager comes from DownloadService, and its info list is backed up when the
 * activity is destroyed.
 */
package cn.lorvaria.phoneassist;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.download.DownloadInfo;
import cn.lorvaria.download.DownloadManager;
import cn.lorvaria.download.DownloadService;
import cn.lorvaria.download.ImageLoadUtils;
import cn.lorvaria.phoneassist.adapter.MergeAdapter;
import cn.lorvaria.phoneassist.common.AppItemData;
import cn.lorvaria.phoneassist.common.DataTypeMap;
import cn.lorvaria.phoneassist.newadapter.GameDownedAdapter;
import cn.lorvaria.phoneassist.newadapter.GameDowningAdapter;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.PackageUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadManagerActivity extends FragmentActivity implements View.OnClickListener{
	/**
	 * Read once when the class loads; each APK path is built as this directory plus the record's
	 * file name plus ".apk".
	 */
	public static String downloadDir = ImageLoadUtils.getDownloadDir();
	private DownloadManager downloadManager;
	private DbUtils dbUtils;
	private ListView listView;
	private LinearLayout backLayout;
	private MessageHandler mainHandler;
	private List<AppItemData> appItems;
	private boolean loaded = true;
	public static DownloadManagerActivity instance;
	
	private GameDowningAdapter downloadingAdapter;
	
	private GameDownedAdapter downloadedAdapter;
	
	private List<DownloadInfo> downloadInfos;
	
	/**
	 * Held by reference by GameDowningAdapter and GameDownedAdapter, so these lists are refilled
	 * in place rather than replaced.
	 */
	private List<DownloadInfo> downloadingList = new ArrayList<DownloadInfo>();
	private List<DownloadInfo> downloadedList = new ArrayList<DownloadInfo>();

	/**
	 * Builds a section heading: reuses the recycled layout when one is given, otherwise inflates
	 * lorvaria_section_head, then sets the title.
	 */
	MergeAdapter sectionAdapter=new MergeAdapter(){
		@Override
		protected View getSectionView(String title, int i, View view, ViewGroup parent) {
			LinearLayout layout = (LinearLayout) view;
			if (view == null) {
				layout = (LinearLayout)getLayoutInflater().inflate(R.layout.lorvaria_section_head, null);
			}
			((TextView) layout.findViewById(R.id.text)).setText(title);
			return layout;
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.lorvaria_activity_downing);
		
		downloadManager = DownloadService.getDownloadManager(this);
		// Opens the database at version 1 with an upgrade listener that does nothing.
		dbUtils = DbUtils.create(this, ImageLoadUtils.dbName, 1,
				new DbUtils.DbUpgradeListener() {
					@Override
					public void onUpgrade(DbUtils dbUtils, int oldVersion, int newVersion) {
					}
				});
		mainHandler = new MessageHandler(Looper.getMainLooper());

		initViews();
		initAdapters();
	}
	
	public void refreshDownloadLists(){
		// Both lists are emptied and the adapter notified before the query, so a failed query
		// leaves both sections empty.
		downloadedList.clear();
		downloadingList.clear();
		sectionAdapter.notifyDataSetChanged();
		try {
			downloadInfos = dbUtils.findAll(Selector.from(DownloadInfo.class));
			try {
				for (int i = 0; i < downloadInfos.size(); i++) {
					// The cases are: file present with SUCCESS goes to completed; file present
					// with any other state goes to in progress; file missing with SUCCESS and the
					// package installed goes to completed; a missing file in any other case is
					// removed from the download manager.
					File file = new File(downloadDir + downloadInfos.get(i).getFileName()+ ".apk");
					if (file.exists()) {
						if (downloadInfos.get(i).getState() == HttpHandler.State.SUCCESS) {
							downloadedList.add(downloadInfos.get(i));
						} else {
							downloadingList.add(downloadInfos.get(i));
						}
					} else {
						if (downloadInfos.get(i).getState() == HttpHandler.State.SUCCESS) {
							if (PackageUtils.checkApkExist(DownloadManagerActivity.this,downloadInfos.get(i).getAppkey())) {
								downloadedList.add(downloadInfos.get(i));
							} else {
								downloadManager.removeDownload(downloadInfos.get(i));
							}
						} else {
							downloadManager.removeDownload(downloadInfos.get(i));
						}
					}
				}
				sectionAdapter.notifyDataSetChanged();
			} catch (final Exception e) {
				LogUtils.e(e.getMessage(), e);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	private void initViews() {
		backLayout = (LinearLayout)findViewById(R.id.lin_back);
		backLayout.setOnClickListener(this);
		listView = (ListView)findViewById(R.id.lorvaria_base_list);
	}
	
	/**
	 * Each adapter is registered in DataTypeMap.adapterlist and added as a section; a constructor
	 * that throws is silently skipped, leaving that section out.
	 */
	private void initAdapters(){
		try {
			downloadingAdapter = new GameDowningAdapter(
					DownloadManagerActivity.this, downloadingList,listView);
			DataTypeMap.adapterlist.add(downloadingAdapter);
			sectionAdapter.addAdapter("正在下载", downloadingAdapter);
		} catch (final Exception e) {
		}
		
		try {
			downloadedAdapter = new GameDownedAdapter(DownloadManagerActivity.this,
					downloadedList, listView);
			DataTypeMap.adapterlist.add(downloadedAdapter);
			sectionAdapter.addAdapter("已完成", downloadedAdapter);
		} catch (final Exception e) {
		}
		
		listView.setAdapter(sectionAdapter);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing on every resume picks up downloads that finished or were deleted while the
		// screen was away.
		refreshDownloadLists();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (listView != null) {
				// The backup runs only if the views were set up and a manager exists; a
				// DbException is logged.
				if (downloadManager != null) {
					downloadManager.backupDownloadInfoList();
				}
			}
		} catch (DbException e) {
			LogUtils.e(e.getMessage(), e);
		}
		instance = null;
	}
	

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.lin_back:
			finish();
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
