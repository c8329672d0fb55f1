/*
 * Runs the launch flow: a privacy consent dialog on first run, then an optional guide dialog, then
 * a runtime permission request whose list depends on the Android version. Every grant and denial
 * path loads an ad through MainApplication and, whether that load succeeds or fails, calls the
 * login status endpoint. Both the response and the error handler then open WelcomePage, passing on
 * the download extras when the launch intent carries the webfastdownload action, and close this
 * activity. The running flag, cleared in onDestroy, stops those handlers from navigating once the
 * activity is gone.
 */
package cn.lorvaria.phoneassist;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import cn.lorvaria.phoneassist.H5.DialogHelper;
import cn.lorvaria.phoneassist.common.AppItemData;
import cn.lorvaria.phoneassist.common.PreferencesUtils;
import cn.lorvaria.phoneassist.common.WecInterface;
import cn.lorvaria.phoneassist.gametools.CookieStore;
import cn.lorvaria.phoneassist.permission.PermissionHelper;
import cn.lorvaria.phoneassist.usermanager.LoginManager;
import cn.lorvaria.phoneassist.view.GuideDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.statusbar.tint.StatusBarTint;
import com.umeng.message.PushAgent;
import com.yanzhenjie.permission.AndPermission;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.jessyan.autosize.internal.CancelAdapt;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

public class TransitionActivity extends Activity implements CancelAdapt {
    /**
     * Cleared in onDestroy; the network callbacks check it so a late reply does not start
     * WelcomePage from a destroyed activity.
     */
    private boolean running = true;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();
        StatusBarTint.with(this).setColor("#ffffff");
        setContentView(R.layout.activity_transition);
        // Once the user has agreed, "showprovacy" stays true in preferences and the consent dialog
        // is skipped on later launches.
        if (PreferencesUtils.getBoolean(getApplicationContext(), "showprovacy")) {
            showGuideOrRequestPermissions();
        } else {
            DialogHelper.getInstance().showPrivacyDialog(this, new DialogHelper.PrivacyCallback()
            {
                @Override
                public void onRefuse() {
                    // Refusing ends the whole process without storing the flag, so the dialog
                    // shows again next launch.
                    System.exit(0);
                }

                @Override
                public void onAgree() {
                    // The flag is stored before moving on, so agreeing once is enough.
                    PreferencesUtils.putBoolean(TransitionActivity.this.getApplicationContext(), "showprovacy", true);
                    TransitionActivity.this.showGuideOrRequestPermissions();
                }
            });
        }
    }

    /**
     * Goes straight to permissions when "fristopen" is set; otherwise shows the guide dialog,
     * whose two buttons both lead to the permission request.
     */
    private void showGuideOrRequestPermissions() {
        if (PreferencesUtils.getBoolean(getApplicationContext(), "fristopen")) {
            requestPermissions();
        } else {
            GuideDialog guideDialog = new GuideDialog(this);
            guideDialog.setOnConfirmListener(view -> this.onGuideConfirm(view));
            guideDialog.setOnSkipListener(view -> this.onGuideSkip(view));
            guideDialog.show();
        }
    }

    private void onGuideConfirm(View view) {
        requestPermissions();
    }

    /**
     * Only the skip button stores "fristopen"; confirming leaves it unset, so the guide appears
     * again on the next launch.
     */
    private void onGuideSkip(View view) {
        requestPermissions();
        PreferencesUtils.putBoolean(getApplicationContext(), "fristopen", true);
    }

    /**
     * Picks the permission list by SDK level: below O (API 26) takes the first branch, 26 to 28
     * inclusive the second, 29 and up the third. For example SDK 28 fails the first test but
     * passes P >= 28, so it takes the Oreo branch. The third list leaves out
     * WRITE_EXTERNAL_STORAGE.
     */
    private void requestPermissions() {
        PermissionHelper permissionHelper = new PermissionHelper(this);
        if (Build.VERSION_CODES.O > Build.VERSION.SDK_INT) {
            permissionHelper.request(this::onLegacyGranted, denied -> this.onLegacyDenied(permissionHelper, denied),
                    new String[] {
                        "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.ACCESS_FINE_LOCATION",
                        "android.permission.ACCESS_COARSE_LOCATION",
                        "android.permission.READ_PHONE_STATE",
                        "android.permission.ACCESS_WIFI_STATE",
                        "android.permission.WAKE_LOCK"
                    });
        } else if (Build.VERSION_CODES.P >= Build.VERSION.SDK_INT) {
            // Same permission list as the branch above; only the callbacks differ by name.
            permissionHelper.request(this::onOreoGranted, denied -> this.onOreoDenied(permissionHelper, denied),
                    new String[] {
                        "android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.ACCESS_FINE_LOCATION",
                        "android.permission.ACCESS_COARSE_LOCATION",
                        "android.permission.READ_PHONE_STATE",
                        "android.permission.ACCESS_WIFI_STATE",
                        "android.permission.WAKE_LOCK"
                    });
        } else {
            permissionHelper.request(this::onLatestGranted, this::onLatestDenied, new String[] {
                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.READ_PHONE_STATE",
                "android.permission.WAKE_LOCK",
                "android.permission.ACCESS_WIFI_STATE",
                "android.permission.READ_EXTERNAL_STORAGE"
            });
        }
    }

    /**
     * Both ad callbacks continue to checkLoginStatus, so a failed ad load does not stall startup.
     */
    private void onLegacyGranted(List<String> grantedPermissions) {
        MainApplication.instance.loadAd(new WecInterface()
        {
            public void success() {
                TransitionActivity.this.checkLoginStatus();
            }

            public void failed() {
                TransitionActivity.this.checkLoginStatus();
            }
        });
    }

    /**
     * When a denied permission is marked as permanently refused, the settings prompt is shown; the
     * ad load and login check then run just as after a grant, so refusing permissions does not
     * halt startup here.
     */
    private void onLegacyDenied(PermissionHelper permissionHelper, List<String> deniedPermissions) {
        if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
            permissionHelper.showSetting(deniedPermissions);
        }
        MainApplication.instance.loadAd(new WecInterface()
        {
            public void success() {
                TransitionActivity.this.checkLoginStatus();
            }

            public void failed() {
                TransitionActivity.this.checkLoginStatus();
            }
        });
    }

    private void onOreoGranted(List<String> grantedPermissions) {
        MainApplication.instance.loadAd(new WecInterface()
        {
            public void success() {
                TransitionActivity.this.checkLoginStatus();
            }

            public void failed() {
                TransitionActivity.this.checkLoginStatus();
            }
        });
    }

    private void onOreoDenied(PermissionHelper permissionHelper, List<String> deniedPermissions) {
        if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
            permissionHelper.showSetting(deniedPermissions);
        }
        MainApplication.instance.loadAd(new WecInterface()
        {
            public void success() {
                TransitionActivity.this.checkLoginStatus();
            }

            public void failed() {
                TransitionActivity.this.checkLoginStatus();
            }
        });
    }

    private void onLatestGranted(List<String> grantedPermissions) {
        MainApplication.instance.loadAd(new WecInterface()
        {
            public void success() {
                TransitionActivity.this.checkLoginStatus();
            }

            public void failed() {
                TransitionActivity.this.checkLoginStatus();
            }
        });
    }

    /**
     * Builds its own PermissionHelper for the settings prompt because the method reference passed
     * in requestPermissions carries none.
     */
    private void onLatestDenied(List<String> deniedPermissions) {
        if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {
            new PermissionHelper(this).showSetting(deniedPermissions);
        }
        MainApplication.instance.loadAd(new WecInterface()
        {
            public void success() {
                TransitionActivity.this.checkLoginStatus();
            }

            public void failed() {
                TransitionActivity.this.checkLoginStatus();
            }
        });
    }

    /**
     * Asks the server for the current login state. Passing null as the request body makes Volley
     * send a GET; the overridden getHeaders returns an empty map, so no extra headers are added.
     */
    private void checkLoginStatus() {
        JsonObjectRequest loginRequest = new JsonObjectRequest("http://sdkh5.phoneassist.example/apizs/loginstatus", null,
                response -> this.onLoginStatusResponse(response),
                error -> this.onLoginStatusError(error))
        {
            @Override
            public Map<String, String> getHeaders()
                    throws AuthFailureError {
                return new HashMap();
            }
        };
        // Disables the response cache so each launch reads the live login state rather than a
        // stored reply.
        loginRequest.setShouldCache(false);
        // Runs on the application-wide queue held by MainApplication, so the callback can arrive
        // after this activity has been destroyed.
        MainApplication.imageQueue.add(loginRequest);
    }

    private void onLoginStatusResponse(JSONObject response) {
        Log.d("devlog", response.toString());
        try {
            // getString throws JSONException when "uid" is absent, which skips the logout check
            // and the cookie copy but still reaches the finally block.
            String uid = response.getString("uid");
            // A uid of "-1" from the server triggers a local logout through LoginManager.
            if ((uid != null) &&
                    (uid.equals("-1"))) {
                new LoginManager().logout(getApplicationContext());
            }

            // Copies each cookie from the shared HttpClient's store into
            // MainApplication.cookieStore.
            CookieStore cookieStore = MainApplication.cookieStore;
            for (Cookie cookie : MainApplication.httpClient.getCookieStore()
                    .getCookies()) {
                cookieStore.addCookie(cookie);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Navigation sits in finally so WelcomePage opens whether or not the response parsed.
            if (this.running) {
                Intent launchIntent = getIntent();
                Bundle extras = launchIntent.getExtras();
                Intent intent = new Intent(this, WelcomePage.class);
                // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing WelcomePage instead
                // of stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Only launches carrying the webfastdownload action pass data on, and only the
                // "data", "ac" and "id" extras are repacked; any other extras of the launch intent
                // are dropped.
                if ((extras != null) &&
                        ("cn.lorvaria.phoneassist.webfastdownload".equals(launchIntent.getAction()))) {
                    AppItemData data = (AppItemData)extras.getSerializable("data");
                    String ac = extras.getString("ac");
                    String id = extras.getString("id");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", data);
                    bundle.putString("ac", ac);
                    bundle.putString("id", id);
                    intent.putExtras(bundle);
                }
                startActivity(intent);
                // The enter and exit animations are set right after startActivity so they apply to
                // this transition; finish then removes this screen from the back stack.
                overridePendingTransition(R.anim.show, R.anim.exit);
                finish();
            }
        }
    }

    /**
     * On a network error the login state and cookies are left untouched, but the same WelcomePage
     * navigation runs, including the extras hand-off.
     */
    private void onLoginStatusError(VolleyError error) {
        if (!this.running) {
            return;
        }
        Intent launchIntent = getIntent();
        Bundle extras = launchIntent.getExtras();
        Intent intent = new Intent(this, WelcomePage.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if ((extras != null) &&
                ("cn.lorvaria.phoneassist.webfastdownload".equals(launchIntent.getAction()))) {
            AppItemData data = (AppItemData)extras.getSerializable("data");
            String ac = extras.getString("ac");
            String id = extras.getString("id");
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", data);
            bundle.putString("ac", ac);
            bundle.putString("id", id);
            intent.putExtras(bundle);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.show, R.anim.exit);
        finish();
    }

    protected void onDestroy() {
        super.onDestroy();
        this.running = false;
    }
}
