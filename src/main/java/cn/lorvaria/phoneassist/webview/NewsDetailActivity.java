/*
 * Shows one article inside a WebView, along with a header, up and down vote badges, a comment
 * count badge, a favorite toggle, share and video playback. onCreate reads the aid, title and
 * litpic extras. With a usable aid it fetches the article's JSON detail through the shared Volley
 * queue, and the response handler calls setView, which loads the article page, registers the image
 * bridge and web client, and fills the static video list. Without a usable aid it loads the passed
 * url directly. Vote counts and comment count load alongside the detail, and most UI updates from
 * network callbacks are posted as MessageHandler.Task objects to a main-looper handler. HTML5
 * full-screen video goes through webclient's custom-view callbacks, which swap the WebView for
 * videoframe and force the screen orientation.
 */
package cn.lorvaria.phoneassist.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebChromeClient;
import android.webkit.WebChromeClient.CustomViewCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorvaria.phoneassist.CommentListActivity;
import cn.lorvaria.phoneassist.FullScreenVideo;
import cn.lorvaria.phoneassist.H5.DialogHelper;
import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.MessageHandler;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.VidoListActivity;
import cn.lorvaria.phoneassist.common.CollectData;
import cn.lorvaria.phoneassist.common.DataTypeMap;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.common.NewsDetailInfo;
import cn.lorvaria.phoneassist.common.StringUtils;
import cn.lorvaria.phoneassist.database.CollectDataStore;
import cn.lorvaria.phoneassist.gametools.ToastUtils2;
import cn.lorvaria.phoneassist.view.ViewClickAnimator;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.readystatesoftware.viewbadger.BadgeView;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailActivity extends Activity implements UMShareListener {
	private WebView bodyView;
	/**
	 * Seeded from the getDing response in setDingData, then raised by one locally after each
	 * successful vote; the badges display these values.
	 */
	int dingCount = 0;
	int caiCount = 0;
	
	/**
	 * Starts true and turns false as soon as the first down-vote request is sent, whatever the
	 * server answers. Later taps in this activity instance only show a toast.
	 */
	private boolean iscai = true;

	private ImageView ivShare;
	private ImageView ivCollect;
	private TextView tvStrategyDetailName;
	private TextView tvStrategyDetailTime;
	private ProgressBar bar;

	private String title;
	private String url;
	private String litpic;
	private String aid;
	private RequestQueue mQueue;
	private CollectDataStore collectDao;
	private ImageView btn_search;

	private LinearLayout layoutStrategyHeader;
	private FrameLayout videoframe;
	/**
	 * A non-null xCustomView means full-screen video is showing; inCustomView, onShowCustomView
	 * and onHideCustomView all key off this field.
	 */
	private View xCustomView;
	private CustomViewCallback xCustomViewCallback;
	/**
	 * Overlay that hides itself when tapped.
	 */
	private View zhezhao;

	private BadgeView badge_ding;
	private BadgeView badge_cai;
	private BadgeView badge_pinglun;
	private ImageView btn_ding;
	private ImageView btn_cai;
	private ImageView btn_pinglun;
	private Button btn_comment;
	/**
	 * Static, so the list outlives this activity and is shared by every instance. setView replaces
	 * it with the article's video URLs, and the full-screen button and onConfigurationChanged read
	 * it.
	 */
	public static List<String> videoList = new ArrayList<String>();
	private ImageView btn_write_pinglun;
	private LinearLayout lin_back;
	private TextView tv_text_write;
	private CyanSdk sdk;
	private boolean islandport;
	private Button fullscreen_btn;
	/**
	 * Kept so hideCustomView reaches the same chrome client instance that holds the custom-view
	 * state.
	 */
	private webclient client;
	private Handler messageHandler;// 消息响应handler

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail);
		// Tasks are carried in msg.obj; because this handler uses the main looper, they run on the
		// UI thread.
		messageHandler = new MessageHandler(Looper.getMainLooper());
		mQueue = MainApplication.requestQueue;
		collectDao = CollectDataStore.getInstance(getApplicationContext());
		sdk = CyanSdk.getInstance(getApplicationContext());
		Bundle extras = getIntent().getExtras();
		aid = extras.getString("aid");
		title = extras.getString("title");
		litpic = extras.getString("litpic");
		// Must run after aid is read, because the favorite icon state is looked up by aid. Must
		// run before the else branch, which uses fullscreen_btn and bodyView.
		initView();
		// A null aid or "-1" selects direct-URL mode. Otherwise url is the article page that
		// setView later loads and the share dialog sends.
		if (aid != null && !aid.equals("-1")) {
			url = "http://api.example/index.php?m=Article&a=show&aid=" + aid;
		} else {
			// 没有文章id时直接打开传入的地址
			title = getIntent().getStringExtra("title");
			url = getIntent().getStringExtra("url");
			fullscreen_btn.setVisibility(View.GONE);
			bodyView.loadUrl(url);
		}
		// getStrategyDetail returns early in direct-URL mode. The vote and comment requests are
		// sent in every case, using aid as given.
		getStrategyDetail();
		getDingData();
		getTopicData(aid);
	}

	/**
	 * Installed only in setView, so in direct-URL mode the WebView keeps its default client: link
	 * clicks are not redirected and images get no click hook.
	 */
	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			try{
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(request.getUrl().toString()));
			NewsDetailActivity.this.startActivity(intent);
			return true;

			}catch (Exception e){
				
			}
			return super.shouldOverrideUrlLoading(view, request);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try{
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			NewsDetailActivity.this.startActivity(intent);
			return true;

			}catch (Exception e){
				
			}
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageFinished(view, url);
			addImageClickListner();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// 很重要，设置支持Javascript
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageStarted(view, url, favicon);

		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}

	@SuppressLint({ "NewApi", "JavascriptInterface" })
	private void initView() {
		
		tv_text_write = (TextView) findViewById(R.id.tv_text_write);
		btn_ding = (ImageView) findViewById(R.id.btn_ding);
		btn_cai = (ImageView) findViewById(R.id.btn_cai);
		btn_pinglun = (ImageView) findViewById(R.id.btn_pinglun);
		lin_back = (LinearLayout) findViewById(R.id.lin_back);
		btn_search = (ImageView) findViewById(R.id.btn_search);

		ivShare = (ImageView) findViewById(R.id.strategy_detail_share_img);
		ivCollect = (ImageView) findViewById(R.id.strategy_detail_collect_img);
		tvStrategyDetailName = (TextView) findViewById(R.id.strategy_detail_name_tv);
		tvStrategyDetailTime = (TextView) findViewById(R.id.strategy_detail_time_tv);
		bodyView = (WebView) findViewById(R.id.strategy_detail_content_wv);
		bar = (ProgressBar) findViewById(R.id.strategy_detail_loading);
		fullscreen_btn = (Button) findViewById(R.id.fullscreen_btn);
		layoutStrategyHeader = (LinearLayout) findViewById(R.id.strategy_detail_main_msg);
		
		// Tap-to-dismiss overlay.
		zhezhao=findViewById(R.id.view_zhezhao);

		zhezhao.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				zhezhao.setVisibility(View.GONE);
			}
		});

		layoutStrategyHeader = (LinearLayout) findViewById(R.id.strategy_detail_main_msg);
		// 顶气泡绑定顶控件
		badge_ding = new BadgeView(this, btn_ding);
		badge_ding.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		badge_ding.setBadgeBackgroundColor(0xFFFF8400);
		badge_ding.setTextSize(10);
		// 踩气泡绑定踩控件
		badge_cai = new BadgeView(this, btn_cai);
		badge_cai.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		badge_cai.setBadgeBackgroundColor(0xFF0097FF);
		badge_cai.setTextSize(10);
		// 评论气泡绑定评论控件
		badge_pinglun = new BadgeView(this, btn_pinglun);
		badge_pinglun.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		badge_pinglun.setBadgeBackgroundColor(0xFF0097FF);
		badge_pinglun.setTextSize(12);

		videoframe = (FrameLayout) findViewById(R.id.video_view);

		// Hidden until setView shows it once the detail has loaded.
		layoutStrategyHeader.setVisibility(View.GONE);
		bodyView.getSettings().setJavaScriptEnabled(true);
		// 设置支持视频播放
		bodyView.getSettings().setPluginState(WebSettings.PluginState.ON);

		bodyView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		bodyView.getSettings().setAllowFileAccess(true);
		bodyView.getSettings().setDefaultTextEncodingName("UTF-8");
		// Combined with automatic window opening above; no onCreateWindow override appears in
		// webclient.
		bodyView.getSettings().setSupportMultipleWindows(true);
		bodyView.getSettings().setLoadWithOverviewMode(true);
		bodyView.getSettings().setUseWideViewPort(false);
		// Fixed user agent string sent with every request this WebView makes.
		bodyView.getSettings().setUserAgentString(
				"newsreader/1.0 (Linux; Android 4.2.1; en-us; Nexus 4 Build/JOP40D) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.166 Mobile Safari/535.19"
				);
		client = new webclient();
		// The progress bar and full-screen video handling only exist on versions above API 13.
		// Otherwise a plain WebChromeClient is used, xCustomView stays null, and hideCustomView's
		// call returns at once.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
			bodyView.setWebChromeClient(client);
		} else {
			bodyView.setWebChromeClient(new WebChromeClient());
		}

		bodyView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		// Steps back through WebView history first and closes the activity only when there is
		// none.
		lin_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (bodyView.canGoBack()) {
					bodyView.goBack();
				} else {
					finish();
				}
			}
		});
		// 搜索
		btn_search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		// A non-null aid must be numeric text, because Integer.valueOf parses it for the favorites
		// lookup; "-1" parses and is looked up like any other id.
		if (aid != null && collectDao.queryByAid(Integer.valueOf(aid)).size() != 0) {
			ivCollect.setImageResource(R.drawable.collect_selector_true);
		} else {
			ivCollect.setImageResource(R.drawable.collect_selector_false);
		}

		// Re-queries the store on every tap, so the icon follows the stored state even if it
		// changed elsewhere. A new favorite stores title, litpic and the current date, with empty
		// strings in the other text fields.
		ivCollect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (aid == null) {
					return;
				}
				if (collectDao.queryByAid(Integer.valueOf(aid)).size() != 0) { // 已收藏
					collectDao.delete(Integer.valueOf(aid));
					Toast.makeText(getApplicationContext(), "取消收藏", Toast.LENGTH_SHORT).show();
					ivCollect.setImageResource(R.drawable.collect_selector_false);
				} else {
					CollectData collectData = new CollectData();
					collectData.setAid(Integer.valueOf(aid));
					collectData.setTitle(title);
					collectData.setShortTitle("");
					collectData.setDesc("");
					collectData.setPubdate(StringUtils.getStringDate());
					collectData.setLitpic(litpic);
					collectData.setArcurl("");
					collectDao.save(collectData);

					Toast.makeText(getApplicationContext(), "收藏成功", Toast.LENGTH_SHORT).show();
					ivCollect.setImageResource(R.drawable.collect_selector_true);
				}
			}
		});
		fullscreen_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// More than one URL opens the list screen. Otherwise the first URL is passed as
				// the "url" extra. The button is only made visible when setView or a portrait
				// change found a non-empty list.
				if (videoList.size() > 1) {
					Intent intent = new Intent(getApplicationContext(), VidoListActivity.class);
					startActivity(intent);
				} else {
					
					
					String vid = videoList.get(0);
					Intent intent = new Intent(getApplicationContext(), FullScreenVideo.class);
					intent.putExtra("url", vid);
					startActivity(intent);
					
				}

			}
		});
		// 写评论
		tv_text_write.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), CommentListActivity.class);
				intent.putExtra("aid", aid);
				intent.putExtra("title", title);
				startActivity(intent);

			}
		});
		// 评论列表
		btn_pinglun.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), CommentListActivity.class);
				intent.putExtra("aid", aid);
				intent.putExtra("title", title);
				startActivity(intent);
			}
		});
		// 顶
		btn_ding.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The vote is sent only after the click animation ends.
				ViewClickAnimator.animateClick(v, new ViewClickAnimator.AnimationEndListener() {

					@Override
					public void onClick(View view) {
						postDingData();
					}

				});
			}
		});

		// 踩
		btn_cai.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ViewClickAnimator.animateClick(v, new ViewClickAnimator.AnimationEndListener() {

					@Override
					public void onClick(View view) {
						// Only the first tap sends a down vote; the flag is cleared before any
						// response arrives.
						if (iscai) {
							postCaiData();
							iscai = false;
						} else {
							ToastUtils2.showToast(getApplicationContext(), "请脚下留情，不能重复踩踏!");
						}

					}

				});

			}
		});

	}

	/**
	 * Fetches the JSON detail from getUrl's view action; the page later shown is the separate
	 * show-action url. The request is skipped in direct-URL mode.
	 */
	private void getStrategyDetail() {
		if (aid == null || aid.equals("-1")) {
			return;
		}
		String url = getUrl();
		Log.d("newsdetail", url);
		final JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {   //url接口解析
				Log.d("newsdetail",response.toString());
				try {
					// The returned array is discarded; the call only tests that "bodyshipinarray"
					// exists. If it is missing, the catch hides the full-screen button and parses
					// the same response the same way, so setView runs in both cases.
					response.getJSONArray("bodyshipinarray");

					NewsDetailInfo detailInfo = NetAddress.getNewsRaidersDetail(response, true);
					setView(detailInfo);
				} catch (JSONException e) {
					e.printStackTrace();
					fullscreen_btn.setVisibility(View.GONE);
					NewsDetailInfo detailInfo = NetAddress.getNewsRaidersDetail(response, true);
					setView(detailInfo);
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed load only shows a toast, posted through the handler; the header stays
				// hidden and the progress bar stays visible.
				Message msg = Message.obtain();
				msg.obj = new MessageHandler.Task() {
					 @Override
			            public void exec() {
						ToastUtils2.showToast(getApplicationContext(), "加载数据失败");
					 }
				};
				messageHandler.sendMessage(msg);
			}
		}) {
			// Initial timeout of 2500 ms, one retry and a backoff multiplier of 1.0, so the retry
			// also waits 2500 ms, about 5 s at most over two attempts. Volley uses this policy
			// because getRetryPolicy is overridden.
			private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2500, 1, 1.0f);

			// 超时时间的设置
			public RetryPolicy getRetryPolicy() {
				return retryPolicy;
			}
		};
		request.setShouldCache(true);
		mQueue.add(request);

	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the share SDK, so this activity's UMShareListener callbacks
        // can fire after the share screen returns.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

	@SuppressLint("JavascriptInterface")
	private void setView(NewsDetailInfo info) {
		ivShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {	
				DialogHelper.getInstance().showShareDialog(NewsDetailActivity.this, NewsDetailActivity.this, url, title, litpic);
			}
		});

		tvStrategyDetailName.setText(info.getTitle());
		tvStrategyDetailTime.setText(StringUtils.friendly_time2(info.getPubdate()));
		bodyView.loadUrl(url);
		// The name "imagelistner" must match window.imagelistner in the script injected by
		// addImageClickListner.
		bodyView.addJavascriptInterface(new JavascriptInterface(this), "imagelistner");
		// Set after loadUrl; its onPageFinished injects the image script and its overrides
		// redirect later link clicks.
		bodyView.setWebViewClient(new MyWebViewClient());
		bar.setVisibility(View.GONE);

		layoutStrategyHeader.setVisibility(View.VISIBLE);
		YoYo.with(Techniques.BounceIn).duration(1000).playOn(bodyView);
		YoYo.with(Techniques.BounceInUp).duration(1000).playOn(findViewById(R.id.rl_bottom));

		if (info == null || info.getList() == null || info.getList().size() == 0) {
			fullscreen_btn.setVisibility(View.GONE);
		} else {
			// 设置视频播放列表
			videoList = info.getList();
			fullscreen_btn.setVisibility(View.VISIBLE);
			YoYo.with(Techniques.BounceInUp).duration(1500).playOn(fullscreen_btn);
		}

	}

	/**
	 * 注入js函数监听
	 */
	@android.webkit.JavascriptInterface
	private void addImageClickListner() {
		// 这段js函数的功能就是，遍历所有的img几点，并添加onclick函数，函数的功能是在图片点击的时候调用本地java接口并传递url过去
		bodyView.loadUrl("javascript:(function(){" + "var objs = document.getElementsByTagName(\"img\"); "
				+ "var array = [];" + "for(var i=0;i<objs.length;i++)  " + "{" + "array.push(objs[i].src);" + "}"
				+ "for(var i=0;i<objs.length;i++)  " + "{" + "    objs[i].onclick=(function(i)" + "      {"
				+ "          return function(){window.imagelistner.openImage(array,i);  }" + "    })(i)" + "  }" + "})()");
	}

	private String getUrl() {
		// Builds the JSON detail endpoint with the view action, unlike the show-action page URL
		// built in onCreate.
		return DataTypeMap.NetHeadURL.NEW_COLLETC_URL + "m=Article&a=view&aid=" + aid;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Checks the orientation of the screen
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.i("webview", "   现在是横屏1");
			findViewById(R.id.strategy_detail).setVisibility(View.GONE);
			fullscreen_btn.setVisibility(View.GONE);
			findViewById(R.id.strategy_detail_name_tv).setVisibility(View.GONE);
			findViewById(R.id.strategy_detail_time_tv).setVisibility(View.GONE);

			bar.setVisibility(View.GONE);
			islandport = false;
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.i("webview", "   现在是竖屏1");
			islandport = true;
			fullscreen_btn.setVisibility(videoList.isEmpty() ? View.GONE : View.VISIBLE);

			findViewById(R.id.strategy_detail).setVisibility(View.VISIBLE);
			findViewById(R.id.strategy_detail_name_tv).setVisibility(View.VISIBLE);
			findViewById(R.id.strategy_detail_time_tv).setVisibility(View.VISIBLE);
			bar.setVisibility(View.GONE);

		}
	}

	class webclient extends WebChromeClient {
		// 这个事件监听可以获得网页进度
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The bar is shown on every progress tick and hidden again at 100, so it reappears for
			// each new load.
			bar.setVisibility(View.VISIBLE);
			bar.setProgress(newProgress);
			if (newProgress == 100) {
				bar.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public Bitmap getDefaultVideoPoster() {
			return super.getDefaultVideoPoster();
		}

		@Override
		public View getVideoLoadingProgressView() {
			return super.getVideoLoadingProgressView();
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			bodyView.setVisibility(View.GONE);
			if (xCustomView != null) {
				callback.onCustomViewHidden();
				return;
			}

			// The view and callback are stored so onHideCustomView can remove the view and notify
			// the WebView later.
			videoframe.addView(view);

			xCustomView = view;
			xCustomViewCallback = callback;
			videoframe.setVisibility(View.VISIBLE);
			bodyView.getSettings().setJavaScriptEnabled(true);
			bodyView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		@Override
		public void onHideCustomView() {
			// Undoes onShowCustomView: returns to portrait, removes and clears the custom view,
			// notifies the WebView through the stored callback, then shows the page again.
			if (xCustomView == null)// 不是全屏播放状态
				return;

			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			xCustomView.setVisibility(View.GONE);
			videoframe.removeView(xCustomView);
			xCustomView = null;
			videoframe.setVisibility(View.GONE);
			xCustomViewCallback.onCustomViewHidden();

			bodyView.getSettings().setJavaScriptEnabled(true);
			bodyView.getSettings().setPluginState(WebSettings.PluginState.ON);
			bodyView.setVisibility(View.VISIBLE);
		}

	}

	// 注入的函数
	public class JavascriptInterface {

		private Context context;

		public JavascriptInterface(Context context) {
			this.context = context;
		}

		@android.webkit.JavascriptInterface
		public void openImage(String[] imageUrls, int cucurrentIndex) {
			// 点击网页图片时打开图片预览
			StringUtils.showImagePreview(context, cucurrentIndex, imageUrls);
		}
	}


	@Override
	protected void onDestroy() {
		if (null != bodyView) {
			bodyView.destroy();
		}
		super.onDestroy();
	}

	 @Override
	    protected void onPause() {
	        super.onPause();
	        
	        if (null!=bodyView) {
				bodyView.onPause();
			}
	        
	        MobclickAgent.onPageEnd("NewsDetailActivity");
	        MobclickAgent.onPause(this);
	    }
	    @Override
	    protected void onResume() {
	        super.onResume();
	        
	        if (null!=bodyView) {
				bodyView.onResume();
	        }
	        
	        MobclickAgent.onPageStart("NewsDetailActivity"); // 统计页面
	        MobclickAgent.onResume(this);
	    }
	/**
	 * Back first leaves full-screen video; otherwise it closes the activity without using WebView
	 * history, unlike the on-screen back control. Other keys return false and are not passed to
	 * super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (inCustomView()) {
				hideCustomView();
				return true;
			}
			finish();
			return true;
		}
		return false;
	}

	public boolean inCustomView() {
		return (xCustomView != null);
	}

	/**
	 * Routes through client so the same xCustomView and callback fields are cleared.
	 */
	public void hideCustomView() {
		client.onHideCustomView();
	}

	/**
	 * 顶的网络请求
	 */
	private void getDingData() {
		String url = DataTypeMap.NetHeadURL.NEW_COLLETC_URL + "m=Article&a=getDing&aid=" + aid;

		RequestQueue queue = mQueue;

		final JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {

				setDingData(response);

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

			}
		}) {
			private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2500, 1, 1.0f);

			// 超时时间的设置
			public RetryPolicy getRetryPolicy() {
				return retryPolicy;
			}
		};
		queue.add(request);
	}

	// 加载评论话题，用于显示评论数
	private void getTopicData(final String sourceId) {
		String url = NetAddress.getComment(new String[][] { { "aid", sourceId } });

		sdk.loadTopic(sourceId,
				url,
				title, null,
				100,
				5, null,
				"", 1, 5, new CyanRequestListener<TopicLoadResp>() {

					@Override
					public void onRequestSucceeded(TopicLoadResp dhResp) {

						List comments = dhResp.comments;

						if (comments.size() > 0) {
							badge_pinglun.setText(comments.size() + "");
							badge_pinglun.show();

							btn_pinglun.setImageResource(R.drawable.content_pinglun_cur);
						}

					}

					@Override
					public void onRequestFailed(CyanException error) {

					}
				});
	}

	/**
	 * 填充顶的数据
	 */
	private void setDingData(JSONObject response) {
		try {
			String str = response.get("data").toString();
			JSONObject jsonObject = new JSONObject(str);

			dingCount = Integer.valueOf(jsonObject.getString("goodpost"));
			caiCount = Integer.valueOf(jsonObject.getString("badpost"));

			Message msg = Message.obtain();
			msg.obj = new MessageHandler.Task() {
				 @Override
		            public void exec() {
					if (dingCount != 0) {
						badge_ding.setText(dingCount + "");
						badge_ding.show();
						btn_ding.setImageResource(R.drawable.content_ding2);
					}
					if (caiCount != 0) {
						badge_cai.setText(caiCount + "");
						badge_cai.show();
						btn_cai.setImageResource(R.drawable.widget_bar_cai2);
					}
				 }
			};
			messageHandler.sendMessage(msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 提交顶的数据
	 */
	private void postDingData() {

		String url = DataTypeMap.NetHeadURL.NEW_COLLETC_URL + "m=Article&a=setDing&type=good&aid=" + aid;

		RequestQueue queue = mQueue;

		final JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(final JSONObject response) {
				
				Message msg = Message.obtain();
				msg.obj = new MessageHandler.Task() {
					 @Override
			            public void exec() {
						try {
							// A "data" value of 1 counts as success, for example raising dingCount
							// from 12 to 13 and updating the badge. A value of 0 shows a failure
							// toast, and any other value does nothing. The icon is not changed
							// here.
							if (response.getInt("data") == 1) {
								ToastUtils2.showToast(NewsDetailActivity.this, "顶赞成功");
								dingCount++;
								badge_ding.setText(dingCount + "");
								badge_ding.show();

							} else if (response.getInt("data") == 0) {
								ToastUtils2.showToast(NewsDetailActivity.this, "顶赞失败");

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					 }
				};
				messageHandler.sendMessage(msg);
				
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

			}
		}) {
			private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2500, 1, 1.0f);

			// 超时时间的设置
			public RetryPolicy getRetryPolicy() {
				return retryPolicy;
			}
		};
		queue.add(request);
	}

	/**
	 * 提交踩的数据
	 */
	private void postCaiData() {

		String url = DataTypeMap.NetHeadURL.NEW_COLLETC_URL + "m=Article&a=setDing&type=bad&aid=" + aid;

		RequestQueue queue = mQueue;

		JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(final JSONObject response) {
				

				Message msg = Message.obtain();
				msg.obj = new MessageHandler.Task() {
					 @Override
			            public void exec() {
						try {
							if (response.getInt("data") == 1) {
								ToastUtils2.showToast(NewsDetailActivity.this, "踩踏成功");
								caiCount++;
								badge_cai.setText(caiCount + "");
								badge_cai.show();

							} else if (response.getInt("data") == 0) {
								ToastUtils2.showToast(NewsDetailActivity.this, "踩踏失败");

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					 }
				};
				messageHandler.sendMessage(msg);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

			}
		}) {
			private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2500, 1, 1.0f);

			// 超时时间的设置
			public RetryPolicy getRetryPolicy() {
				return retryPolicy;
			}
		};
		queue.add(request);
	}

	@Override
	public void onStart(SHARE_MEDIA share_media) {
		ToastUtils2.showToast(this,"分享成功");
	}

	@Override
	public void onResult(SHARE_MEDIA share_media) {
		ToastUtils2.showToast(this,"分享成功");
	}

	@Override
	public void onError(SHARE_MEDIA share_media, Throwable throwable) {
		ToastUtils2.showToast(this,"分享失败");
	}

	@Override
	public void onCancel(SHARE_MEDIA share_media) {
		ToastUtils2.showToast(this,"取消分享");
	}

}
