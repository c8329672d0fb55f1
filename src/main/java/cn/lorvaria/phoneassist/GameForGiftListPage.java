/*
 * Shows one game's gift list with a download/install bar for that game. onCreate reads the
 * GameForGiftData extra, binds the views, registers a download-state receiver, then calls
 * loadGameInfo and loadData. On API levels above HONEYCOMB_MR2 both go through the shared Volley
 * queue; below that they use DownloadStarter, ImageCache and worker threads. The eight action
 * buttons are switched only through setButtonVisibility, which posts to a main-looper handler so
 * worker threads may call it. Each onResume runs refreshState, which maps appData's state code to
 * one visible button.
 */
package cn.lorvaria.phoneassist;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import cn.lorvaria.phoneassist.adapter.GiftListAdapter;
import cn.lorvaria.phoneassist.cache.ImageCache;
import cn.lorvaria.phoneassist.common.AppData;
import cn.lorvaria.phoneassist.common.AppGiftNoData;
import cn.lorvaria.phoneassist.common.DataTypeMap;
import cn.lorvaria.phoneassist.common.DownMissonData;
import cn.lorvaria.phoneassist.common.GameForGiftData;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.db.DownloadDb;
import cn.lorvaria.phoneassist.gametools.BitmapCache2;
import cn.lorvaria.phoneassist.gametools.HttpUtils;
import cn.lorvaria.phoneassist.gametools.PackageUtils2;
import cn.lorvaria.phoneassist.gametools.UiHandler;
import cn.lorvaria.phoneassist.net.DownloadStarter;
import cn.lorvaria.phoneassist.net.ResponseCallback;
import cn.lorvaria.phoneassist.usermanager.UserLoginPage;
import cn.lorvaria.phoneassist.view.CustomProgress;

import java.io.File;
import java.util.List;

/**
 * 游戏礼包列表界面
 */
public class GameForGiftListPage extends Activity {
	/**
	 * Loaded once, when the class is first used, so MainApplication.instance must already be set
	 * by then. It uses the same "phoneassist" file that checkLogin reads.
	 */
	public static SharedPreferences appPreferences = MainApplication.instance
			.getSharedPreferences("phoneassist", Context.MODE_PRIVATE);
	RelativeLayout contentLayout;
	/**
	 * Main-looper handler that checkLogin uses to carry the no-network notice to the UI thread.
	 */
	Handler loginHandler;
	ListView listView;
	DownloadDb appDb;
	GameForGiftData appData;
	View footerView;
	View tipView;
	ProgressBar loadingBar;
	TextView footerText;
	boolean hasMore = true;
	/**
	 * 1-based page number sent as the "page" parameter by getListUrl and requestGiftList, so the
	 * first request asks for page 1.
	 */
	int pageIndex = 1;

	/**
	 * Volley image loader over the shared queue with a BitmapCache2, used only on the newer API
	 * path in loadGameInfo.
	 */
	private com.android.volley.toolbox.ImageLoader imageLoader;
	RequestQueue requestQueue;
	GiftListAdapter adapter;
	List<AppGiftNoData> gifts;

	private ImageView coverImage, shareImage, favoriteImage, closeImage;

	private TextView nameText;
	TextView developerText, sizeText, downloadCountText;
	Button startButton, pauseButton, installButton, cancelButton,
			deleteButton, resumeButton, updateButton, downloadButton;
	RelativeLayout hintLayout;
	RelativeLayout bottomLayout;
	private View popupContent;
	CustomProgress progressView;
	PopupWindow popupWindow;
	float ratio;
	/**
	 * 该应用的下载信息
	 */
	private DownMissonData downMissonData = null;

	/**
	 * 网络回调
	 */
	final ResponseCallback callback = new GiftCallback(this);

	/**
	 * Installed on listView by loadData before the first page is requested.
	 */
	private final AbsListView.OnScrollListener onScrollListener = new GiftListScrollListener(this);

	final ResponseCallback moreCallback = new MoreGiftCallback(this);

	/**
	 * Installs the paging scroll listener first, then requests the current page: a Volley
	 * GiftListRequest on API levels above HONEYCOMB_MR2, otherwise a GiftListLoadThread.
	 */
	final void loadData() {
		listView.setOnScrollListener(onScrollListener);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
			requestQueue.add(new GiftListRequest(this, getListUrl(),
					new GiftListResponseListener(this), new GiftListErrorListener(this)));

		} else {
			new GiftListLoadThread(this).start();
		}

	}

	/**
	 * Builds the list URL from appData's did and the current pageIndex, both turned into strings;
	 * e.g. did 42 on the first page gives the pairs did="42" and page="1". appData must be
	 * non-null here.
	 */
	final String getListUrl() {
		return NetAddress.getNewFullUrl("m=apizhushou&a=lists",
				new String[][] {
						{ "did", new StringBuilder(String.valueOf(appData.getDid())).toString() },
						{ "page", new StringBuilder(String.valueOf(pageIndex)).toString() } });
	}

	/**
	 * 加载游戏详细数据
	 */
	final void loadGameInfo() {
		// On newer APIs the cover uses R.drawable.test as both placeholder and error image; older
		// APIs go through ImageCache instead.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
			com.android.volley.toolbox.ImageLoader.ImageListener imageListener = com.android.volley.toolbox.ImageLoader
					.getImageListener(coverImage, R.drawable.test, R.drawable.test);
			imageLoader.get(appData.getIcon(), imageListener);
		} else {
			ImageCache.getInstance(this).display(appData.getIcon(), coverImage);
		}

		nameText.setText(appData.getTitle());

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {

			// The download-info URL is the new head URL followed by the getKaDowns query with this
			// game's did; the response goes to DownloadInfoListener and no error listener is
			// passed.
			String url = new StringBuilder(
					String.valueOf(DataTypeMap.NetHeadURL.NEW_HEAD_URL()))
					.append("m=Apizhushou&a=getKaDowns&did=")
					.append(appData.getDid()).toString();
			requestQueue.add(new com.android.volley.toolbox.StringRequest(url,
					new DownloadInfoListener(this), null));
		} else {
			// On older APIs the download info comes through the static
			// DownloadStarter.requestDownloadInfo, with the did as a string and
			// DownloadInfoCallback receiving the result.
			new DownloadStarter();
			DownloadStarter.requestDownloadInfo(new StringBuilder(
					String.valueOf(appData.getDid())).toString(), appData,
					new DownloadInfoCallback(this), this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 20 re-runs checkLogin, which reads the saved uid again; any other
		// result is ignored here.
		if (20 == resultCode) {
			checkLogin();
		}
	}

	/**
	 * -1 means no logged-in user; refreshed from the "uid" preference on every checkLogin.
	 */
	private int userId = -1;
	public SharedPreferences prefs;

	/**
	 * Three outcomes: no stored uid (-1) opens UserLoginPage for a result with request code 100; a
	 * stored uid with a network opens MyCardPage; a stored uid without a network hands a
	 * NoNetworkRunnable to loginHandler as the message object.
	 */
	public final void checkLogin() {
		prefs = getSharedPreferences("phoneassist", Context.MODE_PRIVATE);
		userId = prefs.getInt("uid", -1);
		if (-1 == userId) {
			Intent intent = new Intent(GameForGiftListPage.this,
					UserLoginPage.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, 100);

		} else {
			if (HttpUtils.isNetworkAvailable(GameForGiftListPage.this)) {
				Intent acIntent = new Intent(GameForGiftListPage.this,
						MyCardPage.class);
				startActivity(acIntent);
			} else {
				Message msg = Message.obtain();
				msg.obj = new NoNetworkRunnable(this);
				loginHandler.sendMessage(msg);
			}

		}
	}

	/**
	 * 点击事件监听器
	 */
	private final View.OnClickListener clickListener = new GiftPageClickListener(this);

	private final BroadcastReceiver downloadReceiver = new DownloadStateReceiver(this);

	/**
	 * 设置各个按钮是否可以显示
	 */
	final void setButtonVisibility(final int one, final int two,
			final int three, final int four, final int five, final int six,
			final int seven, final int eight) {
		// Posting instead of touching views directly lets download threads call this; the eight
		// values are carried in argument order to one ButtonVisibilityTask run on the UI thread.
		Message msg = new Message();
		msg.obj = new ButtonVisibilityTask(this, one, two, three, four, five, six, seven,
				eight);
		uiHandler.sendMessage(msg);
	}

	// 第二、六、七个按钮始终隐藏
	static void setPrimaryButtonVisibility(GameForGiftListPage page, int one,
			int three, int four, int five, int eight) {
		page.setButtonVisibility(one, View.GONE, three, four, five, View.GONE,
				View.GONE, eight);
	}

	/**
	 * Inflates the broken-network tip view only once per page; later calls keep the first view and
	 * the refresh listener bound to the first layout passed.
	 */
	static void initTipView(GameForGiftListPage page, RelativeLayout layout) {
		if (page.tipView == null) {
			page.tipView = LayoutInflater.from(page).inflate(R.layout.broken_network_view, null);
			page.tipView.findViewById(R.id.broken_net_refresh).setOnClickListener(
					new TipViewClickListener(page, layout));
		}
	}

	/**
	 * Request used on the legacy path: sends the same did and page pairs as getListUrl through
	 * DownloadStarter and reports to the given callback.
	 */
	static void requestGiftList(GameForGiftListPage page, ResponseCallback listCallback) {
		new DownloadStarter().requestGiftList(new String[][] {
				{ "did", new StringBuilder(String.valueOf(page.appData.getDid())).toString() },
				{ "page", new StringBuilder(String.valueOf(page.pageIndex)).toString() } },
				listCallback, page);
	}

	/**
	 * An installed-app record (app) is checked before the mission record. If its APK file is gone
	 * and giftData is present, the record is deleted and the fifth button shown. State 3 sets
	 * appData to 7 and shows the seventh; any other state sets 4 and shows the second. Every app
	 * branch gives the install button an InstallClickListener for the APK path. Without app,
	 * mission state 2 shows the third, 99 shows the eighth and sets 99, and others show the sixth,
	 * set 1 and start progress polling. With no record at all, the fifth shows.
	 */
	static void applyUpdateMissionState(GameForGiftListPage page, AppData app,
			DownMissonData mission, GameForGiftData giftData) {
		if (app != null) {
			if (!new File(app.getApkPath()).exists() && giftData != null) {
				// 安装包已不存在，删除下载记录
				DownloadDb.getInstance(page).deleteMission(giftData.getId());
				page.setButtonVisibility(View.GONE, View.GONE, View.GONE, View.GONE,
						View.VISIBLE, View.GONE, View.GONE, View.GONE);
			} else if (app.getState() == 3) {
				page.appData.setState(7);
				page.setButtonVisibility(View.GONE, View.GONE, View.GONE, View.GONE,
						View.GONE, View.GONE, View.VISIBLE, View.GONE);
			} else {
				page.appData.setState(4);
				page.setButtonVisibility(View.GONE, View.VISIBLE, View.GONE, View.GONE,
						View.GONE, View.GONE, View.GONE, View.GONE);
			}
			page.installButton.setOnClickListener(new InstallClickListener(page,
					giftData, app).setApkPath(app.getApkPath()));
		} else if (mission != null) {
			if (mission.getState() == 2) {
				page.setButtonVisibility(View.GONE, View.GONE, View.VISIBLE, View.GONE,
						View.GONE, View.GONE, View.GONE, View.GONE);
			} else if (mission.getState() == 2) {
				page.setButtonVisibility(View.GONE, View.GONE, View.VISIBLE, View.GONE,
						View.GONE, View.GONE, View.GONE, View.GONE);
			} else if (mission.getState() == 99) {
				page.setButtonVisibility(View.GONE, View.GONE, View.GONE, View.GONE,
						View.GONE, View.GONE, View.GONE, View.VISIBLE);
				page.appData.setState(99);
			} else {
				page.setButtonVisibility(View.GONE, View.GONE, View.GONE, View.GONE,
						View.GONE, View.VISIBLE, View.GONE, View.GONE);
				page.appData.setState(1);
				new ProgressUpdateThread(page, page.appData).start();
			}
		} else {
			page.setButtonVisibility(View.GONE, View.GONE, View.GONE, View.GONE,
					View.VISIBLE, View.GONE, View.GONE, View.GONE);
		}
	}

	/**
	 * Same decision as applyUpdateMissionState with three differences: a missing APK and the
	 * no-record case show the first button instead of the fifth, mission state 2 also sets
	 * appData's state to 2, and the install button gets an ApkInstallClickListener.
	 */
	static void applyMissionState(GameForGiftListPage page, AppData app,
			DownMissonData mission, GameForGiftData giftData) {
		if (app != null) {
			if (!new File(app.getApkPath()).exists() && giftData != null) {
				// 安装包已不存在，删除下载记录
				DownloadDb.getInstance(page).deleteMission(giftData.getId());
				page.setButtonVisibility(View.VISIBLE, View.GONE, View.GONE, View.GONE,
						View.GONE, View.GONE, View.GONE, View.GONE);
			} else if (app.getState() == 3) {
				page.appData.setState(7);
				page.setButtonVisibility(View.GONE, View.GONE, View.GONE, View.GONE,
						View.GONE, View.GONE, View.VISIBLE, View.GONE);
			} else {
				page.appData.setState(4);
				page.setButtonVisibility(View.GONE, View.VISIBLE, View.GONE, View.GONE,
						View.GONE, View.GONE, View.GONE, View.GONE);
			}
			page.installButton.setOnClickListener(new ApkInstallClickListener(page,
					giftData, app).setApkPath(app.getApkPath()));
		} else if (mission != null) {
			if (mission.getState() == 2) {
				page.setButtonVisibility(View.GONE, View.GONE, View.VISIBLE, View.GONE,
						View.GONE, View.GONE, View.GONE, View.GONE);
				page.appData.setState(2);
			} else if (mission.getState() == 99) {
				page.setButtonVisibility(View.GONE, View.GONE, View.GONE, View.GONE,
						View.GONE, View.GONE, View.GONE, View.VISIBLE);
				page.appData.setState(99);
			} else {
				page.setButtonVisibility(View.GONE, View.GONE, View.GONE, View.GONE,
						View.GONE, View.VISIBLE, View.GONE, View.GONE);
				new ProgressUpdateThread(page, page.appData).start();
				page.appData.setState(1);
			}
		} else {
			page.setButtonVisibility(View.VISIBLE, View.GONE, View.GONE, View.GONE,
					View.GONE, View.GONE, View.GONE, View.GONE);
		}
	}

	/**
	 * The mission lookup and both threads start first, but the button choice below reads appData's
	 * state as it is at this moment, since the threads finish later. The mapping is: installed
	 * package with state 0 → fourth, 7 → seventh, 6 → fifth, 4 → second, 2 → third, 1 → sixth, 99
	 * → eighth; any other state, a null appkey or a null appData → first.
	 */
	final void refreshState() {
		if (appData != null) {
			downMissonData = DownloadDb.getMission(appData.getId());

			new MissionStateThread(this, (byte) 0).start();

			new ProgressUpdateThread(this, appData).start();
		}

		if (appData != null && appData.getAppkey() != null) {
			// The installed-package check wins only while the state is 0, so a download state such
			// as 4 or 7 takes priority over the package being present.
			if (PackageUtils2.getPackageInfo(this, appData.getAppkey()) != null
					&& appData.getState() == 0) {
				this.setButtonVisibility(View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE,
						View.GONE, View.GONE, View.GONE);
			} else if (appData.getState() == 7) {
				this.setButtonVisibility(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE,
						View.VISIBLE, View.GONE);
			} else if (appData.getState() == 6) {
				this.setButtonVisibility(View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE,
						View.GONE, View.GONE, View.GONE);
			} else if (appData.getState() == 4) {
				this.setButtonVisibility(View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE,
						View.GONE, View.GONE, View.GONE);
			} else if (appData.getState() == 2) {
				this.setButtonVisibility(View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE,
						View.GONE, View.GONE, View.GONE);
			} else if (appData.getState() == 1) {
				this.setButtonVisibility(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE,
						View.VISIBLE, View.GONE, View.GONE);
			} else if (appData.getState() == 99) {
				this.setButtonVisibility(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE,
						View.GONE, View.VISIBLE);
			} else {
				this.setButtonVisibility(View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE,
						View.GONE, View.GONE, View.GONE);
			}

		} else {
			this.setButtonVisibility(View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE,
					View.GONE, View.GONE);
		}

		// A further background refresh through StateRefreshRunnable starts after the synchronous
		// choice above.
		new Thread(new StateRefreshRunnable(this)).start();

	}

	/**
	 * Main-looper handler that receives every setButtonVisibility message.
	 */
	Handler uiHandler;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.giftlist_page);
		// Application-wide Volley queue; it must exist before the imageLoader below is built and
		// before loadGameInfo runs.
		this.requestQueue = MainApplication.requestQueue;
		loginHandler = new UiHandler(Looper.getMainLooper());
		uiHandler = new UiHandler(Looper.getMainLooper());
		imageLoader = new com.android.volley.toolbox.ImageLoader(requestQueue,
				new BitmapCache2());

		appDb = DownloadDb.getInstance(GameForGiftListPage.this);

		Intent intent = getIntent();
		// The caller must pass a GameForGiftData under "gameForGiftData", since loadGameInfo and
		// getListUrl read it without a null check.
		appData = (GameForGiftData) intent.getSerializableExtra("gameForGiftData");
		popupContent = View.inflate(getApplicationContext(),
				R.layout.download_app_detail_popup, null);
		popupWindow = new PopupWindow(popupContent, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		// A background drawable together with setOutsideTouchable lets a touch outside the popup
		// dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE|WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		final IntentFilter downloadFilter = new IntentFilter();
		downloadFilter.addAction("com.lorvaria.mainapp");
		// Listens for the "com.lorvaria.mainapp" action at the highest priority; the matching
		// unregisterReceiver is in onDestroy.
		downloadFilter.setPriority(Integer.MAX_VALUE);
		registerReceiver(downloadReceiver, downloadFilter);

		coverImage = (ImageView) findViewById(R.id.app_cover_image_in_giftlist_page);

		this.nameText = (TextView) findViewById(R.id.app_name_text_in_giftlist_page);
		developerText = (TextView) findViewById(R.id.developer_text_in_giftlist_page);
		sizeText = (TextView) findViewById(R.id.app_size_text_in_giftlist_page);
		downloadCountText = (TextView) findViewById(R.id.app_download_count_text_in_giftlist_page);
		shareImage = (ImageView) findViewById(R.id.bar_share_image);
		favoriteImage = (ImageView) findViewById(R.id.app_favorite_image_in_download_page);
		closeImage = (ImageView) findViewById(R.id.popup_close);
		startButton = (Button) findViewById(R.id.start_download_button);
		pauseButton = (Button) findViewById(R.id.pause_button);
		installButton = (Button) findViewById(R.id.install_button);
		cancelButton = (Button) findViewById(R.id.cancel_button);
		deleteButton = (Button) findViewById(R.id.delete_button);
		resumeButton = (Button) findViewById(R.id.resume_button);
		updateButton = (Button) findViewById(R.id.update_button);
		downloadButton = (Button) findViewById(R.id.download_button);
		progressView = (CustomProgress) findViewById(R.id.statusProgress);
		this.loadingBar = (ProgressBar) GameForGiftListPage.this.findViewById
				(R.id.headerProgressBar);
		listView = (ListView) findViewById(R.id.listView_in_app_list_page);
		contentLayout = (RelativeLayout) findViewById(R.id.relativelayout_in_download_page);
		hintLayout = (RelativeLayout) findViewById(R.id.hintLayout);
		bottomLayout = (RelativeLayout) findViewById(R.id.next);
		footerText = (TextView) findViewById(R.id.giftno);
		this.hintLayout.setVisibility(View.GONE);
		this.footerView = LayoutInflater.from(GameForGiftListPage.this)
				.inflate(R.layout.list_loading, null);
		shareImage.setOnClickListener(this.clickListener);
		resumeButton.setOnClickListener(this.clickListener);
		updateButton.setOnClickListener(this.clickListener);
		pauseButton.setOnClickListener(this.clickListener);
		hintLayout.setOnClickListener(this.clickListener);
		favoriteImage.setOnClickListener(this.clickListener);
		closeImage.setOnClickListener(this.clickListener);
		progressView.setOnClickListener(this.clickListener);
		deleteButton.setOnClickListener(this.clickListener);
		startButton.setOnClickListener(this.clickListener);
		this.popupContent.findViewById(R.id.statusLayout).setOnClickListener
				(new PopupStatusClickListener(this));
		this.popupContent.findViewById(R.id.cancel_delete_button)
				.setOnClickListener(new PopupDeleteClickListener(this));

		// Must follow the view lookups: loadGameInfo writes to coverImage and nameText, and
		// loadData sets the scroll listener on listView.
		loadGameInfo();
		loadData();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Paired with registerReceiver in onCreate, so the receiver does not outlive the activity.
		unregisterReceiver(this.downloadReceiver);
	}


	@Override
	public void onPause() {
		super.onPause();
		// 在Activity的onPause()方法中调用
		com.umeng.analytics.MobclickAgent.onPageEnd("GameForGiftListPage");
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 在Activity的onResume()中调用
		com.umeng.analytics.MobclickAgent.onPageStart("GameForGiftListPage");
		com.umeng.analytics.MobclickAgent.onResume(this);
		// Runs on every resume, so the buttons reflect download changes made while the page was
		// hidden.
		refreshState();
	}
}
