/*
 * Manages one shared set of overlay windows for a running game and switches the user between them
 * through the system WindowManager. Each getX method lazily builds its view and LayoutParams and
 * records its id in the static currentViewId. Each showX adds that view only if it is not yet
 * attached. dismissView removes whichever view was fetched last. showFloatView must run first,
 * because it stores the game data that the strategy, detail and setting screens read, and it
 * starts the request that fills prefectureUrl for the prefecture page.
 */
package cn.lorvaria.phoneassist.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.common.InstalledGameData;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.webinterface.DataGeterImpl;
import cn.lorvaria.phoneassist.webinterface.GetDataBackcall;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.umeng.analytics.MobclickAgent;

public class FloatLayerWindowManager {
	private static Context context;
	private WindowManager.LayoutParams params;
	private WindowManager.LayoutParams paramswheelview;
	private FloatView floatView;
	private FloatWheelView wheelview;
	private WindowManager.LayoutParams paramsDialog;
	private FloatDialogView floatDialogView;
	private WindowManager.LayoutParams paramsStrategy;
	private FloatStrategyView floatStrategyView;
	private WindowManager.LayoutParams paramsStrategyDetail;
	private FloatStrategyDetailView floatStrategyDetailView;
	private WindowManager.LayoutParams paramsPrefecture;
	private FloatPrefectureView floatPrefectureView;
	private WindowManager.LayoutParams paramsSetting;
	private FloatSettingView floatSettingView;
	private InstalledGameData appMsg;
	private static WindowManager winManager;
	private static FloatLayerWindowManager manager;
	/**
	 * These are the ids stored in currentViewId; dismissView switches on them to pick the overlay
	 * to remove.
	 */
	private static final int FLOAT_VIEW = 0;
	private static final int FLOAT_SETTING_VIEW = 1;
	private static final int FLOAT_DIALOG_VIEW = 2;
	private static final int FLOAT_STRATEGY_VIEW = 3;
	private static final int FLOAT_STRATEGY_DETAIL_VIEW = 4;
	private static final int FLOAT_PREFECTURE_VIEW = 5;
	private static final int FLOAT_WHEELVIEW = 6;
	/**
	 * This is static and is overwritten by every getX call, including the ones made inside showX
	 * and backTo methods, so it names the view fetched most recently. For example,
	 * showStrategyDetail leaves it at FLOAT_STRATEGY_DETAIL_VIEW even though it then removes the
	 * strategy list.
	 */
	private static int currentViewId = FLOAT_VIEW;
	/**
	 * initData's callbacks fill this asynchronously. It stays empty until a response arrives and
	 * is reset to empty on error, so a prefecture view built before then receives the empty
	 * string.
	 */
	private String prefectureUrl = "";

	private String url;
	private RequestQueue queue;

	private FloatLayerWindowManager() {
	}

	/**
	 * Only the first caller's context is kept. It is used to build every overlay view, and later
	 * contexts are ignored.
	 */
	public static synchronized FloatLayerWindowManager getInstance(Context context) {
		if (manager == null) {
			FloatLayerWindowManager.context = context;
			// winManager is static too, so every overlay is added through the window manager taken
			// from the first context.
			winManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			manager = new FloatLayerWindowManager();
		}

		return manager;
	}

	public void showFloatWheelView() {
		// Analytics page timing starts on each show and ends in the matching dismiss method under
		// the same page name.
		MobclickAgent.onPageStart("FloatViewWheelview");
		wheelview = getFloatWheelView();
		// A view that is already attached has a parent, so repeated show calls leave the existing
		// window in place instead of adding it a second time.
		if (wheelview.getParent() == null) {
			winManager.addView(wheelview, paramswheelview);
		}
	}

	public void showFloatView(InstalledGameData appMsg) {
		// This game data is kept for later screens; getStrategyDetailView reads its id and name,
		// and getStrategyView and getFloatSettingView pass it to their views.
		this.appMsg = appMsg;
		MobclickAgent.onPageStart("FloatView");
		floatView = getFloatView();
		if (floatView.getParent() == null) {
			winManager.addView(floatView, params);
		}

		// This starts a new prefectureUrl request on every call; the floating view is already
		// attached and does not wait for it.
		initData();

	}

	public void showDialogView() {
		floatDialogView = getDialogView();
		MobclickAgent.onPageStart("FloatDialogView");
		if (floatDialogView.getParent() == null) {
			winManager.addView(floatDialogView, paramsDialog);
		}

	}

	public void showStrategyView() {
		floatStrategyView = getStrategyView();
		MobclickAgent.onPageStart("FloatStrategyView");
		if (floatStrategyView.getParent() == null) {
			winManager.addView(floatStrategyView, paramsStrategy);
		}

	}

	public void showStrategyDetail(int aid) {
		floatStrategyDetailView = getStrategyDetailView(aid);
		MobclickAgent.onPageStart("FloatStrategyDetailView");
		if (floatStrategyDetailView.getParent() == null) {
			winManager.addView(floatStrategyDetailView, paramsStrategyDetail);
		}
		// The detail window is added before the list is removed, so there is no moment with
		// neither window attached.
		dismissStrategyView();
	}

	public void showRelativeStrategyDetail(int aid) {
		// Removing the current detail view first nulls its field, so getStrategyDetailView builds
		// a fresh view for the new aid instead of reusing the attached one.
		dismissStrategyDetailView();
		MobclickAgent.onPageStart("FloatStrategyDetailView");
		floatStrategyDetailView = getStrategyDetailView(aid);
		if (floatStrategyDetailView.getParent() == null) {
			winManager.addView(floatStrategyDetailView, paramsStrategyDetail);
		}
	}

	public void showFloatFormPrefecture() {
		dismissPrefectureView();
		showFloatWheelView();
	}

	public void showPrefectureView() {
		MobclickAgent.onPageStart("FloatPrefectureView");
		floatPrefectureView = getFloatPrefectureView();
		if (floatPrefectureView.getParent() == null) {
			winManager.addView(floatPrefectureView, paramsPrefecture);
		}
	}

	public void showSettingView() {
		MobclickAgent.onPageStart("SettingView");
		floatSettingView = getFloatSettingView();
		if (floatSettingView.getParent() == null) {
			winManager.addView(floatSettingView, paramsSetting);
		}
	}

	public void dismissWheelview() {
		if (wheelview != null)
			winManager.removeView(wheelview);
		// Nulling the field makes the next show build a new view, while paramswheelview is kept
		// and reused.
		wheelview = null;
		MobclickAgent.onPageEnd("FloatViewWheelview");
	}

	public void dismissFloatView() {
		if (floatView != null)
			winManager.removeView(floatView);
		floatView = null;
		MobclickAgent.onPageEnd("FloatView");
	}

	public void dismissDialogView() {
		winManager.removeView(floatDialogView);
		floatDialogView = null;
		MobclickAgent.onPageEnd("FloatDialogView");
	}

	private void dismissStrategyView() {
		winManager.removeView(floatStrategyView);
		floatStrategyView = null;
		MobclickAgent.onPageEnd("FloatStrategyView");
	}

	private void dismissStrategyDetailView() {
		winManager.removeView(floatStrategyDetailView);
		floatStrategyDetailView = null;
		MobclickAgent.onPageEnd("FloatStrategyDetailView");
	}

	private void dismissPrefectureView() {
		winManager.removeView(floatPrefectureView);
		floatPrefectureView = null;
		MobclickAgent.onPageEnd("FloatPrefectureView");
	}

	private void dismissSettingView() {
		winManager.removeView(floatSettingView);
		floatSettingView = null;
		MobclickAgent.onPageEnd("SettingView");
	}

	public void dismissView() {
		// Exactly one branch runs, chosen by the last getX call; the FLOAT_VIEW branch also
		// removes the wheel view.
		switch (currentViewId) {
			case FLOAT_VIEW:
				dismissFloatView();
				dismissWheelview();
				break;
			case FLOAT_SETTING_VIEW:
				dismissSettingView();
				break;
			case FLOAT_DIALOG_VIEW:
				dismissDialogView();
				break;
			case FLOAT_STRATEGY_VIEW:
				dismissStrategyView();
				break;
			case FLOAT_STRATEGY_DETAIL_VIEW:
				dismissStrategyDetailView();
				break;
			case FLOAT_PREFECTURE_VIEW:
				dismissPrefectureView();
				break;
			case FLOAT_WHEELVIEW:
				dismissWheelview();
				break;
		}
	}

	public void backToFloatView() {
		dismissView();
		showFloatViewAgain();
	}

	public void backToMainView() {
		dismissView();
		showFloatWheelView();
	}

	/**
	 * Unlike showFloatView, this skips initData, so appMsg and prefectureUrl keep their current
	 * values.
	 */
	public void showFloatViewAgain() {
		MobclickAgent.onPageStart("FloatView");
		floatView = getFloatView();
		if (floatView.getParent() == null) {
			winManager.addView(floatView, params);
		}
	}

	public void backToFloatStrategyView() {
		dismissStrategyDetailView();
		// getStrategyView sets currentViewId back to the strategy list and passes appMsg again.
		// The list view was nulled when the detail opened, so a new one is built here.
		winManager.addView(getStrategyView(), paramsStrategy);
	}

	/**
	 * Only the floating view can move; calls with any other view do nothing. With LEFT|TOP
	 * gravity, x and y are pixel offsets from the top-left corner, so deltas of (10, -5) shift it
	 * right 10 and up 5.
	 */
	public void move(View view, int deltaX, int deltaY) {
		if (view == floatView) {
			params.x += deltaX;
			params.y += deltaY;
			winManager.updateViewLayout(view, params);
		}
	}

	public void moveTo(View view, int x, int y) {
		if (view == floatView) {
			// params survives dismissFloatView, so the floating view reappears at the last
			// position set here or by move.
			params.x = x;
			params.y = y;
			winManager.updateViewLayout(view, params);
		}
	}

	/**
	 * Sets x absolutely but moves y by a delta. For example, with y at 100, a deltaY of -20 gives
	 * 80.
	 */
	public void moveYBy(View view, int x, int deltaY) {
		if (view == floatView) {
			params.x = x;
			params.y += deltaY;
			winManager.updateViewLayout(view, params);
		}
	}



	public FloatWheelView getFloatWheelView() {
		currentViewId = FLOAT_WHEELVIEW;


		if (wheelview == null) {
			wheelview = new FloatWheelView(context);
		}

		if (paramswheelview == null) {
			paramswheelview = new WindowManager.LayoutParams();
			paramswheelview.type = WindowManager.LayoutParams.TYPE_PHONE;
			paramswheelview.format = PixelFormat.RGBA_8888;
			// Touches outside pass through to windows behind, the window never takes focus, and
			// outside touches reach the view as ACTION_OUTSIDE.
			paramswheelview.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
			paramswheelview.gravity = Gravity.CENTER;
			paramswheelview.width = WindowManager.LayoutParams.WRAP_CONTENT;
			paramswheelview.height = WindowManager.LayoutParams.WRAP_CONTENT;
		}

		return wheelview;
	}

	public FloatView getFloatView() {
		currentViewId = FLOAT_VIEW;


		if (floatView == null) {
			floatView = new FloatView(context);
		}

		// These params are created once, with the size of the first FloatView, and are reused by
		// every later FloatView instance along with its last dragged position.
		if (params == null) {
			params = new WindowManager.LayoutParams();
			params.type = WindowManager.LayoutParams.TYPE_PHONE;
			params.format = PixelFormat.RGBA_8888;
			params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
			// Top-left gravity makes params.x and params.y absolute screen offsets, which move,
			// moveTo and moveYBy rely on.
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.width = floatView.mWidth;
			params.height = floatView.mHeight;
		}
		return floatView;
	}

	public FloatDialogView getDialogView() {
		currentViewId = FLOAT_DIALOG_VIEW;
		if (floatDialogView == null) {
			floatDialogView = new FloatDialogView(context);
		}

		if (paramsDialog == null) {
			paramsDialog = new WindowManager.LayoutParams();
			paramsDialog.type = WindowManager.LayoutParams.TYPE_PHONE;
			paramsDialog.format = PixelFormat.RGBA_8888;
			paramsDialog.gravity = Gravity.CENTER;
			// Unlike the floating and wheel windows, these panels omit FLAG_NOT_FOCUSABLE, so they
			// can receive focus and key input.
			paramsDialog.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
			paramsDialog.gravity = Gravity.CENTER;
			paramsDialog.width = WindowManager.LayoutParams.WRAP_CONTENT;
			paramsDialog.height = WindowManager.LayoutParams.WRAP_CONTENT;
		}
		return floatDialogView;
	}

	public FloatStrategyView getStrategyView() {
		currentViewId = FLOAT_STRATEGY_VIEW;
		if (floatStrategyView == null) {
			floatStrategyView = new FloatStrategyView(context);
		}

		// The game data is passed on every fetch, so a reused list view follows the current game.
		floatStrategyView.setGameData(appMsg);

		if (paramsStrategy == null) {
			paramsStrategy = new WindowManager.LayoutParams();
			paramsStrategy.type = WindowManager.LayoutParams.TYPE_PHONE;
			paramsStrategy.format = PixelFormat.RGBA_8888;
			paramsStrategy.gravity = Gravity.CENTER;
			paramsStrategy.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
			paramsStrategy.gravity = Gravity.CENTER;
			paramsStrategy.width = WindowManager.LayoutParams.WRAP_CONTENT;
			paramsStrategy.height = WindowManager.LayoutParams.WRAP_CONTENT;
		}
		return floatStrategyView;
	}

	public FloatSettingView getFloatSettingView() {
		currentViewId = FLOAT_SETTING_VIEW;
		if (floatSettingView == null) {
			floatSettingView = new FloatSettingView(context);
			// Game data is set only when the view is first built, so later fetches keep the
			// earlier game's data until dismissSettingView nulls the view.
			floatSettingView.setGameData(appMsg);
		}

		if (paramsSetting == null) {
			paramsSetting = new WindowManager.LayoutParams();
			paramsSetting.type = WindowManager.LayoutParams.TYPE_PHONE;
			paramsSetting.format = PixelFormat.RGBA_8888;
			paramsSetting.gravity = Gravity.CENTER;
			paramsSetting.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
			paramsSetting.gravity = Gravity.CENTER;
			paramsSetting.width = WindowManager.LayoutParams.WRAP_CONTENT;
			paramsSetting.height = WindowManager.LayoutParams.WRAP_CONTENT;
		}
		return floatSettingView;
	}

	public FloatStrategyDetailView getStrategyDetailView(int aid) {
		currentViewId = FLOAT_STRATEGY_DETAIL_VIEW;
		if (floatStrategyDetailView == null) {
			floatStrategyDetailView = new FloatStrategyDetailView(context);
		}

		// This reads appMsg, which only showFloatView sets; while it is null, this call throws
		// NullPointerException.
		floatStrategyDetailView.setAid(aid, appMsg.getId(), appMsg.getName());
		if (paramsStrategyDetail == null) {
			paramsStrategyDetail = new WindowManager.LayoutParams();
			paramsStrategyDetail.type = WindowManager.LayoutParams.TYPE_PHONE;
			paramsStrategyDetail.format = PixelFormat.RGBA_8888;
			paramsStrategyDetail.gravity = Gravity.CENTER;
			paramsStrategyDetail.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
			paramsStrategyDetail.gravity = Gravity.CENTER;
			paramsStrategyDetail.width = WindowManager.LayoutParams.WRAP_CONTENT;
			paramsStrategyDetail.height = WindowManager.LayoutParams.WRAP_CONTENT;
		}
		return floatStrategyDetailView;
	}

	public FloatPrefectureView getFloatPrefectureView() {
		currentViewId = FLOAT_PREFECTURE_VIEW;
		if (floatPrefectureView == null) {
			floatPrefectureView = new FloatPrefectureView(context);
		}
		// The view receives whatever URL has arrived so far, which may still be empty.
		floatPrefectureView.setGameData(prefectureUrl);

		if (paramsPrefecture == null) {
			paramsPrefecture = new WindowManager.LayoutParams();
			paramsPrefecture.type = WindowManager.LayoutParams.TYPE_PHONE;
			paramsPrefecture.format = PixelFormat.RGBA_8888;
			paramsPrefecture.gravity = Gravity.CENTER;
			paramsPrefecture.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
			paramsPrefecture.gravity = Gravity.CENTER;
			paramsPrefecture.width = WindowManager.LayoutParams.WRAP_CONTENT;
			paramsPrefecture.height = WindowManager.LayoutParams.WRAP_CONTENT;
		}
		return floatPrefectureView;
	}

	private void initData() {


		// HONEYCOMB_MR2 is API level 13, so API 14 and above use the shared Volley queue, while
		// older versions fetch on a new background thread through DataGeterImpl.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
			queue = MainApplication.queue;
			// The game id is sent as the aid query parameter.
			String url = NetAddress.getNewFullUrl1("m=android&a=isGemeZq",
					new String[][]{{"aid", appMsg.getId() + ""}});

			Log.i("testurl", url + "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
			queue.add(new StringRequest(url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					// The whole response body is stored as the URL, with no parsing.
					prefectureUrl = response;
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					prefectureUrl = "";
				}
			}) {
				// The policy uses a 5000 ms initial timeout, one retry and a backoff multiplier of
				// 1.0. It is held in a field so every getRetryPolicy call returns the same
				// instance, which keeps the retry count across attempts.
				private final RetryPolicy retryPolicy = new DefaultRetryPolicy(5000, 1, 1.0F);

				@Override
				public RetryPolicy getRetryPolicy() {
					return retryPolicy;
				}

			});

		} else {

			new Thread() {
				@Override
				public void run() {
					// This runs off the calling thread, so the legacy fetch does not block it.
					initDataLegacy();
				}
			}.start();

		}
	}

	private void initDataLegacy() {
		new DataGeterImpl().getPrefectureUrl(appMsg.getId(), getDataBackcall, context);
	}

	/**
	 * Writes prefectureUrl. An error leaves it empty.
	 */
	private final GetDataBackcall getDataBackcall = new GetDataBackcall() {

		@Override
		public void errorBackcall(Object option) {
			prefectureUrl = "";
		}

		@Override
		public void backcall(Object option) {
			// The cast assumes the callback delivers a String.
			prefectureUrl = (String) option;
		}
	};

	/**
	 * The result may still be empty if the request has not finished or has failed.
	 */
	public String getUrl() {
		return prefectureUrl;
	}

}
