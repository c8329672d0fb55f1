/*
 * Runs the discovery hub screen. onCreate looks up the menu layouts, attaches one click listener
 * to each, and shows the download badge when MainPage reports updates. onResume hides that badge
 * once the count reaches zero, loads the avatar from the stored uid or a default image, and asks
 * MainApplication to check for updates. It then starts InitialLoadThread on the first resume and
 * ReloadThread afterwards. Static helpers encode search keywords, query the server for apps, test
 * whether a package is installed, and start a tool unless its service is already running.
 */
package cn.lorvaria.phoneassist;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.lorvaria.phoneassist.common.AppListItemData;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.common.UpdateAppListItemData;
import cn.lorvaria.phoneassist.db.DownloadDb;
import cn.lorvaria.phoneassist.gametools.UiHandler;
import cn.lorvaria.phoneassist.imagetools.ImageViewLoader;
import cn.lorvaria.phoneassist.net.DownloadStarter;
import cn.lorvaria.phoneassist.net.ResponseCallback;

import com.android.volley.RequestQueue;
import com.readystatesoftware.viewbadger.BadgeView;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class FindPage extends Activity {

	final String toolsPackage = "cn.seeddestiny.tools";

	private SharedPreferences prefs;
	public static BadgeView downloadBadge;
	BadgeView messageBadge;
	public static ImageView avatarImage;
	private LinearLayout gamesLayout;
	private LinearLayout toolsLayout;
	private LinearLayout rankLayout;// 排行榜
	private LinearLayout forumLayout;// 论坛
	private LinearLayout giftLayout;// 礼包
	private LinearLayout newsLayout;// 最新资讯
	private LinearLayout downloadLayout; // 下载管理
	private LinearLayout settingsLayout; // 设置
	private ImageView avatar;// 用户头像
	private LinearLayout feedbackLayout; // 反馈

	public int pageIndex = 0;
	public int count = 0;

	/**
	 * These static lists and badgeCount are shared beyond any one FindPage instance.
	 */
	public static List<UpdateAppListItemData> updateList = new ArrayList<UpdateAppListItemData>();
	public static List<UpdateAppListItemData> ignoredList = new ArrayList<UpdateAppListItemData>();
	public static int badgeCount = 0;

	RequestQueue requestQueue;

	UiHandler mainHandler;
	DownloadStarter requester;
	DownloadDb downloadDb;

	List<AppListItemData> appItems;
	List<AppListItemData> installedItems;
	
	

	ResponseCallback callback = new FindCallback(this);
	
	/**
	 * Returns the UTF-8 form-encoded text; for example, "a b" becomes "a+b". If
	 * UnsupportedEncodingException is thrown, it prints the trace and returns the initial value of
	 * strResult, although every Java platform supports UTF-8.
	 */
	static String urlEncode(String strInput) {
		String strResult = "";
		try {
			strResult = URLEncoder.encode(strInput, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return strResult;
	}

	/**
	 * 指定包名的服务已在运行时只提示，否则启动
	 */
	static void startTool(FindPage page, Context context, String packageName) {
		// Only the first 30 running services reported by ActivityManager are checked, matched by
		// package name. A tool whose service lies past that limit counts as not running.
		List<ActivityManager.RunningServiceInfo> runningServices = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(30);
		boolean running = false;
		if (runningServices.size() > 0) {
			for (int i = 0; i < runningServices.size(); i++) {
				if (runningServices.get(i).service.getPackageName().equals(packageName)) {
					running = true;
					break;
				}
			}
		}
		if (running) {
			Toast.makeText(context, "\u4fee\u6539\u5668\u5df2\u7ecf\u5728\u8fd0\u884c!", Toast.LENGTH_SHORT).show();
		} else {
			new ToolStartThread(page, context, packageName).start();
		}
	}

	static void searchApps(FindPage page, String keyword) {
		// The keyword is URL-encoded before it goes into the query, and only the first result page
		// is requested. Results go to SearchSuccessListener or SearchErrorListener.
		String url = NetAddress.getNewFullUrl1("m=Android&a=lists",
				new String[][] { { "channel", "" }, { "keyword", urlEncode(keyword) }, { "page", "1" } });
		page.requestQueue.add(new SearchRequest(page, url, new SearchSuccessListener(page), new SearchErrorListener(page)));
	}

	static boolean isPackageInstalled(Context context, String packageName) {
		boolean isInstall = false;
		// A null or empty name returns false without asking PackageManager. Otherwise, any lookup
		// that does not throw NameNotFoundException counts as installed; with
		// GET_UNINSTALLED_PACKAGES, this also matches packages removed while their data was kept.
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			System.out.println("iPhone packageName info:" + info);
			isInstall = true;
		} catch (PackageManager.NameNotFoundException e) {
			isInstall = false;
		}
		return isInstall;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find);

		requestQueue = MainApplication.requestQueue;
		mainHandler = new UiHandler(Looper.getMainLooper());
		prefs = this.getSharedPreferences("phoneassist", Context.MODE_PRIVATE);
		downloadDb = DownloadDb.getInstance(this);
		requester = new DownloadStarter();

		gamesLayout = (LinearLayout) super.findViewById(R.id.games_layout);
		toolsLayout = (LinearLayout) super.findViewById(R.id.tools_layout);
		// 排行榜
		rankLayout = (LinearLayout) super.findViewById(R.id.rank_layout);
		// 游戏论坛
		forumLayout = (LinearLayout) super.findViewById(R.id.forum_layout);
		// 游戏礼包
		giftLayout = (LinearLayout) super.findViewById(R.id.gift_layout);
		// 游戏资讯
		newsLayout = (LinearLayout) super.findViewById(R.id.news_layout);
		avatar = (ImageView) super.findViewById(R.id.header);
		// 联系我们/反馈建议
		feedbackLayout = (LinearLayout) super.findViewById(R.id.contact_us_layout);
		downloadBadge = (BadgeView) super.findViewById(R.id.downloadcount);
		downloadBadge.setVisibility(View.GONE);
		messageBadge = (BadgeView) super.findViewById(R.id.messagecount);
		messageBadge.setVisibility(View.GONE);
		// 下载管理
		downloadLayout = (LinearLayout) super.findViewById(R.id.download_manage_layout);
		// 设置
		settingsLayout = (LinearLayout) this.findViewById(R.id.settings_layout);

		// The badge shows updatedCount minus the featured list size; for example, 5 updates with 2
		// featured entries shows 3. The badge is made visible only when updatedCount is above
		// zero.
		if (MainPage.updatedCount > 0) {
			downloadBadge.setVisibility(View.VISIBLE);
			downloadBadge.setText((MainPage.updatedCount - MainPage.featuredList.size()) + "");
		}

		// avatarImage is static and points at this screen's title-bar icon until onDestroy clears
		// it.
		avatarImage = (ImageView) FindPage.this.findViewById(R.id.title_bar_icon);
		avatarImage.setOnClickListener(new AvatarClickListener(this));

		toolsLayout.setOnClickListener(new FirstMenuClickListener(this));

		rankLayout.setOnClickListener(new SecondMenuClickListener(this));

		forumLayout.setOnClickListener(new ThirdMenuClickListener(this));

		giftLayout.setOnClickListener(new FourthMenuClickListener(this));

		newsLayout.setOnClickListener(new FifthMenuClickListener(this));

		avatar.setOnClickListener(new SixthMenuClickListener(this));

		gamesLayout.setOnClickListener(new SeventhMenuClickListener(this));

		feedbackLayout.setOnClickListener(new EighthMenuClickListener(this));

		downloadLayout.setOnClickListener(new NinthMenuClickListener(this));

		settingsLayout.setOnClickListener(new TenthMenuClickListener(this));
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FindPage");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Clears the static avatar only if it still belongs to this activity's view tree, which is
		// reached through messageBadge's root view. If a newer FindPage has already replaced it,
		// the reference is kept.
		if (avatarImage == messageBadge.getRootView().findViewById(R.id.title_bar_icon)) {
			avatarImage = null;
		}
		super.onDestroy();
	}


	/**
	 * True until the first onResume, then false for the rest of this instance's life.
	 */
	private boolean firstResume = true;

	@Override
	public void onResume() {
		super.onResume();
		// Hides the badge once updates minus featured entries reaches zero; this method never
		// shows it again.
		if (MainPage.updatedCount - MainPage.featuredList.size() == 0) {
			downloadBadge.setVisibility(View.GONE);
		}

		/**
		 * 加载头像
		 */
		if (prefs.getInt("uid", -1) != -1) {
			// getInt returns -1 when no uid is stored, and in that case the bundled no_avatar
			// image is shown instead of the server face.
			ImageViewLoader.loadUserFace(avatarImage, NetAddress.getUserInfoFace(prefs.getInt("uid", -1)));
		} else {
			Bitmap bitmap = BitmapFactory.decodeResource(avatarImage.getResources(), R.drawable.no_avatar);
			avatarImage.setImageBitmap(bitmap);
		}

		new DownloadStarter();
		MainApplication.instance.checkUpdate(new ItemCallback(this));

		// The first resume runs InitialLoadThread, and every later resume runs ReloadThread on a
		// new thread.
		if (firstResume) {
			new InitialLoadThread(this).start();
			firstResume = false;
		} else {
			new Thread(new ReloadThread(this)).start();
		}
		MobclickAgent.onPageStart("FindPage");
		MobclickAgent.onResume(this);
	}
}
