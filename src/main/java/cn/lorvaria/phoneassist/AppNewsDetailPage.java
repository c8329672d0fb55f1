package cn.lorvaria.phoneassist;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.lorvaria.phoneassist.common.AppData;
import cn.lorvaria.phoneassist.common.AppListItemData;
import cn.lorvaria.phoneassist.common.AppNewsListData;
import cn.lorvaria.phoneassist.common.DownMissonData;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.db.DownloadDb;
import cn.lorvaria.phoneassist.gametools.ApkInstaller;
import cn.lorvaria.phoneassist.gametools.UiHandler;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lorvaria.marketminiserver.DaemonServiceServer;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

/**
 * Shows one article, picked by the "aid" intent extra, with download controls for the app linked
 * to it. Every download action does nothing until newsItem has been set.
 */
public class AppNewsDetailPage extends Activity {

	private ImageView backButton, shareButton, favoriteButton;
	private TextView titleView;
	private String newsName;
	private ImageButton playIcon, pauseIcon, cancelIcon, deleteIcon;
	private Button commentButton;
	RequestQueue requestQueue;
	ScrollView scrollView;
	TextView textViewTitle, textViewDate;
	WebView webViewContent;
	int newsId;
	Handler handler;
	DownloadDb dataManager;
	List<AppNewsListData> newsList;
	AppListItemData appItem;
	AppNewsListData newsItem;
	Button installButton, openButton, updateButton, downloadButton,
			pauseButton;
	RelativeLayout installLayout, openLayout;
	LinearLayout progressLayout;
	boolean isDownloading = false;
	DownMissonData currentMission = null;
	ProgressBar progressBar = null;
	View rootView;
	private Bundle extras;
	LinearLayout newsContainer;

	/**
	 * One listener is shared by the install, open, update, icon and comment buttons. The remaining
	 * buttons get their own listeners in onCreate.
	 */
	private final View.OnClickListener clickListener = new NewsDetailClickListener(this);

	/**
	 * Static so helper classes outside this activity can clear the flag.
	 */
	static void clearDownloadingFlag(AppNewsDetailPage page) {
		page.isDownloading = false;
	}

	/**
	 * Above API level 13 the article goes through the shared Volley queue; older versions load it
	 * on a plain thread. The "aid" value is newsId in decimal, e.g. 42 gives "42".
	 */
	final void loadNews(int newsId) {
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
			String url = NetAddress.getGongl(new String[][] {
					{ "aid", new StringBuilder(String.valueOf(newsId)).toString() } });
			requestQueue.add(new NewsDetailRequest(this, url,
					new NewsDetailResponseListener(this, newsId),
					new NewsDetailErrorListener(this)));
		} else {
			new NewsDetailLoadThread(this, newsId).start();
		}
	}

	/**
	 * showProgress runs first, so its start task is posted to the handler before the refresh task.
	 * The background refresh only runs once newsItem is known.
	 */
	final void refreshDetail() {
		showProgress();

		Message msg = new Message();
		msg.obj = new NewsDetailRefreshTask(this);
		handler.sendMessage(msg);

		if (newsItem != null) {
			new NewsDetailRefreshThread(this).start();
		}
	}

	/**
	 * isDownloading stays true until onPause or clearDownloadingFlag resets it.
	 */
	final void showProgress() {
		if (newsItem != null) {
			progressBar = (ProgressBar) findViewById(R.id.news_progress);
			isDownloading = true;
			new NewsDownloadStartThread(this).start();
			Message msg = new Message();
			msg.obj = new NewsDownloadStartTask(this);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Same API level split as loadNews. This request also carries the fixed "type" value "gonglue"
	 * next to "aid".
	 */
	static void loadAppInfo(AppNewsDetailPage page, int newsId) {
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
			String url = NetAddress.getAppStr(new String[][] {
					{ "aid", new StringBuilder(String.valueOf(newsId)).toString() },
					{ "type", "gonglue" } });
			page.requestQueue.add(new JsonObjectRequest(url, null,
					new NewsAppInfoListener(page),
					new NewsAppInfoErrorListener(page)));
		} else {
			new Thread(new NewsAppInfoLoader(page, newsId)).start();
		}
	}

	/**
	 * Does nothing until newsItem is set. The apk path comes from DownloadDb by the item's app id.
	 */
	static void installApp(AppNewsDetailPage page) {
		if (page.newsItem != null) {
			AppData data = page.dataManager.getApp(page.newsItem.getAppID());
			// the apk is gone, so the stored mission is dropped
			if (!new File(data.getApkPath()).exists()) {
				DownloadDb.getInstance(page).deleteMission(page.newsItem.getAppID());
			}
			ApkInstaller.installApk(data.getApkPath());
		}
	}

	static void pauseDownload(AppNewsDetailPage page) {
		if (page.newsItem != null) {
			new NewsDownloadPauseThread(page).start();
			Message msg = new Message();
			msg.obj = new NewsDownloadPauseTask(page);
			page.handler.sendMessage(msg);
		}
	}

	/**
	 * Requires currentMission to be non-null, because its progress seeds the bar before the resume
	 * task is posted.
	 */
	static void resumeDownload(AppNewsDetailPage page) {
		if (page.newsItem != null) {
			page.progressBar = (ProgressBar) page.findViewById(R.id.news_resume_progress);
			new NewsDownloadResumeThread(page).start();
			page.progressBar.setProgress(page.currentMission.getProgress());
			Message msg = new Message();
			msg.obj = new NewsDownloadResumeTask(page);
			page.handler.sendMessage(msg);
		}
	}

	/**
	 * Like pause and resume, this needs newsItem. The background work and the UI task are both
	 * started here.
	 */
	static void cancelDownload(AppNewsDetailPage page) {
		if (page.newsItem != null) {
			new NewsDownloadCancelThread(page).start();
			Message msg = new Message();
			msg.obj = new NewsDownloadCancelTask(page);
			page.handler.sendMessage(msg);
		}
	}

	static void openApp(AppNewsDetailPage page) {
		if (page.newsItem != null) {
			new NewsAppOpenThread(page).start();
		}
	}

	static void updateApp(AppNewsDetailPage page) {
		if (page.newsItem != null) {
			new NewsAppUpdateThread(page).start();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gm_app_news_detail);

		requestQueue = MainApplication.requestQueue;
		extras = getIntent().getExtras();
		newsId = extras.getInt("aid");
		newsName = extras.getString("name");

		// The handler is bound to the main looper, so tasks posted from the background threads are
		// handled on the UI thread.
		handler = new UiHandler(Looper.getMainLooper());
		dataManager = DownloadDb.getInstance(this);
		rootView = findViewById(R.id.root_view);
		titleView = (TextView) findViewById(R.id.news_bar_title);
		titleView.setText(newsName);
		textViewTitle = (TextView) findViewById(R.id.news_title);
		textViewDate = (TextView) findViewById(R.id.news_date);
		scrollView = (ScrollView) findViewById(R.id.scroll_view);
		webViewContent = (WebView) findViewById(R.id.news_content);
		backButton = (ImageView) findViewById(R.id.test_refresh_button);
		shareButton = (ImageView) findViewById(R.id.right_top_search_icon);
		favoriteButton = (ImageView) findViewById(R.id.shouc);
		pauseButton = (Button) findViewById(R.id.out_put_button);
		downloadButton = (Button) findViewById(R.id.down_button);
		installButton = (Button) findViewById(R.id.install_button);
		// The install button starts hidden and only appears once a download state calls for it.
		installButton.setVisibility(View.GONE);
		openButton = (Button) findViewById(R.id.open_button);
		updateButton = (Button) findViewById(R.id.update_button);
		installLayout = (RelativeLayout) findViewById(R.id.button_layout);
		openLayout = (RelativeLayout) findViewById(R.id.open_button_layout);
		progressLayout = (LinearLayout) findViewById(R.id.progress_button_layout);
		playIcon = (ImageButton) findViewById(R.id.imageButton1);
		pauseIcon = (ImageButton) findViewById(R.id.imageButton2);
		cancelIcon = (ImageButton) findViewById(R.id.imageButton3);
		deleteIcon = (ImageButton) findViewById(R.id.imageButton4);
		newsContainer = (LinearLayout) findViewById(R.id.linearLayout1);
		commentButton = (Button) findViewById(R.id.comment_button);
		// Scripts, plugins, script-opened windows and file access are enabled for the article
		// HTML. The wide viewport with overview mode fits the page to the screen width.
		webViewContent.getSettings().setJavaScriptEnabled(true);
		webViewContent.getSettings().setPluginState(WebSettings.PluginState.ON);
		webViewContent.getSettings()
				.setJavaScriptCanOpenWindowsAutomatically(true);
		webViewContent.getSettings().setAllowFileAccess(true);
		webViewContent.getSettings().setDefaultTextEncodingName("UTF-8");
		webViewContent.getSettings().setLoadWithOverviewMode(true);
		webViewContent.getSettings().setUseWideViewPort(true);
		webViewContent.setWebChromeClient(new WebChromeClient());

		shareButton.setOnClickListener(new NewsShareClickListener(this));
		backButton.setOnClickListener(new NewsBackClickListener(this));
		favoriteButton.setOnClickListener(new NewsFavoriteClickListener(this));
		pauseButton.setOnClickListener(new NewsPauseClickListener(this));
		downloadButton.setOnClickListener(new NewsDownloadClickListener(this));
		installButton.setOnClickListener(clickListener);
		openButton.setOnClickListener(clickListener);
		updateButton.setOnClickListener(clickListener);
		playIcon.setOnClickListener(clickListener);
		pauseIcon.setOnClickListener(clickListener);
		cancelIcon.setOnClickListener(clickListener);
		deleteIcon.setOnClickListener(clickListener);
		commentButton.setOnClickListener(clickListener);
		// Runs last, so every view and listener is bound before any result can arrive.
		loadNews(newsId);
	}
	
	@Override
	protected void onPause() {
		// Leaving the page always clears the downloading flag.
		isDownloading = false;
		DaemonServiceServer.lastActivityClass = AppNewsDetailPage.class;
		super.onPause();
		MobclickAgent.onPageEnd( "AppNewsDetailPage" );	
		MobclickAgent.onPause(this);	
		if (webViewContent != null)
			webViewContent.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Download state is re-read on return only after the article's app item is known.
		if (newsItem != null) {
			new NewsStateRefreshThread(this).start();
		}
		// Keeps the WebView's pause and resume in step with the activity.
		if (webViewContent != null)
			webViewContent.onResume();
		MobclickAgent.onPageStart( "AppNewsDetailPage" );	
		MobclickAgent.onResume(this);	
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Drops queued requests tagged with this activity, so no response is delivered after the
		// page stops.
		requestQueue.cancelAll(this);
	}
}
