/*
 * Hosts the app's tabbed home screen and acts as a hub for startup work, notifications, search and
 * home-screen shortcuts. onCreate wires preferences, the download store, a broadcast receiver and
 * the side menu, then starts several background threads and routes the launch intent's "id", "ac"
 * and "ip" extras to a card page, a dialog or a task. The static helpers take the page as a
 * parameter so helper classes can call into it, and several fields (currentInstance,
 * visibleInstance, prefs and the lists) are static and so shared across the process.
 * createNotification must run before notifyUpdates, notifyFeedback or setNotificationView, which
 * all use the notification and manager it stores.
 */
package cn.lorvaria.phoneassist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import cn.lorvaria.phoneassist.common.AppDetailListData;
import cn.lorvaria.phoneassist.common.AppListItemData;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.common.UpdateAppListItemData;
import cn.lorvaria.phoneassist.common.UpdateManager;
import cn.lorvaria.phoneassist.common.adData;
import cn.lorvaria.phoneassist.db.DownloadDb;
import cn.lorvaria.phoneassist.gametools.ApkInstaller;
import cn.lorvaria.phoneassist.gametools.LogUtil;
import cn.lorvaria.phoneassist.gametools.NotifyManager;
import cn.lorvaria.phoneassist.gametools.StoragePathManager;
import cn.lorvaria.phoneassist.gametools.UiHandler;
import cn.lorvaria.phoneassist.net.DownloadStarter;
import cn.lorvaria.phoneassist.net.ResponseCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class MainPage extends BaseTabPage
{

	RelativeLayout topContainer;

	ImageView titleMiddleIcon;

	ImageView titleRightIcon;

	TextView titleView;

	String ipAddress;

	public static int pendingCount = 0;

	public static int updatedCount = 0;

	private final String openMenuAction = "cn.lorvaria.OPENLEFTMENU";

	private final String openGiftAction = "cn.lorvaria.GIFTOPEN";

	private SharedPreferences.Editor prefsEditor;

	ImageView titleLeftIcon;

	public static boolean isFirstRun = false;

	Boolean isInitialized = false;

	boolean notifyEnabled = false;

	private MainPageReceiver receiver;

	private boolean firstResume = true;

	final ApkInstaller apkUtil = new ApkInstaller();

	private int viewVisibility = View.GONE;

	int adIndex;

	adData adInfo = null;

	boolean adHandled = false;

	List<AppListItemData> appItemList;

	List<AppListItemData> moreAppList;

	CountDownTimer adTimer;

	AppDetailListData appDetail;

	DownloadStarter downloadStarter;

	DownloadDb missionStore;

	UiHandler uiHandler;

	NotificationManager notificationManager;

	Notification notification;

	ResponseCallback responseCallback = new MainResponseCallback(this);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_page);
		// These static references hold the most recently created page, not necessarily a visible
		// one; visibleInstance tracks visibility separately.
		currentActivity = this;
		currentInstance = this;

		requestQueue = MainApplication.requestQueue;
		// Bound to the main looper, so messages sent from background threads are handled on the UI
		// thread.
		this.uiHandler = new UiHandler(Looper.getMainLooper());

		// prefs is static, so each new MainPage replaces the object that every other class reads
		// through it.
		prefs = this.getSharedPreferences("phoneassist", Activity.MODE_PRIVATE);
		prefsEditor = prefs.edit();

		this.missionStore = DownloadDb.getInstance(this);
		this.downloadStarter = new DownloadStarter();

		this.receiver = new MainPageReceiver(this);

		// Two custom actions are received; this registration is paired with unregisterReceiver in
		// onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction(openMenuAction);
		filter.addAction(openGiftAction);
		this.registerReceiver(receiver, filter);

		// An empty or absent "notify" value sends setup through NotifyManager.init and leaves the
		// flag false; onStart repeats the same check.
		if (this.prefs.getString("notify", "").equals(""))
		{
			NotifyManager.init(this);
			this.notifyEnabled = false;
		}
		else
		{
			this.notifyEnabled = true;
		}

		// A Handler made without a looper uses the calling thread's looper, here the main thread,
		// so the task runs there about six seconds after creation.
		new Handler().postDelayed(new MainDelayedTask(this), 6000);

		titleMiddleIcon = (ImageView) findViewById(R.id.main_home_title_middle);
		titleRightIcon = (ImageView) findViewById(R.id.main_home_title_right);

		topContainer = (RelativeLayout) findViewById(R.id.main_frame_title);
		titleView = (TextView) findViewById(R.id.main_home_title_middle_text);

		new Thread(new MainStartupTask(this)).start();

		/*
		 * 此处更改底部导航菜单间的跳转
		 */
		this.addTabSpec("tab1", "游戏", R.drawable.game_normal, GameMainPage.class);
		this.addTabSpec("tab2", "礼包", R.drawable.mypage_normal, GiftMainPage.class);
		this.addTabSpec("tab3", "发现", R.drawable.appmanager_normal, FindPage.class);

		titleLeftIcon = (ImageView) findViewById(R.id.main_home_title_left);
		new MainStartupThread(this).start();

		/********* 左侧菜单栏设置 *************/
		resideMenu = new com.special.ResideMenu.ResideMenu(this);
		resideMenu.registerRefreshReceiver();
		resideMenu.attachToActivity(this);
		resideMenu.addIgnoredView(GameMainPage.pager);
		resideMenu.f();
		resideMenu.d();
		// 监听菜单状态的变化
		resideMenu.setMenuListener(menuListener);

		// The default "down" means this thread starts on every launch until openCardDetail writes
		// "downed".
		if (prefs.getString("apkdown", "down").equals("down"))
		{
			new MainApkDownThread(this).start();
		}

		// With an "id" extra, ac "ka" opens the card detail page and any other ac starts the item
		// thread; without one, ac "connection" stores the "ip" extra and asks for confirmation,
		// and ac "zq" starts the authorize task, while any other value does nothing here.
		String allianceId = this.getIntent().getStringExtra("id");
		try
		{
			if (allianceId != null)
			{
				String ac = this.getIntent().getStringExtra("ac");

				if (ac != null && ac.equals("ka"))
				{
					this.openCardDetail(allianceId);

				}
				else
				{
					new MainOpenItemThread(this).start();
				}
			}
			else
			{
				String ac = this.getIntent().getStringExtra("ac");
					if (ac != null && ac.equals("connection"))// 无线链接
					{
						this.ipAddress = this.getIntent().getStringExtra("ip");
						// 弹出服务启动提示框。
						AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("准备连接电脑").setMessage("收到WiFi连接请求").setPositiveButton(
								"确定", new MainConnectListener(this));
						builder.show();
					}
					else if (ac != null && ac.equals("zq"))
					{
						new Thread(new MainAuthorizeTask(this)).start();
					}
			}
		}
		catch (Exception e)
		{
			// Any exception from the routing above is only printed, and onCreate goes on to the
			// update checks below.
			e.printStackTrace();
		}

		new MainCheckThread(this).start();
		UpdateManager.getUpdateManager().checkAppUpdate(this, false, getString(R.string.updateurl) + "");

		// This local prefs shadows the static field and reads a separate preferences file;
		// CUT_FLAG is saved before the thread starts, so the thread runs only on the first launch
		// that finds the flag empty.
		SharedPreferences prefs = this.getSharedPreferences("SETTING_FLAG_LORVARIA", Activity.MODE_PRIVATE);
		String cut = prefs.getString("CUT_FLAG", "");
		if("".equals(cut))
		{
		    SharedPreferences.Editor editor = prefs.edit();
		    editor.putString("CUT_FLAG", "phoneassist");
		    editor.commit();
		    new MainCutFlagThread(this).start();
		}
	}

	public static MainPage currentInstance;

	private void openCardDetail(String allianceId)
	{
		// Example: "42" stores aid 42, while "4a" throws NumberFormatException, which is logged,
		// and the page still opens with no aid extra.
		Intent intent = new Intent(MainPage.this, ActivationCodeDetailPage.class);
		Bundle extras = new Bundle();
		try
		{
			extras.putInt("aid", Integer.valueOf(allianceId));
		}
		catch (Exception e)
		{
			LogUtil.logException(e);
		}
		intent.putExtras(extras);
		MainPage.this.startActivity(intent);

		// Saving "downed" keeps onCreate from starting the apk download thread on later launches.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("apkdown", "downed");
		editor.commit();
	}

	/* 编码处理 */
	static String urlEncode(String str)
	{
		// Stays "" only if UTF-8 were unsupported, which Java never allows; a space becomes "+",
		// so "car race" gives "car+race".
		String encoded = "";
		try
		{
			encoded = URLEncoder.encode(str, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return encoded;
	}

	static void notifyUpdates(MainPage page, int number)
	{
		// Uses the notification and manager stored by createNotification; calling this before it
		// throws NullPointerException.
		page.notification.number = number;
		page.notification.flags = Notification.FLAG_AUTO_CANCEL;
		Intent intent = new Intent(page.getApplicationContext(), LorvaRiaUpdateActivity.class);
		intent.putExtra("isfromnotification", true);
		// A fresh action makes each intent differ under Intent.filterEquals, so a new
		// PendingIntent is made each time; notify ID 1000 replaces any earlier update
		// notification.
		intent.setAction(String.valueOf(System.currentTimeMillis()));
		page.notification.contentIntent = PendingIntent.getActivity(page.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		page.notificationManager.notify(1000, page.notification);
	}

	static void onAdLoaded(MainPage page, Object result)
	{
		// result must be an Object[] holding an Integer and then an adData, or the casts throw
		// ClassCastException; a null result skips the message but still starts the timer and sets
		// both title icon listeners.
		if (result != null)
		{
			page.adIndex = (Integer) ((Object[]) result)[0];
			page.adInfo = (adData) ((Object[]) result)[1];
			Message message = Message.obtain();
			message.obj = new MainAdShowTask(page);
			page.uiHandler.sendMessage(message);
		}
		page.adTimer = new MainAdTimer(page).start();
		page.titleMiddleIcon.setOnClickListener(new MainMiddleIconListener(page));
		page.titleRightIcon.setOnClickListener(new MainRightIconListener(page));
	}

	static void searchApps(MainPage page, String keyword)
	{
		// Always requests page 1 with an empty channel; the keyword is URL-encoded, so "a&b" is
		// sent as "a%26b".
		String url = NetAddress.getNewFullUrl1("m=Android&a=lists",
				new String[][] { { "channel", "" }, { "keyword", urlEncode(keyword) }, { "page", "1" } });
		page.requestQueue.add(new MainSearchRequest(page, url, new MainSearchListener(page), new MainSearchErrorListener(page)));
	}

	static void createNotification(MainPage page, String tickerText, int icon)
	{
		// Each call replaces the stored notification, so any later notify or view call works on
		// the newest one.
		page.notificationManager = (NotificationManager) page.getSystemService(NOTIFICATION_SERVICE);
		page.notification = new Notification(icon, tickerText, System.currentTimeMillis());
	}

	static void setNotificationView(MainPage page, String title, String text, int icon)
	{
		RemoteViews views = new RemoteViews(page.getPackageName(), R.layout.notification);
		views.setImageViewResource(R.id.notification_image, icon);
		views.setTextViewText(R.id.notification_text_title, title);
		views.setTextViewText(R.id.notification_text_content, text);
		// Changes only the stored notification; it shows once notifyUpdates or notifyFeedback
		// posts it.
		page.notification.contentView = views;
	}

	static void notifyFeedback(MainPage page, int number)
	{
		page.notification.number = number;
		page.notification.flags = Notification.FLAG_AUTO_CANCEL;
		// Unlike notifyUpdates, this intent has no unique action, so FLAG_UPDATE_CURRENT reuses
		// one PendingIntent and updates its extras; ID 1008 keeps this notification apart from
		// update notifications.
		Intent intent = new Intent(page.getApplicationContext(), FeedBackActivity.class);
		page.notification.contentIntent = PendingIntent.getActivity(page.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		page.notificationManager.notify(1008, page.notification);
	}

	static void showCardDetail(MainPage page, String allianceId)
	{
		page.openCardDetail(allianceId);
	}

	static void enableNotify(MainPage page)
	{
		page.notifyEnabled = true;
	}

	// 首次启动或SD卡挂载状态变化时刷新存储目录
	static void checkStorage(MainPage page)
	{
		SharedPreferences sharedPreferences = page.getSharedPreferences("phoneassist", Activity.MODE_PRIVATE);
		boolean sdMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		// On first load the storage paths are always refreshed; later only a change from the
		// stored isExistSD triggers a refresh, e.g. stored false and now mounted. The current
		// state is saved each time, but isFirstLoad is not written here.
		if (sharedPreferences.getBoolean("isFirstLoad", true))
		{
			StoragePathManager.getInstance(page.getApplicationContext()).refresh();
		}
		else
		{
			boolean existSd = sharedPreferences.getBoolean("isExistSD", false);
			if (sdMounted && !existSd)
			{
				StoragePathManager.getInstance(page).refresh();
			}
			else if (!sdMounted && existSd)
			{
				StoragePathManager.getInstance(page).refresh();
			}
		}
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("isExistSD", sdMounted);
		editor.commit();
	}

	static void startRefreshThread(MainPage page)
	{
		new MainRefreshThread(page).start();
	}

	public final boolean hasShortcut()
	{
		String url = "content://";
		// Before FROYO (API 8) the authority is com.android.launcher.settings, from then on
		// launcher2.settings; only that one provider is queried.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.FROYO)
			url += "com.android.launcher.settings";
		else
			url += "com.android.launcher2.settings";
		url += "/favorites?notify=true";
		final ContentResolver cr = this.getContentResolver();
		Cursor cursor = cr.query(Uri.parse(url), new String[] { "title", "iconResource" }, "title=?", new String[] { getString(R.string.app_name) }, null);

		// A null cursor counts as no shortcut; a non-null one is closed before returning.
		boolean found = cursor != null && cursor.getCount() > 0;
		if (cursor != null)
			cursor.close();
		return found;
	}

	public final void createShortcut()
	{
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, this.getResources().getString(R.string.app_name));

		Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(this.getApplicationContext(), R.drawable.shortcut);

		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

		shortcut.putExtra("duplicate", false); // 不允许重复创建

		// The shortcut opens WelcomePage through a MAIN launcher intent.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClass(this, WelcomePage.class);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

		this.sendBroadcast(shortcut);
	}

	public static Activity currentActivity;

	private final int requestCode = 5152;

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Both receivers were registered in onCreate; unregistering one that is not registered
		// throws IllegalArgumentException.
		this.unregisterReceiver(this.receiver);
		this.unregisterReceiver(com.special.ResideMenu.ResideMenu.refreshReceiver);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPageEnd("MainPage");
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (prefs.getBoolean("userImageIschange", false))
		{
			resideMenu.refreshUser();
		}
		
		// The first resume after creation starts MainBannerThread; every later resume runs
		// MainBannerTask on a new thread instead.
		if(firstResume)
		{
		    new MainBannerThread(this).start();
		    firstResume = false;
		}else {
		    new Thread(new MainBannerTask(this)).start();
        }
		com.umeng.analytics.MobclickAgent.onPageStart("MainPage");
		com.umeng.analytics.MobclickAgent.onResume(this);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Posted to the main-looper handler with a one-second delay, so it runs on the UI thread
		// after start.
		Message message = Message.obtain();
		message.obj = new MainStartTask(this);
		uiHandler.sendMessageDelayed(message, 1000);

		if (MainPage.this.prefs.getString("notify", "").equals(""))
		{
			NotifyManager.init(MainPage.this);
			MainPage.this.notifyEnabled = false;
		}
		else
		{
			MainPage.this.notifyEnabled = true;
		}
		// visibleInstance is non-null only between onStart and onStop.
		visibleInstance = this;
	}

	public static MainPage visibleInstance;
	com.android.volley.RequestQueue requestQueue;
	/**
	 * Static lists shared across the process; nothing in this class clears them.
	 */
	public static List<UpdateAppListItemData> recommendList = new ArrayList<UpdateAppListItemData>();
	public static List<UpdateAppListItemData> featuredList = new ArrayList<UpdateAppListItemData>();
	public static SharedPreferences prefs;

	@Override
	protected void onStop()
	{
		super.onStop();
		visibleInstance = null;
	}

	com.special.ResideMenu.ResideMenu resideMenu;

	// 监听菜单变化
	private final com.special.ResideMenu.ResideMenu.OnMenuListener menuListener = new MainMenuListener(this);
}
