/*
 * Keeps one set of overlay windows shown over other apps through the system WindowManager: a
 * draggable float view, a wheel, a dialog, strategy list and detail views, a settings view and a
 * prefecture view. Each getXxxView method builds its view lazily, builds its LayoutParams once,
 * and records a mode in the static currentMode, which hideCurrentView later uses to pick what to
 * remove. The show methods add a view only when it has no parent, and the hide methods remove it
 * and drop the reference, so the next show builds a fresh view. Showing the float view also stores
 * the game data that the strategy, setting and detail views read, and starts a request whose
 * string result ends up in prefectureData.
 */
package cn.lorvaria.phoneassist.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.common.InstalledGameData;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.network.DataCallback;
import cn.lorvaria.phoneassist.network.GameDataServiceImpl;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.umeng.analytics.MobclickAgent;

public class FloatViewManager {
	/**
	 * Created once by getInstance, which sets windowManager and context in the same call; every
	 * view built here shares them.
	 */
	private static FloatViewManager instance;
	private static WindowManager windowManager;// 用来管理窗口
	private static Context context;
	private FloatView floatView;
	private FloatWheelView wheelView;
	private FloatDialogView dialogView;
	private FloatStrategyView strategyView;
	private FloatSettingView settingView;
	private FloatStrategyDetailView strategyDetailView;

	private FloatPrefectureView prefectureView;
	private LayoutParams wheelLayoutParams;
	private LayoutParams floatLayoutParams;
	private LayoutParams dialogLayoutParams;
	private LayoutParams strategyLayoutParams;
	private LayoutParams settingLayoutParams;
	private LayoutParams prefectureLayoutParams;
	private LayoutParams strategyDetailLayoutParams;
	/**
	 * Set by whichever getXxxView ran last, not by the show or hide methods, so it names the most
	 * recently fetched view and not necessarily what is on screen.
	 */
	private static int currentMode;
	private InstalledGameData gameData;
	private String responseText;
	/**
	 * Starts as "" and is reset to "" after a failed request, so readers see an empty string until
	 * a response arrives.
	 */
	private String prefectureData = "";
	private RequestQueue requestQueue;
	private static final int MODE_FLOAT = 0;
	private static final int MODE_SETTING = 1;
	private static final int MODE_DIALOG = 2;
	private static final int MODE_STRATEGY = 3;
	private static final int MODE_STRATEGY_DETAIL = 4;
	private static final int MODE_PREFECTURE = 5;
	private static final int MODE_WHEEL = 6;

	/**
	 * Used only on the older-API path, where it fills both responseText and prefectureData; the
	 * Volley path fills prefectureData alone.
	 */
	private final DataCallback dataCallback = new DataCallback() {
		@Override
		public void backcall(Object data) {
			responseText = prefectureData = (String) data;
		}

		@Override
		public void errorBackcall(Object data) {
			responseText = prefectureData = "";
		}

	};

	private FloatViewManager(){}
	
	/**
	 * Only the first call's context is kept; later calls return the existing instance and ignore
	 * their argument.
	 */
	public synchronized static FloatViewManager getInstance(Context context) {
		if (instance == null) {
			FloatViewManager.context = context;
			windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			instance = new FloatViewManager();
		}
		return instance;
	}

	public void showWheelView() {
		MobclickAgent.onPageStart("FloatViewWheelview");
		wheelView = getWheelView();
		// The parent check stops a repeated call from adding the same view a second time, which
		// WindowManager does not allow.
		if (wheelView.getParent() == null) {
			windowManager.addView(wheelView, wheelLayoutParams);
		}
	}

	public void showFloatView(InstalledGameData gameData) {
		// Must run before any strategy, setting or detail view is fetched, because those read
		// gameData, and getStrategyDetailView calls gameData.getId() directly.
		this.gameData = gameData;
		MobclickAgent.onPageStart("FloatView");
		floatView = getFloatView();
		if (floatView.getParent() == null) {
			windowManager.addView(floatView, floatLayoutParams);
		}
		// Runs on every call, so each showing refreshes prefectureData for the given game.
		requestGameInfo();
	}

	public void showDialogView() {
		dialogView = getDialogView();
		MobclickAgent.onPageStart("FloatDialogView");
		if (dialogView.getParent() == null) {
			windowManager.addView(dialogView, dialogLayoutParams);
		}
	}

	public void showStrategyView() {
		strategyView = getStrategyView();
		MobclickAgent.onPageStart("FloatStrategyView");
		if (strategyView.getParent() == null) {
			windowManager.addView(strategyView, strategyLayoutParams);
		}
	}

	public void showStrategyDetailView(int articleId) {
		strategyDetailView = getStrategyDetailView(articleId);
		MobclickAgent.onPageStart("FloatStrategyDetailView");
		if (strategyDetailView.getParent() == null) {
			windowManager.addView(strategyDetailView, strategyDetailLayoutParams);
		}
		// The detail window is added first and the list window removed after; the list is expected
		// to be attached at this point.
		hideStrategyView();
	}

	public void switchToStrategyDetailView(int articleId) {
		// Removes the current detail window before rebuilding, so the new article appears in a
		// freshly built view.
		hideStrategyDetailView();
		MobclickAgent.onPageStart("FloatStrategyDetailView");
		strategyDetailView = getStrategyDetailView(articleId);
		if (strategyDetailView.getParent() == null) {
			windowManager.addView(strategyDetailView, strategyDetailLayoutParams);
		}
	}

	public void showWheelViewFromPrefecture() {
		hidePrefectureView();
		showWheelView();
	}

	public void showPrefectureView() {
		MobclickAgent.onPageStart("FloatPrefectureView");
		prefectureView = getPrefectureView();
		if (prefectureView.getParent() == null) {
			windowManager.addView(prefectureView, prefectureLayoutParams);
		}
	}

	public void showSettingView() {
		MobclickAgent.onPageStart("SettingView");
		settingView = getSettingView();
		if (settingView.getParent() == null) {
			windowManager.addView(settingView, settingLayoutParams);
		}
	}

	public void hideWheelView() {
		if (wheelView != null) {
			windowManager.removeView(wheelView);
		}
		wheelView = null;
		MobclickAgent.onPageEnd("FloatViewWheelview");
	}

	public void hideFloatView() {
		if (floatView != null) {
			windowManager.removeView(floatView);
		}
		floatView = null;
		MobclickAgent.onPageEnd("FloatView");
	}

	public void hideDialogView() {
		// Expects the dialog to be attached; only hideWheelView and hideFloatView check for a
		// missing view first.
		windowManager.removeView(dialogView);
		dialogView = null;
		MobclickAgent.onPageEnd("FloatDialogView");
	}

	private void hideStrategyView() {
		windowManager.removeView(strategyView);
		strategyView = null;
		MobclickAgent.onPageEnd("FloatStrategyView");
	}

	private void hideStrategyDetailView() {
		windowManager.removeView(strategyDetailView);
		strategyDetailView = null;
		MobclickAgent.onPageEnd("FloatStrategyDetailView");
	}

	private void hidePrefectureView() {
		windowManager.removeView(prefectureView);
		prefectureView = null;
		MobclickAgent.onPageEnd("FloatPrefectureView");
	}

	private void hideSettingView() {
		windowManager.removeView(settingView);
		settingView = null;
		MobclickAgent.onPageEnd("SettingView");
	}

	public void hideCurrentView() {
		// Example: right after showFloatView, currentMode is MODE_FLOAT, so both float and wheel
		// are removed; the null checks in those two hide methods let this work when the wheel was
		// never shown.
		switch (currentMode) {
		case MODE_DIALOG:
			hideDialogView();
			break;
		case MODE_FLOAT:
			hideFloatView();
			hideWheelView();
			break;
		case MODE_STRATEGY:
			hideStrategyView();
			break;
		case MODE_STRATEGY_DETAIL:
			hideStrategyDetailView();
			break;
		case MODE_PREFECTURE:
			hidePrefectureView();
			break;
		case MODE_SETTING:
			hideSettingView();
			break;
		case MODE_WHEEL:
			hideWheelView();
			break;
		default:
			break;
		}
	}

	public void switchToMainScreen() {
		hideCurrentView();
		showMainScreen();
	}

	public void switchToWheelView() {
		hideCurrentView();
		showWheelView();
	}

	public void showMainScreen() {
		// Same as showFloatView, but keeps the stored game data and starts no request.
		MobclickAgent.onPageStart("FloatView");
		floatView = getFloatView();
		if (floatView.getParent() == null) {
			windowManager.addView(floatView, floatLayoutParams);
		}
	}

	public void showStrategyFromDetail() {
		hideStrategyDetailView();
		// getStrategyView sets currentMode back to MODE_STRATEGY and refreshes the list's game
		// data; there is no parent check here, so the list is expected to be detached.
		windowManager.addView(getStrategyView(), strategyLayoutParams);
	}

	/**
	 * Shifts the float window from where it is, e.g. x=100, y=50 with dx=-20, dy=10 gives x=80,
	 * y=60; calls for any other view are ignored.
	 */
	public void moveFloatViewBy(View view, int dx, int dy) {
		if (view == floatView) {
			floatLayoutParams.x += dx;
			floatLayoutParams.y += dy;
			windowManager.updateViewLayout(view, floatLayoutParams);
		}
	}

	public void setFloatViewPosition(View view, int posX, int posY) {
		if (view == floatView) {
			floatLayoutParams.x = posX;
			floatLayoutParams.y = posY;
			windowManager.updateViewLayout(view, floatLayoutParams);
		}
	}

	/**
	 * x is set outright while y moves by dy, e.g. posX=0 and dy=15 from (120, 40) gives (0, 55).
	 */
	public void moveFloatViewYBy(View view, int posX, int dy) {
		if (view == floatView) {
			floatLayoutParams.x = posX;
			floatLayoutParams.y += dy;
			windowManager.updateViewLayout(view, floatLayoutParams);
		}
	}

	public FloatWheelView getWheelView() {
		currentMode = MODE_WHEEL;
		if (wheelView == null) {
			wheelView = new FloatWheelView(context);
		}
		if (wheelLayoutParams == null) {
			wheelLayoutParams = new LayoutParams();
			wheelLayoutParams.type = LayoutParams.TYPE_PHONE;
			wheelLayoutParams.format = PixelFormat.RGBA_8888;
			// FLAG_NOT_FOCUSABLE leaves key input with the app underneath; FLAG_NOT_TOUCH_MODAL
			// lets touches outside the window reach windows behind it, and
			// FLAG_WATCH_OUTSIDE_TOUCH still reports them as ACTION_OUTSIDE.
			wheelLayoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
			wheelLayoutParams.gravity = Gravity.CENTER;
			wheelLayoutParams.width = LayoutParams.WRAP_CONTENT;
			wheelLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		}
		return wheelView;
	}

	public FloatView getFloatView() {
		currentMode = MODE_FLOAT;
		if (floatView == null) {
			floatView = new FloatView(context);
		}
		// The params outlive the view: hideFloatView drops floatView but keeps these, so a rebuilt
		// float view reappears at the last x and y, and width and height come from the first
		// FloatView built.
		if (floatLayoutParams == null) {
			floatLayoutParams = new LayoutParams();
			floatLayoutParams.type = LayoutParams.TYPE_PHONE;
			floatLayoutParams.format = PixelFormat.RGBA_8888;
			floatLayoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
			// Left-top gravity makes x and y offsets from the screen's top-left corner, which the
			// move methods rely on.
			floatLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
			floatLayoutParams.width = floatView.width;
			floatLayoutParams.height = floatView.height;
		}
		return floatView;
	}

	public FloatDialogView getDialogView() {
		currentMode = MODE_DIALOG;
		if (dialogView == null) {
			dialogView = new FloatDialogView(context);
		}
		if (dialogLayoutParams == null) {
			dialogLayoutParams = new LayoutParams();
			dialogLayoutParams.type = LayoutParams.TYPE_PHONE;
			dialogLayoutParams.format = PixelFormat.RGBA_8888;
			dialogLayoutParams.gravity = Gravity.CENTER;
			// Without FLAG_NOT_FOCUSABLE, this window and the later panels can take key focus,
			// unlike the float and wheel windows.
			dialogLayoutParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
			dialogLayoutParams.gravity = Gravity.CENTER;
			dialogLayoutParams.width = LayoutParams.WRAP_CONTENT;
			dialogLayoutParams.height = LayoutParams.WRAP_CONTENT;
		}
		return dialogView;
	}

	public FloatStrategyView getStrategyView() {
		currentMode = MODE_STRATEGY;
		if (strategyView == null) {
			strategyView = new FloatStrategyView(context);
		}
		// Set on every fetch, so the list follows the latest game passed to showFloatView.
		strategyView.setGameData(gameData);
		if (strategyLayoutParams == null) {
			strategyLayoutParams = new LayoutParams();
			strategyLayoutParams.type = LayoutParams.TYPE_PHONE;
			strategyLayoutParams.format = PixelFormat.RGBA_8888;
			strategyLayoutParams.gravity = Gravity.CENTER;
			strategyLayoutParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
			strategyLayoutParams.gravity = Gravity.CENTER;
			strategyLayoutParams.width = LayoutParams.WRAP_CONTENT;
			strategyLayoutParams.height = LayoutParams.WRAP_CONTENT;

		}
		return strategyView;
	}

	public FloatSettingView getSettingView() {
		currentMode = MODE_SETTING;
		if (settingView == null) {
			settingView = new FloatSettingView(context);
			// Set only when the view is built, so a kept settings view holds the game it was
			// created with.
			settingView.setGameData(gameData);
		}
		if (settingLayoutParams == null) {
			settingLayoutParams = new LayoutParams();
			settingLayoutParams.type = LayoutParams.TYPE_PHONE;
			settingLayoutParams.format = PixelFormat.RGBA_8888;
			settingLayoutParams.gravity = Gravity.CENTER;
			settingLayoutParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
			settingLayoutParams.gravity = Gravity.CENTER;
			settingLayoutParams.width = LayoutParams.WRAP_CONTENT;
			settingLayoutParams.height = LayoutParams.WRAP_CONTENT;

		}
		return settingView;
	}

	public FloatStrategyDetailView getStrategyDetailView(int articleId) {
		currentMode = MODE_STRATEGY_DETAIL;
		if (strategyDetailView == null) {
			strategyDetailView = new FloatStrategyDetailView(context);
		}
		// Loads the article on every call, whether the view is new or reused.
		strategyDetailView.showStrategy(articleId, gameData.getId(), gameData.getName());
		if (strategyDetailLayoutParams == null) {
			strategyDetailLayoutParams = new LayoutParams();
			strategyDetailLayoutParams.type = LayoutParams.TYPE_PHONE;
			strategyDetailLayoutParams.format = PixelFormat.RGBA_8888;
			strategyDetailLayoutParams.gravity = Gravity.CENTER;
			strategyDetailLayoutParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
			strategyDetailLayoutParams.gravity = Gravity.CENTER;
			strategyDetailLayoutParams.width = LayoutParams.WRAP_CONTENT;
			strategyDetailLayoutParams.height = LayoutParams.WRAP_CONTENT;

		}
		return strategyDetailView;
	}

	public FloatPrefectureView getPrefectureView() {
		currentMode = MODE_PREFECTURE;
		if (prefectureView == null) {
			prefectureView = new FloatPrefectureView(context);
		}
		// Passes whatever has arrived so far, which is "" while the request is pending or after it
		// failed.
		prefectureView.setGameData(prefectureData);
		if (prefectureLayoutParams == null) {
			prefectureLayoutParams = new LayoutParams();
			prefectureLayoutParams.type = LayoutParams.TYPE_PHONE;
			prefectureLayoutParams.format = PixelFormat.RGBA_8888;
			prefectureLayoutParams.gravity = Gravity.CENTER;
			prefectureLayoutParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
			prefectureLayoutParams.gravity = Gravity.CENTER;
			prefectureLayoutParams.width = LayoutParams.WRAP_CONTENT;
			prefectureLayoutParams.height = LayoutParams.WRAP_CONTENT;
		}
		return prefectureView;
	}

	private void requestGameInfo() {
		// Volley is used above HONEYCOMB_MR2; older systems fall back to GameDataServiceImpl on a
		// plain thread.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
			requestQueue = MainApplication.requestQueue;
			String url = NetAddress.getNewFullUrl1("m=android&a=isGemeZq",
					new String[][] { { "aid", gameData.getId() + "" } });
			Log.i("testurl", url + "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
			// Volley delivers both callbacks on the main thread, so prefectureData is written
			// there on this path.
			requestQueue.add(new StringRequest(url, new DataLoadListener(), new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					prefectureData = "";
				}
			}) {
				// Kept as a field so one policy object, which counts attempts, serves every retry
				// of this request.
				private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2500, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

				@Override
				public RetryPolicy getRetryPolicy() {
					// 2500 ms timeout with one retry. A failure resets prefectureData to "".
					return retryPolicy;
				}

			});
		} else {
			new Thread() {
				@Override
				public void run() {
					// 低版本系统改在后台线程中获取数据
					fetchGameInfo();
				};
			}.start();
		}
	}

	/**
	 * Result goes to responseText and prefectureData through dataCallback, with "" on error.
	 */
	private void fetchGameInfo() {
		new GameDataServiceImpl().isGemeZq(gameData.getId(), dataCallback, context);
	}

	/**
	 * Stores only prefectureData; responseText is not written on this path.
	 */
	private class DataLoadListener implements Response.Listener<String> {

		@Override
		public void onResponse(String response) {
			prefectureData = response;
		}

	}

	/**
	 * Returns "" until a response has been stored, and again after any error.
	 */
	public String getPrefectureData() {
		return prefectureData;
	}
}
