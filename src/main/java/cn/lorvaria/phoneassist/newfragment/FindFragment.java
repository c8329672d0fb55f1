/*
 * Drives a tab screen that links shortcut rows to other pages, shows badges for pending app
 * updates and active downloads, and shows the logged-in user's name, avatar and gold count. Login
 * state lives in the "phoneassist" SharedPreferences, where a uid of -1 means logged out.
 * onCreateView, initView, the logout button and the login broadcast receiver all read or reset
 * that uid. Network and database results arrive off the main thread and reach the views as
 * HandlerMission messages sent to a MessageHandler built on the main looper. onResume recounts
 * both badges each time the screen comes back, and the update results are also published through
 * static lists and a static badge.
 */
package cn.lorvaria.phoneassist.newfragment;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorvaria.download.ContentDB;
import cn.lorvaria.download.DownloadManager;
import cn.lorvaria.download.DownloadService;
import cn.lorvaria.download.UpdateInterface;
import cn.lorvaria.phoneassist.CleanPage;
import cn.lorvaria.phoneassist.CommonSoftwarePage;
import cn.lorvaria.phoneassist.DownloadManagerActivity;
import cn.lorvaria.phoneassist.FaceSharingPage;
import cn.lorvaria.phoneassist.FeedBackActivity;
import cn.lorvaria.phoneassist.FindSoftListPage;
import cn.lorvaria.phoneassist.LorvaRiaUpdateActivity;
import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.MainPage_New;
import cn.lorvaria.phoneassist.MyCardPage;
import cn.lorvaria.phoneassist.MyCollectPage;
import cn.lorvaria.phoneassist.PrefecturePage;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.SettingActivity;
import cn.lorvaria.phoneassist.UnstallActivity;
import cn.lorvaria.phoneassist.common.AppItemData;
import cn.lorvaria.phoneassist.common.AppListItemData;
import cn.lorvaria.phoneassist.common.IgnoreUpdateData;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.common.UpdateAppListItemData;
import cn.lorvaria.phoneassist.common.UserInfo;
import cn.lorvaria.phoneassist.gametools.MessageHandler;
import cn.lorvaria.phoneassist.gametools.PackageTool;
import cn.lorvaria.phoneassist.gametools.TelephoneUtils;
import cn.lorvaria.phoneassist.imagetools.ImageGetForHttp;
import cn.lorvaria.phoneassist.usermanager.UserInfoPage;
import cn.lorvaria.phoneassist.usermanager.UserLoginPage;
import cn.lorvaria.phoneassist.webinterface.DataGeterImpl;
import cn.lorvaria.phoneassist.webinterface.GetDataBackcall;
import cn.hugo.android.scanner.CaptureActivity;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.readystatesoftware.viewbadger.BadgeView;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The login receiver is kept in a static field, so a new view always unregisters the receiver left
 * by the previous one before registering its own.
 */
public class FindFragment extends BaseFragment {


    private View view;
    private RelativeLayout mClean;
    private RelativeLayout mAppupdate;
    private RelativeLayout mDownload;
    private RelativeLayout mUninstall;
    private RelativeLayout mUpdatetools;
    private RelativeLayout mBower;
    private RelativeLayout mScanCode;
    private RelativeLayout mSetting;
    private RelativeLayout mFacesend;
    /**
     * Static so other classes can reach the update badge; it is reassigned to the current view's
     * badge in findView each time the view is inflated.
     */
    public static BadgeView mUpdatesize;
    private BadgeView mDownloadsize;
    /**
     * Installed apps that have an update and are not ignored, rebuilt in showUpdateNumBox; static,
     * so every instance shares and overwrites the same list.
     */
    public static List<UpdateAppListItemData> rowDataList = new ArrayList<UpdateAppListItemData>();
    /**
     * Updates the user chose to ignore, matched by appkey against the ignore table; cleared and
     * refilled together with rowDataList.
     */
    public static List<UpdateAppListItemData> ignoreDataList = new ArrayList<UpdateAppListItemData>();
    /**
     * Running count of non-ignored installed apps with updates; reset to 0 before each recount and
     * copied into rsSize when the count is done.
     */
    public int upNum = 0;
    /**
     * Read later by the posted HandlerMission, so the badge shows the value the field holds when
     * the message runs on the main thread.
     */
    public int rsSize = 0;
    private RequestQueue queue;
    private SharedPreferences preferences;
    /**
     * Shared by the login, logout and auto-login code; the callers commit() right away, so uid
     * changes are written synchronously.
     */
    private android.content.SharedPreferences.Editor editor;
    private List<AppItemData> updateAppList;
    private List<AppListItemData> appItemList;
    /**
     * Local database from ContentDB.DNNAME; only the IgnoreUpdateData table is read here.
     */
    private DbUtils db;
    public static resultLoginReceive mLoginreceive;
    /**
     * Built on the main looper so that background callbacks can update views through it.
     */
    private MessageHandler messageHandler;
    private UserInfo user;
    private LinearLayout lin_welfare;
    private TextView tv_get_gold, tv_welfare_shopping, tv_my_gift, tv_my_cllect, tv_comment_soft, tv_pre, tv_assist, tv_fb, tv_gold;
    private RelativeLayout layoutLogin;
    private ImageView userImages;
    private TextView userName;
    private TextView userExit;
    private boolean fristloading = true;
    private final String apkPageName = "cn.seeddestiny.tools";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so layout params from the container are not
        // applied to the root view.
        view = inflater.inflate(R.layout.fragment_findmain, null);
        // Inflate the layout for this fragment

        queue = MainApplication.queue;
        // Handler tied to the main thread; every view change made by the network, database and
        // download callbacks is sent through it.
        messageHandler = new MessageHandler(Looper.getMainLooper());

        // All login state (uid, name, isAutoLogin) is stored in this private preferences file.
        preferences = getActivity().getSharedPreferences("phoneassist", getActivity().MODE_PRIVATE);
        editor = preferences.edit();
        db = DbUtils.create(getActivity(), ContentDB.DNNAME);

        // Views must be found before the listeners are attached and before the badge and login
        // code below touch them.
        findView();
        initListenter();


        // Shows the count MainPage_New already computed until showUpdateNumBox replaces it; for
        // example rsSize 5 with 2 ignored entries shows "3".
        if (MainPage_New.rsSize>0) {
            mUpdatesize.setVisibility(View.VISIBLE);
            mUpdatesize.setText(MainPage_New.rsSize-MainPage_New.ignoreDataList.size() + "");
        }

        // Without auto-login the stored uid is forced to -1 here, before initView reads it, so
        // initView takes its logged-out branch and shows the login prompt.
        if (!preferences.getBoolean("isAutoLogin", false)) {
            editor.putInt("uid", -1).commit();
            userImages.setImageDrawable(getResources().getDrawable(
                    R.drawable.default_person_hui));
        }
        // The static field is replaced on every onCreateView. The previous receiver is
        // unregistered first; the last one is unregistered in onDestroy.
        if (mLoginreceive != null) {
            // Unregistering a receiver that is no longer registered throws
            // IllegalArgumentException, which is swallowed here so the new receiver still gets
            // registered.
            try {
                getActivity().unregisterReceiver(mLoginreceive);
            } catch (IllegalArgumentException e) {
                // already unregistered
            }
        }
        mLoginreceive = new resultLoginReceive();
        IntentFilter filer = new IntentFilter();
        filer.addAction(loginAction);
        // Registered on the activity, so the receiver stays tied to the activity's context until
        // onDestroy unregisters it.
        getActivity().registerReceiver(mLoginreceive, filer);

        // Starts the asynchronous update count; the badge set a few lines up stays visible until
        // the count arrives.
        showUpdateNumBox();
        // initView runs after the auto-login check, so it sees the uid that check may have reset.
        initView();
        return view;
    }

    /**
     * 实例化控件对象
     */
    private void findView() {

        layoutLogin = (RelativeLayout) view.findViewById(R.id.layout_menu_login);
        tv_gold = (TextView) view.findViewById(R.id.tv_gold);
        userImages = (ImageView) view.findViewById(R.id.iv_person_baseicon);
        userName = (TextView) view.findViewById(R.id.yidenglu);
        userExit = (TextView) view.findViewById(R.id.tv_logout);
        //获得福利
        lin_welfare = (LinearLayout) view.findViewById(R.id.lin_welfare);
        tv_get_gold = (TextView) view.findViewById(R.id.tv_get_gold);
        tv_welfare_shopping = (TextView) view.findViewById(R.id.tv_welfare_shopping);
        tv_my_gift = (TextView) view.findViewById(R.id.tv_my_gift);
        tv_my_cllect = (TextView) view.findViewById(R.id.tv_my_collect);
        tv_comment_soft = (TextView) view.findViewById(R.id.tv_comment_soft);
        tv_pre = (TextView) view.findViewById(R.id.tv_pre);
        tv_assist = (TextView) view.findViewById(R.id.tv_phone_assist);
        tv_fb = (TextView) view.findViewById(R.id.tv_feedback);
        mClean = (RelativeLayout) view.findViewById(R.id.rl_find_clean);
        mDownload = (RelativeLayout) view.findViewById(R.id.rl_find_downloads);
        mUninstall = (RelativeLayout) view.findViewById(R.id.rl_find_uninstall);
        mAppupdate = (RelativeLayout) view.findViewById(R.id.rl_find_update);
        mFacesend = (RelativeLayout) view.findViewById(R.id.rl_find_face);

        mUpdatetools = (RelativeLayout) view.findViewById(R.id.rl_find_gdtools);
        mUpdatesize = (BadgeView) view.findViewById(R.id.icon_find_update);
        // Both badges start hidden and are shown only when a count above zero arrives.
        mUpdatesize.setVisibility(View.GONE);
        mDownloadsize = (BadgeView) view.findViewById(R.id.icon_find_downloads);
        mDownloadsize.setVisibility(View.GONE);
        mBower = (RelativeLayout) view.findViewById(R.id.rl_find_brower);
        mSetting = (RelativeLayout) view.findViewById(R.id.rl_find_setting);
        mScanCode = (RelativeLayout) view.findViewById(R.id.rl_find_code);

    }

    /**
     * Uses the stored uid to pick the logged-in or logged-out look; when logged in it loads the
     * gold count, the avatar and, on a new thread, the user details whose name is posted back
     * later.
     */
    private void initView() {
        if (preferences.getInt("uid", -1) != -1) {
            getMyGold();
            ImageGetForHttp.showUserFace(userImages, NetAddress.getUserInfoFace(preferences.getInt("uid", -1)));

            new Thread() {
                public void run() {
                    initData(getActivity());
                }
            }.start();

            // The logout link and gold count are shown only for a logged-in uid; the else branch
            // hides both and shows the "点击登录" prompt.
            userExit.setVisibility(View.VISIBLE);
            //断开第三方登录
            MainApplication.mTencent.logout(getActivity());
            tv_gold.setVisibility(View.VISIBLE);
        } else {
            userName.setText("点击登录");
            tv_gold.setVisibility(View.GONE);
            userExit.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a list query URL with an empty channel, page 1 and the keyword URL-encoded by
     * initEncode.
     */
    private String getUrl(String wordItem) {
        String url = NetAddress.getNewFullUrl1("m=Android&a=lists", new String[][]{
                {"channel", ""},
                {"keyword", initEncode(wordItem)},
                {"page", "1"}});
        return url;
    }

    /**
     * URL-encodes as UTF-8, so "a b" becomes "a+b"; if the encoding is unsupported it returns an
     * empty string.
     */
    private String initEncode(String wordItem) {
        String w = "";
        try {
            w = URLEncoder.encode(wordItem, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return w;
    }

    /**
     * Returns true when the package manager knows the package; the GET_UNINSTALLED_PACKAGES flag
     * also admits packages uninstalled but with data kept. Null or empty names return false.
     */
    private boolean checkAPP(Context c, String packagename) {
        if (packagename == null || "".equals(packagename))
            return false;
        try {
            ApplicationInfo info = c.getPackageManager().getApplicationInfo(packagename, PackageManager.GET_UNINSTALLED_PACKAGES);
            System.out.println("iPhone packageName info:" + info);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    /**
     * Despite the name, checks running services, not foreground activities: it returns true when
     * any of at most 30 running services belongs to the package.
     */
    private boolean isRunningForeground(Context context, String packagename  ) {
        boolean isRunning = false;

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList =activityManager.getRunningServices(30);
        // An empty service list returns false before the loop.
        if (!(serviceList.size() > 0)) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            ActivityManager.RunningServiceInfo serviceInfo = serviceList.get(i);
            ComponentName serviceName = serviceInfo.service;
            if (serviceName.getPackageName().equals(packagename)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    /**
     * Shows a toast if the package has a running service; otherwise it looks up the package's
     * launch intent on a new thread and starts it, doing nothing when no launch intent exists.
     */
    private void startTools(final Context context, final String apkPageName) {
        if (isRunningForeground(context, apkPageName)) {
            Toast.makeText(context, "修改器已经在运行!", Toast.LENGTH_SHORT).show();
        } else {
            new Thread() {
                public void run() {
                    Intent intent = new Intent();
                    intent = context.getPackageManager().getLaunchIntentForPackage(apkPageName);

                    if (intent != null) {
                        context.startActivity(intent);
                    }
                }
            }.start();

        }
    }

    /**
     * Static count of active downloads; read by the posted HandlerMission when it runs, not when
     * it is created.
     */
    public static int dnSize = 0;

    /**
     * Counts active downloads and shows or hides the download badge through the main-looper
     * handler.
     */
    private void showDownloadNumBox() {
        DownloadManager dm = DownloadService.getDownloadManager(getActivity());
        // Loads the full download list first, so getDowningList below counts current entries.
        dm.getAlllistdata();
        dnSize = dm.getDowningList().size();
        Message message = Message.obtain();
        message.obj = new MessageHandler.HandlerMission() {
            @Override
            public void exec() {
                if (dnSize > 0) {
                    mDownloadsize.setVisibility(View.VISIBLE);
                    mDownloadsize.setText(dnSize + "");
                } else {
                    mDownloadsize.setVisibility(View.GONE);
                }
            }
        };

        messageHandler.sendMessage(message);
    }

    /**
     * 展示升级list数量
     */
    private void showUpdateNumBox() {
        // Maps each installed non-system app by package name so update entries can be matched by
        // appkey.
        List<PackageInfo> piList = PackageTool
                .getInstalledNonSysAppList(getActivity());
        final Map<String, PackageInfo> installAppsMap = new HashMap<String, PackageInfo>();
        for (PackageInfo pi : piList) {
            installAppsMap.put(pi.packageName, pi);
        }

        // The update list is fetched asynchronously; the callback rebuilds the shared lists and
        // posts the badge change to the main thread.
        MainApplication.gApp.getUpdateList(new UpdateInterface() {

            @Override
            public void getUpdate(List<AppItemData> list) {
                updateAppList = list;
                List<IgnoreUpdateData> ignoreUpdateList = null;
                try {
                    // If the ignore table cannot be read, ignoreUpdateList stays null and no
                    // update is treated as ignored.
                    ignoreUpdateList = (List<IgnoreUpdateData>) db.findAll(IgnoreUpdateData.class);
                } catch (DbException e1) {
                    e1.printStackTrace();
                }
                // The static lists are cleared before rebuilding, so they hold only the latest
                // result rather than adding to the previous one.
                if (rowDataList != null && rowDataList.size() > 0) {
                    rowDataList.clear();
                }
                if (ignoreDataList != null && ignoreDataList.size() > 0) {
                    ignoreDataList.clear();
                }

                upNum = 0;
                // Example: updates for A, B and C, apps A and B installed, B ignored; B goes to
                // ignoreDataList and is removed from the map, so only A is counted and added to
                // rowDataList, giving upNum 1.
                for (AppItemData ai : updateAppList) {
                    if (ignoreUpdateList != null && ignoreUpdateList.size() > 0) {
                        for (IgnoreUpdateData ignoredata : ignoreUpdateList) {
                            if (ignoredata.getAppkey().equals(ai.getAppkey())) {
                                ignoreDataList.add(new UpdateAppListItemData(ignoredata.getAppkey(), installAppsMap.get(ignoredata.getAppkey()), ai));
                                // Removing the ignored package from the map keeps it out of the
                                // count and out of rowDataList in the checks that follow.
                                installAppsMap.remove(ignoredata.getAppkey());
                            }
                        }
                    }
                    // Updates for apps that are not installed (or are system apps) are skipped,
                    // since the map holds only installed non-system packages.
                    if (installAppsMap.containsKey(ai.getAppkey())) {
                        upNum++;
                    }
                    if (installAppsMap.containsKey(ai.getAppkey())) {
                        rowDataList.add(new UpdateAppListItemData(ai.getAppkey(), installAppsMap
                                .get(ai.getAppkey()), ai));
                    }
                }
                rsSize = upNum;
                Message message = Message.obtain();
                message.obj = new MessageHandler.HandlerMission() {
                    @Override
                    public void exec() {
                        // A count of zero hides the badge rather than showing "0".
                        if (rsSize >0) {
                            mUpdatesize.setVisibility(View.VISIBLE);
                            mUpdatesize.setText(rsSize + "");
                        } else {
                            mUpdatesize.setVisibility(View.GONE);
                        }

                    }
                };

                messageHandler.sendMessage(message);
                fristloading = false;
            }
        });

    }


    private void initListenter() {

        // Both welfare links send the same broadcast and differ only in the "position" extra; the
        // page switch is left to whatever receives "cn.lorvaria.fragmentintent".
        tv_get_gold.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The receiver of "cn.lorvaria.fragmentintent" picks a page by "position": 0 here,
                // 1 for the welfare shop link.
                Intent i = new Intent().setAction("cn.lorvaria.fragmentintent");
                i.putExtra("position", 0);
                getActivity().sendBroadcast(i);
            }
        });

        tv_welfare_shopping.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent().setAction("cn.lorvaria.fragmentintent");
                intent.putExtra("position", 1);
                getActivity().sendBroadcast(intent);
            }
        });


        // A stored uid other than -1 opens the user info page; otherwise the login page opens.
        layoutLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (preferences.getInt("uid", -1) != -1) {
                    startActivity(new Intent(getActivity(), UserInfoPage.class));
                } else {
                    startActivity(new Intent(getActivity(), UserLoginPage.class));
                }
            }
        });
        // Logout clears the uid and name, then resets the avatar, prompt text, logout link and
        // gold count to the logged-out look.
        userExit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                editor.putInt("uid", -1);
                editor.putString("name", "");
                editor.commit();
                userImages.setImageDrawable(getResources().getDrawable(R.drawable.default_person_hui));
                userName.setText("点击登录");
                userExit.setVisibility(View.GONE);
                tv_gold.setVisibility(View.GONE);
            }
        });


        //我的礼包
        tv_my_gift.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Gifts need a login: with no uid the login page opens instead.
                if (preferences.getInt("uid", -1) != -1) {
                    startActivity(new Intent(getActivity(), MyCardPage.class));
                } else {
                    startActivity(new Intent(getActivity(), UserLoginPage.class));
                }

            }
        });
        //我的收藏
        tv_my_cllect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MyCollectPage.class));
            }
        });
        tv_comment_soft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The extras are read by CommonSoftwarePage to pick the soft list without
                // pictures.
                Intent intent = new Intent(getActivity(), CommonSoftwarePage.class);
                intent.putExtra("type", "soft");
                intent.putExtra("showpic", false);
                intent.putExtra("issoft", true);
                startActivity(intent);
            }
        });
        tv_pre.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), PrefecturePage.class));
            }
        });
        tv_assist.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FindSoftListPage.class);
                // The list page is opened with a fixed "aid" value.
                intent.putExtra("aid", "979321");
                startActivity(intent);
            }
        });
        tv_fb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), FeedBackActivity.class));

            }
        });
        mClean.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), CleanPage.class));

            }
        });
        mDownload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), DownloadManagerActivity.class));

            }
        });

        mUninstall.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), UnstallActivity.class));

            }
        });

        mScanCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), CaptureActivity.class));
            }
        });

        mAppupdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(getActivity(), LorvaRiaUpdateActivity.class));


            }
        });

        mFacesend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), FaceSharingPage.class));
            }
        });

        mSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SettingActivity.class));
            }
        });
    }

    /**
     * Fetches the user's details for the stored uid; it is started on a background thread, and the
     * result reaches the views only through the main-looper handler.
     */
    private void initData(Context context) {
        final Context contex = context;
        DataGeterImpl gi = new DataGeterImpl();
        gi.getUserInfoDetail(preferences.getInt("uid", -1), new GetDataBackcall() {

            @Override
            public void errorBackcall(Object option) {
            }

            @Override
            public void backcall(Object option) {
                // The callback packs its result as an array of UserInfo, an int error code and a
                // message string, in that order.
                user = (UserInfo) ((Object[]) option)[0];
                final int errcode = (Integer) ((Object[]) option)[1];
                final String msg = (String) ((Object[]) option)[2];
                Message message = Message.obtain();
                message.obj = new MessageHandler.HandlerMission() {

                    @Override
                    public void exec() {
                        // Error codes -1 and -2 show the server message as a toast, but the user's
                        // name is still set afterwards.
                        if (errcode == -1 || errcode == -2) {
                            Toast.makeText(contex, msg, Toast.LENGTH_LONG).show();
                        }
                        userName.setText(user.getUsername());
                    }
                };

                messageHandler.sendMessage(message);
            }
        }, context);
    }


    /**
     * Requests the gold count keyed by the device MAC and IMEI; the reply is parsed by
     * NetAddress.getMyGoldData, whose element 0 is the amount.
     */
    private void getMyGold() {

        String url = NetAddress.getMyGold(new String[][]{
                {
                        "mac", TelephoneUtils.getMacAddress(getActivity())},
                {"imei", TelephoneUtils.getImei(getActivity())},
        });


        StringRequest jRequest = new StringRequest(url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Object[] goldData = NetAddress.getMyGoldData(response);
                int money = (Integer) goldData[0];
                String s = (String) goldData[2];

                String source;
                SpannableString ss;
                // An amount of -1 is shown as 0 gold.
                if (money != -1) {
                    source = "我的金币:" + money + "个";
                    ss = new SpannableString(source);
                    // The prefix "我的金币:" is 5 characters, so the span runs from index 5 to just
                    // before the final "个"; for 120 the text is 9 characters long and indices 5 to
                    // 8 color "120".
                    ss.setSpan(new ForegroundColorSpan(0xffec6941), 5, source.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);


                    tv_gold.setText(ss);
                } else {
                    source = "我的金币:" + 0 + "个";
                    ss = new SpannableString(source);
                    ss.setSpan(new ForegroundColorSpan(0xffec6941), 5, source.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                    tv_gold.setText(ss);
                }

                tv_gold.setVisibility(View.VISIBLE);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        jRequest.setShouldCache(true);
        // Sent on the queuecookie queue instead of the plain queue kept in onCreateView.
        MainApplication.queuecookie.add(jRequest);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Hides the badge early when MainPage_New's counts cancel out, before the fresh recount
        // below decides again.
        if (MainPage_New.rsSize - MainPage_New.ignoreDataList.size() == 0) {
            mUpdatesize.setVisibility(View.GONE);
        }
        // Both badges are recounted on every resume, so returning from the update or download
        // pages refreshes them.
        showUpdateNumBox();

        showDownloadNumBox();
        // Page start and end are recorded in onResume and onPause so that each visit is timed as
        // one page view.
        MobclickAgent.onPageStart("FindFragment");
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FindFragment");
        MobclickAgent.onPause(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the static receiver and clears the field so the next onCreateView finds
        // nothing left to unregister.
        getActivity().unregisterReceiver(mLoginreceive);
        mLoginreceive = null;
    }

    /**
     * Set when the instance is built, so it is ready before onCreateView adds it to the intent
     * filter.
     */
    private String loginAction = "cn.lorvaria.LOGIN";

    /**
     * Reacts to the login broadcast: a "moneyrefresh" extra only reloads the gold count; otherwise
     * the stored uid decides between loading the logged-in user and resetting to the logged-out
     * look.
     */
    class resultLoginReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("moneyrefresh")) {
                getMyGold();
            } else if (preferences.getInt("uid", -1) != -1) {
                // Logged in: loads the avatar, then starts a thread that starts initData on
                // another thread and queues the gold request, and shows the logout link.
                ImageGetForHttp.showUserFace(userImages, NetAddress.getUserInfoFace(preferences.getInt("uid", -1)));

                new Thread() {
                    public void run() {


                        new Thread() {
                            public void run() {
                                initData(getActivity());
                            }
                        }.start();
                        getMyGold();

                    }
                }.start();


                userExit.setVisibility(View.VISIBLE);
                //断开第三方登录
                MainApplication.mTencent.logout(getActivity());
            } else {
                // Logged out: only the prompt text and default avatar are reset here.
                userName.setText("点击登录");
                userImages.setImageDrawable(getResources().getDrawable(
                        R.drawable.default_person_hui));
            }
        }
    }

}
