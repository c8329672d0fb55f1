/*
 * Covers the floating layer from FloatLayerActivity's game list, through FloatLayerService, to the
 * windows FloatViewManager adds: icon, wheel, strategy list, strategy detail and zone page. setUp
 * starts AppServer, resets the databases and the manager singleton, and installs and records one
 * game with id 101 and did 501, so every test starts with that game listed. The service reacts to
 * the package of the top running task, which toFront fakes. Each window is found by type among the
 * views the shadow window manager holds. Network-driven steps are awaited with
 * LocalNetwork.idleUntil, and some tests replace MainApplication.requestQueue with a scripted
 * LocalNetwork to make requests fail or return chosen data.
 */
package cn.lorvaria.phoneassist.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.phoneassist.FloatLayerActivity;
import cn.lorvaria.phoneassist.LocalNetwork;
import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.InstalledGameData;
import cn.lorvaria.phoneassist.database.DbTestSupport;
import cn.lorvaria.phoneassist.database.FavoriteStore;
import cn.lorvaria.phoneassist.database.InstalledGameDao;
import cn.lorvaria.phoneassist.gametools.GameScanManagerTest;
import cn.lorvaria.phoneassist.view.FloatPrefectureView;
import cn.lorvaria.phoneassist.view.FloatStrategyDetailView;
import cn.lorvaria.phoneassist.view.FloatStrategyView;
import cn.lorvaria.phoneassist.view.FloatView;
import cn.lorvaria.phoneassist.view.FloatViewManager;
import cn.lorvaria.phoneassist.view.FloatWheelView;

import com.gallalio.wheelsample.com.gallalio.wheelview.WheelView;

import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import server.AppServer;

/**
 * The floating layer: FloatLayerActivity lists the installed games and starts the service, which
 * puts the floating icon over a listed game in front; the icon opens the wheel and its strategies.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatLayerServiceTest {
	/** Game 101 of the stand-in's records, with two strategies. */
	private static final String GAME = "cn.lorvaria.demo.starsea";

	/**
	 * The same application object serves the activity, the service, the DAOs and the system
	 * services read below.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Kept so tearDown can destroy a started service. It stays null in tests that never start one.
	 */
	private ServiceController<FloatLayerService> service;

	@Before
	public void setUp() throws Exception {
		AppServer.start();
		DbTestSupport.freshContext();
		// FloatViewManager keeps a static instance. Clearing it makes getInstance build a new
		// manager on this test's application.
		Field manager = FloatViewManager.class.getDeclaredField("instance");
		manager.setAccessible(true);
		manager.set(null, null);
		// sent is a static flag, so it is reset to false before each test.
		LockTaskCheckTask.sent = false;
		GameScanManagerTest.install(app, GAME, "星海传说");
		InstalledGameData data = new InstalledGameData();
		data.setId(101);
		data.setDid(501);
		data.setName("星海传说");
		data.setPackageName(GAME);
		InstalledGameDao.getInstance(app).insertGame(data);
	}

	@After
	public void tearDown() {
		if (service != null) {
			service.destroy();
		}
	}

	/**
	 * Takes the service intent the activity started, checks that it targets FloatLayerService, and
	 * runs create and one start command (flags 0, start id 1).
	 */
	private void startService(FloatLayerActivity activity) {
		Intent started = shadowOf(activity).getNextStartedService();
		assertEquals(FloatLayerService.class.getName(), started.getComponent().getClassName());
		service = Robolectric.buildService(FloatLayerService.class, started).create().startCommand(0, 1);
	}

	/**
	 * Replaces the running task list with a single task whose top activity belongs to packageName.
	 */
	private void toFront(String packageName) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(packageName, packageName + ".Main");
		shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
	}

	/** The window of this type that the window manager shows, or null. */
	private <T extends View> T window(Class<T> type) {
		// Returns the first view held by the window manager that is an instance of type.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews()) {
			if (type.isInstance(v)) {
				return type.cast(v);
			}
		}
		return null;
	}

	/**
	 * Measures and lays out at exactly w by h, so getWidth and getHeight return those sizes.
	 */
	private static void laidOut(View v, int w, int h) {
		v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, w, h);
	}

	@Test
	public void theIconOverAListedGameOpensTheWheelAndTheGamesStrategies() throws Exception {
		FloatLayerActivity activity = Robolectric.buildActivity(FloatLayerActivity.class).setup().get();
		ListView games = (ListView) activity.findViewById(R.id.float_layer_lv);
		// The game list adapter is only set after loading finishes, so the test idles until it
		// exists. The installed game then appears with its switch checked.
		LocalNetwork.idleUntil(() -> games.getAdapter() != null);
		View row = games.getAdapter().getView(0, null, games);
		assertEquals("星海传说", ((TextView) row.findViewById(R.id.float_layer_name_tv)).getText().toString());
		assertTrue(((CompoundButton) row.findViewById(R.id.float_layer_open_btn)).isChecked());
		startService(activity);

		toFront(GAME);
		LocalNetwork.idleUntil(() -> window(FloatView.class) != null);
		FloatView icon = window(FloatView.class);
		// A down and an up at the same point make a tap. After idling, the icon window has been
		// replaced by the wheel.
		icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, window(FloatView.class));
		FloatWheelView wheelMenu = window(FloatWheelView.class);
		laidOut(wheelMenu, 480, 480);
		// item 0 (攻略) stands at the top of the wheel
		WheelView wheel = (WheelView) wheelMenu.findViewById(R.id.wheelview);
		// The tap lands size/2 - size/8 above the centre. If the wheel were 480 square, that is x
		// 240, y 240 - (240 - 60) = 60.
		int size = Math.min(wheel.getWidth(), wheel.getHeight());
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, wheel.getWidth() / 2,
				wheel.getHeight() / 2 - (size / 2 - size / 8), 0));
		shadowOf(Looper.getMainLooper()).idle();

		FloatStrategyView strategies = window(FloatStrategyView.class);
		ListView list = (ListView) strategies.findViewById(R.id.float_layer_strategy_list_view);
		// The strategy window's list fills with the game's two strategies, and the loading view is
		// then gone.
		LocalNetwork.idleUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals(View.GONE, strategies.findViewById(R.id.float_layer_strategy_loading).getVisibility());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("星海传说舰队搭配指南",
				((TextView) first.findViewById(R.id.float_layer_stratdgy_item_text)).getText().toString());
		// Clicking a strategy opens the detail window and removes the list window. The detail's
		// name is filled in only after its request completes.
		list.performItemClick(first, 0, list.getAdapter().getItemId(0));
		FloatStrategyDetailView detail = window(FloatStrategyDetailView.class);
		TextView name = (TextView) detail.findViewById(R.id.strategy_detail_name_tv);
		LocalNetwork.idleUntil(() -> name.getText().length() > 0);
		assertEquals("星海传说舰队搭配指南", name.getText().toString());
		assertEquals(null, window(FloatStrategyView.class));
	}

	@Test
	public void anAppOffTheListInFrontGetsNoIcon() throws Exception {
		startService(Robolectric.buildActivity(FloatLayerActivity.class).setup().get());
		toFront("cn.lorvaria.demo.other");
		// Three one-second ticks pass with another package in front, and no icon appears. Moving
		// the listed game to the front then brings one.
		for (int tick = 0; tick < 3; tick++) {
			Thread.sleep(1000);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(null, window(FloatView.class));
		toFront(GAME);
		LocalNetwork.idleUntil(() -> window(FloatView.class) != null);
		assertTrue(window(FloatView.class) != null);
	}

	@Test
	public void whenTheStrategyRequestFailsTheLoadingStopsWithAMessage() throws Exception {
		// A LocalNetwork with no answers replaces the request queue, so the strategy request
		// a=lists gets no scripted response.
		LocalNetwork net = new LocalNetwork();
		MainApplication.requestQueue = net.queue;
		FloatViewManager manager = FloatViewManager.getInstance(app);
		manager.showFloatView(InstalledGameDao.getInstance(app).getGameByPackage(GAME));
		manager.showStrategyView();
		FloatStrategyView strategies = window(FloatStrategyView.class);
		// Waits until a=lists has been sent, then sleeps 200 ms and idles so the failure reaches
		// the main thread before the asserts.
		LocalNetwork.idleUntil(() -> net.urls.stream().anyMatch(u -> u.contains("a=lists")));
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();

		ListView list = (ListView) strategies.findViewById(R.id.float_layer_strategy_list_view);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.GONE, strategies.findViewById(R.id.float_layer_strategy_loading).getVisibility());
		assertEquals("网络错误，请稍后重试.", ShadowToast.getTextOfLatestToast());
		// A failed request shows the network error toast but not the no-result layout.
		assertEquals(View.GONE, strategies.findViewById(R.id.strategy_none_result_layout).getVisibility());
	}

	@Test
	public void aSearchWithResultsAfterOneWithoutShowsTheListAgain() throws Exception {
		FloatViewManager manager = FloatViewManager.getInstance(app);
		manager.showFloatView(InstalledGameDao.getInstance(app).getGameByPackage(GAME));
		manager.showStrategyView();
		FloatStrategyView strategies = window(FloatStrategyView.class);
		ListView list = (ListView) strategies.findViewById(R.id.float_layer_strategy_list_view);
		View none = strategies.findViewById(R.id.strategy_none_result_layout);
		EditText search = (EditText) strategies.findViewById(R.id.float_layer_search_content_et);
		LocalNetwork.idleUntil(() -> list.getAdapter().getCount() == 2);

		// The first search finds nothing: the no-result layout shows and the list is hidden.
		search.setText("副本");
		strategies.findViewById(R.id.float_layer_search_sure_btn).performClick();
		LocalNetwork.idleUntil(() -> none.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.getVisibility());

		// A later search with one hit must bring the list back and hide the no-result layout.
		search.setText("舰队");
		strategies.findViewById(R.id.float_layer_search_sure_btn).performClick();
		LocalNetwork.idleUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, none.getVisibility());
	}

	@Test
	public void aGameWhoseZoneRequestFailsDoesNotOpenTheLastGamesZone() throws Exception {
		// Only the zone request for aid=101 is answered, with a zone address. The request for game
		// 102 is left unanswered.
		LocalNetwork net = new LocalNetwork().answer("aid=101", "http://m.appstore.example/zq/501");
		MainApplication.requestQueue = net.queue;
		FloatViewManager manager = FloatViewManager.getInstance(app);
		manager.showFloatView(InstalledGameDao.getInstance(app).getGameByPackage(GAME));
		// The first game's zone data is loaded before its icon is hidden.
		LocalNetwork.idleUntil(() -> manager.getPrefectureData().length() > 0);
		manager.hideFloatView();
		InstalledGameData other = new InstalledGameData();
		other.setId(102);
		other.setName("其他游戏");
		other.setPackageName("cn.lorvaria.demo.other");
		manager.showFloatView(other);
		// Waits for the aid=102 request, then 200 ms and an idle so its failure is handled.
		LocalNetwork.idleUntil(() -> net.urls.stream().anyMatch(u -> u.contains("aid=102")));
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();

		manager.hideFloatView();
		manager.showPrefectureView();
		WebView zone = (WebView) window(FloatPrefectureView.class).findViewById(R.id.float_prefecture_webView);
		// The zone view opened after game 102 must not load the address fetched for game 101.
		assertNotEquals("http://m.appstore.example/zq/501", shadowOf(zone).getLastLoadedUrl());
	}

	@Test
	public void theZonesFirstPageIsCollectedWithItsAddress() throws Exception {
		FloatViewManager manager = FloatViewManager.getInstance(app);
		manager.showFloatView(InstalledGameDao.getInstance(app).getGameByPackage(GAME));
		// With no scripted queue, the zone data comes from AppServer.
		LocalNetwork.idleUntil(() -> manager.getPrefectureData().length() > 0);
		manager.hideFloatView();
		manager.showPrefectureView();
		FloatPrefectureView zone = window(FloatPrefectureView.class);
		WebView page = (WebView) zone.findViewById(R.id.float_prefecture_webView);
		// The page title is fed to the web view's chrome client directly.
		shadowOf(page).getWebChromeClient().onReceivedTitle(page, "星海传说_乐玩堂");

		zone.findViewById(R.id.prefecture_collect_img).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// The favourite is stored under the name 星海传说专区-乐玩堂 with the zone address, so
		// isNotFavorite returns false for that pair.
		assertFalse(FavoriteStore.getInstance(app).isNotFavorite("星海传说专区-乐玩堂", "http://m.appstore.example/zq/501"));
	}
}
