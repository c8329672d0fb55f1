/*
 * Shows one strategy article in a floating panel together with a list of related articles.
 * showStrategy records the article and related ids, sets the title and fetches the detail. It uses
 * Volley on newer devices or a worker thread with GameDataServiceImpl on older ones, and either
 * way the result reaches detailCallback. That callback's posted task fills in the name and time,
 * loads the article page into the WebView, reveals the hidden layouts and only then requests the
 * related list, whose callback posts a task adding one clickable row per item. Back returns to the
 * strategy list, while cancel and outside touches go to the main screen.
 */
package cn.lorvaria.phoneassist.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.AppNewsListData;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.gametools.TaskHandler;
import cn.lorvaria.phoneassist.network.DataCallback;
import cn.lorvaria.phoneassist.network.GameDataServiceImpl;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.List;

import org.json.JSONObject;

/**
 * 攻略详细信息
 */
@SuppressLint("NewApi")
public class FloatStrategyDetailView extends LinearLayout {
	public int width;
	public int height;

	private TextView titleView, nameView, timeView;
	private Handler handler;
	// 获取网络数据请求队列
	private RequestQueue requestQueue;
	// 相关攻略布局
	private LinearLayout relateItemLayout, mainMsgLayout, relateLayout;
	// 返回及取消按钮
	private ImageView backImg, cancelImg;
	private WebView contentWebView;
	// 加载窗口
	private ProgressBar loadingBar;
	// 文章ID
	private int articleId, relateAid;
	private AppNewsListData currentNews;
	// 悬浮窗口管理器
	private FloatViewManager layerManager;

	public FloatStrategyDetailView(Context context) {
		this(context, null);
	}

	public FloatStrategyDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.float_layer_strategy_detail, this);
		layerManager = FloatViewManager.getInstance(context);
		// Callbacks may arrive on a worker thread, so all view updates are sent through this
		// main-looper handler as tasks.
		handler = new TaskHandler(Looper.getMainLooper());
		requestQueue = MainApplication.requestQueue;
		width = this.findViewById(R.id.float_layer_strategy_detail_layout)
				.getLayoutParams().width;
		height = this.findViewById(R.id.float_layer_strategy_detail_layout)
				.getLayoutParams().height;
		initViews();
		bindListeners();
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initViews() {
		backImg = (ImageView) this
				.findViewById(R.id.float_layer_strategy_detail_back_img);
		cancelImg = (ImageView) this
				.findViewById(R.id.float_layer_strategy_detail_cancel_img);
		titleView = (TextView) this
				.findViewById(R.id.float_layer_strategy_detail_name_tv);
		nameView = (TextView) this.findViewById(R.id.strategy_detail_name_tv);
		timeView = (TextView) this.findViewById(R.id.strategy_detail_time_tv);
		contentWebView = (WebView) this
				.findViewById(R.id.strategy_detail_content_wv);
		relateItemLayout = (LinearLayout) this
				.findViewById(R.id.strategy_detail_relate_item);
		loadingBar = (ProgressBar) this
				.findViewById(R.id.strategy_detail_loading);
		mainMsgLayout = (LinearLayout) this
				.findViewById(R.id.strategy_detail_main_msg);
		relateLayout = (LinearLayout) this
				.findViewById(R.id.strategy_detail_relate_layout);
		// Both layouts stay hidden, with the loading bar showing, until the detail arrives.
		mainMsgLayout.setVisibility(View.GONE);
		relateLayout.setVisibility(View.GONE);

		contentWebView.getSettings().setJavaScriptEnabled(true);
		contentWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		contentWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(
				true);
		contentWebView.getSettings().setAllowFileAccess(false);
		contentWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		// Overview mode with a wide viewport zooms the page out so its content width fits the
		// panel.
		contentWebView.getSettings().setLoadWithOverviewMode(true);
		contentWebView.getSettings().setUseWideViewPort(true);
		contentWebView.setWebChromeClient(new WebChromeClient());
	}

	private void bindListeners() {
		backImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				contentWebView.onPause();
				layerManager.showStrategyFromDetail();
			}
		});
		cancelImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				contentWebView.onPause();
				layerManager.switchToMainScreen();
			}
		});
	}

	/**
	 * The caller supplies the title shown at once; the article's own title and date fill in once
	 * the detail request returns.
	 */
	public void showStrategy(int id, int gameid, String title) {
		this.articleId = id;
		this.relateAid = gameid;
		titleView.setText(title);
		getStrategyDetail();
	}

	private void getStrategyDetail() {
		// HONEYCOMB_MR2 is API level 13, so API 14 and up take the Volley path, and older devices
		// use a blocking service call on a new thread.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
			String detailUrl = NetAddress.getFullUrl("m=android&a=articleView",
					new String[][] { { "aid", String.valueOf(articleId) } });
			JsonObjectRequest jsonRequest = new JsonObjectRequest(detailUrl,
					null, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							NetAddress.getNewsDetailData(detailCallback,
									response);
						}
					}, null) {
				// DefaultRetryPolicy adds the timeout times the multiplier on each retry. With
				// 2500 ms, one retry and a multiplier of 1.0, the first try waits 2500 ms and the
				// retry waits 5000 ms; getRetryPolicy is overridden so the queue uses this policy.
				private final RetryPolicy retryPolicy = new DefaultRetryPolicy(
						2500,
						1,
						1.0f);

				@Override
				public RetryPolicy getRetryPolicy() {
					return retryPolicy;
				}
			};
			requestQueue.add(jsonRequest);
		} else {
			new Thread() {
				@Override
				public void run() {
					getStrategyDetailLegacy();
				}
			}.start();
		}
	}

	/**
	 * Runs on the thread started above, so on this path detailCallback is called off the main
	 * thread.
	 */
	private void getStrategyDetailLegacy() {
		GameDataServiceImpl service = new GameDataServiceImpl();
		service.getArticleView(
				new String[][] { { "aid", String.valueOf(articleId) } },
				detailCallback, getContext());
	}

	private DataCallback detailCallback = new DataCallback() {
		// An error does nothing here, so the panel keeps showing its loading bar.
		@Override
		public void errorBackcall(Object obj) {

		}

		@Override
		public void backcall(Object result) {
			// results[0] is taken as the article data and stored in currentNews so the posted task
			// can read it later.
			Object[] results = (Object[]) result;
			currentNews = (AppNewsListData) results[0];
			Message message = Message.obtain();
			message.obj = new TaskHandler.Task() {
				@Override
				public void exec() {
					nameView.setText(currentNews.getTitle());
					timeView.setText(currentNews.getPubdate());
					// The article body is loaded from a fixed address built from articleId, not
					// from the fetched response, which here supplies the name and date.
					contentWebView
							.loadUrl("http://assistant-api.example/index.php?m=Article&a=show&aid="
									+ articleId);
					loadingBar.setVisibility(View.GONE);
					mainMsgLayout.setVisibility(View.VISIBLE);
					relateLayout.setVisibility(View.VISIBLE);
					// The related request is chained here, so it starts only after the detail has
					// arrived; it uses the same version check as getStrategyDetail.
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
						// 请求Url
						String url = NetAddress
								.getNewFullUrl1(
										"m=Article&a=lists",
										new String[][] { { "aid", relateAid + "" },
												{ "type", "gonglue" },
												{ "page", "0" },
												{ "pageSize", "5" } });
						// Unlike the detail request, this one keeps the queue's default retry
						// policy.
						JsonObjectRequest jsonRequest = new JsonObjectRequest(
								url, null, new Response.Listener<JSONObject>() {
									@Override
									public void onResponse(JSONObject response) {
										NetAddress.getNewsListData(
												relatedCallback, response);
									}
								}, null);
						requestQueue.add(jsonRequest);
					} else {
						new Thread() {
							@Override
							public void run() {
								GameDataServiceImpl service = new GameDataServiceImpl();
								service.getArticleList(
										new String[][] {
												{ "aid", relateAid + "" },
												{ "type", "gonglue" },
												{ "page", "0" },
												{ "pageSize", "5" } },
										relatedCallback, getContext());
							}
						}.start();
					}
				}
			};
			handler.sendMessage(message);
		}
	};

	private DataCallback relatedCallback = new DataCallback() {
		@Override
		public void errorBackcall(Object obj) {

		}

		@Override
		public void backcall(Object result) {
			Object[] results = (Object[]) result;
			// The list cast is unchecked, and items become rows in the order they come.
			@SuppressWarnings("unchecked")
			final List<AppNewsListData> list = (List<AppNewsListData>) results[0];
			Message message = Message.obtain();
			message.obj = new TaskHandler.Task() {
				@Override
				public void exec() {
					for (AppNewsListData newsItem : list) {
						addRelatedItem(newsItem);
					}
				}
			};
			handler.sendMessage(message);
		}
	};

	/**
	 * 为屏幕添加攻略详细的相关攻略分布
	 * 
	 */
	private void addRelatedItem(final AppNewsListData newsItem) {
		// Inflated without a parent, so the row gets default layout params when addView appends it
		// below any rows already present.
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.float_layer_strategy_detail_item, null);
		TextView nameView = (TextView) view
				.findViewById(R.id.relative_strategy_detail_name_tv);
		nameView.setText(newsItem.getTitle());
		// 相关攻略点击事件
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the related article by its id through the manager.
				layerManager.switchToStrategyDetailView(newsItem.getId());
			}
		});
		relateItemLayout.addView(view);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns to the strategy list as backImg does, and the home key is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			layerManager.showStrategyFromDetail();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			layerManager.switchToMainScreen();
			return true;
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Outside touches are also handled when intercepting, sending the panel to the main screen as
	 * dispatchTouchEvent does.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			layerManager.switchToMainScreen();
			return true;
		}
		return super.onInterceptTouchEvent(event);
	}

}
