/*
 * Passes calls from the web page to native login, logout, share, exit and uid-saving actions.
 * Cordova calls initialize first, which keeps the web view and the host activity and creates a
 * LoginManager. execute accepts only the "login" action and hands its arguments to dispatch.
 * There, the first argument picks the operation and later arguments carry its data.
 */
package cn.lorvaria.phoneassist.H5.plug;

import android.app.Activity;
import android.util.Log;

import cn.lorvaria.phoneassist.H5.DialogHelper;
import cn.lorvaria.phoneassist.usermanager.LoginManager;

import com.umeng.socialize.UMShareListener;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 用于js调用原生login插件
 *
 */
public class LoginPlug extends CordovaPlugin {

    private LoginManager loginManager;
    private String lastState;
    private Activity activity;

    private CordovaWebView webView;

    // actions
    public void dispatch(final JSONArray args,
			  final CallbackContext callbackContext) throws JSONException {
			// args[0] selects the operation, and a value that matches no case does nothing.
			String code = args.getString(0);
			switch (code) {
				case "qq":
					loginManager.loginWithQq(activity);
					break;
				case "weixin":
					loginManager.loginWithWeixin(activity);
					break;
				case "weibo":
					loginManager.loginWithWeibo(activity);
					break;
				case "out":
					loginManager.logout(activity);

					// After logout, the web view goes back to the site's page; loadUrl is posted
					// to the UI thread, where WebView methods must run.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							webView.loadUrl("http://h5.site.example/open/146/");
						}
					});

					break;
				case "share":
					// share
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								// Arguments are passed in the order 3, 1, 2; the host activity
								// must implement UMShareListener, or the cast throws
								// ClassCastException.
								DialogHelper.getInstance().showShareDialog(activity,(UMShareListener)activity, args.getString(3),args.getString(1),args.getString(2));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
	
					break;
				case "finish":
					// exit
					DialogHelper.getInstance().showExitDialog(activity);
					break;
				case "mobile":
					// 保存
					int uid = Integer.valueOf(args.getString(1));
					// uid is args[1] parsed as an int, so a non-numeric string throws
					// NumberFormatException before this save.
					loginManager.saveUid(activity, uid);
					
					
					break;
		
			}
    }

    // plug
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
  
        Log.d("H5DE", "1" + action);
        // Returning false for any other action lets Cordova report it as unknown.
        if ("login".equals(action)) {
       
            // deliver to dispatch action
            String code = args.getString(0);
            dispatch(args, callbackContext);
            return true;
        }

        Log.d("H5DE", "3");
        return false;
    }

    // init plug
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        this.webView = webView;

        // dispatch uses activity, webView and loginManager, so it depends on their being set here.
        this.activity = cordova.getActivity();
        loginManager = new LoginManager();
    }

    // allowed bridge access for the app's own h5 pages
    @Override
    public Boolean shouldAllowBridgeAccess(String url) {
        // Allow the app's h5 site; defer other urls to the default policy.
        if (url != null && url.startsWith("http://h5.site.example/")) {
            return true;
        }
        return null;
    }
}
