package cn.lorvaria.phoneassist.wxapi;

import android.app.Activity;

/**
 * WeChat's callback entry for this package. The app's WeChat sign-in runs through LoginManager,
 * which raises loginSuccess once a WeChat, Weibo or QQ login or registration has been stored.
 */
public class WXEntryActivity extends Activity {
    public static boolean loginSuccess;
}
