/*
 * Shows a third-party login page that returns its outcome through setResult. The intent supplies a
 * login type plus the app id, sign key and package used to fetch game info. The three icons and
 * the continue button all go through loginWithType, which hands off to LoginManager. When
 * LoginManager reports a saved login, checkLoginStatus asks the server for the current account
 * and, on success, shows a confirm button that returns the token and username with result code
 * 340. Cancelling returns code 2721 with an error extra, and loadGameInfo fills in the game logo
 * and name on its own.
 */
package cn.lorvaria.phoneassist.wxapi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.download.ImageLoadUtils;
import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.gametools.SignUtil;
import cn.lorvaria.phoneassist.usermanager.LoginManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.umeng.socialize.UMShareAPI;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ThreePartLoginPage extends AppCompatActivity {
    /**
     * Volatile, so a read on another thread sees the false written in onDestroy.
     */
    public static volatile boolean alive;
    /**
     * Values expected in the "type" extra; loginWithType accepts only these three.
     */
    public static final int TYPE_QQ = 0;
    public static final int TYPE_WECHAT = 1;
    public static final int TYPE_WEIBO = 2;
    SharedPreferences preferences;
    private LoginManager loginHelper;


    private int loginType;
    private String appId;
    private String appSign;
    private String appPackage;
    private Button thirdPartyButton;
    private ImageView qqIcon;
    private ImageView wechatIcon;
    private ImageView weiboIcon;
    private ImageView gameLogo;
    private TextView gameName;
    private Button confirmButton;
    private TextView usernameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-null state means the activity is being recreated. If the package declares a
        // leanback launch intent, it is started in a fresh, cleared task and this page finishes.
        // Otherwise the lookup returns null and the page is rebuilt normally.
        if (savedInstanceState != null) {
            Intent intent = this.getApplicationContext().getPackageManager().getLeanbackLaunchIntentForPackage(this.getPackageName());
            if (intent != null) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                this.startActivity(intent);
                this.finish();
            }
        }

        loginHelper = new LoginManager();

        // -1 when the extra is absent, which makes the continue button throw in loginWithType.
        loginType = getIntent().getIntExtra("type", -1);
        appId = getIntent().getStringExtra("appid");
        appSign = getIntent().getStringExtra("sign");
        appPackage = getIntent().getStringExtra("package");
        this.setContentView(R.layout.activity_three_part_login_page);


        findViewById(R.id.button4).setOnClickListener(
                v -> {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("error", "用户取消登录");
                    // 2721 is the cancel result code; the caller gets the reason in the "error"
                    // extra.
                    this.setResult(2721, resultIntent);
                    this.finish();
                }
        );

        thirdPartyButton = ((Button) this.findViewById(R.id.button5));
        qqIcon = ((ImageView) this.findViewById(R.id.imageView5));
        wechatIcon = ((ImageView) this.findViewById(R.id.imageView6));
        weiboIcon = ((ImageView) this.findViewById(R.id.imageView7));
        qqIcon.setOnClickListener(this::onQqClicked);

        wechatIcon.setOnClickListener(this::onWechatClicked);

        weiboIcon.setOnClickListener(this::onWeiboClicked);
        thirdPartyButton.setOnClickListener(this::onContinueClicked);

        gameLogo = findViewById(R.id.imageView);
        gameName = findViewById(R.id.textView10);

        confirmButton = findViewById(R.id.button6);

        usernameView = findViewById(R.id.textView16);
        // Without a saved login, the confirm button, the username and textView15 stay hidden and
        // no status request is sent.
        if (loginHelper.isLoggedIn(this)) {
            checkLoginStatus();
        } else {
            confirmButton.setVisibility(View.GONE);
            usernameView.setVisibility(View.GONE);
            findViewById(R.id.textView15).setVisibility(View.GONE);
        }
        loadGameInfo();
    }

    private void onQqClicked(View view) {
        loginWithType(TYPE_QQ);
    }

    private void onWechatClicked(View view) {
        loginWithType(TYPE_WECHAT);
    }

    private void onWeiboClicked(View view) {
        loginWithType(TYPE_WEIBO);
    }

    private void onContinueClicked(View view) {
        loginWithType(loginType);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passes the result on to the social SDK, so it receives the outcome of the login screen
        // that LoginManager opened.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        alive = false;
        super.onDestroy();
    }

    private void checkLoginStatus() {
        // GET with no body and an empty header map; the reply is expected to carry uid, username
        // and token.
        final JsonObjectRequest request = new JsonObjectRequest("http://sdkh5.lorvaria.cn/apizs/loginstatus", null, this::handleLoginStatus, this::handleLoginStatusError) {
            @Override
            public Map<String, String> getHeaders() {
                return new HashMap<>();
            }
        };
        //不要缓存此请求
        request.setShouldCache(false);
        MainApplication.imageQueue.add(request);
    }

    private void handleLoginStatus(JSONObject response) {
        Log.d("liuhai", response.toString());
        try {
            String loginStatus = response.getString("uid");
            // A uid of "-1" means no active session, and any other value counts as logged in.
            // getString throws when uid is missing, so that case lands in the catch block.
            if (loginStatus == null || !loginStatus.equals("-1")) {
                //用户已经登录
                confirmButton.setVisibility(View.VISIBLE);
                loginHelper.getLoginKey(this);
                preferences = getSharedPreferences("phoneassist", MODE_PRIVATE);
                String username = response.getString("username");
                try {
                    // The username arrives URL-encoded; for example "a+b" decodes to "a b".
                    String username_decoded = URLDecoder.decode(username, "utf-8");
                    usernameView.setText(username_decoded);
                    // The continue button is relabelled for the requested type and that type's
                    // icon is hidden. An unknown type leaves both unchanged.
                    switch (loginType) {
                        case TYPE_QQ:
                            thirdPartyButton.setText("继续QQ登陆");
                            qqIcon.setVisibility(View.GONE);
                            break;
                        case TYPE_WECHAT:
                            thirdPartyButton.setText("继续微信登陆");
                            wechatIcon.setVisibility(View.GONE);
                            break;
                        case TYPE_WEIBO:
                            thirdPartyButton.setText("继续微博登陆");
                            weiboIcon.setVisibility(View.GONE);
                            break;
                    }
                    // The listener captures this response, so confirming returns this reply's
                    // token and username. The "from" preference is copied under the extra key
                    // "form", or -1 when unset.
                    confirmButton.setOnClickListener(v -> {
                        Intent resultIntent = new Intent();
                        try {
                            resultIntent.putExtra("token", response.getString("token"));
                            resultIntent.putExtra("name", response.getString("username"));
                            resultIntent.putExtra("form", preferences.getInt("from", -1));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        this.setResult(340, resultIntent);
                        this.finish();
                    });
                } catch (UnsupportedEncodingException e) {

                }
            } else {
                // uid "-1" falls back to the same layout as a network failure.
                handleLoginStatusError(null);
            }

        } catch (JSONException e) {
            // A missing uid or username gives the same not-logged-in layout as
            // handleLoginStatusError.
            e.printStackTrace();
            confirmButton.setVisibility(View.GONE);
            usernameView.setVisibility(View.GONE);
            findViewById(R.id.textView15).setVisibility(View.GONE);
            switch (loginType) {
                case TYPE_QQ:
                    thirdPartyButton.setText("继续QQ登陆");
                    qqIcon.setVisibility(View.GONE);
                    break;
                case TYPE_WECHAT:
                    thirdPartyButton.setText("继续微信登陆");
                    wechatIcon.setVisibility(View.GONE);
                    break;
                case TYPE_WEIBO:
                    thirdPartyButton.setText("继续微博登陆");
                    weiboIcon.setVisibility(View.GONE);
                    break;
            }
        }

    }

    /**
     * The error argument is never read, so handleLoginStatus passes null here.
     */
    private void handleLoginStatusError(VolleyError error) {
        confirmButton.setVisibility(View.GONE);
        usernameView.setVisibility(View.GONE);
        findViewById(R.id.textView15).setVisibility(View.GONE);
        switch (loginType) {
            case TYPE_QQ:
                thirdPartyButton.setText("继续QQ登陆");
                qqIcon.setVisibility(View.GONE);
                break;
            case TYPE_WECHAT:
                thirdPartyButton.setText("继续微信登陆");
                wechatIcon.setVisibility(View.GONE);
                break;
            case TYPE_WEIBO:
                thirdPartyButton.setText("继续微博登陆");
                weiboIcon.setVisibility(View.GONE);
                break;
        }
    }

    public void loadGameInfo() {
        // method 1 is a POST request
        JsonObjectRequest request = new JsonObjectRequest(1, "http://sdkapi.lorvaria.cn/index/gameInfo",
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        handleGameInfo(response);
                    }

                    public void handleGameInfo(JSONObject response) {
                        try {
                            Log.d("liuhai", response.toString());
                            String logoUrl = response.getString("logo");

                            // A missing "logo" or "name" key only logs the JSONException and
                            // leaves the layout's defaults.
                            ImageLoadUtils.loadImage(gameLogo, logoUrl, getApplicationContext());
                            ThreePartLoginPage.this.gameName.setText(response.getString("name"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, ThreePartLoginPage::handleGameInfoError) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("appId", appId);
                params.put("packageId", appPackage);
                // Unix time in seconds: 1700000000123 ms becomes "1700000000".
                params.put("timestamp", System.currentTimeMillis() / 1000 + "");
                // The argument is evaluated before put, so the sign, built with appSign, covers
                // appId, packageId and timestamp but not itself.
                params.put("sign", SignUtil.createSign(appSign, params));
                return params;
            }
        };
        // Game info goes to requestQueue, while the status check uses imageQueue.
        MainApplication.requestQueue.add(request);

    }

    private static void handleGameInfoError(VolleyError error) {
        // No Need to handle content

    }

    /**
     * Only the three TYPE_ constants are handled; any other value, including the -1 default for a
     * missing extra, throws IllegalStateException.
     */
    public void loginWithType(int type) {
        switch (type) {
            case TYPE_QQ:
                loginHelper.loginWithQq(this);
                break;
            case TYPE_WECHAT:
                loginHelper.loginWithWeixin(this);
                break;
            case TYPE_WEIBO:
                loginHelper.loginWithWeibo(this);
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + type);
        }

    }


}
