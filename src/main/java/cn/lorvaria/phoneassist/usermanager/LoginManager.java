/*
 * Runs third-party sign-in through the Umeng share SDK for the WEIXIN, SINA and QQ platforms, asks
 * the app's server whether the platform account already maps to a local uid, registers it when the
 * server answers "-1", and stores the outcome in the "phoneassist" preferences. Each platform
 * follows one chain: loginWithX gets the platform profile, checkXAccount queries the server,
 * registerX runs only for unknown accounts, and every success path commits prefs, sets the Cyan
 * account, copies httpClient cookies into MainApplication.cookieStore, broadcasts
 * cn.lorvaria.LOGIN, sets RESULT_LOGIN_OK and finishes the activity. isLoggedIn, getLoginKey and
 * readLoginResult read those same prefs, and logout resets them. Shared state is the prefs file,
 * the static MainApplication queues and stores, WXEntryActivity.loginSuccess and the single
 * progressDialog field used by the SINA and QQ check paths.
 */
package cn.lorvaria.phoneassist.usermanager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;
import android.webkit.CookieManager;
import android.widget.Toast;

import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.common.PreferencesUtils;
import cn.lorvaria.phoneassist.gametools.CookieStore;
import cn.lorvaria.phoneassist.wxapi.WXEntryActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.lidroid.xutils.ToastUtils;
import com.sohu.cyan.android.sdk.api.CallBack;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.entity.AccountInfo;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no login state itself apart from progressDialog; everything durable lives in the
 * "phoneassist" preferences and MainApplication statics, so separate instances see the same
 * signed-in user.
 */
public class LoginManager {
    /**
     * Result code passed to activity.setResult on every success path, together with the token,
     * decoded name and "form" extras.
     */
    private static final int RESULT_LOGIN_OK = 340;
    /**
     * Result code for failure: JSON parse errors in any server reply, plus Volley errors in the
     * two QQ server requests, set it with an "error" extra.
     */
    private static final int RESULT_LOGIN_FAIL = 2721;
    /**
     * Only checkWeiboAccount and checkQqAccount show and dismiss this dialog; the register
     * requests and the WEIXIN check run without one.
     */
    private ProgressDialog progressDialog;

    /**
     * Marks the user signed out by writing uid -1, which makes isLoggedIn false; token, secret,
     * openid and "from" stay in prefs, but readLoginResult checks isLoggedIn first, so it still
     * returns "". After this, getLoginKey yields "" + -1 = "-1".
     */
    public void logout(Context context) {
        Editor editor = context.getSharedPreferences("phoneassist", Context.MODE_PRIVATE).edit();
        editor.putInt("uid", -1);
        editor.putString("name", "");
        editor.putInt("bindPhone", 0);
        editor.putString("signdate", "-1");
        editor.commit();
        // Clears WebView cookies while leaving cookie acceptance on, so pages loaded later can set
        // a fresh session.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeAllCookie();
        cookieManager.removeAllCookie();
        // Empties the app-level store that the login paths fill from httpClient, so requests that
        // read it no longer carry the old session.
        MainApplication.cookieStore.clear();
        // deleteOauth needs an Activity; with a plain Context only the prefs and cookies are
        // cleared and the platform grants remain.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            UMShareAPI.get(context).deleteOauth(activity, SHARE_MEDIA.WEIXIN,
                    null);
            UMShareAPI.get(context).deleteOauth(activity, SHARE_MEDIA.QQ, null);
            UMShareAPI.get(context).deleteOauth(activity, SHARE_MEDIA.SINA,
                    null);
        }
    }

    /**
     * Builds the key by plain concatenation of name and uid: name "bob" with uid 12 gives "bob12",
     * and with neither stored it gives "~-1".
     */
    public String getLoginKey(Context context) {
        SharedPreferences pref = context.getSharedPreferences("phoneassist", Context.MODE_PRIVATE);
        return pref.getString("name", "~") + pref.getInt("uid", -1);
    }

    /**
     * Any uid of 0 or above counts as signed in; an absent key falls back to -1 and reads as
     * signed out.
     */
    public boolean isLoggedIn(Context context) {
        SharedPreferences pref = context.getSharedPreferences("phoneassist", Context.MODE_PRIVATE);
        return pref.getInt("uid", -1) >= 0;
    }

    /**
     * The result that the login page left for the game that asked for it: the stored token and name
     * of the signed-in user as JSON, or "" when nobody is signed in.
     */
    public String readLoginResult(Context context) {
        // Returning early keeps a token left in prefs after logout from being handed out.
        if (!isLoggedIn(context)) {
            return "";
        }
        SharedPreferences pref = context.getSharedPreferences("phoneassist", Context.MODE_PRIVATE);
        // With token "t1" and name "bob" stored, the result is {"token":"t1","name":"bob"}; a
        // missing token key gives an empty string value.
        JSONObject result = new JSONObject();
        try {
            result.put("token", pref.getString("token", ""));
            result.put("name", pref.getString("name", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    /**
     * The platform profile comes back asynchronously in onComplete; cancel and error only show a
     * toast here and leave the activity open, unlike the SINA flow.
     */
    public void loginWithWeixin(final Activity activity) {
        if (UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN)) {
            UMShareAPI.get(activity).getPlatformInfo(activity,
                    SHARE_MEDIA.WEIXIN, new UMAuthListener() {
                        public void onCancel(SHARE_MEDIA media, int position) {
                            ToastUtils.show(activity, "取消微信授权");
                        }

                        @Override
                        public void onComplete(SHARE_MEDIA media, int position,
                                               Map<String, String> map) {
                            String image = map.get("iconurl");
                            String name = map.get("name");
                            String openid = map.get("openid");
                            String unionId=map.get("unionid");
                            Log.d("loginflow",unionId+"~"+openid);
                            // The name is URL-encoded before it travels through the check and
                            // register URLs and is decoded again with URLDecoder.decode before it
                            // is stored or returned; "a b" becomes "a+b" and then "a b" again.
                            try {
                                // UTF-8 is a charset every JVM must support, so this catch is not
                                // expected to run.
                                checkWeixinAccount(openid, URLEncoder.encode(
                                        name, "UTF-8"), activity,unionId);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(SHARE_MEDIA media, int position,
                                            Throwable throwable) {
                            ToastUtils.show(activity, "获取微信授权失败");
                        }

                        @Override
                        public void onStart(SHARE_MEDIA media) {
                            ToastUtils.show(activity, "获取微信授权中...");
                        }
                    });
        } else {
            ToastUtils.show(activity, "没有安装微信");
        }
    }

    /**
     * The editor is created up front and captured by the listener; nothing is written to prefs
     * until a reply with a known uid arrives.
     */
    private void checkWeixinAccount(final String openid, final String name,
                                    final Activity activity, final String unionId) {
        final Editor editor = activity.getSharedPreferences("phoneassist", Context.MODE_PRIVATE)
                .edit();
        String url = NetAddress.WX_JUDGE_URL(openid,unionId);
        Log.d("loginflow", url);
        JsonObjectRequest objreq = new JsonObjectRequest(url, null,
                new Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject o) {
                        handleResponse(o);
                    }

                    public void handleResponse(JSONObject obj) {
                        try {
                            // the response carries token and secret, so only the uid is logged
                            Log.d("loginflow~", "uid=" + obj.optString("uid"));
                            // The server uses the string "-1" for an account it does not know,
                            // which sends control to registerWeixin; a reply without "uid" throws
                            // JSONException and ends in RESULT_LOGIN_FAIL.
                            if (!obj.getString("uid").equals("-1")) {
                                // trim() tolerates padding in the uid text, so " 42 " parses to
                                // 42.
                                int uid = Integer.valueOf(obj.getString("uid")
                                        .trim());
                                // "from" records the platform: 1 here and in registerWeixin, 2 on
                                // the SINA paths, 3 on the QQ paths; the result intent carries the
                                // same number under "form".
                                editor.putInt("from", 1);
                                editor.putString("unionid", unionId);
                                editor.putString("openid", openid);
                                editor.putInt("uid", uid);
                                editor.putString("name", URLDecoder.decode(name));
                                // bindPhone defaults to 0 when the key is missing and is sent as
                                // text, so "1" becomes 1.
                                int bindPhone = 0;
                                if (obj.has("bindPhone")) {
                                    bindPhone = Integer.valueOf(obj
                                            .getString("bindPhone"));
                                }
                                // When the reply has no token, the previous stored token is left
                                // untouched while the result intent carries "".
                                String token = "";
                                if (obj.has("token")) {
                                    token = obj.getString("token");
                                    editor.putString("token", token);
                                }

                                editor.putInt("bindPhone", bindPhone);
                                editor.putLong("logintime",
                                        System.currentTimeMillis());
                                editor.putBoolean("isAutoLogin", true);
                                // commit() writes synchronously, and it runs before the broadcast
                                // and setResult. Receivers of cn.lorvaria.LOGIN and the calling
                                // screen therefore already see the new uid and token when they
                                // read the prefs.
                                editor.commit();
                                Toast.makeText(activity, "登陆成功",
                                        Toast.LENGTH_SHORT).show();
                                // This static flag is set here and in all three register paths,
                                // but not in the SINA and QQ check paths.
                                WXEntryActivity.loginSuccess = true;
                                // The still-encoded name is passed on; setCyanAccount decodes it
                                // itself.
                                setCyanAccount(activity, name, uid);
                                // Copies whatever cookies httpClient holds into the app store
                                // without clearing it first, so older cookies stay alongside the
                                // new ones.
                                CookieStore cookieStore = MainApplication.cookieStore;
                                for (Cookie clientCookie : MainApplication.httpClient
                                        .getCookieStore().getCookies()) {
                                    cookieStore.addCookie(clientCookie);
                                }
                                // Sent after commit(), so receivers reading prefs find the new
                                // values.
                                activity.sendBroadcast(new Intent()
                                        .setAction("cn.lorvaria.LOGIN"));
                                Intent intent = new Intent();
                                intent.putExtra("token", token);
                                intent.putExtra("name", URLDecoder.decode(name));
                                intent.putExtra("form", 1);
                                activity.setResult(RESULT_LOGIN_OK, intent);
                                // Finishing here hands the result back to the screen that started
                                // the login.
                                activity.finish();
                            } else {
                                // The name passed on is still URL-encoded, as the register URL
                                // expects the same form the check received.
                                registerWeixin(openid, name,unionId, activity);
                            }
                        } catch (JSONException e) {
                            // Parse failures end the login screen with RESULT_LOGIN_FAIL and an
                            // "error" extra carrying the exception text.
                            e.printStackTrace();
                            Intent intent = new Intent();
                            intent.putExtra("error", e.toString() + "第三方登陆错误");
                            activity.setResult(RESULT_LOGIN_FAIL, intent);
                            activity.finish();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or server error only shows a toast; the activity stays open
                        // and no result is set, so the user can retry.
                        showErrorToast("验证账号失败，请重新登陆"
                                + error.getMessage(), activity);
                    }
                }) {
            // Sends the request with no custom headers.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return new HashMap<String, String>();
            }
        };
        // Caching is off so each sign-in asks the server again instead of replaying an earlier
        // uid.
        objreq.setShouldCache(false);
        // The server checks and registrations go through imageQueue; only the QQ unionid lookup
        // uses requestQueue.
        MainApplication.imageQueue.add(objreq);
    }

    /**
     * Runs only after the server reported "-1". A reply without "uid" falls through silently:
     * nothing is stored and the activity is neither finished nor given a result.
     */
    private void registerWeixin(String openid, final String name,String unionId,
                                final Activity activity) {
        final Editor editor = activity.getSharedPreferences("phoneassist", Context.MODE_PRIVATE)
                .edit();
        String url = NetAddress.WX_REG(openid, unionId,name);
        JsonObjectRequest objreq = new JsonObjectRequest(url, null,
                new Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject o) {
                        handleResponse(o);
                    }

                    public void handleResponse(JSONObject obj) {
                        try {
                            // the response carries token and secret, so only the uid is logged
                            Log.d("loginflow", "uid=" + obj.optString("uid"));
                            // Unlike the check paths, success is keyed on the presence of "uid",
                            // not on its value.
                            if (obj.has("uid")) {
                                int uid = Integer.valueOf(obj.getString("uid"));
                                editor.putInt("from", 1);
                                editor.putString("unionid", unionId);
                                editor.putString("openid", openid);
                                editor.putInt("uid", uid);
                                editor.putString("name", URLDecoder.decode(name));
                                String token = "";
                                if (obj.has("token")) {
                                    token = obj.getString("token");
                                    editor.putString("token", token);
                                }
                                // A missing or non-string secret is swallowed, leaving any
                                // previously stored secret in place.
                                try {
                                    String secret = obj.getString("secret");
                                    editor.putString("secret", secret);
                                } catch (Exception e) {

                                }
                                editor.putLong("logintime",
                                        System.currentTimeMillis());
                                editor.putBoolean("isAutoLogin", true);
                                int bindPhone = 0;
                                if (obj.has("bindPhone")) {
                                    bindPhone = Integer.valueOf(obj
                                            .getString("bindPhone"));
                                }

                                editor.putInt("bindPhone", bindPhone);
                                editor.commit();
                                Toast.makeText(activity, "注册成功",
                                        Toast.LENGTH_LONG).show();
                                WXEntryActivity.loginSuccess = true;
                                setCyanAccount(activity, name, uid);
                                CookieStore cookieStore = MainApplication.cookieStore;
                                // Unlike the other success paths, this one empties the app cookie
                                // store before refilling it, so only cookies now held by
                                // httpClient remain; the local cookieStore is the same object
                                // being cleared.
                                MainApplication.cookieStore.clear();
                                for (Cookie clientCookie : MainApplication.httpClient
                                        .getCookieStore().getCookies()) {
                                    cookieStore.addCookie(clientCookie);
                                }
                                activity.sendBroadcast(new Intent()
                                        .setAction("cn.lorvaria.LOGIN"));
                                Intent intent = new Intent();
                                intent.putExtra("token", token);
                                intent.putExtra("name", URLDecoder.decode(name));
                                intent.putExtra("form", 1);
                                activity.setResult(RESULT_LOGIN_OK, intent);
                                activity.finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Intent intent = new Intent();
                            intent.putExtra("error", e.toString() + "第三方登陆错误");
                            activity.setResult(RESULT_LOGIN_FAIL, intent);
                            activity.finish();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showErrorToast("验证账号失败，请重新登陆"
                                + error.getMessage(), activity);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return new HashMap<String, String>();
            }
        };
        objreq.setShouldCache(false);
        MainApplication.imageQueue.add(objreq);

    }

    /**
     * Used by every server error listener; the message is the fixed prefix followed by the Volley
     * error message, which may be "null".
     */
    private void showErrorToast(String msg, Activity activity) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Here cancel and error both finish the activity, so the caller gets back whatever result was
     * set before, if any.
     */
    public void loginWithWeibo(final Activity activity) {
        if (UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.SINA)) {
            UMShareAPI.get(activity).getPlatformInfo(activity,
                    SHARE_MEDIA.SINA, new UMAuthListener() {
                        public void onCancel(SHARE_MEDIA media, int position) {
                            ToastUtils.show(activity, "取消微博授权");
                            activity.finish();
                        }

                        @Override
                        public void onComplete(SHARE_MEDIA media, int position,
                                               Map<String, String> map) {
                            String image = map.get("iconurl");
                            String name = map.get("name");
                            // The platform uid is what the server checks, passed on as the openid
                            // argument.
                            String uid = map.get("uid");
                            ToastUtils.show(activity, "获取微博授权成功");
                            try {
                                checkWeiboAccount(uid, URLEncoder.encode(name,
                                        "UTF-8"), activity);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(SHARE_MEDIA media, int position,
                                            Throwable throwable) {
                            ToastUtils.show(activity, "获取微博授权失败");
                            activity.finish();
                        }

                        @Override
                        public void onStart(SHARE_MEDIA media) {
                            ToastUtils.show(activity, "获取微博授权中...");
                        }
                    });

        } else {
            ToastUtils.show(activity, "没有安装微博");
        }
    }

    /**
     * The progress dialog is shown before the request is queued and is dismissed once the check
     * replies or fails.
     */
    private void checkWeiboAccount(final String openid, final String name,
                                   final Activity activity) {
        // showProgress reuses an already showing dialog, so a second sign-in attempt keeps the
        // first message.
        showProgress("用户验证中", activity);
        String url = NetAddress.WB_JUDGE_URL(openid);
        final Editor editor = activity.getSharedPreferences("phoneassist", Context.MODE_PRIVATE)
                .edit();
        JsonObjectRequest objreq = new JsonObjectRequest(url, null,
                new Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject o) {
                        handleResponse(o);
                    }

                    public void handleResponse(JSONObject obj) {
                        try {
                            // the response carries token and secret, so only the uid is logged
                            Log.d("loginflowsina", "uid=" + obj.optString("uid"));
                            // Dismissing first means the dialog closes on every reply, whether the
                            // account is known, unknown or the JSON fails to parse.
                            dismissProgress();
                            if (!obj.getString("uid").equals("-1")) {
                                int uid = Integer.valueOf(obj.getString("uid")
                                        .trim());
                                // The SINA check stores the secret when present but, unlike the
                                // WEIXIN paths, writes no openid or unionid to prefs.
                                editor.putInt("from", 2);
                                editor.putInt("uid", uid);
                                editor.putString("name", URLDecoder.decode(name));
                                int bindPhone = 0;
                                if (obj.has("bindPhone")) {
                                    bindPhone = Integer.valueOf(obj
                                            .getString("bindPhone"));
                                }
                                String token = "";
                                if (obj.has("token")) {
                                    token = obj.getString("token");
                                    editor.putString("token", token);
                                }
                                editor.putInt("bindPhone", bindPhone);
                                if (obj.has("secret")) {
                                    String secret = obj.getString("secret");
                                    editor.putString("secret", secret);
                                }
                                editor.putLong("logintime",
                                        System.currentTimeMillis());
                                editor.putBoolean("isAutoLogin", true);
                                editor.commit();
                                Toast.makeText(activity, "登陆成功",
                                        Toast.LENGTH_SHORT).show();

                                setCyanAccount(activity, name, uid);
                                CookieStore cookieStore = MainApplication.cookieStore;
                                for (Cookie clientCookie : MainApplication.httpClient
                                        .getCookieStore().getCookies()) {
                                    cookieStore.addCookie(clientCookie);
                                }
                                activity.sendBroadcast(new Intent()
                                        .setAction("cn.lorvaria.LOGIN"));
                                Intent intent = new Intent();
                                intent.putExtra("token", token);
                                intent.putExtra("name", URLDecoder.decode(name));
                                intent.putExtra("form", 2);
                                activity.setResult(RESULT_LOGIN_OK, intent);
                                activity.finish();
                            } else {
                                // registerWeibo runs without a progress dialog, since the check's
                                // dialog was already dismissed.
                                registerWeibo(openid, name, activity);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Intent intent = new Intent();
                            intent.putExtra("error", e.toString() + "第三方登陆错误");
                            activity.setResult(RESULT_LOGIN_FAIL, intent);
                            activity.finish();
                        }

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissProgress();
                        showErrorToast("验证账号失败，请重新登陆"
                                + error.getMessage(), activity);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return new HashMap<String, String>();
            }
        };
        objreq.setShouldCache(false);
        MainApplication.imageQueue.add(objreq);
    }

    /**
     * Like registerWeixin, a reply lacking "uid" leaves the screen open with nothing stored.
     */
    private void registerWeibo(String openid, final String name,
                               final Activity activity) {
        String url = NetAddress.WB_REG(openid, name);
        final Editor editor = activity.getSharedPreferences("phoneassist", Context.MODE_PRIVATE)
                .edit();
        JsonObjectRequest objreq = new JsonObjectRequest(url, null,
                new Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject o) {
                        handleResponse(o);
                    }

                    public void handleResponse(JSONObject obj) {
                        try {
                            if (obj.has("uid")) {
                                int uid = Integer.valueOf(obj.getString("uid"));
                                editor.putInt("from", 2);
                                editor.putInt("uid", uid);
                                editor.putString("name", URLDecoder.decode(name));
                                // Missing secret is ignored and any older secret stays in prefs.
                                try {
                                    String secret = obj.getString("secret");
                                    editor.putString("secret", secret);
                                } catch (Exception e) {

                                }
                                editor.putLong("logintime",
                                        System.currentTimeMillis());
                                editor.putBoolean("isAutoLogin", true);
                                int bindPhone = 0;
                                if (obj.has("bindPhone")) {
                                    bindPhone = Integer.valueOf(obj
                                            .getString("bindPhone"));
                                }
                                String token = "";
                                if (obj.has("token")) {
                                    token = obj.getString("token");
                                    editor.putString("token", token);
                                }
                                editor.putInt("bindPhone", bindPhone);
                                // All puts reach disk together here, so their order above does not
                                // matter.
                                editor.commit();
                                Toast.makeText(activity, "注册成功",
                                        Toast.LENGTH_LONG).show();
                                WXEntryActivity.loginSuccess = true;
                                setCyanAccount(activity, name, uid);
                                CookieStore cookieStore = MainApplication.cookieStore;
                                for (Cookie clientCookie : MainApplication.httpClient
                                        .getCookieStore().getCookies()) {
                                    cookieStore.addCookie(clientCookie);
                                }
                                activity.sendBroadcast(new Intent()
                                        .setAction("cn.lorvaria.LOGIN"));
                                Intent intent = new Intent();
                                intent.putExtra("token", token);
                                intent.putExtra("name", URLDecoder.decode(name));
                                intent.putExtra("form", 2);
                                activity.setResult(RESULT_LOGIN_OK, intent);
                                activity.finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Intent intent = new Intent();
                            intent.putExtra("error", e.toString() + "第三方登陆错误");
                            activity.setResult(RESULT_LOGIN_FAIL, intent);
                            activity.finish();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showErrorToast("验证账号失败，请重新登陆"
                                + error.getMessage(), activity);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return new HashMap<String, String>();
            }
        };
        objreq.setShouldCache(false);
        MainApplication.imageQueue.add(objreq);
    }

    /**
     * QQ sign-in needs two network calls: the profile from the share SDK, then a lookup that turns
     * the access token into a unionid, and only then the server check.
     */
    public void loginWithQq(final Activity activity) {
        if (UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.QQ)) {
            UMShareAPI.get(activity).getPlatformInfo(activity,
                    SHARE_MEDIA.QQ, new UMAuthListener() {
                        // Cancelling does nothing at all: no toast and no finish.
                        public void onCancel(SHARE_MEDIA media, int position) {

                        }

                        @Override
                        public void onComplete(SHARE_MEDIA media, int position,
                                               final Map<String, String> map) {
                            final String image = map.get("iconurl");
                            final String name = map.get("name");
                            final String uid = map.get("uid");

                            // The access token from the profile map goes into the query string
                            // together with the unionid=1 flag.
                            String url = "https://graph.qq.com/oauth2.0/me?access_token="
                                    + map.get("access_token") + "&unionid=1";
                            StringRequest req = new StringRequest(
                                    url, new Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    parseResponse(response);
                                }

                                // the reply is wrapped as callback( {...} )
                                public void parseResponse(String reply) {
                                    // Stripping the wrapper leaves bare JSON: callback(
                                    // {"openid":"o","unionid":"u"} ) becomes
                                    // {"openid":"o","unionid":"u"} with spaces, which parses and
                                    // yields unionid "u".
                                    String json = reply.replace(
                                            "callback(", "").replace(")",
                                            "");
                                    try {
                                        JSONObject unionidReply = new JSONObject(json);
                                        // A reply without "unionid" throws JSONException, is only
                                        // printed, and the flow stops with the activity still
                                        // open.
                                        String unionid = unionidReply
                                                .getString("unionid");
                                        try {
                                            // The platform uid from the profile map is sent as the
                                            // openid, paired with the unionid just fetched.
                                            checkQqAccount(uid, unionid,
                                                    URLEncoder.encode(name,
                                                            "UTF-8"), activity);
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            },

                                    new Response.ErrorListener() {

                                        // A failed unionid lookup ends the flow silently, with no
                                        // toast and no result.
                                        @Override
                                        public void onErrorResponse(
                                                VolleyError error) {

                                        }
                                    }) {
                                // Per Volley's DefaultRetryPolicy, the first attempt times out
                                // after 2500 ms and the single retry gets 2500 + 2500 × 1.0 = 5000
                                // ms, so the lookup gives up after about 7.5 s.
                                private final RetryPolicy retryPolicy = new DefaultRetryPolicy(
                                        2500,
                                        1, 1.0f);

                                @Override
                                public RetryPolicy getRetryPolicy() {

                                    return retryPolicy;
                                }
                            };
                            // Queued on requestQueue, separate from imageQueue which carries the
                            // server calls that follow.
                            MainApplication.requestQueue.add(req);

                        }


                        @Override
                        public void onError(SHARE_MEDIA media, int position,
                                            Throwable throwable) {
                            // Errors are only logged; no toast is shown and the activity stays
                            // open.
                            Log.d("loginflow",throwable.getMessage());
                        }

                        @Override
                        public void onStart(SHARE_MEDIA media) {
                            ToastUtils.show(activity, "获取QQ授权中...");
                        }
                    });

        } else {
            ToastUtils.show(activity, "没有安装QQ");
        }
    }

    /**
     * Like the SINA check, it shows the shared progress dialog before queueing and dismisses it
     * first thing in both listeners.
     */
    private void checkQqAccount(final String openid, final String unionid,
                                final String name, final Activity activity) {
        showProgress("用户验证中", activity);
        String url = NetAddress.QQ_JUDGE_URL(openid, unionid);
        final Editor editor = activity.getSharedPreferences("phoneassist", Context.MODE_PRIVATE)
                .edit();
        JsonObjectRequest objreq = new JsonObjectRequest(url, null,
                new Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject o) {
                        handleResponse(o);
                    }

                    public void handleResponse(JSONObject obj) {
                        dismissProgress();
                        try {
                            if (!obj.getString("uid").equals("-1")) {
                                int uid = Integer.valueOf(obj.getString("uid")
                                        .trim());
                                // "from" is 3 for both QQ paths; the check stores the secret when
                                // present but no openid or unionid.
                                editor.putInt("from", 3);
                                editor.putInt("uid", uid);
                                editor.putString("name", URLDecoder.decode(name));
                                int bindPhone = 0;
                                if (obj.has("bindPhone")) {
                                    bindPhone = Integer.valueOf(obj
                                            .getString("bindPhone"));
                                }
                                String token = "";
                                if (obj.has("token")) {
                                    token = obj.getString("token");
                                    editor.putString("token", token);
                                }
                                editor.putInt("bindPhone", bindPhone);
                                if (obj.has("secret")) {
                                    String secret = obj.getString("secret");
                                    editor.putString("secret", secret);
                                }
                                editor.putLong("logintime",
                                        System.currentTimeMillis());
                                editor.putBoolean("isAutoLogin", true);
                                editor.commit();
                                Toast.makeText(activity, "登陆成功",
                                        Toast.LENGTH_SHORT).show();

                                setCyanAccount(activity, name, uid);
                                CookieStore cookieStore = MainApplication.cookieStore;
                                for (Cookie clientCookie : MainApplication.httpClient
                                        .getCookieStore().getCookies()) {
                                    cookieStore.addCookie(clientCookie);
                                }
                                activity.sendBroadcast(new Intent()
                                        .setAction("cn.lorvaria.LOGIN"));
                                Intent intent = new Intent();
                                intent.putExtra("token", token);
                                intent.putExtra("name", URLDecoder.decode(name));
                                intent.putExtra("form", 3);
                                activity.setResult(RESULT_LOGIN_OK, intent);
                                activity.finish();
                            } else {
                                // unionid is passed on so the registration is tied to the same
                                // unionid the check used.
                                registerQq(openid, name, unionid, activity);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Intent intent = new Intent();
                            intent.putExtra("error", e.toString() + "第三方登陆错误");
                            activity.setResult(RESULT_LOGIN_FAIL, intent);
                            activity.finish();
                        }

                    }
                }, new Response.ErrorListener() {

                    // Unlike the WEIXIN and SINA error listeners, a failure here ends the login
                    // screen with RESULT_LOGIN_FAIL and the Volley message.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissProgress();
                        showErrorToast("验证账号失败，请重新登陆"
                                + error.getMessage(), activity);
                        Intent intent = new Intent();
                        intent.putExtra("error", error.getMessage());
                        activity.setResult(RESULT_LOGIN_FAIL, intent);
                        activity.finish();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Sends no custom headers, same as the other server requests.
                return new HashMap<>();
            }
        };
        objreq.setShouldCache(false);
        MainApplication.imageQueue.add(objreq);
    }

    /**
     * A reply without "uid" leaves the screen open with nothing stored, as in the other register
     * paths.
     */
    private void registerQq(String openid, String name, final String unionId,
                             final Activity activity) {
        final Editor editor = activity.getSharedPreferences("phoneassist", Context.MODE_PRIVATE)
                .edit();
        String url = NetAddress.QQ_REG(openid, unionId, name);
        JsonObjectRequest objreq = new JsonObjectRequest(url, null,
                new Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject o) {
                        handleResponse(o);
                    }

                    public void handleResponse(JSONObject obj) {
                        try {
                            if (obj.has("uid")) {
                                int uid = Integer.valueOf(obj.getString("uid"));
                                editor.putInt("from", 3);
                                editor.putInt("uid", uid);
                                editor.putString("name", URLDecoder.decode(name));
                                // Missing secret is swallowed; any older value stays.
                                try {
                                    String secret = obj.getString("secret");
                                    editor.putString("secret", secret);
                                } catch (Exception e) {

                                }
                                editor.putLong("logintime",
                                        System.currentTimeMillis());
                                editor.putBoolean("isAutoLogin", true);
                                int bindPhone = 0;
                                if (obj.has("bindPhone")) {
                                    bindPhone = Integer.valueOf(obj
                                            .getString("bindPhone"));
                                }
                                String token = "";
                                if (obj.has("token")) {
                                    token = obj.getString("token");
                                    editor.putString("token", token);
                                }
                                editor.putInt("bindPhone", bindPhone);
                                editor.commit();
                                Toast.makeText(activity, "注册成功",
                                        Toast.LENGTH_LONG).show();
                                WXEntryActivity.loginSuccess = true;
                                // In the QQ register path, the QQ nickname is what is passed as
                                // the Cyan nickname and returned as "name".
                                setCyanAccount(activity, name, uid);
                                // Cookies are added on top of what the app store already holds,
                                // without clearing it first.
                                CookieStore cookieStore = MainApplication.cookieStore;
                                for (Cookie clientCookie : MainApplication.httpClient
                                        .getCookieStore().getCookies()) {
                                    cookieStore.addCookie(clientCookie);
                                }
                                activity.sendBroadcast(new Intent()
                                        .setAction("cn.lorvaria.LOGIN"));
                                Intent intent = new Intent();
                                intent.putExtra("token", token);
                                intent.putExtra("name", URLDecoder.decode(name));
                                intent.putExtra("form", 3);
                                activity.setResult(RESULT_LOGIN_OK, intent);
                                activity.finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Intent intent = new Intent();
                            intent.putExtra("error", e.toString() + "第三方登陆错误");
                            activity.setResult(RESULT_LOGIN_FAIL, intent);
                            activity.finish();
                        }
                    }
                }, new Response.ErrorListener() {

                    // Mirrors the QQ check's error handling: toast, then RESULT_LOGIN_FAIL and
                    // finish.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showErrorToast("验证账号失败，请重新登陆"
                                + error.getMessage(), activity);

                        Intent intent = new Intent();
                        intent.putExtra("error", error.getMessage());
                        activity.setResult(RESULT_LOGIN_FAIL, intent);
                        activity.finish();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return new HashMap<String, String>();
            }
        };
        objreq.setShouldCache(false);
        MainApplication.imageQueue.add(objreq);

    }


    /**
     * Creates a dialog only when none is showing; a call while one is visible just keeps the
     * visible dialog and its message. Any exception from creating the dialog is swallowed, so no
     * dialog may appear.
     */
    public void showProgress(String msg, Activity activity) {
        try {
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = ProgressDialog.show(activity, null, msg,
                        false);
            }
            // Lets a tap outside close the dialog, so the user can get past it while a request is
            // still pending.
            progressDialog.setCanceledOnTouchOutside(true);
        } catch (Exception e) {
        }
    }

    /**
     * The field is not cleared, so the next showProgress sees a non-showing dialog and builds a
     * new one.
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Both callers and register paths pass the URL-encoded name, so it is decoded here; uid 42
     * becomes the id string "42" and the avatar URL comes from NetAddress.getUserInfoFace(42).
     */
    private void setCyanAccount(final Activity activity, String nickname,
                                int uid) {
        AccountInfo account = new AccountInfo();
        account.isv_refer_id = "" + uid;
        account.nickname = URLDecoder.decode(nickname);
        account.img_url = NetAddress.getUserInfoFace(uid);
        CyanSdk.getInstance(activity).setAccountInfo(account, new CallBack() {
            @Override
            public void error(CyanException e) {
                // Only the "time illegal" error gets a toast asking the user to check the device
                // clock; every other Cyan error and success pass silently.
                if (e.error_msg.equals("time illegal")) {
                    Toast.makeText(activity, "请检查手机时间和时区是否正确",
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void success() {
            }
        });
    }

    /**
     * Writes through PreferencesUtils instead of the "phoneassist" editor that every other method
     * here reads and writes.
     */
    public void saveUid(Context context, int uid) {
        PreferencesUtils.putInt(context, "uid", uid);

    }
}
