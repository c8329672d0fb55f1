/*
 * Lets the user pick installed, launchable non-system apps and save them as "my games" once the
 * server accepts the choice. onCreate binds the views, then loadInstalledGames shows a progress
 * dialog and scans packages on a worker thread. A main-thread Handler receives the result and
 * fills the list adapter. Tapping submit runs submitGames, which joins the checked names and
 * package names with "|||" and passes the URL to requestData; the onRequestSuccess and
 * onRequestError overrides handle the reply. Work triggered by the reply is wrapped in
 * TaskHandler.Task objects and sent to a handler on the main looper. On a parsed reply whose flag
 * is true, each checked game not yet stored is inserted through InstalledGameDao and a refresh
 * broadcast goes out; the page then closes.
 */
package cn.lorvaria.phoneassist;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.lorvaria.phoneassist.adapter.MyGameAddAdapter;
import cn.lorvaria.phoneassist.database.InstalledGameDao;
import cn.lorvaria.phoneassist.common.InstalledGameData;
import cn.lorvaria.phoneassist.common.LoadingDialog;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.gametools.TaskHandler;
import cn.lorvaria.phoneassist.gametools.PackageUtils2;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加我的游戏页面
 *
 */
public class MyGameAddPage extends AbstractBaseActivity {
    /**
     * TAG
     */
    public static final String TAG = "MyGameAddPage";

    /**
     * 确认Button
     */
    public static Button submitButton;
    /**
     * 确认Button（灰色）
     */
    public static Button submitHuiButton;
    /**
     * 列表
     */
    private ListView listView;

    /**
     * Holds element 0 of NetAddress.getUpdateGametimeData for the latest reply. It is assigned
     * before the Task message is sent, and the Task reads it when it runs.
     */
    private boolean updateSucceeded = true;


    private MyGameAddAdapter gameAdapter;

    /**
     * The rows shown by the adapter; onRequestSuccess and the getChecked methods read each item's
     * isIscheck flag. It starts as an empty list and is replaced by the worker's result.
     */
    private List<InstalledGameData> installedGames;

    private RelativeLayout noResultLayout;

    private LinearLayout backLayout;

    /**
     * 数据loading
     */
    private ProgressDialog progressDialog;


    private RequestQueue volleyQueue;
    /**
     * Receives Messages whose obj is a TaskHandler.Task. Callbacks post their UI and database work
     * here instead of touching views directly.
     */
    private Handler handler;

    /**
     * Shown by submitGames and dismissed on both reply paths. The success path sets it to null,
     * which is why submitGames and showAddFailed check it for null first.
     */
    private LoadingDialog submitDialog;

    /**
     * initViews must run before initData and loadInstalledGames, because they use backLayout,
     * listView and submitButton.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mygames_add);
        volleyQueue = MainApplication.requestQueue;
        submitDialog = new LoadingDialog(this);
        handler = new TaskHandler(Looper.getMainLooper());
        initViews();
        initData();

        loadInstalledGames();
    }


    @Override
    public void initViews() {
        listView = (ListView) findViewById(R.id.listview_mygame_add); // 列表
        noResultLayout = (RelativeLayout) findViewById(R.id.mygameadd_none_result_layout); // 无结果显示
        submitButton = (Button) findViewById(R.id.btn_addmygame_submit); // 提交Button
        submitHuiButton = (Button) findViewById(R.id.btn_addmygame_submit_hui); // 提交Button
        backLayout = (LinearLayout) findViewById(R.id.lin_back); // 返回
    }

    @Override
    public void initData() {

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public void requestData(String url, boolean init) {
        super.requestData(url, init);
    }

    /**
     * Parses the reply and posts one Task. For each checked game, the Task inserts it when
     * isNewGame reports the name and package pair unseen; otherwise it collects the name. Any
     * collected names are shown in one toast. The Task then dismisses the dialog and finishes the
     * page. This happens even when the flag is false, in which case nothing is inserted.
     */
    @Override
    public void onRequestSuccess(String response, boolean init) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            updateSucceeded = (Boolean) NetAddress.getUpdateGametimeData(jsonObject)[0];
            final Message message = Message.obtain();
            message.obj = new TaskHandler.Task() {
                @Override
                public void exec() {
                    if (updateSucceeded) {
                        StringBuilder errorBuilder = new StringBuilder();
                        for (InstalledGameData item : installedGames) {
                            if (item.isIscheck()) {
                                if (InstalledGameDao.getInstance(MyGameAddPage.this)
                                        .isNewGame(item.getName(), item.getPackageName())) {
                                    InstalledGameDao.getInstance(MyGameAddPage.this).insertGame(item);
                                } else {
                                    // Duplicates gather with a trailing dash, for example "A-B-".
                                    errorBuilder.append(item.getName() + "-");
                                }
                            }
                        }
                        if (!errorBuilder.toString().equals("")) {
                            // Cuts at the last dash: "A-B-" becomes "A-B", followed by the
                            // already-exists message.
                            Toast.makeText(MyGameAddPage.this,
                                    errorBuilder.toString().substring(0, errorBuilder.toString().lastIndexOf("-"))
                                            + "已经存在无需重复添加", Toast.LENGTH_LONG).show();
                        }
                        // MyGamePage registers a receiver for this action and reloads its lists
                        // when it arrives.
                        sendBroadcast(new Intent().setAction("cn.lorvaria.REFRESH"));
                    }
                    submitDialog.dismiss();
                    submitDialog = null;
                    finish();
                }
            };
            handler.sendMessage(message);
        } catch (JSONException e) {
            e.printStackTrace();
            showAddFailed("添加失败");
        }
    }

    @Override
    public void onRequestError(VolleyError volleyError) {

        // On a network error the dialog is dismissed and a toast is shown; the page stays open.
        showAddFailed("添加失败，请检查网络是否正常");

    }

    /**
     * Posts the dismiss and the toast to the main-looper handler, so it can be called from any
     * callback thread. The null check covers a dialog already cleared by the success path.
     */
    private void showAddFailed(final String text) {
        final Message message = Message.obtain();
        message.obj = new TaskHandler.Task() {
            @Override
            public void exec() {
                if (submitDialog != null) {
                    submitDialog.dismiss();
                }
                Toast.makeText(MyGameAddPage.this, text,
                        Toast.LENGTH_SHORT).show();
            }
        };
        handler.sendMessage(message);
    }

    private void loadInstalledGames() {
        // The list is empty until the worker returns, so the getChecked calls below iterate over
        // nothing.
        installedGames = new ArrayList<>();


        // A dialog is created only when none exists. If one exists and is still showing, a scan is
        // already running, so the method returns.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, null, "正在加载，请稍后...",
                    true, true);
            progressDialog.setCanceledOnTouchOutside(false);
        } else if (progressDialog.isShowing()) {
            return;
        }

        // The no-argument Handler binds to the calling thread's looper, which is the main thread
        // here, since the call comes from onCreate.
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // The dialog is cancelable. If the user dismisses it with Back, isShowing is false
                // when the result arrives, and the result is dropped without touching the list.
                if (progressDialog == null || progressDialog.isShowing()) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    if (msg.what == 1) {
                        installedGames = (List<InstalledGameData>) msg.obj;

                        // A null or empty scan shows the no-result layout and creates no adapter.
                        if (installedGames == null || installedGames.size() == 0) {

                            noResultLayout.setVisibility(View.VISIBLE);
                        } else {
                            gameAdapter = new MyGameAddAdapter(MyGameAddPage.this, installedGames, listView);
                            listView.setAdapter(gameAdapter);
                            noResultLayout.setVisibility(View.GONE);
                        }

                    }

                    else {
                        // The worker sets what to -1 when any exception is thrown during the scan.
                        Toast.makeText(MyGameAddPage.this, "加载出错...",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };

        // Runs the package scan and icon and label loading off the main thread, then reports
        // through the handler above.
        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    List<InstalledGameData> games = new ArrayList<>();
                    InstalledGameData gameData;

                    List<PackageInfo> installedPackageInfos = PackageUtils2.getLaunchableNonSystemPackages(MyGameAddPage.this);
                    for (PackageInfo info : installedPackageInfos) {
                        gameData = new InstalledGameData();
                        gameData.setIcon(info.applicationInfo.loadIcon(getPackageManager()));
                        gameData.setPackageName(info.packageName);
                        gameData.setName(info.applicationInfo.loadLabel(getPackageManager()).toString());
                        // The size is the length in bytes of the APK file at publicSourceDir.
                        gameData.setSizelength(new File(info.applicationInfo.publicSourceDir).length());
                        gameData.setIscheck(false);
                        // Add type 1 is the same value MyGamePage passes to getGamesByAddType for
                        // its second list.
                        gameData.setAddtype(1);
                        games.add(gameData);

                    }

                    msg.what = 1;
                    msg.obj = games;

                } catch (Exception e) {
                    msg.what = -1;
                    msg.obj = e;
                }
                handler.sendMessage(msg);
            }
        }.start();

        getCheckedGameNames();
        getCheckedPackageNames();


        // Submission is enabled only after this method has run. onCreate calls it once.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitGames();
            }
        });

    }

    /**
     * 获取选中游戏名称集合
     */
    public String getCheckedGameNames() {
        // Joins the names of the checked items with "|||" and strips the final separator. For
        // example, checked "A" and "B" give "A|||B|||", which becomes "A|||B". With nothing
        // checked the result is an empty string.
        StringBuilder nameBuilder = new StringBuilder();
        for (InstalledGameData item : installedGames) {
            if (item.isIscheck()) {
                nameBuilder.append(item.getName() + "|||");
            }
        }
        if (!nameBuilder.toString().equals("")) {
            return nameBuilder.toString().substring(0, nameBuilder.toString().lastIndexOf("|||"));
        } else {
            return "";
        }
    }

    /**
     * 获取选中游戏包名集合
     */
    public String getCheckedPackageNames() {
        // Same format as getCheckedGameNames but with package names, e.g. "com.a|||com.b". Unlike
        // the names, this string is not URL-encoded before sending.
        StringBuilder builder = new StringBuilder();
        for (InstalledGameData item : installedGames) {
            if (item.isIscheck()) {
                builder.append(item.getPackageName() + "|||");
            }
        }
        if (!builder.toString().equals("")) {
            return builder.toString().substring(0, builder.toString().lastIndexOf("|||"));
        } else {
            return "";
        }


    }


    /**
     * 提交选中游戏
     */
    private void submitGames() {
        // The dialog may be null after a successful reply, so it is shown only when present.
        if (null != submitDialog) {
            submitDialog.setLoadText("正在添加···");
            submitDialog.show();
        }
        String name = "";
        try {
            // If encoding throws, name stays empty and the request is still sent.
            name = URLEncoder.encode(getCheckedGameNames(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Sends the encoded names as "name" and the raw package list as "packname". The reply
        // reaches the onRequest overrides above.
        requestData(NetAddress.getSendGame(new String[][]{{"name", name}, {"packname", getCheckedPackageNames()}}), false);
    }


    /**
     * Reports page start and session timing under TAG; onPause ends both.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG); //统计页面
        MobclickAgent.onResume(this); //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static buttons are cleared only if they still hold this activity's views. This way a
        // newer instance that has already rebound them keeps its buttons.
        if (submitButton != null && submitButton == findViewById(R.id.btn_addmygame_submit)) {
            submitButton = null;
        }
        if (submitHuiButton != null && submitHuiButton == findViewById(R.id.btn_addmygame_submit_hui)) {
            submitHuiButton = null;
        }
    }
}
