/*
 * Shows one game's detail page: a header with icon, name, type and size taken from the launching
 * intent, plus a WebView that loads the intent's url. onCreate reads the extras and looks up the
 * installed package for its version and APK size. It then wires the download buttons, requests the
 * article JSON, builds the views and finally attaches listeners and starts the page load. When the
 * type extra is "-1", type and size are fetched on a worker thread and posted back through a
 * main-looper handler. FullscreenChromeClient swaps the WebView for a full-screen custom view in
 * landscape, and the back key, onResume and hideCustomView all restore the page through its
 * onHideCustomView.
 */
package cn.lorvaria.phoneassist;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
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

import cn.lorvaria.download.ImageLoadUtils;
import cn.lorvaria.phoneassist.common.AppDetailListData;
import cn.lorvaria.phoneassist.common.AppListItemData;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.gametools.TaskHandler;
import cn.lorvaria.phoneassist.network.DataCallback;
import cn.lorvaria.phoneassist.network.GameDataServiceImpl;
import cn.lorvaria.phoneassist.view.CustomProgress;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONObject;

public class DetailWebViewActivity extends Activity {

    /**
     * Set to the newest activity in onCreate and cleared in onDestroy only if it still refers to
     * this one, so destroying an older instance does not wipe a newer one.
     */
    public static DetailWebViewActivity instance;

	private ImageView shareButton;
	private WebView webView;
	private TextView titleText;
	private TextView typeText;
    private TextView sizeText;
	private FullscreenChromeClient chromeClient;
	private FrameLayout videoContainer;
	private View customView;
	private WebChromeClient.CustomViewCallback customViewCallback;
	public ProgressBar progressBar;
	private String url;
	private String title;
	private int appId;
	/**
	 * Static, so the name of the most recently opened detail page is shared across instances; the
	 * header and the share text read it.
	 */
	public static String appName;
    private String imageUrl;
	private String type;
    private String packageName;
    /**
     * Stays 0 when the package is not installed, because the lookup below throws
     * NameNotFoundException, which is only logged.
     */
    private int versionCode = 0;
    private float size;
    private String token;
    /**
     * Locale.US fixes the decimal separator to a dot, so the formatted text can be parsed back
     * with Float.parseFloat whatever the device locale is.
     */
    private final DecimalFormat sizeFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
    /**
     * Installed APK size in megabytes, rounded to two places; stays 0.0 if the package is not
     * found.
     */
    private float apkSizeMb;
	private boolean portrait;
	private RequestQueue requestQueue;
	private Handler handler;
	private Button downloadButton;
	private Button installButton;
	private Button pauseButton;
	private Button installedButton;
	private CustomProgress downloadingProgress;
	private Button updateButton;
	private Button installingButton;
	private Button waitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // requestFeature must be called before setContentView, otherwise Android throws an
        // AndroidRuntimeException.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);// 设置显示顶部进度条
		setContentView(R.layout.app_detail_webview);
        instance = this;
		requestQueue = MainApplication.requestQueue;
		handler=new TaskHandler(Looper.getMainLooper());
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			title = bundle.getString("title");
			url = bundle.getString("url");
			appId = bundle.getInt("id");
			appName = bundle.getString("name");
            imageUrl = bundle.getString("image");
			type = bundle.getString("type");
            size = bundle.getFloat("size");
            packageName = bundle.getString("packagename");
            token = bundle.getString("token");
            PackageManager pm = getPackageManager();
            try {
                // Throws NameNotFoundException when the app is not installed, leaving versionCode
                // and apkSizeMb at their defaults.
                PackageInfo pi = pm.getPackageInfo(packageName, 0);
                versionCode = pi.versionCode;
                String apkPath = pi.applicationInfo.publicSourceDir;
                File file = new File(apkPath.toString());
                Long apkLength= file.length();
                int apkBytes=apkLength.intValue();
                // Converts bytes to MB, rounds through the format and parses the text back:
                // 5,242,880 bytes gives "5.00" and 5.0f, and 3,000,000 bytes gives 2.861...
                // formatted as "2.86".
                apkSizeMb = Float.parseFloat(sizeFormat.format((apkBytes/1024f/1024f)));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // When the token extra equals this fixed value, the header size is replaced by the
            // measured size of the installed APK instead of the size extra.
            if(token != null && token.equals("10086")){
                final AppListItemData appItemData = new AppListItemData();
                appItemData.setPackageName(packageName);
                appItemData.setId(appId);
                appItemData.setVerionCode(versionCode);
                size = apkSizeMb;
            }
			
		}
		// Order matters: setupListeners calls webView.loadUrl, so initViews must run first to find
		// and configure the WebView; the article request needs only appId from the extras.
		initDownloadButtons();
		loadArticle();
		initViews();
		setupListeners();
	}

	/**
	 * 初始化界面
	 */
	private void initViews() {

        shareButton = (ImageView)findViewById(R.id.top_share);

		titleText = (TextView)findViewById(R.id.title_img_view);
		titleText.setText("专区");
		((ImageView)findViewById(R.id.finish)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                finish();
            }
		});

		videoContainer = (FrameLayout)findViewById(R.id.video_view);
		webView = (WebView) findViewById(R.id.webview);
		progressBar=(ProgressBar)findViewById(R.id.pb);

		// JavaScript, plugins, pop-up windows and file access are enabled; a wide viewport with
		// overview mode scales pages to the screen width.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);  
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.getSettings().setSupportMultipleWindows(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		// Replaces the default user agent with a fixed mobile string that starts with the app's
		// own token.
		webView.getSettings().setUserAgentString("xinghe/1.0 (Linux; Android 4.2.1; en-us; Nexus 4 Build/JOP40D) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.166 Mobile Safari/535.19");
		chromeClient=new FullscreenChromeClient();
		// FullscreenChromeClient is attached only on API 14 and above, and older versions get a
		// plain WebChromeClient; chromeClient is still created in both cases, so hideCustomView
		// always has an object to call.
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.HONEYCOMB_MR2)
			webView.setWebChromeClient(chromeClient);
		else
			webView.setWebChromeClient(new WebChromeClient());
		LinearLayout.LayoutParams layoutParams =new
		LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		webView.setLayoutParams(layoutParams);

        ImageView appIcon = (ImageView)findViewById(R.id.app_list_item_ico_img);
        sizeText = (TextView)findViewById(R.id.game_size_tv);
        TextView appNameText = (TextView)findViewById(R.id.app_list_item_name_text1);
        typeText = (TextView)findViewById(R.id.app_list_item_size_text);
        // Shows the size extra, or the measured APK size when the token path replaced it; for
        // example, 2.86 displays as "2.86M".
        sizeText.setText(size + "M");
        ImageLoadUtils.loadImage(appIcon, imageUrl, DetailWebViewActivity.this);
        appNameText.setText(appName);
        // For a type of "-1", both labels are filled asynchronously by loadGameType; any other
        // value is shown directly.
        if(type!=null && type.equals("-1")){
            loadGameType();
        }else{
            typeText.setText(type);
        }

        shareButton.setOnClickListener(v -> share(v));
	}

    private void share(View view) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
        // Builds the share text from the app name, the page title and the page url, then offers it
        // through a chooser titled with the activity title.
        String content ="我在星河手机游戏网（xinghe.example）发现了"+appName+title+"，觉得很好，推荐一下！" +url;
        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent, getTitle()));}

	/**
	 * 获取文章内容
	 */
	private void loadArticle() {
		// Builds the article URL with appId passed as the aid parameter through NetAddress.
		String articleUrl=NetAddress.getFullUrl("m=android&a=articleView", new String[][]{{"aid", String.valueOf(appId)}});
		requestQueue.add(
				new JsonObjectRequest(articleUrl, null,
						new Response.Listener<JSONObject>() {


							@Override
							public void onResponse(JSONObject result) {
								result.toString();
							}
						}, null){
					// Uses a 2500 ms initial timeout, one retry and a backoff multiplier of 1.0,
					// so the second attempt also waits 2500 ms.
					private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2500, 1, 1.0f);

					@Override
					public RetryPolicy getRetryPolicy() {
						return retryPolicy;
					}
				});
	}

    /**
     * Runs the service call on a new thread. Success and error results are each wrapped as a
     * TaskHandler.Task message and sent to the handler on the main looper, so typeText, sizeText
     * and the Toast are touched only from the UI thread.
     */
    public void loadGameType() {
        new Thread(){

            @Override
            public void run() {
                new GameDataServiceImpl().getAppDetail(new String[][]{{"aid", appId +""},}, new DataCallback() {
                    @Override
                    public void backcall(Object result) {
                        // Drops results that arrive after the activity has started finishing, so
                        // the labels of a closing screen are not updated.
                        if (isFinishing()) {
                            return;
                        }

                        // The cast expects the service to deliver an AppDetailListData on success.
                        final AppDetailListData data = (AppDetailListData) result;
                        Message msg= Message.obtain();
                        msg.obj=(TaskHandler.Task) ()-> showDetail(data);
                        handler.sendMessage(msg);

                    }
                    private void showDetail(final AppDetailListData result){
                        typeText.setText(result.getTypename());
                        sizeText.setText(result.getSize());
                    }

                    @Override
                    public void errorBackcall(Object errorMsg) {

                        Message msg= Message.obtain();
                        msg.obj=(TaskHandler.Task) ()-> showError();
                        handler.sendMessage(msg);
                    }
                    private void showError(){
                        Toast.makeText(DetailWebViewActivity.this, "游戏类型获取失败，请检查网络是否正常" , Toast.LENGTH_SHORT).show();
                    }
                },DetailWebViewActivity.this);
            }
        }.start();



    }

	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		// Landscape hides the title bar, progress bar and app header so the web content fills the
		// screen, and portrait shows them again; portrait records the current orientation.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.i("webview", "   现在是横屏1");
			findViewById(R.id.title).setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			findViewById(R.id.item).setVisibility(View.GONE);
			portrait = false;
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.i("webview", "   现在是竖屏1");
			portrait = true;
			findViewById(R.id.title).setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			findViewById(R.id.item).setVisibility(View.VISIBLE);
			
		}
	}

	/**
	 * Reports page load progress to progressBar and hosts full-screen custom views in
	 * videoContainer; a non-null customView means one is currently showing.
	 */
	class FullscreenChromeClient extends WebChromeClient{
		@Override
		public void onProgressChanged(WebView view, int newProgress){
			// The bar is shown on every update and hidden once progress reaches 100; for example,
			// updates of 40 and then 100 show 40% and then hide the bar.
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(newProgress);
			if(newProgress==100){
				progressBar.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}
		
		@Override
		public void onShowCustomView(View view,CustomViewCallback callback){
            // Forces landscape before the custom view is added; the matching portrait request is
            // made in onHideCustomView.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 选择支持横屏
			webView.setVisibility(View.GONE);
			// A second request while a custom view is already showing is refused by telling its
			// callback that it is hidden.
			if(customView!=null){
				callback.onCustomViewHidden();
				return;
			}
			
			videoContainer.addView(view);
			customView=view;
			customViewCallback=callback;
			videoContainer.setVisibility(View.VISIBLE);
		}

		@Override
		public void onHideCustomView() {
			// Returns without effect when no custom view is showing, so calls from onResume or the
			// back key need no prior check.
			if(customView==null){
				return;
			}
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			customView.setVisibility(View.GONE);
			videoContainer.removeView(customView);
			customView=null;
			
			videoContainer.setVisibility(View.GONE);
			// Notifies WebView that the custom view is closed after the container has been
			// emptied, then shows the page again.
			customViewCallback.onCustomViewHidden();
			webView.setVisibility(View.VISIBLE);
		}
	}
	
	
	private void setupListeners() {
		
		findViewById(R.id.lin_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(webView.canGoBack()){
					webView.goBack();
				}else{
				finish();}
			}
		});
		
		// Loads the intent url here, after initViews has configured the WebView; the WebViewClient
		// below is set after this call.
		webView.loadUrl(url);
		
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// URLs containing .3gp, .mp4 or .flv go to an external app through ACTION_VIEW;
				// for example, a link to clip.mp4 opens a player instead of loading in the page.
				if(url.indexOf(".3gp")!=-1||url.indexOf(".mp4")!=-1||url.indexOf(".flv")!=-1){
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					view.getContext().startActivity(intent);
					return true;
				}else if(!url.equals(DetailWebViewActivity.this.url)){
					view.loadUrl(url);
					return true;
				}
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(webView!=null){
			webView.onResume();
		}
		// Coming back to the screen while a custom view is still showing closes it and restores
		// portrait.
		if(customView!=null){
			hideCustomView();
		}
		MobclickAgent.onPageStart("Detailwebview"); 
        MobclickAgent.onResume(this);
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes a showing custom view first and otherwise finishes the activity; all other
		// keys return false.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(isCustomViewShown()){
				hideCustomView();
				return true;
			}else{
				finish();
			}
			return false;
		}
		return false;
	}

	public boolean isCustomViewShown(){
		return customView!=null;
	}
	
	public void hideCustomView(){
		chromeClient.onHideCustomView();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(webView!=null){
			webView.onPause();
		}
		MobclickAgent.onPageEnd("Detailwebview");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		if(instance==this){
			instance=null;
		}
		super.onDestroy();
	}
	/**
	 * Finds every download state button, but only the download button is made visible here.
	 */
	private void initDownloadButtons(){
		downloadButton=(Button)findViewById(R.id.download_btn_xiazai);
		installButton=(Button)findViewById(R.id.download_btn_anzhuang);
		downloadingProgress=(CustomProgress)findViewById(R.id.downloading_progress);
		installedButton=(Button)findViewById(R.id.download_btn_yianzhuang);
		pauseButton=(Button)findViewById(R.id.download_btn_zanting);
		updateButton=(Button)findViewById(R.id.download_btn_gengxin);
		installingButton=(Button)findViewById(R.id.download_btn_anzhuangzhong);
		waitButton=(Button)findViewById(R.id.download_btn_wait);
		downloadButton.setVisibility(View.VISIBLE);
	}

}
