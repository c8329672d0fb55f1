/*
 * Browses a game area web page inside a floating panel, with back, forward, reload, favorite and
 * close controls. setGameData loads the URL and installs a WebViewClient that keeps followed links
 * in the same WebView. The WebChromeClient set in the constructor updates the title bar, the
 * enabled or disabled arrow images and the currentTitle and currentUrl pair each time a page title
 * arrives, and the favorite button saves that pair through FavoriteStore. Closing by the cancel
 * image, the back key or an outside touch pauses the WebView and asks the manager to show the
 * wheel view.
 */
package cn.lorvaria.phoneassist.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.database.FavoriteStore;

/**
 * 专区面板
 */
@SuppressLint("NewApi")
public class FloatPrefectureView extends LinearLayout {
	/**
	 * Copied from the inflated root layout's params, so they hold whatever the layout declares,
	 * including the negative MATCH_PARENT or WRAP_CONTENT constants.
	 */
	public int width;
	public int height;

	// 用于加载游戏专区
	private WebView webView;
	// 当前浏览的URL
	private String currentUrl;
	// 当前浏览的游戏标题
	private String currentTitle;
	// 加载窗口
	private ProgressBar loadingBar;
	// 标题栏文字
	private TextView titleView;
	// 收藏按钮
	private ImageView collectImg;
	// 取消按钮
	private ImageView cancelImg;
	// 后退已启用按钮
	private ImageView goBackImg;
	// 前进已启用按钮
	private ImageView goForwardImg;
	// 后退禁用按钮
	private ImageView goBackNoImg;
	// 前进禁用按钮
	private ImageView goForwardNoImg;
	// 刷新按钮
	private ImageView reloadImg;
	// 悬浮窗口管理器
	private FloatViewManager manager;
	// 数据存储器
	private FavoriteStore favoriteStore;

	public FloatPrefectureView(Context context) {
		this(context, null);
	}

	public FloatPrefectureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.float_prefecture, this);
		manager = FloatViewManager.getInstance(context);
		favoriteStore = FavoriteStore.getInstance(getContext());
		width = this.findViewById(R.id.float_prefecture_layout)
				.getLayoutParams().width;
		height = this.findViewById(R.id.float_prefecture_layout)
				.getLayoutParams().height;
		// initViews must run before bindListeners, which attaches listeners to the views it looks
		// up.
		initViews();
		bindListeners();
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
	}

	/**
	 * 加载游戏专区
	 */
	public void setGameData(String url) {
		// Each call goes through loadPage, which also replaces the WebViewClient.
		loadPage(url);
	}

	/**
	 * 初始化页面控件
	 */
	private void initViews() {
		titleView = (TextView) this.findViewById(R.id.float_prefecture_title);
		cancelImg = (ImageView) this
				.findViewById(R.id.float_prefecture_cancel_img);
		webView = (WebView) this.findViewById(R.id.float_prefecture_webView);
		loadingBar = (ProgressBar) this
				.findViewById(R.id.float_prefecture_loading);
		goBackImg = (ImageView) this.findViewById(R.id.prefecture_goback_img);
		goBackNoImg = (ImageView) this
				.findViewById(R.id.prefecture_goback_no_img);
		goForwardImg = (ImageView) this
				.findViewById(R.id.prefecture_goforward_img);
		goForwardNoImg = (ImageView) this
				.findViewById(R.id.prefecture_goforward_no_img);
		collectImg = (ImageView) this.findViewById(R.id.prefecture_collect_img);
		reloadImg = (ImageView) this.findViewById(R.id.prefecture_reload_img);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void loadPage(String prefectureUrl) {
		webView.loadUrl(prefectureUrl);
		webView.getSettings().setJavaScriptEnabled(true);
		// Returning true after loading the URL in this same WebView keeps followed links inside
		// the panel instead of handing them to another app.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// currentUrl is also refreshed together with currentTitle whenever a page title
				// arrives.
				webView.loadUrl(url);
				// Until the new page's title arrives, currentUrl already points at the new page
				// while currentTitle still names the previous one.
				currentUrl = url;
				return true;
			}
		});
	}

	private void bindListeners() {
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// Keeps only the text before the first underscore and appends a fixed suffix. A
				// title like A_B_C yields A plus the suffix, and a title with no underscore is
				// kept whole.
				String[] titleParts = title.split("_");
				titleView.setText(titleParts[0] + "专区-乐玩堂");
				// Each arrow has an enabled and a disabled image, and exactly one of each pair is
				// shown. Only the enabled images have click listeners, so tapping a disabled arrow
				// does nothing.
				if (webView.canGoBack()) {
					goBackImg.setVisibility(View.VISIBLE);
					goBackNoImg.setVisibility(View.GONE);
				} else {
					goBackImg.setVisibility(View.GONE);
					goBackNoImg.setVisibility(View.VISIBLE);
				}
				if (webView.canGoForward()) {
					goForwardImg.setVisibility(View.VISIBLE);
					goForwardNoImg.setVisibility(View.GONE);
				} else {
					goForwardImg.setVisibility(View.GONE);
					goForwardNoImg.setVisibility(View.VISIBLE);
				}
				currentTitle = titleParts[0] + "专区-乐玩堂";
				currentUrl = view.getUrl();
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// This class only ever hides the loading bar, so it stays hidden for later page
				// loads.
				if (newProgress == 100) {
					loadingBar.setVisibility(View.GONE);
				}
			}
		});
		goBackImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				webView.goBack();
			}
		});
		goForwardImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.goForward();
			}
		});
		collectImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The pair captured from the last title callback is the favorite's key; a pair
				// that is already stored only produces a notice.
				if (favoriteStore.isNotFavorite(currentTitle, currentUrl)) {
					favoriteStore.saveFavoriteByName(currentTitle, currentUrl,
							1);
					Toast.makeText(getContext(), "收藏成功", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(getContext(), "已收藏", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		reloadImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.reload();
			}
		});
		cancelImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Pauses the WebView before the manager swaps panels; the back key and an outside
				// touch take the same path.
				webView.onPause();
				manager.showWheelViewFromPrefecture();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			webView.onPause();
			manager.showWheelViewFromPrefecture();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			// Consuming the home key keeps it from reaching super.onKeyDown.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			webView.onPause();
			manager.showWheelViewFromPrefecture();
			return true;
		}
		return super.dispatchTouchEvent(event);
	}
}
