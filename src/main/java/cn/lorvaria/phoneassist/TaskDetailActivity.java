/*
 * Shows one task's app, reward and description, and drives the task through download, install,
 * launch, play-time check and reward claim. onCreate reads the TaskData extra, loads the saved
 * TaskDownloadInfo row for that task id and requests the detail text. Only a parsed detail
 * response wires the download button to onDownloadButtonClick. refreshButtonState rebuilds the
 * button label from three things: the row's state code, the download manager's record for the
 * app's did, and whether the package is installed. onResume and every DownloadCallback event call
 * it, while TaskReceiver sets the claim labels directly. Progress is stored as state codes 1, 3,
 * 4, 5 and 6 at successive steps, and the server is told through NetAddress URLs queued on
 * MainApplication.imageQueue.
 */
package cn.lorvaria.phoneassist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.lorvaria.download.DownloadInfo;
import cn.lorvaria.download.DownloadManager;
import cn.lorvaria.download.DownloadService;
import cn.lorvaria.download.ImageLoadUtils;
import cn.lorvaria.phoneassist.common.AppItemData;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.common.TaskData;
import cn.lorvaria.phoneassist.common.TaskDetailData;
import cn.lorvaria.phoneassist.common.TaskDownloadInfo;
import cn.lorvaria.phoneassist.sqlite.TaskDownloadDao;
import cn.lorvaria.phoneassist.gametools.DeviceInfo2;
import cn.lorvaria.phoneassist.gametools.ToastUtils2;
import cn.lorvaria.phoneassist.usermanager.UserLoginPage;
import cn.lorvaria.phoneassist.view.CustomProgress;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.PackageUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.File;

/**
 * 任务详情页面
 * 
 * @ClassName: TaskDetailActivity
 *
 */
public class TaskDetailActivity extends FragmentActivity {
    private LinearLayout backLayout;
    private ImageView iconView;
    private TextView appNameText, appSizeText, goldText, bodyText;
    private ProgressBar progressBar;
    private ScrollView scrollView;
    private RelativeLayout bottomLayout;
    private Button downloadButton;
    private CustomProgress customProgress;
    private TaskDetailData taskDetailData;
    /**
     * Download-manager record for currentApp's did, refreshed by refreshButtonState. The progress
     * view's click listener stops this record, and onDownloadButtonClick passes it on.
     */
    private DownloadInfo downloadInfo;
    /**
     * Computed once when the class loads and shared by every instance. apkPath appends the cleaned
     * title and .apk to it directly, adding no separator of its own.
     */
    public static String downloadDir = ImageLoadUtils.getDownloadDir();
    private DownloadManager downloadManager;
    /**
     * Task passed in the launching intent under the extra key data. Its task id keys every
     * TaskDownloadInfo query and update on this page.
     */
    private TaskData taskData;
    private Context context;
    // 数据请求队列
    private RequestQueue requestQueue;
    // 当前上下文的app信息
    public static AppItemData currentApp;
    // 共享参数
    private SharedPreferences preferences;
    /**
     * Local progress row for this task, or null when no row has its task id. onDownloadButtonClick
     * reloads it before acting, but refreshButtonState uses whatever was last loaded. The row that
     * updateDownloadAction saves goes into a local variable, so this field stays null until the
     * next click reloads it.
     */
    private TaskDownloadInfo taskDownloadInfo;
    // xutils数据库操作对象
    private DbUtils dbUtils;

    // 任务刷新广播
    private String taskRefreshAction = "cn.lorvaria.taskrefresh";
    /**
     * Static, so it always refers to the receiver of the most recently created instance. onCreate
     * assigns and registers it; onDestroy unregisters it and sets the reference to null.
     */
    public static TaskReceiver taskReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();
        context = this;
        setContentView(R.layout.activity_taskdetail);
        // Private queue used only for the detail request, and onDestroy stops it. Claim and status
        // requests go to MainApplication.imageQueue instead, which this page never stops.
        requestQueue = Volley.newRequestQueue(this);
        initPreferences();
        // Registered before currentApp is set a few lines below. That order still works: a
        // receiver registered this way is called on the main thread, so onReceive cannot run until
        // onCreate has returned.
        taskReceiver = new TaskReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(taskRefreshAction);
        registerReceiver(taskReceiver, intentFilter);
        // The launching intent must carry a Serializable TaskData under data. If the intent has no
        // extras at all, getExtras returns null and this line throws.
        taskData = (TaskData) getIntent().getExtras().getSerializable("data");
        // Only the first app of the task is used, and an empty appinfo list throws here. Because
        // currentApp is static, a later instance of this page overwrites it for every instance.
        currentApp = taskData.getAppinfo().get(0);
        // upgradeListener is set by a field initializer, which runs before onCreate, so it is
        // already non-null here. The schema version passed is 1.
        dbUtils = DbUtils.create(this, ImageLoadUtils.dbName, 1, upgradeListener);
        try {
            // findFirst returns null when no row matches the task id. If a DbException is thrown,
            // the field also keeps its null default.
            taskDownloadInfo = dbUtils.findFirst(Selector.from(
                    TaskDownloadInfo.class).where("taskid", "=",
                    taskData.getTaskid()));
        } catch (DbException e) {
            e.printStackTrace();
        }

        // The order matters. initViews needs taskData and currentApp set above, and loadTaskDetail
        // runs last because its response fills views that initViews looked up.
        downloadManager = DownloadService.getDownloadManager(this);
        initViews();
        setListeners();
        loadTaskDetail();
    }

    private void initViews() {
        backLayout = (LinearLayout) findViewById(R.id.lin_back);
        iconView = (ImageView) findViewById(R.id.lorvaria_tyadapter_icon);
        appNameText = (TextView) findViewById(R.id.lorvaria_tyadapter_appname);
        appSizeText = (TextView) findViewById(R.id.lorvaria_tyadapter_appsize);
        goldText = (TextView) findViewById(R.id.tv_gold);
        bodyText = (TextView) findViewById(R.id.tv_body);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        scrollView = (ScrollView) findViewById(R.id.sv_content);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
        customProgress=(CustomProgress) findViewById(R.id.progress);
        downloadButton = (Button) findViewById(R.id.bigdown);
        ImageLoadUtils.loadImage(iconView, currentApp.getIcon(), this);
        appNameText.setText(currentApp.getTitle());
        // Builds the size label, for example a size of 12 gives 大小：12M.
        if (currentApp.getSize() == 0) {
            appSizeText.setText("大小：0M");
        } else {
            appSizeText.setText("大小：" + currentApp.getSize() + "M");
        }
        // Adding an empty string turns the bonus into text, so setText shows it as a string
        // instead of treating it as a resource id.
        goldText.setText(taskData.getBonus() + "");
    }

    // 设置监听器
    private void setListeners() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    // 装载任务的详细介绍
    private void loadTaskDetail() {
        // Query pairs are the task id plus the device MAC and IMEI from DeviceInfo2. The same
        // three identifiers are sent with every server call on this page.
        String url = NetAddress.getTaskDetail(new String[][] {
                { "taskid", taskData.getTaskid()+"" },
                { "mac", DeviceInfo2.getMacAddress(this) },
                { "imei", DeviceInfo2.getDeviceId(this) }});
        StringRequest request = new StringRequest(
                url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Volley calls this on the main thread. The spinner is replaced by the
                        // content and bottom bar before parsing, so they become visible even if
                        // the JSON maps to null.
                        progressBar.setVisibility(View.GONE);
                        scrollView.setVisibility(View.VISIBLE);
                        bottomLayout.setVisibility(View.VISIBLE);
                        Gson gson = new Gson();
                        taskDetailData = gson.fromJson(response,
                                TaskDetailData.class);
                        // Only a non-null detail gets its body rendered as HTML and its click
                        // listeners attached. Until then, this page gives the download button no
                        // listener.
                        if (taskDetailData != null) {
                            bodyText.setText(Html.fromHtml(taskDetailData
                                    .getBody()));
                            // Labels the button as soon as the detail arrives, using the row
                            // loaded in onCreate.
                            refreshButtonState();
                            downloadButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onDownloadButtonClick();
                                }
                            });
                           // Tapping the progress view pauses the download. It stops the record
                           // held in the downloadInfo field, which refreshButtonState set from
                           // currentApp's did.
                           customProgress.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									downloadManager.stopDownload(downloadInfo);
								} catch (DbException e) {
									e.printStackTrace();
								}
								
							}
							});
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network failure, only the spinner is hidden and a toast is shown.
                        // No click listeners are attached, so the button does nothing until the
                        // page is reopened.
                        progressBar.setVisibility(View.GONE);
                        ToastUtils2.showToast(TaskDetailActivity.this,
                                "网络连接失败，请检查网络后重试");
                    }
                });
        // Volley may store the response in its cache for this URL.
        request.setShouldCache(true);
        // 将请求加入请求队列中
        requestQueue.add(request);
    }

    /**
     * Acts on a tap according to the row's state and install status. At state 6 it shows the task
     * as finished. At state 5 it checks play time and then either relaunches the app or claims
     * gold. If the app is installed, it launches it and records state 5. In every other case it
     * hands over to updateDownloadAction.
     */
    private void onDownloadButtonClick() {
        // Reloads the row first, so the tap sees state changes written since onCreate by
        // DownloadCallback, refreshButtonState or other writers to the same table.
        try {
            taskDownloadInfo = dbUtils.findFirst(Selector.from(
                    TaskDownloadInfo.class).where("taskid", "=",
                    taskData.getTaskid()));
        } catch (DbException e) {
            e.printStackTrace();
        }
        // State 6 is written only after a claim response arrives, so the button is locked as
        // finished.
        if (taskDownloadInfo != null
                && taskDownloadInfo.getState() == 6) {
            downloadButton.setText("完成");
            downloadButton.setClickable(false);
        } else if (taskDownloadInfo != null
                && taskDownloadInfo.getState() == 5) {
            // A missing or negative play time is clamped to 1. For example, 0 or -3 both become 1
            // before the run-time check.
            int i_playTime=taskDownloadInfo.getPlaytime();
            if(i_playTime<=0){
                i_playTime=1;
            }
            String currentPack_play = currentApp.getAppkey();
            // isRunOneMin receives the package key and the clamped play time. A false result keeps
            // the user in the 继续体验 path; true moves on to claiming.
            boolean b = TaskDownloadDao.getInstance(TaskDetailActivity.this)
                    .isRunOneMin(currentPack_play, i_playTime);
            if (b == false) {
                downloadButton.setText("继续体验");
                // Relaunches the app only when both package lookups succeed. Otherwise, only the
                // button label changes.
                if (PackageUtils.checkApkExist(TaskDetailActivity.this,
                        currentApp.getAppkey())) {
                    if (PackageUtils
                            .getInstalledAppInfoByPackageName(
                                    TaskDetailActivity.this,
                                    currentApp.getAppkey()) != null) {
                        PackageUtils.startAPPFromPackageName(
                                TaskDetailActivity.this, currentApp.getAppkey());
                    }
                }

            } else {
                downloadButton.setText("领取");
                // 先找出当前用户,如果当前用户没有登陆的话，要先登陆
                int uid = preferences.getInt("uid", -1);
                if (uid == -1) {
                    // 打开登陆页面，让用户先登陆
                    Intent intent = new Intent(TaskDetailActivity.this,
                            UserLoginPage.class);
                    startActivity(intent);
                } else {
                    // 任务结束，下面就领取金币
                    String url = NetAddress
                            .setGold(new String[][] {
                                    {"mac", DeviceInfo2.getMacAddress(this) },
                                    {"imei", DeviceInfo2.getDeviceId(this) }, { "taskid", taskData.getTaskid()+"" },
                                    { "taskkey", taskData.getTaskkey() } });
                    // The claim URL carries the MAC, IMEI, task id and task key. The row stays at
                    // state 5 until a response arrives.
                    StringRequest request = new StringRequest(
                            url, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    // setGoldData returns an array of Boolean success, Integer
                                    // error code and String server message, read here by position.
                                    Object[] result = NetAddress
                                            .setGoldData(response);
                                    boolean success = (Boolean) result[0];
                                    int errorcode = (Integer) result[1];
                                    String message = (String) result[2];
                                    // On success, the bonus is shown, the button is locked, and
                                    // the row's state column is set to 6 for this task id.
                                    if (success) {
                                        ToastUtils2.showToast(
                                                TaskDetailActivity.this, "任务完成，获取"
                                                        + taskData.getBonus()
                                                        + "金币");
                                        downloadButton.setText("完成");
                                        downloadButton.setClickable(false);
                                        try {
                                            taskDownloadInfo.setState(6);
                                            dbUtils.update(taskDownloadInfo,
                                                    WhereBuilder.b("taskid",
                                                            "=",
                                                            taskData.getTaskid()),
                                                    "state");
                                        } catch (DbException e) {
                                            e.printStackTrace();
                                        }
                                    } else if (errorcode == -2) {
                                        ToastUtils2.showToast(
                                                TaskDetailActivity.this,
                                                "登录过期，请退出后重新登录");
                                    } else {
                                        // Each listed code gets its own toast. An unlisted code
                                        // gets no specific toast, only the server message shown
                                        // below.
                                        if (errorcode == -1) {
                                            ToastUtils2.showToast(
                                                    TaskDetailActivity.this,
                                                    "手机机器码验证错误，领取失败！");
                                        } else if (errorcode == -3) {
                                            ToastUtils2.showToast(
                                                    TaskDetailActivity.this,
                                                    "任务秘钥错误，领取失败！");
                                        } else if (errorcode == -4) {
                                            ToastUtils2.showToast(
                                                    TaskDetailActivity.this,
                                                    "任务id无效，领取失败！");
                                        } else if (errorcode == -5) {
                                            ToastUtils2
                                                    .showToast(
                                                            TaskDetailActivity.this,
                                                            "对不起，该任务次数已经用完，无法继续参与！");
                                        } else if (errorcode == -6) {
                                            ToastUtils2.showToast(
                                                    TaskDetailActivity.this,
                                                    "不符合领取条件！");
                                        } else if (errorcode == -10) {
                                            ToastUtils2.showToast(
                                                    TaskDetailActivity.this,
                                                    "任务执行失败，领取失败！");
                                        } else if (errorcode == -11) {
                                            ToastUtils2.showToast(
                                                    TaskDetailActivity.this,
                                                    "对不起，任务过期！");
                                        } else if (errorcode == -12) {
                                            ToastUtils2.showToast(
                                                    TaskDetailActivity.this,
                                                    "任务未开始！");
                                        } else if (errorcode == -20) {
                                            ToastUtils2.showToast(
                                                    TaskDetailActivity.this,
                                                    "参数错误，领取失败！");
                                        }
                                        // Every failure except -2 reaches this point. The server
                                        // message is shown, the button is disabled, and the row is
                                        // set to state 6, just as after a success.
                                        ToastUtils2.showToast(
                                                TaskDetailActivity.this, message);
                                        downloadButton.setText("完成");
                                        downloadButton.setEnabled(false);
                                        try {
                                            taskDownloadInfo.setState(6);
                                            dbUtils.update(taskDownloadInfo,
                                                    WhereBuilder.b("taskid",
                                                            "=",
                                                            taskData.getTaskid()),
                                                    "state");
                                        } catch (DbException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }, new Response.ErrorListener() {
                                // Network errors are ignored. The button already reads 领取 and the
                                // row is unchanged, so the user can tap again.
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                }
                            });
                    MainApplication.imageQueue.add(request);
                }
            }
        } else if (PackageUtils.checkApkExist(this, currentApp.getAppkey())) {
            if (PackageUtils
                    .getInstalledAppInfoByPackageName(this,
                            currentApp.getAppkey()) != null) {
                // Installed but with no row for the task: the label becomes 下载 and
                // updateDownloadAction runs. With no download record, that call saves a state 1
                // row.
                if (taskDownloadInfo == null) {
                    downloadButton.setText("下载");
                    updateDownloadAction(downloadInfo, currentApp,
                            downloadButton, customProgress);
                } else {
                    // With a row present, the app is launched, the row moves to state 5, and the
                    // server receives status 2. That makes the next tap or broadcast run the
                    // play-time check.
                    PackageUtils.startAPPFromPackageName(context,
                            currentApp.getAppkey());
                    try {
                        taskDownloadInfo.setState(5);
                        dbUtils.update(taskDownloadInfo,
                                WhereBuilder.b("taskid", "=",
                                        taskData.getTaskid()), "state");
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    // 通知服务器更新任务状态
                    String url = NetAddress
                            .setMytask(new String[][] {
                                    { "mac", DeviceInfo2.getMacAddress(this) }, { "imei", DeviceInfo2.getDeviceId(this)}, { "taskid", taskData.getTaskid()+"" },
                                    { "taskkey", taskData.getTaskkey() }, { "status", "2" } });
                    StringRequest request = new StringRequest(
                            url, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                }
                            });
                    // The response is ignored. The local state was already written before the
                    // request was sent.
                    request.setShouldCache(true);
                    // 将请求加入全局队列中
                    MainApplication.imageQueue.add(request);
                }
            }
        } else {
            // Package not installed: the download manager record decides what happens next.
            updateDownloadAction(downloadInfo, currentApp, downloadButton,
                    customProgress);
        }
    }

    /**
     * 应用安装包在下载目录中的路径，标题中的目录分隔符替换为下划线
     */
    private static String apkPath(AppItemData appItemData) {
        // Separators in the title would otherwise create subdirectories. For example, a title A/B
        // gives downloadDir + A_B.apk.
        String name = appItemData.getTitle().replace('/', '_').replace('\\', '_');
        return downloadDir + name + ".apk";
    }

    /**
     * 根据出下载的不同状态，更新按钮名称
     */
    private void updateDownloadAction(DownloadInfo downloadInfo,
            AppItemData appItemData, Button button,
            ProgressBar customProgress) {
        // 获取该应用的下载信息
        DownloadInfo appDownloadInfo = downloadManager
                .getDownloadInfoByid(appItemData.getDid());

        // A record exists for the app's did: the tap moves it to its next step. With no record,
        // the else branch starts a fresh download and creates the task row.
        if (appDownloadInfo != null) {
            HttpHandler.State state = appDownloadInfo.getState();
            switch (state) {
                // A queued download is stopped by the tap.
                case WAITING:
                    try {
                        downloadManager.stopDownload(appDownloadInfo);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    break;
                case STARTED:
                    button.setText("准备");
                    // When a started download's file is already on disk, it resumes. Otherwise the
                    // record is removed and added again with a new DownloadCallback, so events
                    // refresh this page.
                    File file = new File(apkPath(appItemData));
                    if (file.exists()) {
                        try {
                            downloadManager.resumeDownload(appDownloadInfo,
                                    new DownloadCallback(appDownloadInfo,
                                            appItemData));
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // 删除已添加的下载任务
                        try {
                            downloadManager.removeDownload(appDownloadInfo);
                            // 再次添加下载任务
                            downloadManager.addNewDownload(appItemData
                                    .getWlink(), appItemData.getTitle(),
                                    apkPath(appItemData), true, false,
                                    new DownloadCallback(appDownloadInfo,
                                            appItemData), appItemData.getDid(),
                                    appItemData);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // A tap during loading works as a pause. The button shows 继续 and the progress view
                // is hidden before the stop.
                case LOADING:
                    button.setText("继续");
                    button.setVisibility(View.VISIBLE);
                    customProgress.setVisibility(View.GONE);
                    try {
                        downloadManager.stopDownload(appDownloadInfo);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    break;
                case CANCELLED:
                    // 查看是否存在该文件
                    File file2 = new File(apkPath(appItemData));
                    // A cancelled download resumes only if its partial file exists. Without the
                    // file, the record is replaced by a new download.
                    if (file2.exists()) {
                        try {
                            downloadManager.resumeDownload(appDownloadInfo,
                                    new DownloadCallback(appDownloadInfo,
                                            appItemData));
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            downloadManager.removeDownload(appDownloadInfo);
                            downloadManager.addNewDownload(appItemData
                                    .getWlink(), appItemData.getTitle(),
                                    apkPath(appItemData), true, false,
                                    new DownloadCallback(appDownloadInfo,
                                            appItemData), appItemData.getDid(),
                                    appItemData);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case FAILURE:
                    try {
                        File file3 = new File(apkPath(appItemData));
                        // Same resume-or-restart rule as for CANCELLED. Only DbException is caught
                        // here.
                        if (file3.exists()) {
                            downloadManager.resumeDownload(appDownloadInfo,
                                    new DownloadCallback(appDownloadInfo,
                                            appItemData));
                        } else {
                            // 删除已添加的下载任务
                            downloadManager.removeDownload(appDownloadInfo);
                            // 添加新的下载任务
                            downloadManager.addNewDownload(appItemData
                                    .getWlink(), appItemData.getTitle(),
                                    apkPath(appItemData), true, false,
                                    new DownloadCallback(appDownloadInfo,
                                            appItemData), appItemData.getDid(),
                                    appItemData);
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    break;
                case SUCCESS:
                    // 应用已下载，需要查看文件是否存在本地中（用户有可能删除了软件，下次下载的时候还得重新下）
                    File file3 = new File(apkPath(appItemData));
                    // The file can be gone even though the record says SUCCESS. Only an existing
                    // file is installed, after the SUCCESS state is saved again through dbUtils.
                    if (file3.exists()) {
                        button.setText("安装");
                        if (appDownloadInfo != null) {
                            try {
                                appDownloadInfo.setState(HttpHandler.State.SUCCESS);
                                dbUtils.saveOrUpdate(appDownloadInfo);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                        PackageUtils.installNormal(this,file3.getAbsolutePath());
                    } else {
                        button.setText("下载");
                        try {
                            // Missing file: the stale record is dropped first, so addNewDownload
                            // can create a new one for the same did.
                            downloadManager.removeDownload(appDownloadInfo);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        try {
                            downloadManager.addNewDownload(
                                    appItemData.getWlink(),
                                    appItemData.getTitle(), apkPath(appItemData),
                                    true, false, new DownloadCallback(
                                            appDownloadInfo, appItemData),
                                    appItemData.getDid(), appItemData);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
        } else {
            // downloadInfo2为空，则要么是删除该任务，要么该应用没下载过

            try {
                // 先删除本地的文件
                File file = new File(apkPath(appItemData));
                // Removes any leftover file at the target path, since no record exists to resume
                // it, then starts a new download. The callback receives a null DownloadInfo in
                // this branch.
                if (file.exists()) {
                    file.delete();
                }
                downloadManager.addNewDownload(appItemData.getWlink(),
                        appItemData.getTitle(), apkPath(appItemData), true, false,
                        new DownloadCallback(appDownloadInfo, appItemData),
                        appItemData.getDid(), appItemData);
                // 1.更新任务状态为下载状态
                TaskDownloadInfo taskDownloadInfo = new TaskDownloadInfo(
                        appItemData.getId(), taskData.getTaskid(),
                        taskData.getTaskkey(), 1,
                        currentApp.getAppkey(), currentApp.getTitle(), 0L,
                        taskData.getPlaytime());
                dbUtils.save(taskDownloadInfo);
            } catch (DbException e) {
                e.printStackTrace();
            }
            // 2.通知服务器，更新任务状态
            String url = NetAddress
                    .getMyTask(new String[][] {
                            { "mac", DeviceInfo2.getMacAddress(this) }, { "imei", DeviceInfo2.getDeviceId(this)},
                            { "taskid", taskData.getTaskid()+"" },
                            { "taskkey", taskData.getTaskkey() } });
            StringRequest request = new StringRequest(
                    url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    });
            request.setShouldCache(true);
            // 将请求加入全局队列中
            MainApplication.imageQueue.add(request);
        }
    }

    /**
     * Rebuilds the button label without starting any action. States 6 and 5 use the saved row.
     * Otherwise the label comes from the download record and the install status, after making sure
     * download events are delivered to this page. Because it is public, it is called from
     * onResume, after the detail loads, and from every DownloadCallback event.
     */
    public void refreshButtonState() {

        if (taskDownloadInfo != null
                && taskDownloadInfo.getState() == 6) {
            downloadButton.setText("完成");
            downloadButton.setClickable(false);
        } else if (taskDownloadInfo != null
                && taskDownloadInfo.getState() == 5) {
            // Same clamp as in onDownloadButtonClick, for example 0 becomes 1.
            int playTime=taskDownloadInfo.getPlaytime();
            if(playTime<=0){
                playTime=1;
            }
            String currentPack2 = currentApp.getAppkey();
            boolean b = TaskDownloadDao.getInstance(TaskDetailActivity.this)
                    .isRunOneMin(currentPack2, playTime);
            if (b == false) {
                downloadButton.setText("继续体验");
            } else {
                downloadButton.setText("领取");
            }
        } else {
            // Reads the record again so the downloadInfo field, used by the progress view's click
            // listener, matches the manager's current state.
            downloadInfo = downloadManager.getDownloadInfoByid(currentApp
                    .getDid());
            if (downloadInfo != null) {
                // A download started before this page opened may still have a handler whose
                // DelegatingCallBack points elsewhere or nowhere. Binding a DownloadCallback here
                // makes its progress events refresh this page.
                HttpHandler<File> handler = downloadInfo.getHandler();
                if (handler != null) {
                    RequestCallBack<File> callBack = handler.getRequestCallBack();
                    if (callBack instanceof DownloadManager.DelegatingCallBack) {
                        DownloadManager.DelegatingCallBack delegating = (DownloadManager.DelegatingCallBack) callBack;
                        // A missing callback is replaced first. The instanceof test then also
                        // replaces any callback of another type, so only a DownloadCallback
                        // remains.
                        if (delegating.getCallBack() == null) {
                            delegating.setCallBack(new DownloadCallback(downloadInfo,
                                    currentApp));
                        }
                        if (!(delegating.getCallBack() instanceof DownloadCallback)) {
                            delegating.setCallBack(new DownloadCallback(downloadInfo,
                                    currentApp));
                        }
                    }
                }
            }
            // 判断当前应用是否已安装，已安装则展示"打开"
            if (PackageUtils.checkApkExist(context, currentApp.getAppkey())) {
                if (PackageUtils.getInstalledAppInfoByPackageName(context, currentApp.getAppkey()) != null) {
                    downloadButton.setText("打开");
                    // 修改任务状态为运行过
                    if(taskDownloadInfo!=null){
                        // Reached only when the row is missing or its state is neither 5 nor 6, so
                        // writing 4 never overwrites those later states.
                        taskDownloadInfo.setState(4);
                        try {
                            dbUtils.update(taskDownloadInfo, WhereBuilder.b("taskid", "=", taskData.getTaskid()), "state");
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                    
                }
            } else {
                // Not installed: the download record chooses the label, with 下载 as the fallback.
                updateProgressView(downloadInfo, currentApp, "下载", downloadButton,customProgress);
            }
        }
    }

    /**
     * 根据下载的不同状态更新页面的更新
     */
    private void updateProgressView(DownloadInfo downloadInfo,
            AppItemData appItemData, String curButtonName, Button button,
            CustomProgress customProgress) {
        // Looks up the record by did instead of using the downloadInfo parameter.
        DownloadInfo appDownloadInfo = downloadManager
                .getDownloadInfoByid(appItemData.getDid());
        if (appDownloadInfo != null) {
            // Percent is progress times 100 divided by file length, computed before the cast to
            // int. For example, 512 of 2048 bytes gives 25. A zero or unknown length shows 0 and
            // avoids dividing by zero.
            if (appDownloadInfo.getFileLength() > 0) {
                customProgress
                        .setProgress((int) (appDownloadInfo.getProgress() * 100 / appDownloadInfo
                                .getFileLength()));
            } else {
                customProgress.setProgress(0);
            }
            customProgress.setsize(appItemData.getSize());
            
            HttpHandler.State state = appDownloadInfo.getState();
            switch (state) {
                case WAITING:
                    // handler is declared in this case but stays in scope for the rest of the
                    // switch block, so the later cases assign it again. A null handler means
                    // nothing is running, so the fallback label is shown.
                    HttpHandler handler = appDownloadInfo.getHandler();
                    if (handler == null) {
                        button.setText(curButtonName);
                        button.setVisibility(View.VISIBLE);
                        customProgress.setVisibility(View.GONE);
                    } else {
                        button.setText("等待");
                        customProgress.setVisibility(View.GONE);
                    }
                    break;
                case STARTED:
                    handler = appDownloadInfo.getHandler();
                    if (handler == null) {
                        button.setText(curButtonName);
                        button.setVisibility(View.VISIBLE);
                        customProgress.setVisibility(View.GONE);
                    } else {
                        // A live handler in the started or loading state hides the button and
                        // shows the progress view instead.
                        customProgress.setVisibility(View.VISIBLE);
                        button.setVisibility(View.GONE);
                    }
                    break;
                case LOADING:
                    handler = appDownloadInfo.getHandler();
                    if (handler == null) {
                        button.setText(curButtonName);
                        button.setVisibility(View.VISIBLE);
                        customProgress.setVisibility(View.GONE);
                    } else {
                        customProgress.setVisibility(View.VISIBLE);
                        button.setVisibility(View.GONE);
                    }
                    break;
                case CANCELLED:
                    File file = new File(apkPath(appItemData));
                    // A cancelled download shows 继续 only when a partial file exists to resume.
                    // Otherwise it shows the fallback label.
                    if (file.exists()) {
                        customProgress.setVisibility(View.GONE);
                        button.setVisibility(View.VISIBLE);
                        button.setText("继续");
                    } else {
                        customProgress.setVisibility(View.GONE);
                        button.setVisibility(View.VISIBLE);
                        button.setText(curButtonName);
                    }
                    break;
                case FAILURE:
                    customProgress.setVisibility(View.GONE);
                    button.setVisibility(View.VISIBLE);
                    button.setText("继续");
                    break;
                case SUCCESS:
                    File file3 = new File(apkPath(appItemData));
                    // A SUCCESS record without its file is removed, so the next tap starts a new
                    // download instead of trying to install.
                    if (!file3.exists()) {
                        // 安装包已不存在，删除下载记录并显示按钮原名称
                        try {
                            downloadManager.removeDownload(appDownloadInfo);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        customProgress.setVisibility(View.GONE);
                        button.setVisibility(View.VISIBLE);
                        button.setText(curButtonName);
                    } else {
                        customProgress.setVisibility(View.GONE);
                        button.setVisibility(View.VISIBLE);
                        button.setText("安装");
                    }
                    break;
                default:
                    break;
            }
        } else {
            // No record at all: the progress view is hidden and the fallback label is shown.
            customProgress.setVisibility(View.GONE);
            button.setVisibility(View.VISIBLE);
            button.setText(curButtonName);
        }
    }

    /**
     * Does nothing when the schema version changes. The database is opened at version 1.
     */
    private DbUtils.DbUpgradeListener upgradeListener = new DbUtils.DbUpgradeListener() {
        @Override
        public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {

        }
    };

    /**
     * 初始化共享文件
     */
    private void initPreferences() {
        // Private preferences named phoneassist, which hold the uid checked before claiming.
        preferences = getSharedPreferences("phoneassist", MODE_PRIVATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any exception from refreshing is caught and dropped, so onResume still reaches the
        // analytics calls.
        try {
            refreshButtonState();
        } catch (Exception e) {
        }
        
        // The page start and end events are paired with onPause under the same page name.
        MobclickAgent.onPageStart("TaskDetailActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("TaskDetailActivity");
        MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the register call in onCreate. The static reference is then
        // cleared, and the private request queue is stopped.
        unregisterReceiver(taskReceiver);
        taskReceiver = null;
        requestQueue.stop();
    }

    /**
     * 任务刷新广播接受者
     */
    class TaskReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            // Reacts only to broadcasts for currentApp. A missing appkey extra fails the equals
            // check, and the method returns.
            String appKey = arg1.getStringExtra("appkey");
            if (!currentApp.getAppkey().equals(appKey)) {
                return;
            }
            // The row is looked up by package key through TaskDownloadDao, not by task id.
            TaskDownloadInfo downloadInfo = TaskDownloadDao.getInstance(arg0)
                    .getTaskDownloadInfo(currentApp.getAppkey());
            // Rows below state 5 are ignored. The play-time check only applies after the app has
            // been launched from this page.
            if (downloadInfo == null
                    || downloadInfo.getState() < 5) {
                return;
            }
            // Clamped the same way as elsewhere, so the toast never asks for 0 minutes.
            int i_playTime=downloadInfo.getPlaytime();
            if(i_playTime<=0){
                i_playTime=1;
            }
            String currentPack2 = currentApp.getAppkey();
            boolean b = TaskDownloadDao.getInstance(arg0).isRunOneMin(
                    currentPack2, i_playTime);
            if (b == false) {
                // The toast reports the clamped play time in minutes, for example
                // 体验时间不够哦,请重新体验3分钟获取奖励.
                ToastUtils2.showToast(arg0, "体验时间不够哦,请重新体验"+i_playTime+"分钟获取奖励");
                downloadButton.setText("继续体验");
            } else {
                downloadButton.setText("领取");
            }
        }
    }

    /**
     * 下载任务回调的请求接口
     */
    private class DownloadCallback extends RequestCallBack<File> {
        private DownloadInfo downloadInfo;
        /**
         * Supplies the title for apkPath when the finished file is installed.
         */
        private AppItemData appItemData;
        public DownloadCallback(DownloadInfo downloadInfo,
                AppItemData appItemData) {
            this.downloadInfo = downloadInfo;
           this.appItemData=appItemData;
        }
        /**
         * Every download event rebuilds the whole button state, which reads the manager's current
         * record rather than the event's arguments.
         */
        private void refreshUi() {
            refreshButtonState();
        }
        @Override
        public void onStart() {
            refreshUi();
        }
        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            LogUtils.i("下载中..............");
            // Called repeatedly during transfer, so the label and progress view refresh on each
            // progress event.
            refreshUi();
        }
        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            refreshUi();
            // Opens the installer for the file at apkPath as soon as the download finishes.
            PackageUtils.installNormal(context, apkPath(appItemData));
            //更新任务状态为已经开启安装程序
            TaskDownloadInfo info = TaskDownloadDao.getInstance(TaskDetailActivity.this)
                    .getTaskDownloadInfo(appItemData.getAppkey());
            if (info != null) {
                info.setState(3);
                try {
                    dbUtils.update(info, WhereBuilder.b("taskid", "=", taskData.getTaskid()), "state");
                } catch (DbException e) {
                    e.printStackTrace();
                }
                
                // 通知服务器更新任务状态
                String url = NetAddress.setMytask(new String[][] {
                        { "mac", DeviceInfo2.getMacAddress(TaskDetailActivity.this) },
                        { "imei", DeviceInfo2.getDeviceId(TaskDetailActivity.this)}, { "taskid", taskData.getTaskid()+"" },
                        { "taskkey", taskData.getTaskkey() },
                        { "status", "1" } });
                StringRequest request = new StringRequest(
                        url, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        });
                request.setShouldCache(true);
                // 将请求加入全局队列中
                MainApplication.imageQueue.add(request);
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // The toast is chosen by substrings of the failure message: a socket timeout, an
            // unresolved host, or anything else.
            if(msg.contains("SocketTimeout")){
            ToastUtils2.showToast(context,"网络连接超时，请重新下载");
            }
            else if(msg.contains("Unable to resolve host ")){
            ToastUtils2.showToast(context,"网络连接慢，请检查网络后重试");
            }
            else {
                ToastUtils2.showToast(context,"下载失败请重新尝试");
            }
            refreshUi();
        }

        @Override
        public void onCancelled() {
            // A cancel also rebuilds the button, so it shows 继续 or the fallback label through
            // updateProgressView.
            refreshUi();
        }
    }
}
