/*
 * Hosts a web page in a full-screen WebView under a title bar built in code, and turns marker
 * links and JavaScript calls from that page into native actions. Each instance pushes itself onto
 * a static stack shared by all instances. Marker links use that stack to open a new instance,
 * return one level with a new URL, or unwind to the first instance. A static callback receives
 * login, share, copy-code and local-refresh requests, and those requests are dropped while it is
 * null. Reloads are deferred through flags and results that the next onActivityResult or onResume
 * acts on.
 */
package cn.lorvaria.phoneassist;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.Stack;

public class CreditActivity extends Activity {
    protected LinearLayout rootLayout;
    protected RelativeLayout titleBar;
    protected WebView webView;
    protected TextView titleView;
    protected ImageView backView;
    protected TextView shareButton;
    protected String titleColor;
    /**
     * Opaque ARGB value parsed from the titleColor extra. It is held as a Long because "ff" plus
     * six hex digits exceeds the int range, and it is narrowed with intValue when applied.
     */
    protected Long textColor;
    protected String shareTitle;
    protected String shareText;
    protected String shareImage;
    protected String shareLink;
    protected String navColor;
    protected String url;
    /**
     * Set on the first instance by a root-refresh link, so that its next onResume reloads the URL
     * from its launch intent.
     */
    protected Boolean needReload = false;
    /**
     * Set by markOtherPagesForRefresh, so that the next onResume reloads whatever page is
     * currently shown rather than the launch URL.
     */
    protected Boolean needRefreshPage = false;
    /**
     * Serves as the request code when this page opens a child and as the result code a child
     * returns with a new URL. onActivityResult compares the incoming result code with the literal
     * 100, so both must stay equal.
     */
    private int resultCode = 100;

    /**
     * The default WebView user agent plus a suffix, built by the first instance in the process and
     * reused by every later one.
     */
    private static String userAgent;

    
    /**
     * Open instances in opening order: index 0 is the first page and the top is the newest. It is
     * created lazily by the first onCreate, and entries are removed only by closeActivity and
     * finishToRoot.
     */
    private static Stack<CreditActivity> activityStack;
    
    public interface CreditCallback {
        public void onLoginRequested(WebView view, String url);
        public void onShareRequested(WebView view, String title, String description, String image, String url);
        public void onCopyCodeRequested(WebView view, String code);
        public void onLocalRefreshRequested(WebView view, String url);
    }

    /**
     * Set from outside and shared by every instance. Each use checks it for null first.
     */
    public static CreditCallback callback;
    
    public static final String VERSION_NAME = "1.0.7";

    @Override
    @SuppressLint({"NewApi"})
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The url extra is required. Without it, creation fails before the instance is pushed onto
        // the stack.
        url = getIntent().getStringExtra("url");
        if (url == null) {
            throw new RuntimeException("url can't be blank");
        }
        if(activityStack == null){
        	activityStack = new Stack<CreditActivity>();
        }
        activityStack.push(this);
        titleColor = getIntent().getStringExtra("titleColor");
        // Turns a "#rrggbb" extra into opaque ARGB. For example, "#ffffff" becomes "0xffffffff",
        // dropping "0x" leaves "ffffffff", and base 16 parses that as 4294967295, whose intValue
        // is -1, opaque white. This must run before initViews, because initTitleBar reads
        // textColor for the share button.
        textColor = Long.parseLong("0xff".concat(titleColor.substring(1, titleColor.length())).substring(2), 16); //#ffffff
        navColor = getIntent().getStringExtra("navColor");
        Long navColorLong = Long.parseLong("0xff".concat(navColor.substring(1, navColor.length())).substring(2), 16);//#ffffff
        // rootLayout exists only after initViews, so setContentView has to follow it.
        initViews();
        setContentView(rootLayout);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }
        titleView.setTextColor(textColor.intValue());

        titleBar.setBackgroundColor(navColorLong.intValue());

        backView.setPadding(50, 50, 50, 50);
        backView.setClickable(true);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
             	goBack();
            }
        });

        if (shareButton != null) {
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null) {
                        callback.onShareRequested(webView,shareTitle,shareText,shareImage,shareLink);
                    }
                }
            });
        }

        
        // JavaScript bridge exposed to the page under the name passed below. Bridge methods are
        // called off the UI thread, so each one posts its callback to the WebView's thread after
        // checking the callback for null.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void login() {
                if (callback != null) {
                    webView.post( () -> requestLogin());
                }
            }

            private void requestLogin() {
                callback.onLoginRequested(webView, webView.getUrl());
            }

            @JavascriptInterface
            public void copyCode(String code) {
                if (callback != null) {
                    webView.post( () -> requestCopyCode(code) );
                }
            }

            private void requestCopyCode(String code) {
                callback.onCopyCodeRequested(webView, code);
            }

            @JavascriptInterface
            public void localRefresh(String url) {
                if (callback != null) {
                    webView.post( () -> requestLocalRefresh(url) );
                }
            }

            private void requestLocalRefresh(String url) {
                callback.onLocalRefreshRequested(webView, url);
            }
        }, "duiba_app");

        if (userAgent == null) {
            userAgent = webView.getSettings().getUserAgentString() + " Duiba/" + VERSION_NAME;
        }
        webView.getSettings().setUserAgentString(userAgent);
        // Titles the page reports go to setPageTitle, and every navigation the page starts is
        // routed through shouldHandleUrl.
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView webView, String title) {
            	CreditActivity.this.setPageTitle(webView, title);
            }
        });
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            	return CreditActivity.this.shouldHandleUrl(webView, url);
            }
        });
        webView.loadUrl(url);
    }
    
    /**
     * Returns result code 99 to the opener. onActivityResult ignores any code other than 100, so
     * the parent page is left as it is. Both the back arrow and the hardware back key come here.
     */
    protected void goBack(){
		setResult(99, new Intent());
		closeActivity(this);
    }

    /**
     * Stacks the title bar, 45 dp tall, above the WebView in a vertical LinearLayout. initTitleBar
     * and initWebView create the fields that are added here.
     */
    protected void initViews(){
        rootLayout = new LinearLayout(this);
        rootLayout.setBackgroundColor(Color.GRAY);
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        int titleBarHeight = dpToPx(this,45);
        initTitleBar();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleBarHeight);
        // These params fix the title bar's final height and replace the params assigned inside
        // initTitleBar.
        rootLayout.addView(titleBar, layoutParams);

        initWebView();
        rootLayout.addView(webView);
    }
    


    /**
     * Builds a RelativeLayout with the title centred, the back arrow on the left and the share
     * button on the right. The share button starts invisible and unclickable until a share link
     * supplies content in shouldHandleUrl.
     */
    protected void initTitleBar(){
        int titleWidth = dpToPx(this, 200);
        int titleBarHeight = dpToPx(this,45);
        int titleTextSize = dpToPx(this, 20);
        int shareMargin = dpToPx(this,10);
        int closeMargin = dpToPx(this,6);
        int padding = dpToPx(this,5);

        titleBar = new RelativeLayout(this);
        titleBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleTextSize));

        titleView = new TextView(this);
        titleView.setMaxWidth(titleWidth);
        titleView.setLines(1);
        titleView.setTextSize(18);
        titleBar.addView(titleView);
        // addView gave the child RelativeLayout params, so the cast succeeds and rules can be
        // added to those params in place.
        RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams)titleView.getLayoutParams();
        textParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        backView = new ImageView(this);
        backView.setBackgroundResource(R.drawable.icon_linback);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        titleBar.addView(backView, layoutParams);

        shareButton = new TextView(this);
        shareButton.setLines(1);
        shareButton.setTextSize(20);
        shareButton.setText("分享");
        shareButton.setPadding(0, 0, shareMargin, 0);
        shareButton.setTextColor(textColor.intValue());

        titleBar.addView(shareButton);
        RelativeLayout.LayoutParams shareParams = (RelativeLayout.LayoutParams)shareButton.getLayoutParams();
        shareParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        shareParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        shareButton.setVisibility(View.INVISIBLE);
        shareButton.setClickable(false);
    }

    /**
     * Creates the WebView with JavaScript, DOM storage, database and app cache enabled and with
     * cookies accepted. The JavaScript bridge added in onCreate depends on JavaScript being on.
     */
    protected void initWebView(){
        webView = new WebView(this);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSaveFormData(true);
        webSettings.setSavePassword(true);
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        webSettings.setSupportZoom(true);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        }
        webSettings.setSupportMultipleWindows(true);
        webView.setLongClickable(true);
        webView.setScrollbarFadingEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setDrawingCacheEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
    }

    protected void setPageTitle(WebView webView, String pageTitle){
        titleView.setText(pageTitle);
    }

    /**
     * Decides each navigation. It returns true when it dealt with the URL itself: by loading it,
     * starting another activity, or acting on a marker. It returns false only for schemes other
     * than tel, http and https, leaving those to the WebView. Markers are matched with contains,
     * so their order matters. dbbackrootrefresh must be tested before dbbackroot, and both before
     * dbback, because each longer marker contains the shorter one.
     */
    protected boolean shouldHandleUrl(WebView webView, String url){
        Uri uri = Uri.parse(url);
        // The launch URL itself is loaded directly, without any marker checks.
        if (this.url.equals(url)){
            webView.loadUrl(url);
        }else if (url.startsWith("tel:")){
            startActivity(new Intent("android.intent.action.DIAL", uri));
        }else if (url.startsWith("http://") || url.startsWith("https://")){
        	if ("/client/dbshare".equals(uri.getPath())) {
        		String content = uri.getQueryParameter("content");
    			if (callback != null && content != null) {
    				String[] contents = content.split("\\|");
        			if (contents.length == 4) {
        				//title text image link
        				setShareContent(contents[0], contents[1], contents[2], contents[3]);
        				shareButton.setVisibility(View.VISIBLE);
        				shareButton.setClickable(true);
        			}                	
    			}
    			return true;
    		} else if ("/client/dblogin".equals(uri.getPath())) {
    			if (callback != null) {
        			CreditActivity.this.webView.post(new Runnable(){
                        @Override
                        public void run() {
                            callback.onLoginRequested( CreditActivity.this.webView, CreditActivity.this.webView.getUrl());
                        }
                    });
    			}
    			return true;
    		}
            // Opens the URL in a new instance with the marker replaced by "none" and the same
            // colours. The child is started with request code 100.
            if (url.contains("dbnewopen")) { 
            	Intent mIntent=new Intent();  
            	mIntent.setClass(this, getClass());
            	mIntent.putExtra("navColor", navColor);
            	mIntent.putExtra("titleColor", titleColor);
            	mIntent.putExtra("url", url.replace("dbnewopen", "none"));
            	CreditActivity.this.startActivityForResult(mIntent, resultCode); 
            } else if (url.contains("dbbackrefresh")) {
            	String goUrl = url.replace("dbbackrefresh", "none");
            	Intent mIntent=new Intent();  
            	mIntent.putExtra("url", goUrl);
            	mIntent.putExtra("navColor", navColor);
            	mIntent.putExtra("titleColor", titleColor);
            	CreditActivity.this.setResult(resultCode, mIntent);
            	closeActivity(this); //finish current
            } else if (url.contains("dbbackrootrefresh")) {
            	String goUrl = url.replace("dbbackrootrefresh", "none");
            	//得到第一个界面。找到后，销毁之间的所有activity
            	if (activityStack.size() == 1) {
            		closeActivity(this);
            	} else {
            		activityStack.get(0).needReload = true;// 首界面需要刷新
        			finishToRoot();
            	}
            } else if (url.contains("dbbackroot")) { //回到顶层
            	String goUrl = url.replace("dbbackroot", "none");
            	//得到第一个界面。找到后，销毁之间的所有activity
            	if (activityStack.size() == 1) {
            		closeActivity(this);
            	} else {
        			finishToRoot();
            	}
            } else if (url.contains("dbback")) {
            	String goUrl = url.replace("dbback", "none");
            	//当前页返回，销毁当前activity
        		closeActivity(this);
            } else if (url.endsWith(".apk") || url.contains(".apk?")) {
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                startActivity(intent);
            } else {
            	// After a URL containing autologin, every other open instance reloads on its next
            	// resume, while this one loads the URL now.
            	if (url.contains("autologin")) { //登录成功后，各个页面刷新
            		if (activityStack.size() > 1) {
            			markOtherPagesForRefresh();
            		}
            	}
                webView.loadUrl(url);
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Runs before onResume when a child returns. On result code 100 from a dbbackrefresh child, it
     * loads the returned URL. It then clears needReload so that onResume does not replace that URL
     * with the launch URL. Other codes, such as 99 from goBack, change nothing.
     */
    @Override
   	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
   	    if (resultCode == 100 ) {//100 url 的返回为100
   	    	if (data.getStringExtra("url") != null) {
   	    		this.url = data.getStringExtra("url");
	   	    	this.webView.loadUrl(url);
	       		this.needReload = false;
   	    	}
   	    }
   	}

    @Override
   	@SuppressLint("NewApi")
    protected void onResume(){
        super.onResume();
   		if (this.needReload) {
			this.url = getIntent().getStringExtra("url");
   		    this.webView.loadUrl(url);
   		    this.needReload = false;
   		} else if (this.needRefreshPage) {
			this.webView.reload();
	   		this.needRefreshPage = false;
		} else {
			// evaluateJavascript exists from API 19. Older versions run the same script through a
			// javascript: URL. The value returned is passed to a handler that does nothing with
			// it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	            this.webView.evaluateJavascript("if(window.onDBNewOpenBack){onDBNewOpenBack()}", new ValueCallback() {
	                @Override
	                public void onReceiveValue(Object o) {
	                    handleResult((String)o);
	                }

	                public void handleResult(String jsonStr) {
	                }
	            });
	        } else {
	        	this.webView.loadUrl("javascript:if(window.onDBNewOpenBack){onDBNewOpenBack()}");
	        }
		}
        MobclickAgent.onPageStart("CreditActivity"); // 统计页面
        MobclickAgent.onResume(this); // 统计时长
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    protected void setShareContent(String title, String description, String image, String url){
    	shareTitle = title;
    	shareText = description;
    	shareImage = image;
    	shareLink = url;
    }
    
    
    /**
     * Pops and finishes size minus one instances from the top, leaving only index 0. For example,
     * with three open, the top two are popped and finished.
     */
    public void finishToRoot() {// 结束到首界面
		for (int i = 0, size = activityStack.size(); i < size - 1; i++) {
			CreditActivity activity = activityStack.pop();
			activity.finish();
		}
	}

	/**
	 * Removes the instance from the shared stack before finishing it, so later size checks and
	 * finishToRoot see only open pages. A null argument does nothing.
	 */
	public void closeActivity(Activity activity) { // 结束Activity;
		if (activity != null) {
			activityStack.remove(activity);
			activity.finish();
		}
	}
	
	/**
	 * Flags every instance except the caller, so each one reloads its page on its next onResume.
	 */
	public void markOtherPagesForRefresh() {
		for (int i = 0, size = activityStack.size(); i < size; i++) {
			if (activityStack.get(i) != this) {
				activityStack.get(i).needRefreshPage = true;
			}
		}
	}

    /**
     * Rounds to the nearest pixel. At density 2.0, 45 dp gives 90.5, which truncates to 90. At
     * density 1.5, 45 dp gives 67.5 + 0.5 = 68.
     */
    public static int dpToPx(Context context, float dp){
        float scale = context.getResources().getDisplayMetrics().density;
        return (int)(dp * scale + 0.5f);
    }
    
    /**
     * Ends the analytics page and session periods that onResume started, using the same page name.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CreditActivity");
        MobclickAgent.onPause(this);
    }
}
