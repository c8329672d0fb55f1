/*
 * Runs the app's main screen: a bottom bar of five tabs, each backed by a fragment that is created
 * the first time its tab is chosen and afterwards only hidden and shown in one shared container.
 * onCreate first fills shared state (prefs, downloadDir, downloadManager and a main-looper
 * TaskHandler) that later worker threads and network callbacks post their UI work to as Task
 * messages. It then starts deferred jobs: an update check, a one-time launcher-shortcut install
 * and a feedback sync that can raise a notification. A launch intent can open an activation-code
 * page or queue an APK download. A broadcast can jump to the welfare tab at a given page, and ad
 * display and a press-back-twice exit are handled here as well.
 */
package cn.lorvaria.phoneassist;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorvaria.download.DownloadInfo;
import cn.lorvaria.download.DownloadManager;
import cn.lorvaria.download.DownloadService;
import cn.lorvaria.download.ImageLoadUtils;
import cn.lorvaria.phoneassist.common.AppItemData;
import cn.lorvaria.phoneassist.common.UpdateAppListItemData;
import cn.lorvaria.phoneassist.common.UpdateManager;
import cn.lorvaria.phoneassist.common.adData;
import cn.lorvaria.phoneassist.fragment2.FindFragment;
import cn.lorvaria.phoneassist.fragment2.GameListMainFragment;
import cn.lorvaria.phoneassist.fragment2.GameMainFragment;
import cn.lorvaria.phoneassist.fragment2.GiftTabFragment;
import cn.lorvaria.phoneassist.fragment2.MainWelfareFragment;
import cn.lorvaria.phoneassist.gametools.AnimationUtil;
import cn.lorvaria.phoneassist.gametools.BitmapCache2;
import cn.lorvaria.phoneassist.gametools.HttpUtils;
import cn.lorvaria.phoneassist.gametools.LogUtil;
import cn.lorvaria.phoneassist.gametools.NotifyManager;
import cn.lorvaria.phoneassist.gametools.TaskHandler;
import cn.lorvaria.phoneassist.gametools.ToastUtils2;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.PackageUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;
import com.umeng.message.PushAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MainPage_New extends AppCompatActivity {
    /**
     * Written by the worker thread in checkShortcut and read afterwards in the Task it posts to
     * uiHandler, which decides whether to add the shortcut.
     */
    private Boolean hasShortcut = false;
    private SharedPreferences.Editor prefsEditor;
    private DownloadManager downloadManager;
    /**
     * Static and assigned in initServices; openCardDetail reads it through the class name, so
     * initServices must have run before a launch intent is handled.
     */
    public static SharedPreferences prefs;
    private Notification notification;
    private NotificationManager notificationManager;
    private Button adCloseButton;
    private ImageView adImage;
    /**
     * Taken from ImageLoadUtils; APK paths are built by plain concatenation with the title and
     * ".apk", and isInDownloadDir accepts a title only when that result lands below this folder.
     */
    public static String downloadDir;
    /**
     * Filled from the download table in onCreate; stays null if that query throws a DbException.
     */
    private List<DownloadInfo> downloadInfos;
    /**
     * True during the two seconds after a first back press; a second press while it is set exits,
     * and a Timer thread clears it when the window ends.
     */
    private boolean exitPending = false;
    private RelativeLayout adLayout;
    /**
     * Taken from element 0 of the ad payload: 1 opens PrefecturePage with the ad URL, 2 fetches
     * the app detail and opens it, and any other value only closes the ad when tapped.
     */
    private int adType;
    private RequestQueue requestQueue;
    /**
     * Built on the main looper in initServices; every message sent here carries a TaskHandler.Task
     * in obj whose exec holds the UI work.
     */
    private TaskHandler uiHandler;
    /**
     * True when the "notify" preference is non-empty; when it is empty initServices calls
     * NotifyManager.init instead.
     */
    private boolean notificationsEnabled = false;
    /**
     * Created only when showAd receives a non-null payload; hides the ad layout after seven
     * seconds unless the ad image is tapped first.
     */
    private CountDownTimer adCountDownTimer;
    private adData adInfo = null;
    /**
     * Non-null only between onStart and onStop of this activity.
     */
    public static MainPage_New current;
    private DbUtils dbUtils;
    public static int bannerCount = 0;
    public static List<UpdateAppListItemData> updateApps = new ArrayList<>();
    public static List<UpdateAppListItemData> pendingUpdates = new ArrayList<>();
    public static int updateCount = 0;
    /**
     * Registered in onCreate for tabAction and unregistered in onDestroy; because the field is
     * static, a later instance's onCreate replaces the reference.
     */
    public static TabSwitchReceiver tabReceiver;
    /**
     * Action that TabSwitchReceiver listens for; a broadcast with it switches to the welfare tab.
     */
    private String tabAction = "cn.lorvaria.fragmentintent";

    /**
     * Set after setContentView in onCreate; showTab uses it, so no tab can be shown earlier.
     */
    private FragmentManager fragmentManager;
    /**
     * Each tab fragment stays null until its tab is first shown; after recreation onCreate finds
     * them again by the tags "home", "gamelist", "welfare", "gift" and "find".
     */
    private Fragment homeFragment;
    private Fragment gameListFragment;
    private Fragment welfareFragment;
    private Fragment giftFragment;
    private Fragment findFragment;

    private RelativeLayout homeTab;
    private RelativeLayout gameTab;
    private RelativeLayout welfareTab;
    private RelativeLayout giftTab;
    private RelativeLayout findTab;

    private ImageView homeIcon;
    private ImageView gameIcon;
    private ImageView welfareIcon;
    private ImageView giftIcon;
    private ImageView findIcon;

    private TextView homeLabel;
    private TextView gameLabel;
    private TextView welfareLabel;
    private TextView giftLabel;
    private TextView findLabel;

    /**
     * Index 0 to 4 of the selected tab; saved under "current_poisition" and read back in onCreate.
     */
    private int currentTab = 0;
    private ImageView searchButton;

    /**
     * Order matters: state is restored before inflation, initServices fills the shared fields
     * before the deferred jobs and handleLaunchIntent use them, and bindViews runs before showTab,
     * which touches the tab views and the search button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // push
        PushAgent.getInstance(this).onAppStart();

        // After a recreation the fragment manager already holds the old tab fragments; reattaching
        // them by tag and hiding them all lets showTab reveal just the saved one instead of adding
        // a second copy.
        if (savedInstanceState != null) {
            currentTab = savedInstanceState.getInt("current_poisition", 0);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            homeFragment = getSupportFragmentManager().findFragmentByTag("home");
            if (homeFragment != null) ft.hide(homeFragment);
            gameListFragment = getSupportFragmentManager().findFragmentByTag("gamelist");
            if (gameListFragment != null) ft.hide(gameListFragment);
            welfareFragment = getSupportFragmentManager().findFragmentByTag("welfare");
            if (welfareFragment != null) ft.hide(welfareFragment);
            giftFragment = getSupportFragmentManager().findFragmentByTag("gift");
            if (giftFragment != null) ft.hide(giftFragment);
            findFragment = getSupportFragmentManager().findFragmentByTag("find");
            if (findFragment != null) ft.hide(findFragment);
            // commitAllowingStateLoss does not throw if state has already been saved.
            ft.commitAllowingStateLoss();
        }
        setContentView(R.layout.mainpage_new);

        fragmentManager = getSupportFragmentManager();

        // Loads every stored DownloadInfo; a DbException is only printed.
        dbUtils = DbUtils.create(this, ImageLoadUtils.dbName);
        try {
            downloadInfos = dbUtils.findAll(DownloadInfo.class);
        } catch (DbException e) {
            e.printStackTrace();
        }

        initServices();

        // The feedback sync is posted to run six seconds later on the main thread.
        scheduleFeedbackCheck();

        // Checks for an app update against the URL held in the updateurl string resource.
        UpdateManager.getUpdateManager().checkAppUpdate(MainPage_New.this, false,
                getString(R.string.updateurl));

        // Does work only on the first launch, while the CUT_FLAG preference is still empty.
        checkShortcut();

        // Other components can switch to the welfare tab by broadcasting tabAction, optionally
        // with a "position" extra.
        tabReceiver = new TabSwitchReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(tabAction);
        registerReceiver(tabReceiver, filter);

        bindViews();

        // Runs after initServices and bindViews because it may start another activity or use
        // downloadManager and downloadDir.
        handleLaunchIntent();

        // Shows the restored tab, or tab 0 on a fresh start.
        showTab(currentTab);
    }

    /**
     * Saves currentTab under the same key onCreate reads; any exception from clearing the fragment
     * list is swallowed.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("current_poisition", currentTab);
        try {
            getSupportFragmentManager().getFragments().clear();
        } catch (Exception e) {
        }
    }

    /**
     * Two launch shapes are handled: with both "ac" and "id" string extras it opens the
     * activation-code page for that id; otherwise a serializable "data" extra holding an
     * AppItemData starts or resumes that app's APK download. With neither, nothing happens.
     */
    private void handleLaunchIntent() {
        if (getIntent() != null && getIntent().getExtras() != null &&
                getIntent().getStringExtra("ac") != null &&
                getIntent().getStringExtra("id") != null) {
            openCardDetail(getIntent().getStringExtra("id"));
        } else if (getIntent() != null && getIntent().getExtras() != null &&
                getIntent().getExtras().getSerializable("data") != null) {
            AppItemData curItem = (AppItemData) getIntent().getExtras().getSerializable("data");
            // Rejects a title whose APK path would resolve outside downloadDir, such as one
            // containing "../"; the item is then dropped without a toast.
            if (!isInDownloadDir(curItem.getTitle())) {
                return;
            }
            // An existing record for the item's did is resumed; without one a new download is
            // added, targeting downloadDir + title + ".apk".
            DownloadInfo info = downloadManager.getDownloadInfoByid(curItem.getDid());
            if (info == null) {
                try {
                    // ApkDownloadCallback later installs from the same path built here from the
                    // item's title.
                    downloadManager.addNewDownload(curItem.getWlink(),
                            curItem.getTitle(), downloadDir + curItem.getTitle() + ".apk",
                            true, false, new ApkDownloadCallback(info, curItem), curItem.getDid(), curItem);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    downloadManager.resumeDownload(info, new ApkDownloadCallback(info, curItem));
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
            // Shown after either branch, whether the download was added or resumed.
            ToastUtils2.showToast(MainPage_New.this, "请在管理模块下载中查看");
        }
    }

    /**
     * Canonicalising both paths collapses "." and ".." and resolves links before the prefix test,
     * and the added separator keeps a sibling folder from passing. Example: downloadDir
     * "/sdcard/dl/" with title "game" gives "/sdcard/dl/game.apk", accepted; title "../game" gives
     * "/sdcard/game.apk", and "../dl2/game" gives "/sdcard/dl2/game.apk", both rejected. An
     * IOException also yields false.
     */
    private boolean isInDownloadDir(String title) {
        try {
            String base = new File(downloadDir).getCanonicalPath();
            String target = new File(downloadDir + title + ".apk").getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Opens ActivationCodeDetailPage with the id parsed as an int; a non-numeric id is logged and
     * the page starts with no "aid" extra. Afterwards "apkdown" is set to "downed" in prefs,
     * written synchronously by commit.
     */
    private void openCardDetail(String aid) {
        Intent detailIntent = new Intent(MainPage_New.this, ActivationCodeDetailPage.class);
        Bundle extras = new Bundle();
        try {
            extras.putInt("aid", Integer.valueOf(aid));
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        detailIntent.putExtras(extras);
        startActivity(detailIntent);

        SharedPreferences.Editor editor = MainPage_New.prefs.edit();
        editor.putString("apkdown", "downed");
        editor.commit();
    }

    /**
     * Looks up every view the activity later touches; showTab, the ad code and the tab listeners
     * use these fields without null checks, so this must run first.
     */
    private void bindViews() {
        adImage = (ImageView) findViewById(R.id.adver_img);

        adCloseButton = (Button) findViewById(R.id.adver_close);
        // hideAd ignores its view argument and hides the whole ad layout.
        adCloseButton.setOnClickListener(v -> hideAd(v));

        adLayout = (RelativeLayout) findViewById(R.id.adver_layout);

        searchButton = (ImageView) findViewById(R.id.gamesearch_btn);
        // Opens the search screen with pageType 1.
        findViewById(R.id.gamesearch_btn).setOnClickListener(v -> openSearch(v));

        homeTab = (RelativeLayout) findViewById(R.id.rl_home);
        gameTab = (RelativeLayout) findViewById(R.id.rl_game);
        welfareTab = (RelativeLayout) findViewById(R.id.rl_welfare);
        giftTab = (RelativeLayout) findViewById(R.id.rl_gift);
        findTab = (RelativeLayout) findViewById(R.id.rl_find);

        homeIcon = (ImageView) findViewById(R.id.iv_home);
        gameIcon = (ImageView) findViewById(R.id.iv_game);
        welfareIcon = (ImageView) findViewById(R.id.iv_welfare);
        giftIcon = (ImageView) findViewById(R.id.iv_gift);
        findIcon = (ImageView) findViewById(R.id.iv_find);

        homeLabel = (TextView) findViewById(R.id.tv_home);
        gameLabel = (TextView) findViewById(R.id.tv_game);
        welfareLabel = (TextView) findViewById(R.id.tv_welfare);
        giftLabel = (TextView) findViewById(R.id.tv_gift);
        findLabel = (TextView) findViewById(R.id.tv_find);

        // Listeners are attached only after every tab view has been found.
        setTabListeners();
    }

    private void hideAd(View v) {
        adLayout.setVisibility(View.GONE);
    }

    private void openSearch(View v) {
        Intent searchIntent = new Intent(MainPage_New.this, LorvaRiaSearchHelperActivity.class);
        Bundle extras = new Bundle();
        extras.putInt("pageType", 1);
        searchIntent.putExtras(extras);
        startActivity(searchIntent);
    }

    /**
     * Hides every existing fragment in one committed transaction, then a second transaction adds
     * the target fragment under its tag on first use or shows the existing one. Example: the first
     * tap on tab 3 creates GiftTabFragment tagged "gift"; later taps only show it. An index
     * outside 0 to 4 hides everything and highlights no tab.
     */
    public void showTab(int index) {
        FragmentTransaction hideFt = fragmentManager.beginTransaction();
        hideAllFragments(hideFt);

        FragmentTransaction showFt = fragmentManager.beginTransaction();
        // Recorded before the switch so onSaveInstanceState stores the latest choice.
        currentTab = index;

        switch (index) {
            case 0:
                updateTabIcons(0);
                if (homeFragment == null) {
                    homeFragment = new GameMainFragment();
                    // The tag is what onCreate uses to find this fragment again after recreation.
                    showFt.add(R.id.lorvaria_listcontent, homeFragment, "home");
                } else {
                    showFt.show(homeFragment);
                }
                // Each case makes the search button visible.
                searchButton.setVisibility(View.VISIBLE);
                break;
            case 1:
                updateTabIcons(1);
                if (gameListFragment == null) {
                    gameListFragment = new GameListMainFragment();
                    showFt.add(R.id.lorvaria_listcontent, gameListFragment, "gamelist");
                } else {
                    showFt.show(gameListFragment);
                }
                searchButton.setVisibility(View.VISIBLE);
                break;
            case 2:
                updateTabIcons(2);
                if (welfareFragment == null) {
                    welfareFragment = new MainWelfareFragment();
                    showFt.add(R.id.lorvaria_listcontent, welfareFragment, "welfare");
                } else {
                    showFt.show(welfareFragment);
                }
                searchButton.setVisibility(View.VISIBLE);
                break;
            case 3:
                updateTabIcons(3);
                if (giftFragment == null) {
                    giftFragment = new GiftTabFragment();
                    showFt.add(R.id.lorvaria_listcontent, giftFragment, "gift");
                } else {
                    showFt.show(giftFragment);
                }
                searchButton.setVisibility(View.VISIBLE);
                break;
            case 4:
                updateTabIcons(4);
                if (findFragment == null) {
                    findFragment = new FindFragment();
                    showFt.add(R.id.lorvaria_listcontent, findFragment, "find");
                } else {
                    showFt.show(findFragment);
                }
                searchButton.setVisibility(View.VISIBLE);
                break;
        }
        // Commits the add or show; the hiding was already committed separately by
        // hideAllFragments.
        showFt.commitAllowingStateLoss();
    }

    /**
     * Hides each tab fragment that exists and commits the given transaction itself, so a caller
     * must not commit it again.
     */
    private void hideAllFragments(FragmentTransaction ft) {
        if (homeFragment != null) ft.hide(homeFragment);
        if (gameListFragment != null) ft.hide(gameListFragment);
        if (welfareFragment != null) ft.hide(welfareFragment);
        if (giftFragment != null) ft.hide(giftFragment);
        if (findFragment != null) ft.hide(findFragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * Fixes the tab numbering used everywhere else: home 0, game list 1, welfare 2, gift 3, find
     * 4; TabSwitchReceiver and the saved state depend on it.
     */
    private void setTabListeners() {
        homeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(0);
            }
        });
        gameTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(1);
            }
        });
        welfareTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(2);
            }
        });
        giftTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(3);
            }
        });
        findTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(4);
            }
        });
    }

    /**
     * Gives the active tab its "_pro" drawable and label colour 0xff118fe3, and every other tab
     * its "_norm" drawable and colour 0xff888888. An index outside 0 to 4 changes nothing.
     */
    private void updateTabIcons(int activeIndex) {
        switch (activeIndex) {
            case 0:
                homeIcon.setImageResource(R.drawable.main_pro);
                gameIcon.setImageResource(R.drawable.game_norm);
                welfareIcon.setImageResource(R.drawable.welfare_norm);
                giftIcon.setImageResource(R.drawable.gift_norm);
                findIcon.setImageResource(R.drawable.my_norm);
                homeLabel.setTextColor(0xff118fe3);
                gameLabel.setTextColor(0xff888888);
                welfareLabel.setTextColor(0xff888888);
                giftLabel.setTextColor(0xff888888);
                findLabel.setTextColor(0xff888888);
                break;
            case 1:
                homeIcon.setImageResource(R.drawable.main_norm);
                gameIcon.setImageResource(R.drawable.game_pro);
                welfareIcon.setImageResource(R.drawable.welfare_norm);
                giftIcon.setImageResource(R.drawable.gift_norm);
                findIcon.setImageResource(R.drawable.my_norm);
                homeLabel.setTextColor(0xff888888);
                gameLabel.setTextColor(0xff118fe3);
                welfareLabel.setTextColor(0xff888888);
                giftLabel.setTextColor(0xff888888);
                findLabel.setTextColor(0xff888888);
                break;
            case 2:
                homeIcon.setImageResource(R.drawable.main_norm);
                gameIcon.setImageResource(R.drawable.game_norm);
                welfareIcon.setImageResource(R.drawable.welfare_pro);
                giftIcon.setImageResource(R.drawable.gift_norm);
                findIcon.setImageResource(R.drawable.my_norm);
                homeLabel.setTextColor(0xff888888);
                gameLabel.setTextColor(0xff888888);
                welfareLabel.setTextColor(0xff118fe3);
                giftLabel.setTextColor(0xff888888);
                findLabel.setTextColor(0xff888888);
                break;
            case 3:
                homeIcon.setImageResource(R.drawable.main_norm);
                gameIcon.setImageResource(R.drawable.game_norm);
                welfareIcon.setImageResource(R.drawable.welfare_norm);
                giftIcon.setImageResource(R.drawable.gift_pro);
                findIcon.setImageResource(R.drawable.my_norm);
                homeLabel.setTextColor(0xff888888);
                gameLabel.setTextColor(0xff888888);
                welfareLabel.setTextColor(0xff888888);
                giftLabel.setTextColor(0xff118fe3);
                findLabel.setTextColor(0xff888888);
                break;
            case 4:
                homeIcon.setImageResource(R.drawable.main_norm);
                gameIcon.setImageResource(R.drawable.game_norm);
                welfareIcon.setImageResource(R.drawable.welfare_norm);
                giftIcon.setImageResource(R.drawable.gift_norm);
                findIcon.setImageResource(R.drawable.my_pro);
                homeLabel.setTextColor(0xff888888);
                gameLabel.setTextColor(0xff888888);
                welfareLabel.setTextColor(0xff888888);
                giftLabel.setTextColor(0xff888888);
                findLabel.setTextColor(0xff118fe3);
                break;
        }
    }

    /**
     * Registered without a Handler, so onReceive runs on the main thread and may call showTab
     * directly. It always switches to tab 2, then moves the welfare fragment's static viewPager to
     * the "position" extra (default 0) only when welfareFragment exists and
     * MainWelfareFragment.instance is set.
     */
    class TabSwitchReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            showTab(2);
            int position = intent.getIntExtra("position", 0);
            if (welfareFragment != null &&
                    MainWelfareFragment.instance != null) {
                MainWelfareFragment.viewPager.setCurrentItem(position);
            }
        }
    }

    /**
     * The thread only posts a delayed message, so the ad appears about three seconds later on the
     * main thread.
     */
    private void scheduleAdLoad() {
        new Thread(() -> scheduleAdShow()).start();
    }

    /**
     * MainApplication.pendingObject is read when the Task runs, not when it is posted, so a
     * payload stored during the three-second delay is still picked up.
     */
    private void scheduleAdShow() {
        Message adLoadMsg = Message.obtain();
        adLoadMsg.obj = new TaskHandler.Task() {
            @Override
            public void exec() {
                showAd(MainApplication.pendingObject);
            }
        };
        uiHandler.sendMessageDelayed(adLoadMsg, 3000L);
    }

    /**
     * The payload is an Object array: element 0 an int ad type, element 1 an adData. The image
     * loads through Volley; when it arrives the ad is shown and animated, and the close button
     * appears about 1.5 s later. Separately a seven-second timer hides the layout. A null payload
     * skips all of this but the click listener is still set.
     */
    private void showAd(Object adPayload) {
        if (adPayload != null) {
            // A payload of any other shape throws ClassCastException here.
            Object[] payload = (Object[]) adPayload;
            adType = (int) payload[0];
            adInfo = (adData) payload[1];
            Message setImgMsg = Message.obtain();
            setImgMsg.obj = new TaskHandler.Task() {
                @Override
                public void exec() {
                    // A new ImageLoader backed by BitmapCache2 is made on each call, sharing the
                    // app's request queue.
                    ImageLoader imageLoader = new ImageLoader(requestQueue, new BitmapCache2());
                    imageLoader.get(adInfo.getLitpic(),
                            new ImageLoader.ImageListener() {
                                @Override
                                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                    // Shows the bitmap and the ad layout together, then plays the
                                    // fanzhuan animation once.
                                    adImage.setImageBitmap(response.getBitmap());
                                    adImage.setVisibility(View.VISIBLE);
                                    adLayout.setVisibility(View.VISIBLE);
                                    AnimationUtil.playAnimationOnce(adImage, getApplicationContext(),
                                            R.anim.fanzhuan);

                                    // A helper thread sleeps 1.5 s and then posts back to
                                    // uiHandler, so the close button appears only after the
                                    // animation has started.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                Thread.sleep(1500L);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            Message delayMsg = Message.obtain();
                                            delayMsg.obj = new TaskHandler.Task() {
                                                @Override
                                                public void exec() {
                                                    adCloseButton.setVisibility(View.VISIBLE);
                                                }
                                            };
                                            uiHandler.sendMessage(delayMsg);
                                        }
                                    }).start();
                                }

                                // Load errors are ignored.
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                }
                            });
                }
            };
            uiHandler.sendMessage(setImgMsg);

            // Ticks each second but only onFinish acts: seven seconds after showAd the ad layout
            // is hidden, whether or not the image ever arrived.
            adCountDownTimer = new CountDownTimer(7000L, 1000L) {
                public void onFinish() {
                    adLayout.setVisibility(View.GONE);
                }

                public void onTick(long remainingMs) {
                }
            }.start();
        }

        // A tap first stops the auto-hide timer, then acts on adType; the layout is hidden
        // afterwards in every case.
        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adCountDownTimer.cancel();
                if (adType == 1) {
                    Intent goPrefecture = new Intent(MainPage_New.this, PrefecturePage.class);
                    Bundle extras = new Bundle();
                    extras.putInt("id", 10086);
                    extras.putString("urlshure", adInfo.getUrl());
                    goPrefecture.putExtras(extras);
                    startActivity(goPrefecture);
                } else if (adType == 2) {
                    // Type 2 needs the network; without it a long toast is shown and nothing is
                    // fetched.
                    if (HttpUtils.isNetworkAvailable(MainPage_New.this)) {
                        adLayout.setVisibility(View.GONE);
                        fetchAppDetail(adInfo.getName());
                    } else {
                        Toast.makeText(MainPage_New.this, "无法下载,请检查网络是否正常!",
                                Toast.LENGTH_LONG).show();
                    }
                }
                adLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Requests the detail JSON for adInfo's aid through the shared Volley queue, parses it with
     * Gson into AppItemData and opens LorvaRiaAppDetailActivity with it as "data" and "issoft"
     * false. Nothing is requested when adInfo is null.
     */
    private void fetchAppDetail(String appName) {
        if (adInfo != null) {
            String appUrl = "http://store-api.example/index.php?m=Android&a=view&aid=" + adInfo.getAid();
            JsonObjectRequest jsonRequest = new JsonObjectRequest(appUrl, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // A response that arrives after the activity began finishing is
                            // dropped, so no detail screen opens over a closing one.
                            if (MainPage_New.this.isFinishing()) {
                                return;
                            }
                            try {
                                Gson gson = new Gson();
                                final AppItemData appItem = gson.fromJson(response.toString(), AppItemData.class);
                                Message openDetailMsg = Message.obtain();
                                openDetailMsg.obj = new TaskHandler.Task() {
                                    @Override
                                    public void exec() {
                                        // The aid is copied into the id field before the item is
                                        // serialised into the bundle.
                                        appItem.setId(appItem.getAid());
                                        Intent detailIntent = new Intent(MainPage_New.this,
                                                LorvaRiaAppDetailActivity.class);
                                        Bundle detailBundle = new Bundle();
                                        detailBundle.putSerializable("data", appItem);
                                        detailBundle.putBoolean("issoft", false);
                                        detailIntent.putExtras(detailBundle);
                                        startActivity(detailIntent);
                                    }
                                };
                                uiHandler.sendMessage(openDetailMsg);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network failure is reported with a short toast, posted through uiHandler.
                    Message errorMsg = Message.obtain();
                    errorMsg.obj = new TaskHandler.Task() {
                        @Override
                        public void exec() {
                            Toast.makeText(MainPage_New.this, "网络异常，下载失败!",
                                    Toast.LENGTH_SHORT).show();
                        }
                    };
                    uiHandler.sendMessage(errorMsg);
                }
            });
            // Lets Volley keep the response in its cache.
            jsonRequest.setShouldCache(true);
            MainApplication.requestQueue.add(jsonRequest);
        }
    }

    /**
     * Fills the shared fields the rest of the class depends on; it must run before any code that
     * posts to uiHandler, reads prefs or starts downloads.
     */
    private void initServices() {
        requestQueue = MainApplication.requestQueue;

        prefs = getSharedPreferences("phoneassist", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        downloadDir = ImageLoadUtils.getDownloadDir();

        downloadManager = DownloadService.getDownloadManager(getApplicationContext());

        // Built on the main looper, so its handleMessage runs on the UI thread even for messages
        // sent from worker threads.
        uiHandler = new TaskHandler(Looper.getMainLooper());

        // An absent or empty "notify" value leads to NotifyManager.init.
        if (prefs.getString("notify", "").equals("")) {
            NotifyManager.init(MainPage_New.this);
            notificationsEnabled = false;
        } else {
            notificationsEnabled = true;
        }
    }

    /**
     * The flag is written at once, before the thread starts, so later launches skip this even if
     * the shortcut step never completes. The thread waits four seconds, queries the launcher, and
     * posts a Task that adds the shortcut only when no entry with the app's name was found.
     */
    private void checkShortcut() {
        SharedPreferences shortcutPrefs = getSharedPreferences("SETTING_FLAG_LORVARIA", Context.MODE_PRIVATE);
        String cutFlag = shortcutPrefs.getString("CUT_FLAG", "");
        if ("".equals(cutFlag)) {
            shortcutPrefs.edit().putString("CUT_FLAG", "phoneassist").commit();
            new Thread() {
                @Override
                public void run() {
                    try {
                        sleep(4000L);
                    } catch (InterruptedException e) {
                        LogUtil.logException(e);
                    }
                    // The content-provider query runs here on the worker thread, off the UI
                    // thread.
                    hasShortcut = hasLauncherShortcut();

                    Message shortcutMsg = Message.obtain();
                    shortcutMsg.obj = new TaskHandler.Task() {
                        @Override
                        public void exec() {
                            if (!hasShortcut) {
                                addLauncherShortcut();
                            }
                        }
                    };
                    uiHandler.sendMessage(shortcutMsg);
                }
            }.start();
        }
    }

    /**
     * Queries the launcher's favorites provider for a row titled with app_name; the authority is
     * com.android.launcher.settings below Froyo and com.android.launcher2.settings from Froyo on.
     * Returns false when the query yields no cursor, and otherwise closes the cursor after
     * counting its rows.
     */
    public boolean hasLauncherShortcut() {
        Cursor cursor = getContentResolver()
                .query(
                        Uri.parse("content://"
                                + (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO ? "com.android.launcher.settings"
                                : "com.android.launcher2.settings")
                                + "/favorites?notify=true"),
                        new String[] { "title", "iconResource" }, "title=?",
                        new String[] { getString(R.string.app_name) }, null);

        if (cursor == null) {
            return false;
        }
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Broadcasts the launcher INSTALL_SHORTCUT intent named after app_name with R.drawable.icon as
     * its icon; the shortcut opens TransitionActivity as a MAIN intent in the LAUNCHER category.
     */
    public void addLauncherShortcut() {
        Intent shortcutIntent = null;
        Intent addShortcutIntent = new Intent(
                "com.android.launcher.action.INSTALL_SHORTCUT");

        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                getResources().getString(R.string.app_name));

        Parcelable iconResource = Intent.ShortcutIconResource.fromContext(
                getApplicationContext(), R.drawable.icon);

        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                iconResource);

        addShortcutIntent.putExtra("duplicate", false); // 不允许重复创建
        shortcutIntent = new Intent(Intent.ACTION_MAIN);

        shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);

        shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        shortcutIntent.setClass(MainPage_New.this, TransitionActivity.class);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        sendBroadcast(addShortcutIntent);

    }

    /**
     * Installs a shortcut with the given name that opens the package's WelcomePage with
     * FLAG_ACTIVITY_CLEAR_TOP, passing the name back in the "tName" extra and using the
     * find_mygame icon.
     */
    private void addNamedShortcut(String shortcutName) {
        Intent addShortcutIntent = new Intent(
                "com.android.launcher.action.INSTALL_SHORTCUT");
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
        addShortcutIntent.putExtra("duplicate", false);

        ComponentName shortcutComponent = new ComponentName(getPackageName(),
                getPackageName() + ".WelcomePage");
        Intent shortcutIntent = new Intent(Intent.ACTION_MAIN)
                .setComponent(shortcutComponent);
        shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        shortcutIntent.putExtra("tName", shortcutName);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(MainPage_New.this,
                R.drawable.find_mygame));
        sendBroadcast(addShortcutIntent);
    }

    /**
     * Six seconds after onCreate, syncs the default feedback conversation; when developer replies
     * arrive, notification 1008 is built with their count and opens FeedBackActivity when tapped.
     */
    private void scheduleFeedbackCheck() {
        new Handler().postDelayed(new Runnable() {
            public void run() {

                FeedbackAgent feedbackAgent = new FeedbackAgent(getApplicationContext());
                Conversation conversation = feedbackAgent.getDefaultConversation();
                conversation.sync(new Conversation.SyncListener() {
                    @Override
                    public void onSendUserReply(List<Reply> replyList) {
                    }

                    @Override
                    public void onReceiveDevReply(List<DevReply> replyList) {
                        // A null or empty reply list posts nothing.
                        if (replyList != null && replyList.size() > 0) {
                            int replies = replyList.size();
                            String showContent = "您有" + replies + "条反馈回复消息";
                            String notiTitle = "反馈回复消息";
                            // Order matters: createNotification makes the Notification that
                            // updateNotificationView and showNotification then fill and post.
                            // Example: three replies give ticker and content texts that count 3,
                            // and notification.number 3.
                            createNotification(showContent, R.drawable.icon_noice);
                            String notiContent = "您有" + replies + "条反馈回复消息，点击查看";
                            updateNotificationView(notiTitle, notiContent, R.drawable.icon);
                            showNotification(replies, 1008);
                        }
                    }
                });
            }
        }, 6000);
    }

    /**
     * Swaps in the custom notification layout as the content view; it writes into the notification
     * field, so createNotification must have run first.
     */
    private void updateNotificationView(String title, String content, int iconResId) {
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification);
        remoteViews.setImageViewResource(R.id.notification_image, iconResId);
        remoteViews.setTextViewText(R.id.notification_text_title, title);
        remoteViews.setTextViewText(R.id.notification_text_content, content);
        notification.contentView = remoteViews;
    }

    /**
     * Builds the Notification from icon, ticker text and the current time, and caches the
     * NotificationManager that showNotification posts through.
     */
    private void createNotification(String tickerText, int iconResId) {
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        notification = new Notification(iconResId, tickerText, System.currentTimeMillis());
    }

    /**
     * Assigning flags replaces any earlier value, leaving only FLAG_AUTO_CANCEL so a tap dismisses
     * it. FLAG_UPDATE_CURRENT with request code 0 reuses one PendingIntent and refreshes its
     * extras, and posting again with the same id replaces the earlier notification.
     */
    private void showNotification(int number, int id) {
        notification.number = number;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        Intent feedbackIntent = new Intent(getApplicationContext(), FeedBackActivity.class);
        notification.contentIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                feedbackIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationManager.notify(id, notification);
    }

    /**
     * First press sets exitPending, shows a toast and schedules a Timer to clear the flag after
     * two seconds; a press while it is set finishes and ends the process with System.exit(0).
     * Example: presses at 0 s and 1.5 s exit; presses at 0 s and 2.5 s only show the toast twice.
     */
    @Override
    public void onBackPressed() {
        final Timer exitTimer = new Timer();
        TimerTask exitTimerTask = new TimerTask() {
            public void run() {
                exitPending = false;
            }
        };

        if (!exitPending) {
            exitPending = true;
            Toast.makeText(MainPage_New.this, "再按一次退出程序", Toast.LENGTH_LONG).show();
            exitTimer.schedule(exitTimerTask, 2000L);
        } else {
            finish();
            System.exit(0);
        }
    }

    /**
     * Unregisters the receiver from onCreate; an exception, such as the one thrown for a receiver
     * that is not registered, is swallowed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(tabReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Publishes this instance in current while the activity is started.
     */
    @Override
    protected void onStart() {
        super.onStart();
        MainPage_New.current = this;
    }

    /**
     * Clears current once the activity is no longer visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        MainPage_New.current = null;
    }

    /**
     * Scans every running service (limit Integer.MAX_VALUE) for an exact class-name match; returns
     * false when none match, including when the list is empty.
     */
    public static boolean isServiceRunning(Context context, String serviceClassName) {
        ArrayList<ActivityManager.RunningServiceInfo> runningServiceInfos = (ArrayList<ActivityManager.RunningServiceInfo>) ((ActivityManager) context
                .getSystemService("activity"))
                .getRunningServices(Integer.MAX_VALUE);

        for (int i = 0; i < runningServiceInfos.size(); i++) {
            if (runningServiceInfos.get(i).service
                    .getClassName().equals(serviceClassName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Paired with onPause so the analytics agent can record the time spent on this screen.
     */
    protected void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    /**
     * Closes the analytics session that onResume opened.
     */
    protected void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    /**
     * Download callback whose only action is in onSuccess: it starts a normal install of the APK
     * at downloadDir + title + ".apk", the same path handleLaunchIntent gave the download. Start,
     * progress, cancel and failure are ignored.
     */
    private class ApkDownloadCallback extends RequestCallBack<File> {
        private DownloadInfo downloadInfo;
        private AppItemData appItem;

        public ApkDownloadCallback(DownloadInfo downloadInfo, AppItemData appData) {
            this.downloadInfo = downloadInfo;
            this.appItem = appData;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onCancelled() {
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            PackageUtils.installNormal(MainPage_New.this, downloadDir + appItem.getTitle() + ".apk");
        }

        @Override
        public void onFailure(HttpException error, String msg) {
        }
    }
}
