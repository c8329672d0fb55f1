/*
 * Shows one app's detail page and drives its download, install, launch and task-reward flow from a
 * pair of download buttons. onCreate reads the AppItemData from the intent, looks up any
 * DownloadInfo for the item's did, builds the tab pager, registers TaskRefreshReceiver and starts
 * a once-a-second job that points the running download's delegating callback at this page's
 * DownloadCallback. A press goes through onDownloadButtonClick, which acts on the stored
 * TaskDownloadInfo state or hands off to updateDownloadState. DownloadCallback events and onResume
 * call refreshButtonState, which redraws the labels through updateProgressState. The fields
 * downloadInfo, taskDownloadInfo and downloadCallback are shared by all these paths and are
 * re-read from DownloadManager or TaskDownloadDao at the start of most of them.
 */
package cn.lorvaria.phoneassist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lorvaria.download.DownloadButtonController;
import cn.lorvaria.download.DownloadInfo;
import cn.lorvaria.download.DownloadManager;
import cn.lorvaria.download.DownloadService;
import cn.lorvaria.download.ImageLoadUtils;
import cn.lorvaria.phoneassist.H5.DialogHelper;
import cn.lorvaria.phoneassist.common.AppItemData;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.common.StringUtils;
import cn.lorvaria.phoneassist.common.TaskDownloadInfo;
import cn.lorvaria.phoneassist.common.TaskStatusRecord;
import cn.lorvaria.phoneassist.common.TaskStatusUtils;
import cn.lorvaria.phoneassist.sqlite.TaskDownloadDao;
import cn.lorvaria.phoneassist.database.TaskStatusStore;
import cn.lorvaria.phoneassist.fragment2.AppDetailFragment2;
import cn.lorvaria.phoneassist.fragment2.WebViewFragment;
import cn.lorvaria.phoneassist.gametools.DeviceInfo2;
import cn.lorvaria.phoneassist.gametools.NetworkChecker;
import cn.lorvaria.phoneassist.gametools.ToastUtils2;
import cn.lorvaria.phoneassist.gametools.UsageStatsHelper;
import cn.lorvaria.phoneassist.newadapter.LorvaRiaFragmentPagerAdapter;
import cn.lorvaria.phoneassist.usermanager.UserBindPhone;
import cn.lorvaria.phoneassist.usermanager.UserLoginPage;
import cn.lorvaria.phoneassist.view.CustomProgress;
import cn.lorvaria.phoneassist.view.JazzyViewPager;
import cn.lorvaria.phoneassist.view.NumberProgressBar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.PackageUtils;
import com.lidroid.xutils.ToastUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The detail fragment reaches this activity through ButtonUpdateListener and ShareListener.
 * UMShareListener supplies the toasts for the share dialog's result, and View.OnClickListener
 * handles the three tab labels.
 */
public class LorvaRiaAppDetailActivity extends AppCompatActivity implements View.OnClickListener, DownloadButtonController.ButtonUpdateListener, AppDetailFragment2.ShareListener, UMShareListener {
    /**
     * Holds this activity. It is set first in onCreate because bindViews, the listeners and the
     * task helpers all pass it on.
     */
    private Context context;
    /**
     * The item being shown, read from the "data" extra. Nearly every method reads its did, appkey,
     * title or task, and nothing in this class reassigns it after onCreate.
     */
    public AppItemData appItem;
    /**
     * Read from "issoft". When true, the first tab is relabelled and the flag is passed on to the
     * detail fragment.
     */
    private boolean isSoftware;
    /**
     * The "phoneassist" preferences, read by the reward claim. A "uid" of -1 or no uid at all
     * sends the user to login, and a "bindPhone" value other than 1 sends them to phone binding.
     */
    private SharedPreferences preferences;
    /**
     * When true, the back button and the back key both start MainPage_New before this page
     * finishes.
     */
    private boolean isWelcomeAdv = false;
    private LinearLayout backButton;
    private ImageView collectButton;
    private ImageView searchButton;
    private ImageView iconView;
    private Button downloadButton;
    private TextView appNameView;
    private TextView appTypeView;
    private NumberProgressBar percentProgressBar;
    private TextView bestChoiceTab;
    private View bestChoiceLine;
    private TextView topTab;
    private View topLine;
    private TextView gameTab;
    private View gameLine;
    /**
     * Public so fragments can move the pager; it is set to null in onDestroy.
     */
    public JazzyViewPager contentPager;
    private ImageView shareButton;
    /**
     * Shown in place of the big button while a transfer has a handler; tapping it pauses the
     * download.
     */
    private CustomProgress customProgress;
    /**
     * The main action button. Its text is rewritten by click handling, refreshButtonState,
     * updateProgressState and the receiver, and several branches read that text as the next
     * action.
     */
    private Button bigDownloadButton;
    /**
     * Spinner shown in place of the big button while the reward request runs.
     */
    private ProgressBar processBar;
    private TextView titleView;
    /**
     * Registered in onCreate for taskRefreshAction and unregistered in onDestroy. It updates the
     * claim label when a broadcast names this item's appkey.
     */
    public TaskRefreshReceiver taskRefreshReceiver;
    /**
     * The action the receiver filter listens on. A sender must use this exact action and put the
     * package key in the "appkey" extra.
     */
    private String taskRefreshAction = "cn.lorvaria.taskrefresh";
    /**
     * The last known download entry for this item's did, or null while DownloadManager has none.
     * The scheduled job, refreshButtonState and the pause handler refresh it.
     */
    private DownloadInfo downloadInfo;
    /**
     * Both typefaces are built once in onCreate, so selecting a tab only swaps them.
     */
    private Typeface normalTypeface;
    private Typeface boldTypeface;
    /**
     * Obtained from DownloadService with the application context rather than the activity.
     */
    private DownloadManager downloadManager;
    /**
     * The task record for the item's task, branched on by its integer state. setState calls in
     * this class write 3 when a download finishes, 4 when refresh finds the app installed, 5 when
     * a press launches it, and 6 after any reward response except code -2. The button logic
     * branches on 5 and 6.
     */
    private TaskDownloadInfo taskDownloadInfo;
    /**
     * The xUtils database handle. It saves new TaskDownloadInfo rows, updates their "state" column
     * by taskid, and saves the DownloadInfo state on a finished download.
     */
    private DbUtils dbUtils;
    /**
     * A single-thread scheduler that runs attachDownloadCallback every second, from onCreate until
     * onDestroy shuts it down.
     */
    private ScheduledExecutorService executor;
    /**
     * The detail fragment's listener. refreshUi calls its refreshButton on each download event so
     * the fragment's button matches this page. addCallback and removeCallback both set it.
     */
    private DownloadButtonController.DownloadRequestCallback statusListener;
    /**
     * The callback passed to DownloadManager for downloads started or resumed here, and installed
     * as the delegate of the running download. onDestroy clears it.
     */
    private DownloadCallback downloadCallback;
    /**
     * The gate for launching or installing on API 21 and up. If the usage-access setting exists
     * but the permission is missing, MyDialogActivity opens instead.
     */
    private UsageStatsHelper installPermissionHelper;
    Handler handler = new Handler(Looper.myLooper());
    /**
     * Computed once when the class loads. apkPath appends the title and ".apk" with no separator
     * added, so files land inside the directory only when this value ends with a separator.
     */
    public static String downloadDir = ImageLoadUtils.getDownloadDir();

    /**
     * The order of steps matters. appItem must be read before bindViews and setupListeners, which
     * dereference it, and downloadManager must be set before bindViews calls isSave. The receiver
     * and the scheduled job start last, after the views the receiver touches exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();
        context = this;
        normalTypeface = Typeface.create((Typeface) null, Typeface.NORMAL);
        boldTypeface = Typeface.create((Typeface) null, Typeface.BOLD);
        installPermissionHelper = UsageStatsHelper.getInstance(this);

        setContentView(R.layout.lorvaria_activity_appdetail);
        // getExtras() is used without a null check, so the activity must be started with extras
        // that include "data". Without "data", appItem is null and the next lines throw.
        Bundle bundle = getIntent().getExtras();
        isSoftware = getIntent().getBooleanExtra("issoft", false);
        preferences = context.getSharedPreferences("phoneassist", Context.MODE_PRIVATE);
        if (bundle.containsKey("issoft")) {
            isSoftware = bundle.getBoolean("issoft", false);
        }
        if (bundle.containsKey("isWelcomeadv")) {
            isWelcomeAdv = bundle.getBoolean("isWelcomeadv", false);
        }

        appItem = (AppItemData) bundle.getSerializable("data");
        // The zq value must start with "http" for a web page to be added. setupListeners uses the
        // same test, and the two must stay in step.
        if (appItem.getZq() == null || !appItem.getZq().startsWith("http")) {
            this.findViewById(R.id.zhuanqu).setVisibility(View.INVISIBLE);
        }
        dbUtils = DbUtils.create(this);
        downloadManager = DownloadService.getDownloadManager(getApplicationContext());
        // Looked up before the views are bound so the pause handler and clicks start with an
        // entry. It is null when this did has never been queued.
        downloadInfo = downloadManager.getDownloadInfoByid(appItem.getDid());
        bindViews();
        setupListeners();
        taskRefreshReceiver = new TaskRefreshReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(taskRefreshAction);
        registerReceiver(taskRefreshReceiver, filter);
        executor = Executors.newSingleThreadScheduledExecutor();
        // With an initial delay of 0 and a period of 1 second, the first run happens at once and
        // later runs repeat every second on the executor's own thread, not the main thread. If a
        // run throws, the executor suppresses every later run of this task.
        executor.scheduleAtFixedRate(() -> attachDownloadCallback(), 0, 1, TimeUnit.SECONDS);
    }

    /**
     * Each run builds a fresh DownloadCallback and refetches the DownloadInfo. When the entry's
     * HttpHandler holds a DownloadManager.DelegatingCallBack, the run points that delegate at the
     * new callback. A download with no handler yet, or with a callback of another type, is left
     * alone until a later run.
     */
    private void attachDownloadCallback() {
        downloadCallback=new DownloadCallback(downloadInfo,appItem,this) ;
                downloadInfo = downloadManager.getDownloadInfoByid(appItem.getDid());

                // 将正在进行的下载的委托回调指向本页面的回调
                if (downloadInfo != null) {
                    final HttpHandler<File> handler=downloadInfo.getHandler();
                    if (handler != null) {
                        final RequestCallBack<File> originalCallback = handler.getRequestCallBack();
                        // The instanceof test guards the cast, and a null callback fails it as
                        // well.
                        if (originalCallback instanceof DownloadManager.DelegatingCallBack) {
                            final DownloadManager.DelegatingCallBack delegatingCallBack = (DownloadManager.DelegatingCallBack) originalCallback;
                            if(downloadCallback==null){
                                downloadCallback=new DownloadCallback(downloadInfo,appItem,this) ;
                            }
                            delegatingCallBack.setCallBack(downloadCallback);
                        }
                    }
                }
    }

    /**
     * Looks up every view and sets the title and the collect icon. It must run before
     * setupListeners, which attaches listeners to these fields.
     */
    private void bindViews() {
        backButton = (LinearLayout) findViewById(R.id.lin_back);
        collectButton = (ImageView) findViewById(R.id.base_down);
        searchButton = (ImageView) findViewById(R.id.base_search);
        shareButton = (ImageView) findViewById(R.id.base_share);
        iconView = (ImageView) findViewById(R.id.lorvaria_tyadapter_icon);
        downloadButton = (Button) findViewById(R.id.download_btn_xiazai);
        appNameView = (TextView) findViewById(R.id.lorvaria_tyadapter_appname);
        appTypeView = (TextView) findViewById(R.id.lorvaria_tyadapter_apptype);
        percentProgressBar = (NumberProgressBar) findViewById(R.id.progress_bar);
        bestChoiceTab = (TextView) findViewById(R.id.gamedogmain_bestchose);
        bestChoiceLine = findViewById(R.id.jx_line);
        topTab = (TextView) findViewById(R.id.gamedogmain_top);
        topLine = findViewById(R.id.bd_line);
        gameTab = (TextView) findViewById(R.id.gamedogmain_game);
        gameLine = findViewById(R.id.game_line);
        contentPager = (JazzyViewPager) findViewById(R.id.game_content);
        customProgress = (CustomProgress) findViewById(R.id.progress);
        bigDownloadButton = (Button) findViewById(R.id.bigdown);
        bigDownloadButton.setText("下载");
        processBar = (ProgressBar) findViewById(R.id.processBar);
        titleView = (TextView) findViewById(R.id.title_text);
        titleView.setText(appItem.getTitle());
        // isSave queries the database. On a DbException the icon keeps whatever the layout set,
        // and the error is only printed.
        try {
            if (downloadManager.isSave(appItem)) {
                collectButton.setImageResource(R.drawable.collect_selector_true);
            } else {
                collectButton.setImageResource(R.drawable.collect_selector_false);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public ViewPager getContentPager() {
        return contentPager;
    }

    /**
     * Attaches the click handlers, fills the header from appItem and builds the pager. The detail
     * fragment is page 0, and the zq web page is page 1 only when zq starts with "http", so the
     * pager holds one or two pages.
     */
    private void setupListeners() {
        // The search icon opens DownloadManagerActivity; nothing is searched here.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DownloadManagerActivity.class);
                startActivity(intent);
            }
        });
        // Both download buttons do nothing when NetworkChecker reports no network, and no message
        // is shown.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkChecker.isAvailable()) {
                    onDownloadButtonClick();
                }
            }
        });
        bigDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkChecker.isAvailable()) {
                    onDownloadButtonClick();
                }
            }
        });
        // Tapping the progress view pauses the download. It stops the entry, then shows the big
        // button labelled "继续" if a partial APK exists at apkPath, or "下载" if not. The pause
        // analytics event sits outside the network check, so it fires even when nothing was
        // stopped.
        customProgress.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (NetworkChecker.isAvailable()) {
                    try {
                        // Fetches the entry on demand if the page opened before any download
                        // existed. The entry can still be null at this point.
                        if (downloadInfo == null) {
                            downloadInfo = downloadManager.getDownloadInfoByid(appItem.getDid());
                        }
                        downloadManager.stopDownload(downloadInfo);
                        // apkPath throws IllegalArgumentException for a title that resolves
                        // outside the download directory. The DbException handler here does not
                        // catch it.
                        File apkFile = new File(apkPath(appItem.getTitle()));
                        if (apkFile.exists()) {
                            customProgress.setVisibility(View.GONE);
                            bigDownloadButton.setVisibility(View.VISIBLE);
                            bigDownloadButton.setText("继续");
                        } else {
                            customProgress.setVisibility(View.GONE);
                            bigDownloadButton.setVisibility(View.VISIBLE);
                            bigDownloadButton.setText("下载");
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
                MobclickAgent.onEvent(MainApplication.instance, "new_phoneassist_pause");
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does the same as the back key in onKeyDown.
                if (isWelcomeAdv) {
                    startActivity(new Intent(LorvaRiaAppDetailActivity.this, MainPage_New.class));
                }
                finish();
            }
        });

        // Toggles the saved state in DownloadManager's store and then swaps the icon to match. The
        // icon changes only when the store call returns without a DbException.
        collectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (downloadManager.isSave(appItem)) {
                        downloadManager.removeAppdata(appItem);
                        collectButton.setImageResource(R.drawable.collect_selector_false);
                    } else {
                        downloadManager.saveAppdata(appItem);
                        collectButton.setImageResource(R.drawable.collect_selector_true);
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        });
        // A null or empty icon URL skips loading and leaves the layout's default image.
        if (!TextUtils.isEmpty(appItem.getIcon())) {
            ImageLoadUtils.loadImage(iconView, appItem.getIcon(), this);
        }
        if (appItem.getTitle() != null) {
            appNameView.setText(appItem.getTitle());
        }
        // Shows "type|sizeM", so typename "Action" with size 52 gives "Action|52M". A null
        // typename is replaced by "其他".
        if (appItem == null || appItem.getTypename() == null) {
            appTypeView.setText("其他|" + appItem.getSize() + "M");
        } else {
            appTypeView.setText(appItem.getTypename() + "|" + appItem.getSize() + "M");
        }
        if (appItem != null) {
            int rank = appItem.getRank();
        }
        // Software items get a new label on the first tab only; the other tab labels come from the
        // layout.
        if (isSoftware) {
            bestChoiceTab.setText("软件信息");
        }
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        // The fragment reports its own download-button actions through setButtonUpdateListener,
        // which reaches addCallback and removeCallback here. It also passes a string to
        // loadSharebtn, which enables the share icon.
        AppDetailFragment2 detailFragment = new AppDetailFragment2();
        detailFragment.setButtonUpdateListener(this);
        detailFragment.setDownloadListener(url -> loadSharebtn(url));
        Bundle detailArgs = new Bundle();
        detailArgs.putSerializable("data", appItem);
        detailArgs.putBoolean("issoft", isSoftware);
        detailFragment.setArguments(detailArgs);
        fragments.add(detailFragment);
        // The detail fragment receives "data" and "issoft", while the web fragment receives only
        // "url".
        if (appItem.getZq() != null && appItem.getZq().startsWith("http")) {
            WebViewFragment fragment = new WebViewFragment();
            Bundle bundle = new Bundle();
            bundle.putString("url", appItem.getZq());
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }

        LorvaRiaFragmentPagerAdapter adapter = new LorvaRiaFragmentPagerAdapter(
                getSupportFragmentManager(), fragments);
        // A limit of 3 exceeds the page count, so the pager keeps every page created while
        // swiping.
        contentPager.setOffscreenPageLimit(3);
        contentPager.setAdapter(adapter);
        // On each page change all three tabs are reset first. Then the tab for the new position
        // gets the highlight color, a bold typeface and a 500 ms Tada animation. Position 0 maps
        // to bestChoiceTab, 1 to gameTab and 2 to topTab.
        contentPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int pos) {
                resetTabStyles();
                if (pos == 0) {
                    bestChoiceTab.setTextColor(0xff118fe3);
                    bestChoiceLine.setBackgroundColor(0xff118fe3);
                    bestChoiceTab.setTypeface(boldTypeface);
                    YoYo.with(Techniques.Tada).duration(500).playOn(bestChoiceTab);
                } else if (pos == 2) {
                    topTab.setTextColor(0xff118fe3);
                    topLine.setBackgroundColor(0xff118fe3);
                    topTab.setTypeface(boldTypeface);
                    YoYo.with(Techniques.Tada).duration(500).playOn(topTab);
                } else if (pos == 1) {
                    gameTab.setTextColor(0xff118fe3);
                    gameLine.setBackgroundColor(0xff118fe3);
                    gameTab.setTypeface(boldTypeface);
                    YoYo.with(Techniques.Tada).duration(500).playOn(gameTab);
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        bestChoiceTab.setOnClickListener(this);
        topTab.setOnClickListener(this);
        gameTab.setOnClickListener(this);
    }

    /**
     * Returns all three tabs to the unselected text color, a transparent underline and the normal
     * typeface.
     */
    private void resetTabStyles() {
        bestChoiceTab.setTextColor(0xff777777);
        topTab.setTextColor(0xff777777);
        gameTab.setTextColor(0xff777777);
        bestChoiceLine.setBackgroundColor(Color.TRANSPARENT);
        topLine.setBackgroundColor(Color.TRANSPARENT);
        gameLine.setBackgroundColor(Color.TRANSPARENT);
        bestChoiceTab.setTypeface(normalTypeface);
        topTab.setTypeface(normalTypeface);
        gameTab.setTypeface(normalTypeface);
    }

    /**
     * Handles a download-button press, and is also reached through addCallback. Task items whose
     * record is in state 6 or 5 are handled first and return. Otherwise an installed app older
     * than the item goes to the download path, and an installed current app is launched, after a
     * record check for task items. An app that is not installed also goes to updateDownloadState.
     */
    private void onDownloadButtonClick() {
        if (appItem.getTask() != null) {
            // In state 6 the app is launched if its package is installed. If it is not, both task
            // records for the appkey are deleted and the label and the field are reset, so the
            // next press goes to the download path.
            if (taskDownloadInfo != null && taskDownloadInfo.getState() == 6) {
                if (PackageUtils.checkApkExist(context, appItem.getAppkey())) {
                    PackageUtils.startAPPFromPackageName(context, appItem.getAppkey());
                } else {
                    if (TaskDownloadDao.getInstance(context).getTaskDownloadInfo(appItem.getAppkey()) != null) {
                        TaskDownloadDao.getInstance(context).deleteTaskDownloadInfo(appItem.getAppkey());
                    }
                    if (TaskStatusStore.getInstance(context).getByAppkey(appItem.getAppkey()) != null) {
                        TaskStatusStore.getInstance(context).deleteByAppkey(appItem.getAppkey());
                    }
                    ToastUtils2.showToast(context,"游戏已卸载，请重新下载！");
                    bigDownloadButton.setText("下载");
                    taskDownloadInfo = null;
                }
                return;
            } else if (taskDownloadInfo != null && taskDownloadInfo.getState() == 5) {
                // In state 5, a playtime of 0 or less counts as 1, so a playtime of -1 becomes 1.
                // isRunOneMin then decides between launching the app again and claiming the
                // reward.
                int time = taskDownloadInfo.getPlaytime() <= 0 ? 1 : taskDownloadInfo.getPlaytime();
                if (!TaskDownloadDao.getInstance(context).isRunOneMin(appItem.getAppkey(), time)) {
                    bigDownloadButton.setText("继续体验");
                    if (PackageUtils.checkApkExist(context, appItem.getAppkey())) {
                        if (PackageUtils.getInstalledAppInfoByPackageName(context, appItem.getAppkey()) != null) {
                            // From API 21 a launch goes through the usage-access check. With no
                            // such settings screen the app launches. With the screen present but
                            // the permission missing, MyDialogActivity opens instead of the app.
                            // With the permission granted the app launches. Below API 21 the app
                            // launches directly, and the same ladder appears below and in
                            // DownloadCallback.onSuccess.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                if (!installPermissionHelper.isUsageAccessSettingAvailable()) {
                                    PackageUtils.startAPPFromPackageName(context, appItem.getAppkey());
                                } else {
                                    if (!installPermissionHelper.hasUsageStatsPermission(context)) {
                                        Intent intent = new Intent(context, MyDialogActivity.class);
                                        context.startActivity(intent);
                                    } else {
                                        PackageUtils.startAPPFromPackageName(context, appItem.getAppkey());
                                    }
                                }
                            } else {
                                PackageUtils.startAPPFromPackageName(context, appItem.getAppkey());
                            }
                        }
                    }
                } else {
                    bigDownloadButton.setText("领取");
                    // A missing or -1 "uid" opens the login page and ends the claim, so the user
                    // must press again after logging in.
                    if (preferences.getInt("uid", -1) == -1) {
                        context.startActivity(new Intent(context, UserLoginPage.class));
                    } else {
                        // Returns before the spinner appears, so the button stays visible.
                        if (preferences.getInt("bindPhone", -1) != 1) {
                            context.startActivity(new Intent(context, UserBindPhone.class));
                            return;
                        }
                        // Swaps the button for the spinner until the reward response or the error
                        // handler restores it.
                        processBar.setVisibility(View.VISIBLE);
                        bigDownloadButton.setVisibility(View.GONE);
                        // The reward request goes out only when TaskStatusStore has a record for
                        // the taskid that is marked opened. Otherwise
                        // TaskStatusUtils.postNorOpenStatus is called and given the spinner and
                        // the button to handle that case.
                        if (TaskStatusStore.getInstance(this).getByTaskId(appItem.getTask().getTaskid()) != null && TaskStatusStore.getInstance(this).isOpened(appItem.getTask().getTaskid())) {
                            // NetAddress.setGold builds the query from the MAC address, the device
                            // id, the taskid and an empty taskkey.
                            String url = NetAddress.setGold(new String[][]{{"mac", DeviceInfo2.getMacAddress(context)}, {"imei", DeviceInfo2.getDeviceId(context)}, {"taskid", appItem.getTask().getTaskid() + ""}, {"taskkey", ""}});
                            StringRequest request = new StringRequest(url,
                                    new Response.Listener<String>() {

                                        @Override
                                        public void onResponse(String response) {
                                            handleGoldResponse(response);
                                        }

                                        public void handleGoldResponse(String response) {
                                            // setGoldData's array is read as [0] a Boolean success
                                            // flag, [1] an Integer code and [2] a String message.
                                            // The casts throw ClassCastException for other types,
                                            // and unboxing throws NullPointerException for a null.
                                            Object[] goldData = NetAddress.setGoldData(response);
                                            processBar.setVisibility(View.GONE);
                                            bigDownloadButton.setVisibility(View.VISIBLE);
                                            boolean isgold = (Boolean) goldData[0];
                                            int goldtype = (Integer) goldData[1];
                                            String msg = (String) goldData[2];
                                            // On success the bonus is shown and the record moves
                                            // to state 6, saved by taskid. A "cn.lorvaria.LOGIN"
                                            // broadcast is then sent with the extra moneyrefresh
                                            // set to true.
                                            if (isgold) {
                                                ToastUtils.show(context,
                                                        "任务完成，获取"
                                                                + appItem.getTask()
                                                                .getBonus() + "金币");
                                                bigDownloadButton.setText("打开");
                                                try {
                                                    taskDownloadInfo.setState(6);
                                                    dbUtils.update(
                                                            taskDownloadInfo,
                                                            WhereBuilder
                                                                    .b("taskid",
                                                                            "=",
                                                                            appItem.getTask()
                                                                                    .getTaskid()),
                                                            "state");
                                                } catch (DbException e) {
                                                    e.printStackTrace();
                                                }

                                                Intent refreshIntent = new Intent();
                                                refreshIntent.setAction("cn.lorvaria.LOGIN");
                                                refreshIntent.putExtra("moneyrefresh",true);
                                                context.sendBroadcast(refreshIntent);
                                            } else if (goldtype == -2) {
                                                // Code -2 shows a re-login message and leaves both
                                                // the "领取" label and state 5 unchanged, so the claim
                                                // can be retried.
                                                ToastUtils.show(context,
                                                        "登录过期，请退出后重新登录");
                                            } else {
                                                // Each listed negative code shows its own fixed
                                                // message, and any other code shows the server's
                                                // msg. After any of these the record still moves to
                                                // state 6 with the label "打开", as on success but
                                                // without the broadcast.
                                                switch (goldtype) {
                                                    case -1:
                                                        ToastUtils.show(context,
                                                                "手机机器码验证错误，领取失败！");
                                                        break;
                                                    case -3:
                                                        ToastUtils.show(context,
                                                                "任务秘钥错误，领取失败！");
                                                        break;
                                                    case -4:
                                                        ToastUtils.show(context,
                                                                "任务id无效，领取失败！");
                                                        break;
                                                    case -5:
                                                        ToastUtils.show(context,
                                                                "对不起，该任务次数已经用完，无法继续参与！");
                                                        break;
                                                    case -6:
                                                        ToastUtils.show(context,
                                                                "不符合领取条件！");
                                                        break;
                                                    case -10:
                                                        ToastUtils.show(context,
                                                                "任务执行失败，领取失败！");
                                                        break;
                                                    case -11:
                                                        ToastUtils.show(context,
                                                                "对不起，任务过期！");
                                                        break;
                                                    case -12:
                                                        ToastUtils.show(context,
                                                                "任务未开始！");
                                                        break;
                                                    case -13:
                                                        ToastUtils.show(context,
                                                                "对不起，您已经参加过该任务 ！");
                                                        break;
                                                    case -20:
                                                        ToastUtils.show(context,
                                                                "参数错误，领取失败！");
                                                        break;

                                                    default:
                                                        ToastUtils.show(context,
                                                                msg);
                                                        break;
                                                }
                                                bigDownloadButton.setText("打开");
                                                try {
                                                    taskDownloadInfo.setState(6);
                                                    dbUtils.update(taskDownloadInfo,
                                                            WhereBuilder.b("taskid",
                                                                    "=", appItem.getTask()
                                                                            .getTaskid()),
                                                            "state");
                                                } catch (DbException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }

                                    }, error -> {
                                hideLoadingOnError(error);
                            });
                            // The initial timeout is 2000 ms, with at most two retries. Volley's
                            // DefaultRetryPolicy adds the multiplier times the current timeout on
                            // each retry, so with 1.0 the attempts wait 2000, 4000 and 8000 ms.
                            request.setRetryPolicy(new DefaultRetryPolicy(2000, 2, 1.0f));
                            // The request joins MainApplication.imageQueue, the same queue the
                            // other task requests in this class use.
                            MainApplication.imageQueue.add(request);
                        } else {
                            TaskStatusUtils.postNorOpenStatus(this, dbUtils, taskDownloadInfo, processBar,
                                    bigDownloadButton, appItem.getTask());
                        }
                    }
                }
                return;
            }
        }
        // Non-task items reach this point, and so do task items whose record is missing or in a
        // state other than 5 or 6.
        if (PackageUtils.checkApkExist(this, appItem.getAppkey())) {
            PackageInfo packageInfo = PackageUtils.getInstalledAppInfoByPackageName(this, appItem.getAppkey());
            if (packageInfo != null) {
                // An installed versionCode below the item's versioncode, such as 12 against 15,
                // sends the press to the download path as an update. An equal or higher
                // versionCode leads to a launch.
                if (packageInfo.versionCode < appItem.getVersioncode()) {
                    if (downloadInfo == null) {
                        downloadInfo = downloadManager.getDownloadInfoByid(appItem.getDid());
                    }
                    updateDownloadState(downloadInfo, appItem, downloadButton, percentProgressBar, bigDownloadButton, customProgress);
                } else {
                    if (appItem.getTask() == null) {
                        PackageUtils.startAPPFromPackageName(context, appItem.getAppkey());
                    } else {
                        try {
                            // Reloads the record by taskid and replaces the field.
                            taskDownloadInfo = TaskDownloadDao.getInstance(this).getTaskDownloadInfoByTaskid(appItem.getTask().getTaskid());
                            // With no record, or a record in state 0, the app is not launched: the
                            // label changes and a toast explains that no reward is possible.
                            if (taskDownloadInfo == null || taskDownloadInfo.getState() == 0) {
                                bigDownloadButton.setText("打开");
                                ToastUtils.show(context, "游戏不是从手游助手下载,无法领取金币,请卸载,重新到手游助手下载安装");
                            } else {
                                // The record moves to state 5 before the launch, so the next press
                                // takes the play-time branch above.
                                taskDownloadInfo.setState(5);
                                dbUtils.update(taskDownloadInfo,
                                        WhereBuilder.b("taskid", "=", appItem.getTask().getTaskid()), "state");
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    if (!installPermissionHelper.isUsageAccessSettingAvailable()) {
                                        PackageUtils.startAPPFromPackageName(context, appItem.getAppkey());
                                    } else {
                                        if (!installPermissionHelper.hasUsageStatsPermission(context)) {
                                            Intent intent = new Intent(context, MyDialogActivity.class);
                                            context.startActivity(intent);
                                        } else {
                                            PackageUtils.startAPPFromPackageName(context, appItem.getAppkey());
                                        }
                                    }
                                } else {
                                    PackageUtils.startAPPFromPackageName(context, appItem.getAppkey());
                                }
                            }
                        } catch (DbException e1) {
                            e1.printStackTrace();
                        }
                        // Status 2 is reported when a TaskStatusStore record exists, and a
                        // response marks that record opened, which the claim branch checks. With
                        // no record, TaskStatusUtils.postDownloadedStatus is used instead. This
                        // step runs even if the DAO lookup above threw, and even when no launch
                        // happened.
                        if (TaskStatusStore.getInstance(this).getByTaskId(appItem.getTask().getTaskid()) != null) {
                            String mytaskurl = NetAddress.setMytask(new String[][]{{"mac", DeviceInfo2.getMacAddress(this)}, {"imei", DeviceInfo2.getDeviceId(this)}, {"taskid", appItem.getTask().getTaskid() + ""}, {"taskkey", ""}, {"status", "2"}});
                            StringRequest myTaskRequest = new StringRequest(mytaskurl,
                                    new com.android.volley.Response.Listener<String>() {

                                        @Override
                                        public void onResponse(String response) {
                                            onTaskStatusResponse(response);
                                        }

                                        public void onTaskStatusResponse(String response) {
                                            TaskStatusStore.getInstance(LorvaRiaAppDetailActivity.this).markOpened(appItem.getTask().getTaskid());
                                        }

                                    }, new com.android.volley.Response.ErrorListener() {

                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                        }
                                    });
                            myTaskRequest.setRetryPolicy(new DefaultRetryPolicy(2000, 2, 1.0f));
                            myTaskRequest.setShouldCache(true);
                            MainApplication.imageQueue.add(myTaskRequest);

                        } else {
                            TaskStatusUtils.postDownloadedStatus(this,
                                    appItem.getTask().getTaskid(), "");
                        }
                    }
                }
            }
        } else {
            // When the app is not installed, updateDownloadState starts, resumes or pauses the
            // download depending on the entry's state.
            updateDownloadState(downloadInfo, appItem,
                    downloadButton, percentProgressBar, bigDownloadButton, customProgress);
        }
    }

    /**
     * The Volley error path for the reward request. It only restores the button, with no message
     * and no change of state.
     */
    private void hideLoadingOnError(VolleyError error) {
        processBar.setVisibility(View.GONE);
        bigDownloadButton.setVisibility(View.VISIBLE);
    }

    private static void ignoreError(VolleyError error) {
    }

    private static void ignoreResponse(String response) {
    }

    /**
     * Builds downloadDir + title + ".apk" and rejects a title whose canonical path leaves the
     * directory. With downloadDir "/sdcard/dl/", title "Game" gives "/sdcard/dl/Game.apk", which
     * keeps the "/sdcard/dl/" prefix and is returned. Title "../x" resolves to "/sdcard/x.apk" and
     * throws IllegalArgumentException. An IOException from canonicalization is rethrown as the
     * same exception type.
     */
    private static String apkPath(String title) {
        String path = downloadDir + title + ".apk";
        try {
            // The directory is taken as the parent of downloadDir + ".apk". A null parent falls
            // back to the current working directory through new File("").
            File parent = new File(downloadDir + ".apk").getParentFile();
            String base = (parent == null ? new File("") : parent).getCanonicalPath();
            // The trailing separator stops a sibling such as "/sdcard/dl2/..." from passing the
            // prefix test for "/sdcard/dl".
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            if (!new File(path).getCanonicalPath().startsWith(prefix)) {
                throw new IllegalArgumentException("Invalid file name: " + title);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Invalid file name: " + title, e);
        }
        return path;
    }

    /**
     * Performs the download action for a press, unlike updateProgressState, which only redraws. It
     * re-reads the entry by did. A waiting entry with a handler, or a loading entry, is stopped. A
     * waiting entry with no handler, or a started, failed or cancelled entry, is resumed when the
     * partial APK exists and re-added otherwise. A finished entry is installed, or re-added if its
     * file is gone, and with no entry a new download is added.
     */
    private void updateDownloadState(DownloadInfo downloadInfo, AppItemData appItem, Button downloadButton,
                                     NumberProgressBar percentProgressBar, Button bigDownloadButton, ProgressBar customProgress) {
        DownloadInfo downInfo = downloadManager.getDownloadInfoByid(appItem.getDid());
        // The callback is created once and reused for every resume or new download started here.
        if(downloadCallback==null){
            downloadCallback=new DownloadCallback(downInfo,appItem,this) ;
        }
        if (downInfo != null) {
            HttpHandler.State state = downInfo.getState();
            // For a task item with no record, or a record in state 0, a new record is saved and
            // the task is registered through NetAddress.getMyTask, whose response and errors are
            // ignored. The save comes first in the same try, so a DbException skips the request.
            if (appItem.getTask() != null
                    && (taskDownloadInfo == null || taskDownloadInfo
                    .getState() == 0)) {
                taskDownloadInfo = new TaskDownloadInfo(appItem.getId(),
                        appItem.getTask().getTaskid(), "", 1,
                        appItem.getAppkey(), appItem.getTitle(), 0,
                        appItem.getTask().getPlaytime());

                try {
                    dbUtils.save(taskDownloadInfo);
                    // Besides the MAC address, device id and taskid, this query carries the device
                    // model and the OS version.
                    String mytaskurl = NetAddress.getMyTask(new String[][]{
                            {"mac", DeviceInfo2
                                    .getMacAddress(getApplicationContext())},
                            {"imei", DeviceInfo2
                                    .getDeviceId(getApplicationContext())},
                            {"taskid", appItem.getTask().getTaskid() + ""},
                            {"taskkey", ""}, {"model", StringUtils.getDeviceModel()}, {"version", StringUtils.getDeviceVersion()}});
                    StringRequest myTaskRequest = new StringRequest(mytaskurl,
                            new com.android.volley.Response.Listener<String>() {

                                @Override
                                public void onResponse(String response) {
                                    onMyTaskResponse(response);
                                }

                                public void onMyTaskResponse(String response) {

                                }
                            }, new com.android.volley.Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    });
                    myTaskRequest.setRetryPolicy(new DefaultRetryPolicy(2000, 2, 1.0f));
                    myTaskRequest.setShouldCache(true);
                    MainApplication.imageQueue.add(myTaskRequest);

                } catch (DbException e) {
                    e.printStackTrace();
                }
            }

            switch (state) {
                case WAITING:
                    try {
                        // For a WAITING entry with no HttpHandler, the download resumes if the
                        // partial file exists; otherwise the entry is removed and a fresh one
                        // added. A WAITING entry that has a handler is stopped instead.
                        if (downInfo.getHandler() == null) {

                            File apkFile = new File(apkPath(appItem.getTitle()));
                            if (apkFile.exists()) {
                                try {
                                    downloadManager.resumeDownload(downInfo, downloadCallback);
                                } catch (com.lidroid.xutils.exception.DbException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    // The old entry is removed before a new one is added under the
                                    // same did, with the item's wlink, the apkPath target and this
                                    // page's callback.
                                    downloadManager.removeDownload(downInfo);
                                    //继续下载（重新下载）
                                    downloadManager
                                            .addNewDownload(appItem.getWlink(),
                                                    appItem.getTitle(), apkPath(appItem.getTitle()),
                                                    true, false, downloadCallback, appItem.getDid(), appItem);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        } else {
                            downloadManager.stopDownload(downInfo);
                        }
                    } catch (com.lidroid.xutils.exception.DbException e) {
                        e.printStackTrace();
                    }
                    break;
                // A STARTED entry shows "准备" and is then resumed or re-added the same way; it is
                // not stopped.
                case STARTED:
                    downloadButton.setText("准备");
                    bigDownloadButton.setText("准备");
                    File startedFile = new File(apkPath(appItem.getTitle()));
                    if (startedFile.exists()) {
                        try {
                            downloadManager.resumeDownload(downInfo, downloadCallback);
                        } catch (com.lidroid.xutils.exception.DbException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            downloadManager.removeDownload(downInfo);
                            //继续下载（重新下载）
                            downloadManager
                                    .addNewDownload(appItem.getWlink(),
                                            appItem.getTitle(), apkPath(appItem.getTitle()),
                                            true, false, downloadCallback, appItem.getDid(), appItem);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // Failed and cancelled entries share one path: resume when the partial file
                // exists, otherwise remove the entry and add it again.
                case FAILURE:
                case CANCELLED:
                    File apkfile = new File(apkPath(appItem.getTitle()));
                    if (apkfile.exists()) {
                        try {
                            downloadManager.resumeDownload(downInfo, downloadCallback);
                        } catch (com.lidroid.xutils.exception.DbException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            downloadManager.removeDownload(downInfo);
                            //继续下载（重新下载）
                            downloadManager
                                    .addNewDownload(appItem.getWlink(),
                                            appItem.getTitle(), apkPath(appItem.getTitle()),
                                            true, false, downloadCallback, appItem.getDid(), appItem);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    break;
                // For a finished entry whose APK is missing, the APK is downloaded again. If the
                // APK is present, the entry's SUCCESS state is saved and installNormal is called
                // with the file's absolute path.
                case SUCCESS:
                    File file = new File(apkPath(appItem.getTitle()));
                    if (!file.exists()) {
                        downloadButton.setText("下载(" + this.appItem.getSize() + "M)");
                        try {
                            downloadManager.removeDownload(downInfo);
                        } catch (com.lidroid.xutils.exception.DbException e) {
                            e.printStackTrace();
                        }
                        try {
                            downloadManager
                                    .addNewDownload(appItem.getWlink(),
                                            appItem.getTitle(), apkPath(appItem.getTitle()),
                                            true, false, downloadCallback, appItem.getDid(), appItem);
                        } catch (com.lidroid.xutils.exception.DbException e) {
                            e.printStackTrace();
                        }
                    } else {
                        downloadButton.setText("安装");
                        if (downInfo != null) {
                            try {
                                downInfo.setState(HttpHandler.State.SUCCESS);
                                dbUtils.saveOrUpdate(downInfo);
                            } catch (com.lidroid.xutils.exception.DbException e) {
                                e.printStackTrace();
                            }
                        }
                        PackageUtils.installNormal(this, file.getAbsolutePath());
                    }

                    break;
                // A press while loading pauses the download. The labels switch to "继续", the big
                // button replaces the progress view, and stopDownload is called.
                case LOADING:
                    downloadButton.setText("继续");
                    bigDownloadButton.setText("继续");
                    bigDownloadButton.setVisibility(View.VISIBLE);
                    customProgress.setVisibility(View.GONE);
                    percentProgressBar.setVisibility(View.VISIBLE);
                    downloadButton.setClickable(true);
                    try {
                        downloadManager.stopDownload(downInfo);
                    } catch (com.lidroid.xutils.exception.DbException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        } else {
            // With no entry yet, any file already at apkPath is deleted, a new download is added
            // and the "new_phoneassist_start" event is logged. For non-task items the method ends
            // there.
            try {
                File file = new File(apkPath(appItem.getTitle()));
                if (file.exists()) {
                    file.delete();
                }
                    //开始下载
                    downloadManager.addNewDownload(appItem.getWlink(),
                            appItem.getTitle(), apkPath(appItem.getTitle()),
                            true, false, downloadCallback, appItem.getDid(), appItem);
                MobclickAgent.onEvent(MainApplication.instance, "new_phoneassist_start");

                if (appItem.getTask() == null) {
                    return;
                }
                // Task items get a new saved record and are registered through getMyTask. A failed
                // save is only printed, and the request still goes out.
                try {
                    taskDownloadInfo = new TaskDownloadInfo(appItem.getId(), appItem.getTask().getTaskid(),
                            "", 1, appItem.getAppkey(), appItem.getTitle(), 0, appItem.getTask().getPlaytime());
                    dbUtils.save(taskDownloadInfo);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                String mytaskurl = NetAddress.getMyTask(new String[][]{
                        {"mac", DeviceInfo2.getMacAddress(this)},
                        {"imei", DeviceInfo2.getDeviceId(this)},
                        {"taskid", appItem.getTask().getTaskid() + ""},
                        {"taskkey", ""},{"model",StringUtils.getDeviceModel()},{"version",StringUtils.getDeviceVersion()}});
                // Both callbacks are no-ops.
                StringRequest myTaskRequest = new StringRequest(mytaskurl,
                        response -> ignoreResponse(response), error -> ignoreError(error));
                myTaskRequest.setRetryPolicy(new DefaultRetryPolicy(2000, 2, 1.0f));
                myTaskRequest.setShouldCache(true);
                MainApplication.imageQueue.add(myTaskRequest);

            } catch (DbException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Redraws the buttons from stored state without starting or pausing a download. It can still
     * save task records and remove a finished entry whose file is gone. onResume and every
     * DownloadCallback event call it. For task records in state 6 or 5 it sets the big button and
     * returns early; otherwise the labels come from the install check and updateProgressState.
     */
    public void refreshButtonState() {
        downloadInfo = downloadManager.getDownloadInfoByid(appItem.getDid());
        if (appItem.getTask() != null) {
            taskDownloadInfo = TaskDownloadDao.getInstance(context).getTaskDownloadInfoByTaskid(appItem.getTask().getTaskid());
            // When no record exists, one is created and saved, so the branches below and later
            // presses see a non-null record.
            if (taskDownloadInfo == null) {
                taskDownloadInfo = new TaskDownloadInfo(appItem.getId(),
                        appItem.getTask().getTaskid(), "", 0,
                        appItem.getAppkey(), appItem.getTitle(), -1, -1);
                try {
                    dbUtils.save(taskDownloadInfo);
                } catch (DbException e) {
                    e.printStackTrace();
                }

            }

            if (taskDownloadInfo != null && taskDownloadInfo.getState() == 6) {
                bigDownloadButton.setText("打开");
                return;
            } else if (taskDownloadInfo != null
                    && taskDownloadInfo.getState() == 5) {
                // Playtime is rounded the same way as on the click path, with 0 or less counting
                // as 1. The label only shows which action the next press will take.
                int time = taskDownloadInfo.getPlaytime() <= 0 ? 1 : taskDownloadInfo.getPlaytime();
                if (!TaskDownloadDao.getInstance(context).isRunOneMin(appItem.getAppkey(), time)) {
                    bigDownloadButton.setText("继续体验");
                } else {
                    bigDownloadButton.setText("领取");
                }
                return;
            }

        }
        if (PackageUtils.checkApkExist(this, appItem.getAppkey())) {
            PackageInfo packageInfo = PackageUtils.getInstalledAppInfoByPackageName(this, appItem.getAppkey());
            if (packageInfo != null) {
                // An older installed versionCode gets the "更新" label, and updateProgressState
                // receives "更新" as its idle text, so an interrupted update shows its progress.
                if (packageInfo.versionCode < appItem.getVersioncode()) {
                    downloadButton.setText("更新");
                    updateProgressState(downloadButton, downloadInfo,
                            appItem, "更新", percentProgressBar,
                            appTypeView, bigDownloadButton, customProgress);
                } else {
                    if (appItem.getTask() == null) {
                        bigDownloadButton.setText("打开");
                    } else if (taskDownloadInfo != null
                            && taskDownloadInfo.getState() != 0) {
                        // An installed, current app whose record is in a non-zero state gets the
                        // label "体验", and state 4 is saved. States 5 and 6 returned above.
                        bigDownloadButton.setText("体验");
                        taskDownloadInfo.setState(4);
                        try {
                            dbUtils.update(taskDownloadInfo,
                                    WhereBuilder.b("taskid", "=",
                                            appItem.getTask().getTaskid()), "state");
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    } else {
                        bigDownloadButton.setText("打开");
                    }
                }
            }
        } else {
            updateProgressState(downloadButton, downloadInfo,
                    appItem, "下载", percentProgressBar, appTypeView,
                    bigDownloadButton, customProgress);
        }

    }

    /**
     * Only redraws the controls. It sets the progress values, then per DownloadInfo state chooses
     * which of the small button, percent bar, custom progress view, big button and type label are
     * visible. text is the idle label, "下载" or "更新". The one change to the download is that a
     * finished entry whose file is gone is removed.
     */
    private void updateProgressState(Button downloadButton,
                                     DownloadInfo downloadInfo, AppItemData appItem, String text,
                                     NumberProgressBar percentProgressBar, TextView appTypeView,
                                     Button bigDownloadButton, CustomProgress customProgress) {
        DownloadInfo downInfo = downloadManager.getDownloadInfoByid(appItem
                .getDid());
        if (downInfo != null) {
            // The percentage is progress * 100 / fileLength, computed before the int cast, so
            // 3,000,000 of 12,000,000 bytes gives 25. A length of 0 or less skips the division and
            // shows 0.
            if (downInfo.getFileLength() > 0) {
                customProgress.setsize(appItem.getSize());
                customProgress.setCurrentSize(downInfo.getProgress());
                customProgress.setFileSize(downInfo.getFileLength());
                percentProgressBar.setProgress((int) (downInfo
                        .getProgress() * 100 / downInfo.getFileLength()));
                LogUtils.i("下载中"
                        + (int) (downInfo.getProgress() * 100 / downInfo
                        .getFileLength()));
                customProgress.setProgress((int) (downInfo.getProgress() * 100 / (downInfo
                        .getFileLength())));
            } else {
                percentProgressBar.setProgress(0);
                customProgress.setProgress(0);
            }

            // Each state also sets the percent bar's reached-bar and text colors. CANCELLED and
            // SUCCESS choose their layout by whether the APK file exists.
            HttpHandler.State state = downInfo.getState();
            switch (state) {
                case WAITING:
                    downloadButton.setText("等待");
                    bigDownloadButton.setText("等待");
                    // Without a handler, a waiting entry looks idle apart from the "等待" label.
                    // With a handler, the percent bar replaces the type label.
                    if (downInfo.getHandler() == null) {
                        percentProgressBar.setVisibility(View.GONE);
                        bigDownloadButton.setText("等待");
                        bigDownloadButton.setVisibility(View.VISIBLE);
                        customProgress.setVisibility(View.GONE);
                        appTypeView.setVisibility(View.VISIBLE);
                    } else {
                        bigDownloadButton.setText("等待");
                        customProgress.setVisibility(View.GONE);
                        percentProgressBar.setVisibility(View.VISIBLE);
                        appTypeView.setVisibility(View.GONE);
                    }
                    percentProgressBar.setReachedBarColor(0xffffc73b);
                    percentProgressBar.setProgressTextColor(0xffffc73b);
                    break;
                // STARTED and LOADING share one layout. Without a handler they show the idle text.
                // With a handler the big button is hidden in favour of the custom progress view,
                // which is also the pause control.
                case STARTED:
                    if (downInfo.getHandler() == null) {
                        downloadButton.setText(text);
                        percentProgressBar.setVisibility(View.GONE);
                        bigDownloadButton.setText(text);
                        bigDownloadButton.setVisibility(View.VISIBLE);
                        customProgress.setVisibility(View.GONE);
                        appTypeView.setVisibility(View.VISIBLE);
                    } else {
                        downloadButton.setText("准备");
                        percentProgressBar.setVisibility(View.VISIBLE);
                        customProgress.setVisibility(View.VISIBLE);
                        bigDownloadButton.setVisibility(View.GONE);
                        appTypeView.setVisibility(View.GONE);
                    }
                    percentProgressBar.setReachedBarColor(0xff70a800);
                    percentProgressBar.setProgressTextColor(0xff70a800);
                    break;
                // FAILURE offers "继续" on both buttons and keeps the percent bar visible.
                case FAILURE:
                    downloadButton.setText("继续");
                    customProgress.setVisibility(View.GONE);
                    bigDownloadButton.setVisibility(View.VISIBLE);
                    bigDownloadButton.setText("继续");
                    percentProgressBar.setVisibility(View.VISIBLE);
                    appTypeView.setVisibility(View.GONE);

                    percentProgressBar.setReachedBarColor(0xffe74c3c);
                    percentProgressBar.setProgressTextColor(0xffe74c3c);

                    break;
                case LOADING:
                    if (downInfo.getHandler() == null) {
                        downloadButton.setText(text);
                        percentProgressBar.setVisibility(View.GONE);
                        bigDownloadButton.setText(text);
                        bigDownloadButton.setVisibility(View.VISIBLE);
                        customProgress.setVisibility(View.GONE);
                        appTypeView.setVisibility(View.VISIBLE);
                    } else {
                        downloadButton.setText("暂停");
                        percentProgressBar.setVisibility(View.VISIBLE);
                        customProgress.setVisibility(View.VISIBLE);
                        bigDownloadButton.setVisibility(View.GONE);
                        appTypeView.setVisibility(View.GONE);
                    }
                    percentProgressBar.setReachedBarColor(0xffff7900);
                    percentProgressBar.setProgressTextColor(0xffff7900);

                    break;
                // A cancelled entry with a partial file offers "继续"; without the file it shows the
                // idle text.
                case CANCELLED:
                    File apkfile = new File(apkPath(appItem.getTitle()));
                    if (apkfile.exists()) {
                        downloadButton.setText("继续");
                        percentProgressBar.setVisibility(View.VISIBLE);
                        percentProgressBar.setReachedBarColor(0xffe74c3c);
                        customProgress.setVisibility(View.GONE);
                        bigDownloadButton.setVisibility(View.VISIBLE);
                        bigDownloadButton.setText("继续");
                        appTypeView.setVisibility(View.GONE);

                        percentProgressBar.setProgressTextColor(0xffe74c3c);
                    } else {
                        downloadButton.setText(text);
                        percentProgressBar.setVisibility(View.GONE);
                        customProgress.setVisibility(View.GONE);
                        bigDownloadButton.setVisibility(View.VISIBLE);
                        bigDownloadButton.setText(text);
                        appTypeView.setVisibility(View.VISIBLE);
                    }

                    break;
                // A finished entry with its file shows "安装". Without the file the entry is removed
                // and the idle text shown, so the next press downloads again.
                case SUCCESS:
                    File file = new File(apkPath(appItem.getTitle()));
                    if (!file.exists()) {
                        try {
                            downloadManager.removeDownload(downInfo);
                        } catch (com.lidroid.xutils.exception.DbException e) {
                            e.printStackTrace();
                        }
                        downloadButton.setText(text);
                        customProgress.setVisibility(View.GONE);
                        bigDownloadButton.setVisibility(View.VISIBLE);
                        bigDownloadButton.setText(text);
                        percentProgressBar.setVisibility(View.GONE);
                        appTypeView.setVisibility(View.VISIBLE);
                    } else {
                        downloadButton.setText("安装");
                        customProgress.setVisibility(View.GONE);
                        bigDownloadButton.setVisibility(View.VISIBLE);
                        bigDownloadButton.setText("安装");
                        percentProgressBar.setVisibility(View.GONE);
                        appTypeView.setVisibility(View.VISIBLE);
                    }

                    break;
                default:
                    break;
            }
        } else {
            // With no entry, the idle layout is shown with the given text.
            downloadButton.setText(text);
            percentProgressBar.setVisibility(View.GONE);
            customProgress.setVisibility(View.GONE);
            bigDownloadButton.setVisibility(View.VISIBLE);
            bigDownloadButton.setText(text);
            appTypeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The UMShareListener callbacks each show a single toast.
     */
    @Override
    public void onStart(SHARE_MEDIA share_media) {
        ToastUtils2.showToast(this, "分享中。。。。");
    }

    @Override
    public void onResult(SHARE_MEDIA share_media) {
        ToastUtils2.showToast(this, "分享成功");
    }

    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
        ToastUtils2.showToast(this, "分享失败");
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media) {
        ToastUtils2.showToast(this, "取消分享");
    }

    /**
     * Called through the fragment's download listener; until then the share icon has no click
     * handler. Each call replaces the handler, so the latest string is the one shared.
     */
    @Override
    public void loadSharebtn(String desc) {
        shareButton.setOnClickListener(view -> shareProduct(desc, view));
    }

    /**
     * Opens the share dialog with this activity as its result listener, passing the given text and
     * the item's title and icon.
     */
    private void shareProduct(String desc, View view) {
        DialogHelper.getInstance().showShareDialog(this, this, desc, appItem.getTitle(), appItem.getIcon());
    }

    /**
     * The detail fragment calls this for its own download button. The listener is kept for
     * refreshUi, and the press is handled like this page's buttons but without their network
     * check.
     */
    @Override
    public void addCallback(DownloadButtonController.DownloadRequestCallback statusListener) {
        this.statusListener = statusListener;
        onDownloadButtonClick();
    }

    /**
     * Stores the given listener in the same field addCallback uses, so refreshUi calls whichever
     * listener was set last.
     */
    @Override
    public void removeCallback(DownloadButtonController.DownloadRequestCallback statusListener) {
        this.statusListener = statusListener;
    }

    /**
     * Tab clicks move the pager: bestChoiceTab to page 0, topTab to page 1 and gameTab to page 2.
     * ViewPager clamps an index beyond its page count to the last page.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.gamedogmain_bestchose) {
            contentPager.setCurrentItem(0);
        } else if (v.getId() == R.id.gamedogmain_top) {
            contentPager.setCurrentItem(1);
        } else if (v.getId() == R.id.gamedogmain_game) {
            contentPager.setCurrentItem(2);
        }
    }

    /**
     * Refreshes the buttons each time the page returns, since package installs and removals change
     * the outcome. Any exception from refreshButtonState is swallowed so the analytics resume
     * still runs.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            refreshButtonState();
        } catch (Exception e) {

        }
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Back closes the page, first starting MainPage_New when it was opened from the welcome ad.
     * Every key returns false, including back after finishing.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (isWelcomeAdv) {
                    startActivity(new Intent(this, MainPage_New.class));
                }
                finish();
                break;
        }
        return false;
    }

    /**
     * The progress callback for downloads begun here, also set as the delegate of the running
     * download. Each event recomputes the buttons and notifies the fragment's listener.
     */
    private class DownloadCallback extends RequestCallBack<File>{
/**
 * Fields are copied at construction, and onSuccess reads appItem for installation and task
 * updates. The callback opens its own DbUtils for the state update.
 */
private DownloadInfo downloadInfo;
        private AppItemData appItem;
        DbUtils dbUtils;
        public DownloadCallback(DownloadInfo downloadInfo, AppItemData appItem,LorvaRiaAppDetailActivity context) {
            this.downloadInfo = downloadInfo;
            this.appItem = appItem;
            dbUtils = DbUtils.create(context);
        }



        /**
         * refreshButtonState re-reads everything, so the event's own values are not passed on.
         * statusListener is null until the fragment calls addCallback.
         */
        private void refreshUi() {
            refreshButtonState();
            if (statusListener != null) {
                statusListener.refreshButton();
            }
        }

        /**
         * onWait calls the superclass method; the other overrides do not.
         */
        @Override
        public void onWait() {
            super.onWait();
            refreshUi();

        }

        @Override
        public void onStart() {
            refreshUi();
        }

        /**
         * Each progress event logs the current byte count and re-runs the full refresh.
         */
        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            LogUtils.d(current + "当前下载");
            refreshUi();
        }

        /**
         * Non-task items are installed at once and the method returns. For task items the appkey's
         * record moves to state 3 and installation goes through the usage-access ladder; with no
         * record nothing is installed. Status 1 is then reported, and a TaskStatusRecord is saved
         * when the server answers. The report is reached by task items alone, since the other
         * branch returned.
         */
        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            refreshUi();
            if (appItem.getTask() == null) {
                PackageUtils.installNormal(LorvaRiaAppDetailActivity.this,
                        apkPath(appItem.getTitle()));
                return;
            } else {
                TaskDownloadInfo downloadTaskInfo = TaskDownloadDao.getInstance(LorvaRiaAppDetailActivity.this)
                        .getTaskDownloadInfo(appItem.getAppkey());
                if (downloadTaskInfo != null) {
                    downloadTaskInfo.setState(3);
                    try {
                        // A DbException from this update also skips the install, since both are in
                        // the same try.
                        dbUtils.update(downloadTaskInfo, WhereBuilder.b("taskid", "=", appItem.getTask().getTaskid()), "state");

                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            if (!installPermissionHelper.isUsageAccessSettingAvailable()) {
                                PackageUtils.installNormal(LorvaRiaAppDetailActivity.this,
                                        apkPath(appItem.getTitle()));
                            } else {
                                if (!installPermissionHelper.hasUsageStatsPermission(LorvaRiaAppDetailActivity.this)) {
                                    Intent intent = new Intent(LorvaRiaAppDetailActivity.this, MyDialogActivity.class);
                                    startActivity(intent);
                                } else {
                                    PackageUtils.installNormal(LorvaRiaAppDetailActivity.this,
                                            apkPath(appItem.getTitle()));
                                }
                            }
                        } else {
                            PackageUtils.installNormal(LorvaRiaAppDetailActivity.this,
                                    apkPath(appItem.getTitle()));
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            }

            String mytaskurl = NetAddress.setMytask(new String[][]{
                    {"mac", DeviceInfo2
                            .getMacAddress(LorvaRiaAppDetailActivity.this)},
                    {"imei", DeviceInfo2
                            .getDeviceId(LorvaRiaAppDetailActivity.this)},
                    {"taskid", appItem.getTask().getTaskid() + ""},
                    {"taskkey", ""}, {"status", "1"}});
            StringRequest myTaskRequest = new StringRequest(mytaskurl,
                    new com.android.volley.Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            handleStatusResponse(response);
                        }

                        public void handleStatusResponse(String response) {
                            // The saved record is what onDownloadButtonClick later finds with
                            // getByTaskId before it reports status 2 and sends the reward request.
                            TaskStatusRecord record = new TaskStatusRecord(appItem.getTask().getTaskid(), appItem.getAppkey(), 0, 1, 0);
                                TaskStatusStore.getInstance(LorvaRiaAppDetailActivity.this).save(record);
                        }

                    }, new com.android.volley.Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            myTaskRequest.setRetryPolicy(new DefaultRetryPolicy(2000, 2, 1.0f));
            myTaskRequest.setShouldCache(true);
            MainApplication.imageQueue.add(myTaskRequest);

        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // The message is chosen by matching substrings of msg; anything unmatched gets the
            // generic failure text.
            if (msg.contains("SocketTimeout")) {
                ToastUtils.show(LorvaRiaAppDetailActivity.this,
                        "网络连接超时，请重新下载");

            } else if (msg.contains("Unable to resolve host ")) {
                ToastUtils.show(LorvaRiaAppDetailActivity.this,
                        "网络连接慢，请检查网络后重试");

            } else {
                ToastUtils.show(LorvaRiaAppDetailActivity.this,
                        "下载失败请重新尝试");
            }
            // refreshUi runs after the toast so the buttons show the failed state.
            refreshUi();
        }

        /**
         * 下载被取消时执行。
         */
        @Override
        public void onCancelled() {
            refreshUi();
        }
    }

    /**
     * Handles the taskRefreshAction broadcast. It acts when the "appkey" extra equals this item's
     * appkey, and ignores records below state 5 and in state 6.
     */
    class TaskRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String appkey = intent.getStringExtra("appkey");
            // A missing extra gives null, which equals() treats as a mismatch.
            if (!appItem.getAppkey().equals(appkey)) {
                return;
            }
            // Reloads the record into the shared field, so the next press uses the fresh state.
            taskDownloadInfo = TaskDownloadDao.getInstance(context).getTaskDownloadInfo(appkey);
            if (taskDownloadInfo == null || taskDownloadInfo.getState() < 5) {
                return;
            } else if (taskDownloadInfo.getState() == 6) {
                return;
            }
            // Playtime is rounded the same way again. When isRunOneMin returns false, the toast
            // names the required minutes: playtime 3 shows 3, and playtime 0 shows 1.
            int time = taskDownloadInfo.getPlaytime() <= 0 ? 1 : taskDownloadInfo.getPlaytime();
            if (!TaskDownloadDao.getInstance(context).isRunOneMin(appkey, time)) {
                ToastUtils.show(context,
                        "体验时间不够哦,请重新体验" + time + "分钟获取奖励");
                bigDownloadButton.setText("继续体验");
            } else {
                bigDownloadButton.setText("领取");
            }
        }
    }



    /**
     * unregisterReceiver throws if the receiver is not registered, and that is swallowed. The
     * finally block still clears the receiver and stops the executor. shutdown lets a run
     * already in progress finish but starts no new one.
     */
    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(taskRefreshReceiver);
        } catch (Exception e) {

        } finally {
            taskRefreshReceiver = null;
            contentPager = null;
            downloadCallback = null;
            executor.shutdown();
            executor = null;
        }

        super.onDestroy();
    }



}
