/*
 * Runs the launch screen: on the first launch it clears the WebView databases, the app's files and
 * cache directories and the shared Volley cache, then initializes the installer and database
 * helpers and shows the splash layout. FromWebData decides what happens next. Intents from web
 * pages can go straight to another screen. Otherwise the screen either fades for a fixed time or
 * shows a start ad before redirectTo opens MainPage_New. The ad image comes from a PNG cached in
 * the app's files directory or is fetched through a Volley ImageLoader whose cache writes each
 * bitmap to that same directory. Every UI step is posted as a task to a main-looper handler, and
 * the isclickToMainpage flag stops the skip button and the animation end from both opening the
 * main page. Static helpers hash the signing certificate, store and read bitmaps by URL file name,
 * and read manifest meta-data.
 */
package cn.lorvaria.phoneassist;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.LruCache;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.lorvaria.download.DownloadInfo;
import cn.lorvaria.download.DownloadManager;
import cn.lorvaria.download.DownloadService;
import cn.lorvaria.download.ImageLoadUtils;
import cn.lorvaria.phoneassist.database.AdDataStore;
import cn.lorvaria.phoneassist.database.AppDatabaseHelper;
import cn.lorvaria.phoneassist.common.AppItemData;
import cn.lorvaria.phoneassist.common.AppListItemData;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.common.PreferencesUtils;
import cn.lorvaria.phoneassist.common.adData;
import cn.lorvaria.phoneassist.gametools.ApkInstaller;
import cn.lorvaria.phoneassist.gametools.HttpUtils;
import cn.lorvaria.phoneassist.gametools.LogUtil;
import cn.lorvaria.phoneassist.gametools.TaskHandler;
import cn.lorvaria.phoneassist.gametools.GameScanManager;
import cn.lorvaria.phoneassist.services.TaskRunTimeService;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.statusbar.tint.StatusBarTint;
import com.lorvaria.marketminiserver.DaemonServiceServer;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.exception.DbException;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class WelcomePage extends AppCompatActivity {

    /**
     * Splash time in milliseconds when no ad is shown. Ad screens use 5000 ms and the local
     * fallback images use 1000 ms.
     */
    public static final int MAX_WATTING_TIME = 1500;
    public static Application gApp;
    /**
     * Set again on each redirectTo call, so it holds the most recent intent that opened
     * MainPage_New from this screen.
     */
    public static Intent redirectIntent;
    /**
     * Evaluated once when the class loads. apkPath appends file names to it with no separator, so
     * any separator has to be part of the returned directory string.
     */
    public static String downPath = ImageLoadUtils.getDownloadDir();
    private static String tmpString = "";

    private View view;
    /**
     * Built on the main looper, so messages sent to it are handled on the UI thread. jumpani and
     * initDownload put TaskHandler.Task objects into msg.obj for it.
     */
    private Handler messageHandler;
    private Context mContext;
    /**
     * Used only by initDownload to look up, add, remove or resume downloads.
     */
    private DownloadManager downloadManager;
    private List<AppListItemData> appItemList;

    /**
     * True between onStart and onPause.
     */
    private boolean isShow = false;
    private RequestQueue mQueue;
    ImageLoader mImageLoader;// 图片加载
    /**
     * Ad record chosen by getAdvertisement. It is read later by the ad click listeners and by
     * initDownload.
     */
    private adData addata = null;
    private ImageView startadr;
    /**
     * Only 1 and 2 are acted on by the ad click listeners. It stays at its default of 0 when no ad
     * record was loaded, so a click then does nothing.
     */
    private int status;// banner数据的类型
    private Bitmap bitmapbendi;
    /**
     * Once true, redirectTo returns at once and the skip button and animation end no longer open
     * the main page.
     */
    private boolean isclickToMainpage = false;
    private Button jump;
    /**
     * Preferences file "phoneassist". Its "frist" key records whether first-launch cleanup has
     * run.
     */
    private SharedPreferences sp;

    /**
     * The steps run in a fixed order. The handler and the views must exist before FromWebData,
     * because that method can call jumpani (which posts to messageHandler and animates view) or
     * getAdvertisement (which writes into startadr and jump) straight away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        StatusBarTint.with(this).setColor("#ffffff");
        mContext = getApplicationContext();
        // 初始化下载管理器
        downloadManager = DownloadService.getDownloadManager(mContext);
        sp = getSharedPreferences("phoneassist", Context.MODE_PRIVATE);
        // Missing key reads as 0, so cleanup runs only until the flag is written as 1. After that
        // it runs again only if the preferences are cleared.
        int frist = sp.getInt("frist", 0);
        if (frist == 0) {
            clearAppCache();
            // Clears the disk cache of the app-wide Volley queue as well, so cached responses from
            // before cleanup are not reused.
            MainApplication.requestQueue.getCache().clear();
            sp = getSharedPreferences("phoneassist", Context.MODE_PRIVATE);
            // commit writes synchronously, so the flag is stored before the rest of onCreate runs.
            sp.edit().putInt("frist", 1).commit();
        }
        init();

        // Created before FromWebData, because that method may call jumpani right away.
        messageHandler = new TaskHandler(Looper.getMainLooper());


        mQueue = MainApplication.requestQueue;
        // Inflated by hand so the root is kept in view, which jumpani animates.
        view = View.inflate(this, R.layout.welcame_page, null);
        LinearLayout lin = (LinearLayout) view.findViewById(R.id.app_start_view);
        setContentView(view);
        jump = (Button) lin.findViewById(R.id.jump);
        startadr = (ImageView) lin.findViewById(R.id.start_adr);

        /**
         * 跳转首页
         */
        jump.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Setting the flag after redirectTo keeps a later animation end from redirecting a
                // second time.
                if (!isclickToMainpage) {
                    redirectTo();
                    isclickToMainpage = true;
                }

            }
        });


        FromWebData();

        // Sessions continue across 30-second gaps. Automatic activity duration tracking is turned
        // off, so this screen reports itself through onPageStart in onResume and onPageEnd in
        // onPause.
        MobclickAgent.setSessionContinueMillis(30 * 1000);
        MobclickAgent.openActivityDurationTrack(false);

    }

    /**
     * Runs on each visible start. It starts both services in the foreground, triggers a scan of
     * installed games, and records the start time in milliseconds.
     */
    @Override
    protected void onStart() {
        super.onStart();
        //启动后台守护服务
        ContextCompat.startForegroundService(WelcomePage.this,new Intent(this, TaskRunTimeService.class));
        ContextCompat.startForegroundService(WelcomePage.this,new Intent(this, DaemonServiceServer.class));
        GameScanManager.getInstance(getApplicationContext()).scanInstalledGames();
        isShow = true;
        startTime = new Date().getTime();

    }

    /**
     * Routes the launch intent. Extras whose tName matches a fixed title open MyGamePage and end
     * the splash. The web fast-download action forwards data, ac and id to MainPage_New and then
     * still runs the splash decision. Any other launch goes straight to that decision.
     */
    private void FromWebData() {
        //接收H5页面数据
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            Bundle extras = intent.getExtras();
            String TName = extras.getString("tName");
            // The null check comes first so equals is never called on a missing extra.
            if (TName != null && TName.equals("\u6211\u7684\u6e38\u620f")) {
                startActivity(new Intent(this, MyGamePage.class));
                finish();
                return;
            }
            if ("cn.lorvaria.phoneassist.webfastdownload".equals(getIntent().getAction())) {

                Intent mainPageIntent = new Intent(this, MainPage_New.class);
                AppItemData appdata = (AppItemData) bundle.getSerializable("data");
                String ac = bundle.getString("ac");
                String id = bundle.getString("id");
                Bundle webExtras = new Bundle();
                webExtras.putSerializable("data", appdata);
                webExtras.putString("ac", ac);
                webExtras.putString("id", id);
                mainPageIntent.putExtras(webExtras);
                // If MainPage_New is already in the task, the activities above it are cleared so
                // the forwarded extras reach that instance.
                mainPageIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainPageIntent);
                // finish only schedules destruction, so the splash decision below still runs on
                // this instance.
                finish();
                if (MainApplication.instance != null) {
                    if (HttpUtils.isNetworkAvailable(getApplicationContext())) {
                        if (PreferencesUtils.getInt(getApplicationContext(), "statusad") == 0) {
                            jumpani(MAX_WATTING_TIME);
                        } else {
                            getAdvertisement();
                        }
                    } else {
                        jumpani(MAX_WATTING_TIME);
                    }

                } else {
                    jumpani(MAX_WATTING_TIME);
                }
                return;
            }

        }
        // The ad is tried only when the application instance exists, the network is up and the
        // stored "statusad" value is non-zero. Every other combination fades for 1500 ms and then
        // redirects.
        if (MainApplication.instance != null) {
            if (HttpUtils.isNetworkAvailable(getApplicationContext())) {
                if (PreferencesUtils.getInt(getApplicationContext(), "statusad") == 0) {
                    jumpani(MAX_WATTING_TIME);
                } else {
                    getAdvertisement();
                }
            } else {
                jumpani(MAX_WATTING_TIME);
            }

        } else {
            jumpani(MAX_WATTING_TIME);
        }
    }

    private long startTime = 0;

    /**
     * Hands the Application to the installer and initializes the database helper with the
     * application context. This must run before any database use, such as AdDataStore in
     * getAdvertisement.
     */
    private void init() {

        ApkInstaller.setApplication(this.getApplication());
        AppDatabaseHelper.initialize(this.mContext);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

    }

    //获取每个页面的停留时间
    @Override
    protected void onPause() {
        // Cleared before the superclass call, so the flag is false by the time the activity is
        // paused.
        isShow = false;
        super.onPause();
        LogUtil.logDebugAt("WelcomePage onPaused");

        MobclickAgent.onPageEnd("WelcomePage");
        MobclickAgent.onPause(this);
    }


    /**
     * Only logs a begin and an end line.
     */
    public void releaseAll() {
        LogUtil.logDebugAt("Welcomepage.releaseAll \u9000\u51fa\u7a0b\u5e8f-\u91ca\u653e\u6240\u6709\u8d44\u6e90 [begin]");

        LogUtil.logDebugAt("Welcomepage.releaseAll \u9000\u51fa\u7a0b\u5e8f-\u91ca\u653e\u6240\u6709\u8d44\u6e90 [end]");
    }


    /**
     * Polls every 300 ms on the calling thread until MainPage_New.current is set, then builds the
     * dialog on that activity. An interrupt is printed and polling continues.
     */
    public void setNetConnect() {

        while (MainPage_New.current == null) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        LogUtil.logDebugAt("\u5f00\u59cb\u5f39\u51fa\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\u5bf9\u8bdd\u6846");

        AlertDialog.Builder dialog = new AlertDialog.Builder(MainPage_New.current);
        dialog.setTitle("\u7f51\u7edc\u8fde\u63a5\u5931\u8d25");
        dialog.setMessage("\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff0c\u539f\u56e0\u53ef\u80fd\u4e3a\u7f51\u7edc\u4e0d\u7a33\u5b9a\u6216\u5931\u6548\uff0c\u8bf7\u68c0\u67e5\u624b\u673a\u7f51\u7edc\u8bbe\u7f6e\u3002");
        dialog.setPositiveButton("\u8bbe\u7f6e\u7f51\u7edc", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Opens the system wireless settings. The dialog is dismissed after the activity
                // is started.
                WelcomePage.this.startActivity(new Intent(
                        android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton("\u9000\u51fa", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Exiting finishes the main page instance that hosts this dialog.
                WelcomePage.this.releaseAll();
                MainPage_New.current.finish();
            }
        });

        dialog.show();
    }

    /**
     * The duration is how long the splash stays up. The root view fades from 0.8 to 1.0 opacity
     * over it, and the end of the fade redirects to the main page unless that already happened.
     * For example, jumpani(5000) keeps an ad on screen for five seconds.
     */
    private void jumpani(final int duration) {
        final Message msg = Message.obtain();
        msg.obj = new TaskHandler.Task() {
            public void exec() {
                AlphaAnimation fadeAnimation = new AlphaAnimation(0.8f, 1.0f);
                fadeAnimation.setDuration(duration);
                view.startAnimation(fadeAnimation);
                fadeAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (!isclickToMainpage) {
                            redirectTo();
                            isclickToMainpage = true;
                        }
                    }
                });

            }
        };
        // Returns at once. The animation starts only when the main-looper handler processes the
        // message.
        messageHandler.sendMessage(msg);
    }

    /**
     * The guard makes repeated calls harmless. Callers set the flag themselves after calling, and
     * bannerdown's error path clears it first so this method runs.
     */
    private void redirectTo() {
        if (isclickToMainpage) {
            return;
        }
        redirectIntent = new Intent(this, MainPage_New.class);
        redirectIntent.putExtra("tName", "");
        startActivity(redirectIntent);
        // Finishing removes the splash from the back stack, so Back from the main page does not
        // return here.
        finish();
    }


    // 获取广告数据
    private void getAdvertisement() {

        // The "startadver" preference holds an image URL, and only its last path segment is looked
        // up in the app's files directory. For example, a value ending in "/ad/a1.png" checks for
        // a file named "a1.png".
        boolean isExist = isFileExist(
                PreferencesUtils.getString(getApplicationContext(),
                        "startadver"), getApplicationContext());
        if (isExist) {
            bitmapbendi = readBitmapFile(
                    PreferencesUtils.getString(getApplicationContext(),
                            "startadver"), getApplicationContext());
            // After a successful decode the matching ad record is looked up by that image URL.
            // With no record the default layout fades for 1000 ms. With a record the first one is
            // used, shown with the skip button, for 5000 ms.
            if (bitmapbendi != null) {
                AdDataStore adDataStore = new AdDataStore(
                        getApplicationContext());
                List<adData> adList = adDataStore
                        .queryByLitpic(PreferencesUtils.getString(
                                getApplicationContext(), "startadver"));
                if (adList == null || adList.size() <= 0) {
                    jumpani(1000);
                } else {
                    addata = adList.get(0);
                    status = addata.getStatus();
                    if (addata != null) {
                        startadr.setImageBitmap(bitmapbendi);
                        jump.setVisibility(View.VISIBLE);
                        jumpani(5000);
                    } else {
                        jumpani(1000);
                    }
                }
            } else {
                //不需要网络请求 直接加载本地首页
                startadr.setImageResource(R.drawable.welcome_new);
                jumpani(1000);
            }
            // Attached on every cached-file path. Status 1 opens PrefecturePage with the ad URL,
            // and status 2 fetches the app detail and opens it.
            startadr.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(WelcomePage.this, "phoneassist11");
                    if (status == 1) {
                        Intent prefectureIntent = new Intent(WelcomePage.this, PrefecturePage.class);
                        Bundle adExtras = new Bundle();
                        // Passes a fixed id of 10086 and the ad URL under the key "urlshure".
                        adExtras.putInt("id", 10086);
                        adExtras.putString("urlshure", addata.getUrl());
                        prefectureIntent.putExtras(adExtras);
                        startActivity(prefectureIntent);
                    } else if (status == 2) {
                        if (HttpUtils.isNetworkAvailable(WelcomePage.this)) {
                            bannerdown(addata.getAid());// 下载
                            // Set so the running fade does not open the main page while the detail
                            // request is in flight. bannerdown then opens the detail screen or, on
                            // error, the main page.
                            isclickToMainpage = true;
                        } else {
                            Toast.makeText(WelcomePage.this, "\u65e0\u6cd5\u4e0b\u8f7d,\u8bf7\u68c0\u67e5\u7f51\u7edc\u662f\u5426\u6b63\u5e38!", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        } else {

            try {    //本地没有缓存的广告图

                // With no cached file, the ad comes from MainApplication.currentAd. If that is
                // null, getStatus throws and the catch below falls back to a 1500 ms fade.
                addata = MainApplication.currentAd;
                status = MainApplication.currentAd.getStatus();
                // Loaded through getImageLoader, whose cache saves each delivered bitmap under its
                // URL file name. A later launch can then find it through isFileExist.
                getImageLoader().get(
                        MainApplication.currentAd.getLitpic(),
                        new ImageLoader.ImageListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {

                                jumpani(MAX_WATTING_TIME);
                            }


                            @Override
                            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                startadr.setVisibility(View.VISIBLE);
                                startadr.setImageBitmap(response.getBitmap());
                                jump.setVisibility(View.VISIBLE);
                                jumpani(5000);
                            }
                        });
                // Same click behavior as in the cached-file branch, using the ad record taken from
                // MainApplication.currentAd.
                startadr.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(WelcomePage.this, "phoneassist11");
                        if (status == 1) {
                            Intent prefectureIntent = new Intent(WelcomePage.this, PrefecturePage.class);
                            Bundle adExtras = new Bundle();
                            adExtras.putInt("id", 10086);
                            adExtras.putString("urlshure", addata.getUrl());
                            prefectureIntent.putExtras(adExtras);
                            startActivity(prefectureIntent);
                        } else if (status == 2) {
                            if (HttpUtils.isNetworkAvailable(WelcomePage.this)) {
                                bannerdown(addata.getAid());// 下载
                                isclickToMainpage = true;
                            } else {
                                Toast.makeText(WelcomePage.this, "\u65e0\u6cd5\u4e0b\u8f7d,\u8bf7\u68c0\u67e5\u7f51\u7edc\u662f\u5426\u6b63\u5e38!", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });

            } catch (Exception e) {

                // Any failure while setting up the remote ad, including a missing current ad,
                // falls back to the default fade.
                jumpani(MAX_WATTING_TIME);
            }
        }

    }

    /**
     * Requests the detail record for the given ad app id and parses it with Gson. On success it
     * opens the app detail screen, marked as coming from the welcome ad, and finishes the splash.
     * On a network error it shows a toast and goes to the main page.
     */
    private void bannerdown(int appid) {

        String url = "http://api.assistant.example/index.php?m=Android&a=view&aid=" + appid;
        StringRequest request = new StringRequest(url,
                new Response.Listener<String>() {

                    public void onResponse(String response) {
                        parseAppDetail(response);
                    }

                    public void parseAppDetail(String response) {
                        AppItemData data;
                        try {
                            data = new Gson().fromJson(response,
                                    AppItemData.class);
                        } catch (JsonSyntaxException e) {
                            // A body that is not valid JSON for AppItemData ends the handler
                            // without opening any screen.
                            return;
                        }
                        if (data != null) {
                            // Replaces any id carried in the body with the id that was requested.
                            data.setId(appid);
                            Intent detailIntent = new Intent(WelcomePage.this,
                                    LorvaRiaAppDetailActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("data", data);
                            bundle.putBoolean("issoft", false);
                            //WelcomePage来源的应用
                            bundle.putBoolean("isWelcomeadv", true);
                            detailIntent.putExtras(bundle);
                            startActivity(detailIntent);
                            finish();

                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(WelcomePage.this, "\u7f51\u7edc\u5f02\u5e38\uff0c\u4e0b\u8f7d\u5931\u8d25!",
                        Toast.LENGTH_SHORT).show();
                // Cleared first because redirectTo returns early while the flag is true. It is set
                // back afterwards so no other path redirects again.
                isclickToMainpage = false;
                redirectTo();
                isclickToMainpage = true;
            }
        });
        // Lets Volley store and reuse the response from its cache.
        request.setShouldCache(true);
        MainApplication.requestQueue.add(request);

    }


    @Override
    public void onResume() {
        super.onResume();
        // Pairs with onPageEnd in onPause for manual page-duration tracking.
        MobclickAgent.onPageStart("WelcomePage");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    /**
     * 获取apk的签名MD5
     */
    public static String getSignatureMd5(Context context) {
        // Reads the package's signatures with GET_SIGNATURES and hashes the bytes of the first one
        // with getMD5. It returns null when there are no signatures or when any step throws.
        try {
            // 获取apk所在包的 PackageInfo ，需要 flag: GET_SIGNATUERS
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            PackageInfo sinfo = pm.getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
            Signature[] signatures = sinfo.signatures;
            if (signatures != null && signatures.length > 0
                    && signatures.length > 0) {
                Signature signature = signatures[0];
                // 获取 Signature 的 byte array，去做md5获得签名的md5认证串
                byte[] signatureByteArray = signature.toByteArray();
                // 通过 byte array 获取签名的md5加密字符串
                String hexSignature = getMD5(signatureByteArray);
                return hexSignature;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取md5加密字符串
     */
    @SuppressLint("DefaultLocale")
    public static String getMD5(byte[] source) {
        // Produces 32 uppercase hex characters from the 16-byte MD5 digest, or null if the digest
        // fails. Adding 0x100 forces three hex digits so substring(1, 3) keeps a leading zero. For
        // example, byte 0x0A becomes 0x10A, "10A", then "0A", and byte -1 becomes 0x1FF, "1FF",
        // then "FF".
        String s = null;
        try {
            // JDK 中自带md5加密算法类
            java.security.MessageDigest md = java.security.MessageDigest
                    .getInstance("MD5");
            // The whole array is fed in one update, so digest() returns the hash of all of source.
            md.update(source);
            // MD5 的加密结果一共是16个字节
            byte tmp[] = md.digest();
            // 每个字节用2位16进制表示，所以我们需要用16*2=32个字节来存储

            StringBuffer stringBuffer = new StringBuffer(32);

            // 从第一个字节开始，将每个字节转为2个16进制表示的字符

            for (int k = 0; k < tmp.length; k++) {
                // 取第k个字节,将其转为整型(保证正负,可以转为正整型)
                stringBuffer.append(Integer.toHexString(0x0100 + (tmp[k] & 0x000000FF)).toUpperCase().substring(1, 3));
            }

            s = stringBuffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return s;
    }


    //删除WebView缓存数据库，清理缓存目录
    public void clearAppCache() {

        // Each WebView database is removed along with its -shm and -wal journal files.
        // deleteDatabase returns false for a name that does not exist and does not throw.
        deleteDatabase("webview.db");

        deleteDatabase("webview.db-shm");

        deleteDatabase("webview.db-wal");

        deleteDatabase("webviewCache.db");

        deleteDatabase("webviewCache.db-shm");

        deleteDatabase("webviewCache.db-wal");

        /*
         * 清除缓存目录 data/data/myApp/files 和 data/data/myApp/cache
         * */
        File filesDir = getFilesDir();
        File cacheDir = getCacheDir();

        // The current time is taken per call, so only entries last modified before this moment are
        // removed from files and cache.
        clearCacheFolder(filesDir, System.currentTimeMillis());
        clearCacheFolder(cacheDir, System.currentTimeMillis());

    }

    /**
     * Walks the tree depth-first and returns how many entries were deleted at every level. A
     * subdirectory is emptied before its own delete is tried, because File.delete fails on a
     * non-empty directory. If listFiles returns null, the exception is caught and the count
     * reached so far is returned.
     */
    private int clearCacheFolder(File dir, long curTime) {

        int deletedFiles = 0;
        if (dir != null && dir.isDirectory()) {
            try {
                for (File child : dir.listFiles()) {

                    if (child.isDirectory()) {
                        deletedFiles += clearCacheFolder(child, curTime);
                    }

                    if (child.lastModified() < curTime) {
                        if (child.delete()) {
                            deletedFiles++;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return deletedFiles;
    }

    /**
     * Copies the named asset into the app's files directory under the same name, in 1 KB chunks.
     * Any I/O failure is printed and swallowed.
     */
    private void WriteFileTodata(String name, String finalname) {
        try {
            InputStream is = getAssets().open(name);

            FileOutputStream fos = openFileOutput(name, Context.MODE_WORLD_READABLE);

            byte[] buffer = new byte[1024];

            int len = 0;

            // read returns -1 at end of stream, which ends the loop, and a zero-length read ends
            // it too.
            while ((len = is.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 判断文件是否存在
     *
     * @param imageurl
     * @param context
     * @return
     */
    public static boolean isFileExist(String imageurl, Context context) {
        // A null URL counts as absent. Otherwise the file name after the last slash is compared
        // with the app's private file list. A URL with no slash is used whole, because lastIndexOf
        // returns -1 and substring(0) keeps the entire string.
        if (imageurl == null) {
            return false;
        }
        String fileName = imageurl.substring(imageurl.lastIndexOf("/") + 1);
        List<String> fileList = Arrays.asList(context.fileList());
        if (fileList.contains(fileName)) {
            return true;
        }
        return false;
    }


    //提供ImageLoader工具
    public ImageLoader getImageLoader() {
        // Lazily builds one ImageLoader on the shared queue. The LruCache counts entries with its
        // default sizing, so it holds up to 20 bitmaps in memory. putBitmap also writes each
        // bitmap to disk, which is how getAdvertisement's cached branch finds ads on a later
        // launch.
        if (mImageLoader == null) {
            // 内存缓存
            final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
                    20);
            ImageLoader.ImageCache imageCache = new ImageLoader.ImageCache() {

                @Override
                public Bitmap getBitmap(String key) {

                    return cache.get(key);
                }

                @Override
                public void putBitmap(String key, Bitmap bitmap) {

                    cache.put(key, bitmap);
                    saveBitmapFile(bitmap, key,
                            getApplicationContext());
                }
            };
            mImageLoader = new ImageLoader(mQueue, imageCache);
        }
        return mImageLoader;
    }

    /**
     * 保存loader显示的图片
     */
    public static void saveBitmapFile(Bitmap bitmap, String ImageUrl, Context mCtx) {

        // The name is derived the same way as in isFileExist and readBitmapFile, so all three
        // agree on which file belongs to a URL.
        String fileName = ImageUrl.substring(ImageUrl.lastIndexOf("/") + 1);

        FileOutputStream fos = null;
        try {

            fos = mCtx.openFileOutput(fileName, Context.MODE_PRIVATE);

            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

            fos.flush();
            fos.close();
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {

                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取已经保持好的图片
     */
    public static Bitmap readBitmapFile(String ImageUrl, Context mCtx) {

        // Reads the file named by the URL's last segment in one call, sizing the buffer with
        // available(), and decodes it. Returns null when the file is missing or reading throws,
        // and decodeByteArray itself returns null for bytes that are not an image.
        String fileName = ImageUrl.substring(ImageUrl.lastIndexOf("/") + 1);

        FileInputStream fis = null;
        try {

            fis = mCtx.openFileInput(fileName);

            byte[] picture = new byte[fis.available()];

            fis.read(picture);
            fis.close();

            return BitmapFactory.decodeByteArray(picture, 0, picture.length);
        } catch (Exception e) {

            e.printStackTrace();
            return null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {

                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * URL-encodes in UTF-8 and returns an empty string if the encoding is rejected. For example,
     * "a b" becomes "a+b".
     */
    private String initEncode(String code) {

        String codeResult = "";
        try {
            codeResult = URLEncoder.encode(code, "UTF-8");
        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();
        }
        return codeResult;
    }

    /**
     * Builds a list query with an empty channel, the encoded keyword and page 1, passing the pairs
     * to NetAddress.getNewFullUrl1.
     */
    private String getUrl(String keyword) {
        String[][] columns = new String[][]{{"channel", ""},
                {"keyword", initEncode(keyword)}, {"page", "1"}};
        return NetAddress.getNewFullUrl1(
                "m=Android&a=lists", columns);
    }

    /**
     * Slashes and the platform separator are replaced with underscores so the title stays a single
     * file name. For example, "Foo/Bar" becomes downPath + "Foo_Bar.apk", and a null title becomes
     * "null.apk".
     */
    private static String apkPath(String title) {
        String name = String.valueOf(title).replace('/', '_').replace(File.separatorChar, '_');
        return downPath + name + ".apk";
    }

    /**
     * Runs only when an ad record is loaded. It fetches the ad app's detail JSON, converts it with
     * Gson, and posts a task to the main handler. That task starts a background thread which adds,
     * restarts or resumes the download keyed by the app's did.
     */
    private void initDownload(String Str) {
        if (addata != null) {
            String url = "http://api.assistant.example/index.php?m=Android&a=view&aid=" + addata.getAid();
            JsonObjectRequest request = new JsonObjectRequest(url, null,
                    new Response.Listener<JSONObject>() {

                        public void onResponse(JSONObject response) {
                            parseAppDetail(response);
                        }

                        public void parseAppDetail(JSONObject response) {
                            try {
                                AppItemData appData = new Gson().fromJson(
                                        response.toString(), AppItemData.class);
                                Message msg = Message.obtain();
                                TaskHandler.Task task = new TaskHandler.Task() {
                                    public void exec() {
                                        if (addata != null) {
                                            // Copied into a local so the thread below captures a
                                            // fixed reference.
                                            final AppItemData app = appData;
                                            Thread taskThread = new Thread() {
                                                public void run() {
                                                    // The download link is replaced with the ad URL
                                                    // before the download manager is consulted.
                                                    app.setWlink(addata.getUrl());
                                                    DownloadInfo downloadInfo = downloadManager
                                                            .getDownloadInfoByid(app
                                                                    .getDid());
                                                    // No earlier record for this did means a fresh
                                                    // download to the path built from the title.
                                                    if (downloadInfo == null) {
                                                        try {
                                                            downloadManager
                                                                    .addNewDownload(
                                                                            app.getWlink(),
                                                                            app.getTitle(),
                                                                            apkPath(app.getTitle()),
                                                                            true,
                                                                            false,
                                                                            null,
                                                                            app.getDid(),
                                                                            app);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    } else {
                                                        // 判断下载的apk文件是否已存在
                                                        File file = new File(
                                                                apkPath(app.getTitle()));
                                                        // A record without its apk file on disk is removed
                                                        // and added again. If the file does exist, the
                                                        // existing record is resumed.
                                                        if (!file.exists()) {
                                                            try {
                                                                downloadManager
                                                                        .removeDownload(downloadInfo);
                                                                downloadManager
                                                                        .addNewDownload(
                                                                                app.getWlink(),
                                                                                app.getTitle(),
                                                                                apkPath(app.getTitle()),
                                                                                true,
                                                                                false,
                                                                                null,
                                                                                app.getDid(),
                                                                                app);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }

                                                        } else {
                                                            try {
                                                                downloadManager
                                                                        .resumeDownload(
                                                                                downloadInfo,
                                                                                null);
                                                            } catch (DbException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }
                                                }
                                            };
                                            taskThread.start();
                                        }
                                    }
                                };
                                msg.obj = task;
                                // Hands the task to the main looper, which then starts the
                                // background thread.
                                messageHandler.sendMessage(msg);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Message msg = Message.obtain();
                    TaskHandler.Task task = new TaskHandler.Task() {
                        public void exec() {
                            // The failure toast is also shown through the main-looper handler.
                            Toast.makeText(WelcomePage.this, "\u7f51\u7edc\u5f02\u5e38\uff0c\u4e0b\u8f7d\u5931\u8d25!",
                                    Toast.LENGTH_SHORT).show();

                        }
                    };
                    msg.obj = task;
                    messageHandler.sendMessage(msg);
                }
            });
            request.setShouldCache(true);
            MainApplication.requestQueue.add(request);
        }

    }

    /**
     * Returns the static tmpString as it currently stands.
     */
    public static String getTmpString() {
        return tmpString;
    }

    /**
     * Returns the manifest meta-data string stored under metaKey. It returns null for a null
     * context or key, for an app with no meta-data, for a missing key, or when the package lookup
     * fails.
     */
    public String getMetaValue(Context context, String metaKey) {
        Bundle metaData = null;
        String apiKey = null;
        if (context == null || metaKey == null) {
            return null;
        }
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (null != appInfo) {
                metaData = appInfo.metaData;
            }
            if (null != metaData) {
                apiKey = metaData.getString(metaKey);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return apiKey;
    }
}
