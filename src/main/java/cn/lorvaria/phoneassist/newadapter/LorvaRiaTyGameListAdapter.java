/*
 * Binds a list of game entries to rows that show download progress, install state and, for entries
 * carrying a task, a reward workflow. getView looks up or creates the item's saved task record and
 * the download manager's DownloadInfo, then hands both to a DownloadItemViewHolder whose refresh
 * chooses the button label and layout, partly through loaddown. A button click goes to the
 * holder's stop method, which downloads, pauses, resumes or installs through loaddownlisten,
 * launches the installed game, or claims the task bonus from the server. DownloadRequestCallBackTY
 * receives download events and redraws its row through a weak reference; when the download
 * completes it installs the APK and advances the task record. The DbUtils instance, the
 * DownloadManager and the preferences are created once in the constructor and shared by every row
 * and callback.
 */
package cn.lorvaria.phoneassist.newadapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lorvaria.download.DownloadInfo;
import cn.lorvaria.download.DownloadManager;
import cn.lorvaria.download.DownloadService;
import cn.lorvaria.download.ImageLoadUtils;
import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.MyDialogActivity;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.sqlite.TaskDownloadDao;
import cn.lorvaria.phoneassist.database.TaskStatusStore;
import cn.lorvaria.phoneassist.common.AppItemData;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.common.PreferencesUtils;
import cn.lorvaria.phoneassist.common.StringUtils;
import cn.lorvaria.phoneassist.common.TaskDownloadInfo;
import cn.lorvaria.phoneassist.common.TaskStatusRecord;
import cn.lorvaria.phoneassist.common.TaskStatusUtils;
import cn.lorvaria.phoneassist.gametools.DeviceInfo2;
import cn.lorvaria.phoneassist.gametools.ToastUtils2;
import cn.lorvaria.phoneassist.gametools.NetworkChecker;
import cn.lorvaria.phoneassist.gametools.UsageStatsHelper;
import cn.lorvaria.phoneassist.newview.HorizontalListView;
import cn.lorvaria.phoneassist.usermanager.UserBindPhone;
import cn.lorvaria.phoneassist.usermanager.UserLoginPage;
import cn.lorvaria.phoneassist.view.NumberProgressBar;

import timber.log.Timber;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.PackageUtils;
import com.lidroid.xutils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.List;

public class LorvaRiaTyGameListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Shared download directory, read once when the class is loaded. getApkPath appends the
     * cleaned title to it, so every APK path built here starts with this value.
     */
    public static String downPath = ImageLoadUtils.getDownloadDir();
    private List<AppItemData> list;
    private boolean fristPicshow;
    /**
     * xUtils database opened on ImageLoadUtils.dbName. New task records are saved and their state
     * columns updated through it, while lookups of those records go through TaskDownloadDao.
     */
    private DbUtils db;
    /**
     * Taken from DownloadService. Every start, stop, resume and remove issued by the rows goes
     * through it, keyed by each item's getDid().
     */
    private DownloadManager downloadManager;
    /**
     * When true, refresh shows a rank number on each row and the left-hand task marker on task
     * rows.
     */
    private boolean showTop;
    private ListView listview;
    private int width;
    /**
     * Offset added to the shown rank. refresh displays position + 1 + flag, so position 0 with
     * flag 20 shows 21.
     */
    private int flag = 0;
    /**
     * Usage-stats helper that is checked before a task game is launched or installed on Android
     * 5.0 and later.
     */
    private UsageStatsHelper topapp;
    /**
     * Private preferences named "phoneassist". The claim path reads "uid" and "bindPhone" from it
     * to decide whether the user must log in or bind a phone first.
     */
    private SharedPreferences preferences;

    /**
     * Keeps the caller's list by reference, so later changes to gamelist appear after
     * notifyDataSetChanged. The ListView is handed to each new holder. The database, helper,
     * manager and preferences are all opened here, once per adapter.
     */
    public LorvaRiaTyGameListAdapter(Context context, List<AppItemData> gamelist, boolean fristPicshow, boolean showTop,ListView listview,int width) {
        super();
        this.context = context;
        this.list = gamelist;
        this.width = width;
        this.fristPicshow = fristPicshow;
        this.listview = listview;
        this.showTop = showTop;
        db = DbUtils.create(context, ImageLoadUtils.dbName);
        topapp = UsageStatsHelper.getInstance(context);
        downloadManager = DownloadService.getDownloadManager(context);
        preferences = context.getSharedPreferences("phoneassist", Context.MODE_PRIVATE);

    }

    @Override
    public int getCount() {
        // A null list yields an empty adapter, and ListView asks getView only for positions below
        // this count.
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null list and for a null element. A position outside the list still
        // throws from List.get.
        if (list != null) {
            if (list.get(position) != null) {
                return list.get(position);
            }
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so an item's id changes when the list is reordered.
        return position;
    }

    /**
     * Sets the rank offset used by refresh. Rows show the new value only when they are next
     * redrawn, for example after notifyDataSetChanged.
     */
    public void setInsertFlag(int flag) {
        this.flag = flag;
    }

    private String getApkPath(AppItemData item) {
        // String.valueOf turns a null title into the text "null". Both kinds of slash become
        // underscores, so a title cannot add directories: "A/B" gives downPath + "A_B.apk". Titles
        // that differ only in their slashes share one file.
        String title = String.valueOf(item.getTitle()).replace('/', '_').replace('\\', '_');
        return downPath + title + ".apk";
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row index is stored on the item itself. refresh reads it back for the rank number
        // and its colour.
        AppItemData news = list.get(position);
        news.setPosition(position);

        DownloadInfo downloadInfo = null;
        TaskDownloadInfo taskInfo = null;

        // For a task item the saved record is looked up by task id. If none exists, a new one is
        // built and saved, so later checks in refresh and stop see a record and not null. A failed
        // save is only printed, and the unsaved object is still bound to the row.
        if (news.getTask() != null) {
            taskInfo = TaskDownloadDao.getInstance(context).getTaskDownloadInfoByTaskid(news.getTask().getTaskid());
            if (taskInfo == null) {
                taskInfo = new TaskDownloadInfo(news.getId(), news.getTask().getTaskid(), "", 0, news.getAppkey(), news.getTitle(), -1, -1);
                try {
                    db.save(taskInfo);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        }
        // Download state is fetched again on every bind by getDid(). Null means the manager has no
        // download for this item.
        downloadInfo = downloadManager.getDownloadInfoByid(news.getDid());

        DownloadItemViewHolder holder;
        // A new row inflates the layout, injects the annotated holder fields through ViewUtils and
        // keeps the holder as the view tag. A recycled row reuses its holder and rebinds it to
        // this item through update, which also redraws it.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.lorvaria_frament_gamelist_ty_item, null);
            holder = new DownloadItemViewHolder(downloadInfo, news, taskInfo,listview);
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
            holder.refresh();
        } else {
            holder = (DownloadItemViewHolder) convertView.getTag();
            holder.update(downloadInfo, news, taskInfo);
        }
            // While a download runs, its handler's callback may be a DelegatingCallBack. Its inner
            // callback is replaced with one bound to this item, and this holder is attached as a
            // weak user tag. Progress events then redraw whichever row now shows the item, and a
            // discarded holder can still be garbage-collected. Every branch ends with refresh, so
            // the row is drawn again after any rebinding.
            if (downloadInfo != null) {
                HttpHandler<File> handler = downloadInfo.getHandler();
                if (handler != null) {
                    RequestCallBack callback = handler.getRequestCallBack();
                    if (callback instanceof DownloadManager.DelegatingCallBack) {
                        DownloadManager.DelegatingCallBack delegating = (DownloadManager.DelegatingCallBack) callback;
                        delegating.setCallBack(new DownloadRequestCallBackTY(downloadInfo, news));
                        callback.setUserTag(new WeakReference<DownloadItemViewHolder>(holder));
                        holder.refresh();
                    } else {
                        holder.refresh();
                    }
                } else {
                    holder.refresh();
                }
            } else {
                holder.refresh();
            }
        return convertView;
    }

    /**
     * Carries out a download-button click. With an existing download it first registers task
     * participation if needed, then acts on the state. Active states pause when a handler is live,
     * and otherwise resume from the partial file or restart. SUCCESS installs the APK. CANCELLED
     * and FAILURE resume or restart. With no download it deletes any stale APK, starts a fresh
     * download, switches the row to its progress layout and registers the task.
     */
    private void loaddownlisten(DownloadInfo downloadInfo, AppItemData news, TaskDownloadInfo taskInfo, Button downloadBtn,
                                NumberProgressBar progressBar, TextView txtprogressnum, LinearLayout mllDownloadInfo,
                                TextView txttype, View topview, LinearLayout linearLayout) {
        // The downloadInfo argument is overwritten by a fresh lookup, so the action always follows
        // the manager's current entry and not the holder's copy.
        downloadInfo = downloadManager.getDownloadInfoByid(news.getDid());
        if (downloadInfo != null) {
            HttpHandler.State state = downloadInfo.getState();
            if (news.getTask() != null) {
                // A task item whose record is missing or still at 0 is treated as joining now. A
                // new record built with 1 and the task's play time is saved, then the server is
                // told through getMyTask. Both steps share one try block, so a failed save also
                // skips the request.
                if (taskInfo == null || taskInfo.getState() == 0) {
                    taskInfo = new TaskDownloadInfo(news.getId(), news.getTask().getTaskid(), "", 1, news.getAppkey(), news.getTitle(), 0, news.getTask().getPlaytime());
                    try {
                        db.save(taskInfo);
                        String url = NetAddress.getMyTask(new String[][]{{"mac", DeviceInfo2.getMacAddress(context)},
                                {"imei", DeviceInfo2.getDeviceId(context)},
                                {"taskid", news.getTask().getTaskid() + ""},
                                {"taskkey", ""},
                                {"model", StringUtils.getDeviceModel()},
                                {"version", StringUtils.getDeviceVersion()}});

                        // Volley request whose response NetAddress.getMyTaskData splits into id,
                        // code and message. Only codes -13, -14 and -15 raise a toast; any other
                        // code is only logged.
                        StringRequest myRequest = new StringRequest(url,
                                new Response.Listener<String>() {

                                    @Override
                                    public void onResponse(String response) {
                                        Object[] taskdata = NetAddress.getMyTaskData(response.toString());
                                        int id = (Integer) taskdata[0];
                                        int code = (Integer) taskdata[1];
                                        String msg = (String) taskdata[2];
                                        // The same query URL is rebuilt here only for the log
                                        // line.
                                        Timber.tag("TaskLog").d("错误代码:" + code + "*********错误信息：" + msg + "***************URL：" + NetAddress.getMyTask(new String[][]{{"mac", DeviceInfo2.getMacAddress(context)},
                                                {"imei", DeviceInfo2.getDeviceId(context)},
                                                {"taskid", news.getTask().getTaskid() + ""},
                                                {"taskkey", ""},
                                                {"model", StringUtils.getDeviceModel()},
                                                {"version", StringUtils.getDeviceVersion()}
                                        }));
                                        if (code == -13) {
                                            ToastUtils.show(context, "对不起，您可能已经参加过该任务，可能会出现领取失败的问题");
                                        }
                                        if (code == -14) {
                                            ToastUtils.show(context, "imei错误,请退出助手,重新参加任务");
                                        }
                                        if (code == -15) {
                                            ToastUtils.show(context, "imei错误,请退出助手,重新参加任务");
                                        }
                                    }
                                },
                                new Response.ErrorListener() {

                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // On a Volley error the report is sent once more as a
                                        // fresh request. If that second request also fails it is
                                        // only logged. So at most two reports are sent by hand,
                                        // each with Volley's own retries.
                                        Timber.tag("TaskLog").d("错误代码（URL链接无结果）:" + error.toString());
                                        //请求失败后重新请求一次
                                        String retryUrl = NetAddress.getMyTask(new String[][]{{"mac", DeviceInfo2.getMacAddress(context)},
                                                {"imei", DeviceInfo2.getDeviceId(context)},
                                                {"taskid", news.getTask().getTaskid() + ""},
                                                {"taskkey", ""},
                                                {"model", StringUtils.getDeviceModel()},
                                                {"version", StringUtils.getDeviceVersion()}});

                                        StringRequest secondRequest = new StringRequest(retryUrl,
                                                new Response.Listener<String>() {

                                                    @Override
                                                    public void onResponse(String response) {
                                                        Object[] taskdata = NetAddress.getMyTaskData(response.toString());
                                                        int id = (Integer) taskdata[0];
                                                        int code = (Integer) taskdata[1];
                                                        String msg = (String) taskdata[2];
                                                        Timber.tag("TaskLog").d("错误代码:" + code + "*********错误信息：" + msg + "***************URL：" + NetAddress.getMyTask(new String[][]{{"mac", DeviceInfo2.getMacAddress(context)},
                                                                {"imei", DeviceInfo2.getDeviceId(context)},
                                                                {"taskid", news.getTask().getTaskid() + ""},
                                                                {"taskkey", ""},
                                                                {"model", StringUtils.getDeviceModel()},
                                                                {"version", StringUtils.getDeviceVersion()}
                                                        }));
                                                        if (code == -13) {
                                                            ToastUtils.show(context, "对不起，您可能已经参加过该任务，可能会出现领取失败的问题");
                                                        }
                                                        if (code == -14) {
                                                            ToastUtils.show(context, "imei错误,请退出助手,重新参加任务");
                                                        }
                                                        if (code == -15) {
                                                            ToastUtils.show(context, "imei错误,请退出助手,重新参加任务");
                                                        }
                                                    }
                                                },
                                                new Response.ErrorListener() {

                                                    @Override
                                                    public void onErrorResponse(VolleyError error) {
                                                        Timber.tag("TaskLog").d("错误代码（URL链接无结果）:" + error.toString());
                                                    }
                                                });
                                        // DefaultRetryPolicy(2000, 2, 1.0F) means a 2000 ms
                                        // timeout, up to 2 retries, and a timeout that does not
                                        // grow between tries. Caching is off for these reports.
                                        secondRequest.setRetryPolicy(new DefaultRetryPolicy(2000, 2, 1.0F));
                                        secondRequest.setShouldCache(false);
                                        MainApplication.imageQueue.add(secondRequest);

                                    }
                                });
                        myRequest.setRetryPolicy(new DefaultRetryPolicy(2000, 2, 1.0F));
                        myRequest.setShouldCache(false);
                        MainApplication.imageQueue.add(myRequest);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            }
            // STARTED, LOADING and WAITING follow one pattern. With no live handler, the download
            // resumes if the partial APK exists; otherwise the old entry is removed and a new
            // download is added under the same did. With a live handler the download is stopped,
            // which pauses it.
            switch (state) {
                case STARTED:
                    downloadBtn.setText("准备");
                    if (downloadInfo.getHandler() == null) {
                        File file = new File(getApkPath(news));
                        if (file.exists()) {
                            try {
                                downloadManager.resumeDownload(downloadInfo,
                                        new DownloadRequestCallBackTY(downloadInfo, news));
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                downloadManager.removeDownload(downloadInfo);
                                downloadManager.addNewDownload(news.getWlink(),
                                        news.getTitle(),
                                        getApkPath(news), true, false,
                                        new DownloadRequestCallBackTY(downloadInfo, news), news.getDid(), news);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        downloadBtn.setClickable(true);
                        try {
                            downloadManager.stopDownload(downloadInfo);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }

                    break;
                case LOADING:
                    // LOADING records a pause event in analytics before acting, even when the
                    // branch that follows resumes the download.
                    MobclickAgent.onEvent(MainApplication.instance, "new_phoneassist_pause");
                    if (downloadInfo.getHandler() == null) {
                        //判断安装包是否存在
                        File file = new File(getApkPath(news));
                        if (file.exists()) {
                            try {
                                downloadManager.resumeDownload(downloadInfo,
                                        new DownloadRequestCallBackTY(downloadInfo, news));
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                downloadManager.removeDownload(downloadInfo);
                                downloadManager.addNewDownload(news.getWlink(),
                                        news.getTitle(),
                                        getApkPath(news), true, false,
                                        new DownloadRequestCallBackTY(downloadInfo, news), news.getDid(), news);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        try {
                            downloadManager.stopDownload(downloadInfo);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case SUCCESS:
                    // SUCCESS with the APK gone removes the entry, downloads again and returns
                    // early, skipping the install. With the file present, the state is saved once
                    // more and the system installer is started for that path.
                    File file = new File(getApkPath(news));
                    if (!file.exists()) {
                        //包不在的情况下删除重新下载
                        try {
                            downloadManager.removeDownload(downloadInfo);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        try {
                            downloadManager.addNewDownload(news.getWlink(),
                                    news.getTitle(),
                                    getApkPath(news), true, false,
                                    new DownloadRequestCallBackTY(downloadInfo, news), news.getDid(), news);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        return;
                    }

                    if (downloadInfo != null) {
                        try {
                            downloadInfo.setState(HttpHandler.State.SUCCESS);
                            db.saveOrUpdate(downloadInfo);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                    PackageUtils.installNormal(context, file.getAbsolutePath());
                    break;
                case WAITING:
                    downloadBtn.setText("等待");
                    if (downloadInfo.getHandler() == null) {
                        File filee = new File(getApkPath(news));
                        if (filee.exists()) {
                            try {
                                downloadManager.resumeDownload(downloadInfo,
                                        new DownloadRequestCallBackTY(downloadInfo, news));
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                downloadManager.removeDownload(downloadInfo);
                                downloadManager.addNewDownload(news.getWlink(),
                                        news.getTitle(),
                                        getApkPath(news), true, false,
                                        new DownloadRequestCallBackTY(downloadInfo, news), news.getDid(), news);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        downloadBtn.setClickable(true);
                        try {
                            downloadManager.stopDownload(downloadInfo);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case CANCELLED:
                    // CANCELLED and FAILURE do not check for a live handler. They always resume
                    // from an existing partial file or start over.
                    File filee = new File(getApkPath(news));
                    if (filee.exists()) {
                        try {
                            downloadManager.resumeDownload(downloadInfo,
                                    new DownloadRequestCallBackTY(downloadInfo, news));
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            downloadManager.removeDownload(downloadInfo);
                            downloadManager.addNewDownload(news.getWlink(),
                                    news.getTitle(),
                                    getApkPath(news), true, false,
                                    new DownloadRequestCallBackTY(downloadInfo, news), news.getDid(), news);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case FAILURE:
                    File filef = new File(getApkPath(news));
                    if (filef.exists()) {
                        try {
                            downloadManager.resumeDownload(downloadInfo,
                                    new DownloadRequestCallBackTY(downloadInfo, news));
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            downloadManager.removeDownload(downloadInfo);
                            downloadManager.addNewDownload(news.getWlink(),
                                    news.getTitle(),
                                    getApkPath(news), true, false,
                                    new DownloadRequestCallBackTY(downloadInfo, news), news.getDid(), news);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
        } else {
            try {

                // No known download: a leftover APK at the same path is deleted first, so the
                // fresh download writes a new file.
                File file = new File(getApkPath(news));
                //判断本地是否存在APK文件,存在就先删除;
                if (file.exists()) {
                    file.delete();
                }
                downloadManager.addNewDownload(news.getWlink(),
                        news.getTitle(), getApkPath(news),
                        true, false, new DownloadRequestCallBackTY(downloadInfo,
                                news), news.getDid(),
                        news);
                // The row switches to its progress layout and the 等待 (waiting) label right away,
                // without waiting for the first callback. notifyDataSetChanged in the finally
                // block redraws the list even when adding the download failed.
                downloadBtn.setText("等待");
                mllDownloadInfo.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                topview.setVisibility(View.GONE);
                txttype.setVisibility(View.GONE);
                linearLayout.setVisibility(View.GONE);
                MobclickAgent.onEvent(MainApplication.instance, "new_phoneassist_start");
            } catch (DbException e) {
                e.printStackTrace();
            } finally {
                notifyDataSetChanged();
            }
            // Unlike the branch above, this path saves a new task record for any task item,
            // whatever record already exists. The report is sent once, with Volley caching on and
            // no manual retry.
            if (news.getTask() != null) {
                try {
                    taskInfo = new TaskDownloadInfo(news.getId(), news.getTask().getTaskid(), "", 1, news.getAppkey(), news.getTitle(), 0, news.getTask().getPlaytime());
                    db.save(taskInfo);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                String url = NetAddress.getMyTask(new String[][]{{"mac", DeviceInfo2.getMacAddress(context)},
                        {"imei", DeviceInfo2.getDeviceId(context)},
                        {"taskid", news.getTask().getTaskid() + ""},
                        {"taskkey", ""},
                        {"model", StringUtils.getDeviceModel()},
                        {"version", StringUtils.getDeviceVersion()}});

                StringRequest myRequest = new StringRequest(url,
                        new Response.Listener<String>() {

                            @Override
                            public void onResponse(String response) {
                                Object[] taskdata = NetAddress.getMyTaskData(response.toString());
                                int id = (Integer) taskdata[0];
                                int code = (Integer) taskdata[1];
                                String msg = (String) taskdata[2];
                                Timber.tag("TaskLog").d("错误代码:" + code + "*********错误信息：" + msg + "***************URL：" + NetAddress.getMyTask(new String[][]{{"mac", DeviceInfo2.getMacAddress(context)},
                                        {"imei", DeviceInfo2.getDeviceId(context)},
                                        {"taskid", news.getTask().getTaskid() + ""},
                                        {"taskkey", ""},
                                        {"model", StringUtils.getDeviceModel()},
                                        {"version", StringUtils.getDeviceVersion()}
                                }));
                                if (code == -13) {
                                    ToastUtils.show(context, "对不起，您可能已经参加过该任务，可能会出现领取失败的问题");
                                }
                                if (code == -14) {
                                    ToastUtils.show(context, "imei错误,请退出助手,重新参加任务");
                                }
                                if (code == -15) {
                                    ToastUtils.show(context, "imei错误,请退出助手,重新参加任务");
                                }
                            }
                        },
                        new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Timber.tag("TaskLog").d("错误代码（URL链接无结果）:" + error.toString());
                            }
                        });
                myRequest.setRetryPolicy(new DefaultRetryPolicy(2000, 2, 1.0F));
                myRequest.setShouldCache(true);
                MainApplication.imageQueue.add(myRequest);
            }

        }

    }

    /**
     * Draws the download part of a row from the manager's current DownloadInfo: progress percent,
     * downloaded size, button label, bar colours, and which of the progress block and the info
     * block is visible. str is the label used when no download applies: 下载 (download) for a new
     * install or 更新 (update). The only side effect is in SUCCESS with the APK missing, where the
     * download entry is removed.
     */
    private void loaddown(Button downloadBtn, DownloadInfo downloadinfo,
                          final AppItemData news, String str, NumberProgressBar progressBar,
                          TextView txtprogressnum, TextView txttype,
                          LinearLayout mllDownloadInfo, View topview, LinearLayout linearLayout) {
        downloadinfo = downloadManager.getDownloadInfoByid(news.getDid());
        if (downloadinfo != null) {
            if (downloadinfo.getFileLength() > 0) {
                // Percent is progress*100/fileLength; for example 5,242,880 of 20,971,520 bytes
                // gives 25. The fileLength > 0 guard avoids dividing by zero before the length is
                // known. In that case the size text is still shown and the bar is set to 0.
                progressBar.setProgress((int) (downloadinfo.getProgress() * 100 / downloadinfo.getFileLength()));
                LogUtils.i("下载中" + (int) (downloadinfo.getProgress() * 100 / downloadinfo.getFileLength()));
                try {
                    // Downloaded megabytes are rounded half-up to two places: 3,623,878 bytes is
                    // 3.456 MB and shows as 3.46M, followed by /getSize()M. Any exception while
                    // formatting leaves the previous text in place.
                    BigDecimal bigDecimal = new BigDecimal(Double.valueOf(downloadinfo.getProgress())
                            .doubleValue() / (1024 * 1024));
                    double num = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    txttype.setText(num + "M" + "/" + downloadinfo.getSize() + "M");
                } catch (Exception e) {

                }

            } else {
                try {
                    BigDecimal bigDecimal = new BigDecimal(Double.valueOf(downloadinfo.getProgress())
                            .doubleValue() / (1024 * 1024));
                    double num = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    txttype.setText(num + "M" + "/" + downloadinfo.getSize() + "M");
                } catch (Exception e) {

                }

                progressBar.setProgress(0);

            }
            HttpHandler.State state = downloadinfo.getState();
            // In WAITING, STARTED and LOADING, a non-null handler shows the progress block with
            // 等待, 准备 or 暂停 (wait, prepare, pause). A null handler shows 下载 or 继续 (download,
            // continue). Each state gets its own bar colour, and LOADING uses a different colour
            // when nothing runs.
            switch (state) {
                case WAITING:
                    if (downloadinfo.getHandler() == null) {
                        downloadBtn.setText("下载");
                        mllDownloadInfo.setVisibility(View.GONE);
                        topview.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        txtprogressnum.setVisibility(View.VISIBLE);
                        linearLayout.setVisibility(View.VISIBLE);
                    } else {
                        downloadBtn.setText("等待");
                        mllDownloadInfo.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                        topview.setVisibility(View.GONE);
                        txtprogressnum.setVisibility(View.GONE);
                        linearLayout.setVisibility(View.GONE);
                    }
                    progressBar.setReachedBarColor(0xFFFFC73B);
                    progressBar.setProgressTextColor(0xFFFFC73B);
                    break;
                case STARTED:
                    if (downloadinfo.getHandler() == null) {
                        downloadBtn.setText("继续");
                        mllDownloadInfo.setVisibility(View.GONE);
                        topview.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        txtprogressnum.setVisibility(View.VISIBLE);
                        linearLayout.setVisibility(View.VISIBLE);
                    } else {
                        downloadBtn.setText("准备");
                        progressBar.setVisibility(View.VISIBLE);
                        mllDownloadInfo.setVisibility(View.VISIBLE);
                        topview.setVisibility(View.GONE);
                        txtprogressnum.setVisibility(View.GONE);
                        linearLayout.setVisibility(View.GONE);
                    }
                    progressBar.setReachedBarColor(0xFF70A800);
                    progressBar.setProgressTextColor(0xFF70A800);
                    break;
                case LOADING:
                    if (downloadinfo.getHandler() == null) {
                        downloadBtn.setText("继续");
                        progressBar.setVisibility(View.VISIBLE);
                        mllDownloadInfo.setVisibility(View.VISIBLE);
                        topview.setVisibility(View.GONE);
                        txtprogressnum.setVisibility(View.GONE);
                        linearLayout.setVisibility(View.GONE);
                        progressBar.setReachedBarColor(0xFFE74C3C);
                        progressBar.setProgressTextColor(0xFFE74C3C);
                    } else {
                        downloadBtn.setText("暂停");
                        progressBar.setVisibility(View.VISIBLE);
                        mllDownloadInfo.setVisibility(View.VISIBLE);
                        topview.setVisibility(View.GONE);
                        txtprogressnum.setVisibility(View.GONE);
                        linearLayout.setVisibility(View.GONE);
                        progressBar.setReachedBarColor(0xFFFF7900);
                        progressBar.setProgressTextColor(0xFFFF7900);
                    }
                    break;
                case CANCELLED:
                    // CANCELLED shows 继续 (continue) with progress only while a partial APK exists.
                    // Without one, the row looks like no download was made and uses str.
                    File file = new File(getApkPath(news));
                    if (file.exists()) {
                        downloadBtn.setText("继续");
                        mllDownloadInfo.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                        topview.setVisibility(View.GONE);
                        progressBar.setReachedBarColor(0xFFE74C3C);
                        txtprogressnum.setVisibility(View.GONE);
                        linearLayout.setVisibility(View.GONE);
                        progressBar.setProgressTextColor(0xFFE74C3C);
                    } else {
                        downloadBtn.setText(str);
                        mllDownloadInfo.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        topview.setVisibility(View.VISIBLE);
                        txtprogressnum.setVisibility(View.VISIBLE);
                        linearLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case FAILURE:
                    downloadBtn.setText("继续");
                    mllDownloadInfo.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    txtprogressnum.setVisibility(View.GONE);
                    linearLayout.setVisibility(View.GONE);
                    topview.setVisibility(View.GONE);
                    progressBar.setReachedBarColor(0xFFE74C3C);
                    progressBar.setProgressTextColor(0xFFE74C3C);
                    break;
                case SUCCESS:
                    // SUCCESS offers 安装 (install) when the APK is present. If the APK has been
                    // deleted, the download entry is removed and the row falls back to str, so the
                    // user can start again.
                    File apkFile = new File(getApkPath(news));
                    if (apkFile.exists()) {
                        downloadBtn.setText("安装");
                        mllDownloadInfo.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        txtprogressnum.setVisibility(View.VISIBLE);
                        linearLayout.setVisibility(View.VISIBLE);
                        topview.setVisibility(View.VISIBLE);
                    } else {
                        try {
                            downloadManager.removeDownload(downloadinfo);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        downloadBtn.setText(str);
                        mllDownloadInfo.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        topview.setVisibility(View.VISIBLE);
                        txtprogressnum.setVisibility(View.VISIBLE);
                        linearLayout.setVisibility(View.VISIBLE);
                    }

                    break;
            }
        } else {
            // No download entry: the info block is shown with the fallback label.
            downloadBtn.setText(str);
            mllDownloadInfo.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            txtprogressnum.setVisibility(View.VISIBLE);
            linearLayout.setVisibility(View.VISIBLE);
            topview.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Only delegates to BaseAdapter. Every redraw request from rows and callbacks passes through
     * here.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    class DownloadItemViewHolder {

        @ViewInject(R.id.download_btn_xiazai)
        Button stopBtn;
        @ViewInject(R.id.processBar)
        ProgressBar taskBar;
        @ViewInject(R.id.progress_bar)
        NumberProgressBar progressBar;
        @ViewInject(R.id.progress_layout)
        LinearLayout progresslayout;
        @ViewInject(R.id.lorvaria_tyadapter_icon)
        ImageView icon;
        @ViewInject(R.id.lorvaria_tyadapter_appname)
        TextView txttitle;
        @ViewInject(R.id.progress_txt)
        TextView progresstxt;
        @ViewInject(R.id.lorvaria_tyadapter_apptype)
        TextView txttype;
        @ViewInject(R.id.lorvaria_tyadapter_appsize)
        TextView appsize;
        @ViewInject(R.id.top_txt)
        TextView txttop;
        @ViewInject(R.id.game_app_start_level)
        TextView app_start_level;

        @ViewInject(R.id.horizeon_list)
        HorizontalListView horizon;

        @ViewInject(R.id.mark_txt)
        TextView mark_txt;

        @ViewInject(R.id.mark_txt_left)
        TextView mark_txt_left;

        @ViewInject(R.id.mark_icon)
        ImageView mark_icon;

        @ViewInject(R.id.lin_mark)
        LinearLayout lin_mark;

        @ViewInject(R.id.lin_app_info)
        LinearLayout lin_app_info;

        /**
         * Bound data, replaced together by update and read by stop and refresh when they run.
         */
        private DownloadInfo downloadInfo;
        private AppItemData news;
        private TaskDownloadInfo taskDownloadInfo;
        private ListView lview;

        public DownloadItemViewHolder(DownloadInfo downloadInfo, AppItemData newsItem, TaskDownloadInfo taskDownloadInfo,ListView lview) {
            this.downloadInfo = downloadInfo;
            this.news = newsItem;
            this.taskDownloadInfo = taskDownloadInfo;
            this.lview =lview;
        }

        //点击事件;
        @OnClick(R.id.download_btn_xiazai)
        public void stop(View view) {

                // Click handler for the row button, wired by @OnClick. The click is dropped
                // whenever NetworkChecker.canClick() returns false.
                if (!NetworkChecker.canClick()){
                    return ;
                }
                //已安装旧版本时下载更新

        PackageInfo installedAppInfoByPackageName = PackageUtils.getInstalledAppInfoByPackageName(context, news.getAppkey());
                // An installed build older than getVersioncode always goes to the update download,
                // before any task handling. A null PackageInfo means the app is not installed, and
                // the click falls through.
                if (installedAppInfoByPackageName != null && installedAppInfoByPackageName.versionCode < news.getVersioncode()) {
                    loaddownlisten(downloadInfo, news, taskDownloadInfo, stopBtn,
                            progressBar, progresstxt, progresslayout,
                            txttype, app_start_level,lin_app_info);
                } else {
                    // Task items are driven by the record's state. 6 opens the installed game. 5
                    // either continues play or claims the bonus. Any other state downloads, or
                    // launches the game and moves the record to 5.
                    if (news.getTask() != null) {
                        if (taskDownloadInfo != null && taskDownloadInfo.getState() == 6) {
                            // Record at 6 but the game uninstalled: the download record and the
                            // status record for this appkey are both deleted, so the task starts
                            // over, and the label resets to 下载 (download).
                            if (PackageUtils.checkApkExist(context, news.getAppkey())) {
                                PackageUtils.startAPPFromPackageName(context, news.getAppkey());
                            } else {
                                if (TaskDownloadDao.getInstance(context).getTaskDownloadInfo(news.getAppkey()) != null) {
                                    TaskDownloadDao.getInstance(context).deleteTaskDownloadInfo(news.getAppkey());
                                }
                                if (TaskStatusStore.getInstance(context).getByAppkey(news.getAppkey()) != null) {
                                    TaskStatusStore.getInstance(context).deleteByAppkey(news.getAppkey());
                                }
                                ToastUtils2.showToast(context, "游戏已卸载，请重新下载！");
                                stopBtn.setText("下载");
                                LorvaRiaTyGameListAdapter.this.notifyDataSetChanged();
                            }
                        } else if ((taskDownloadInfo != null) && (taskDownloadInfo.getState() == 5)) {
                            // Required play time, at least 1: a record with playtime 0 or below
                            // counts as 1. isRunOneMin decides from the appkey and this value
                            // whether enough play has been recorded.
                            int time = taskDownloadInfo.getPlaytime() <= 0 ? 1 : taskDownloadInfo.getPlaytime();
                            if (!TaskDownloadDao.getInstance(context).isRunOneMin(news.getAppkey(), time)) {
                                stopBtn.setText("继续体验");
                                if (PackageUtils.checkApkExist(context, news.getAppkey())) {
                                    PackageInfo packageInfo = PackageUtils.getInstalledAppInfoByPackageName(LorvaRiaTyGameListAdapter.this.context, news.getAppkey());
                                    if (packageInfo != null) {
                                        // On Android 5.0 and later, if the device offers a
                                        // usage-access setting but this app lacks usage-stats
                                        // permission, MyDialogActivity opens instead of the game.
                                        // Otherwise the game launches directly. The same check
                                        // runs before later launches and before installs of task
                                        // games.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                            if (!topapp.isUsageAccessSettingAvailable()) {
                                                PackageUtils.startAPPFromPackageName(context, news.getAppkey());
                                            } else {
                                                if (!topapp.hasUsageStatsPermission(context)) {
                                                    Intent testintent = new Intent(context, MyDialogActivity.class);
                                                    context.startActivity(testintent);
                                                } else {
                                                    PackageUtils.startAPPFromPackageName(context, news.getAppkey());
                                                }
                                            }
                                        } else {
                                            PackageUtils.startAPPFromPackageName(context, news.getAppkey());
                                        }
                                    }
                                } else {
                                    TaskDownloadDao.getInstance(context).deleteTaskDownloadInfo(news.getAppkey());
                                    ToastUtils2.showToast(context, "游戏已卸载，请重新下载！");
                                    stopBtn.setText("下载");
                                    LorvaRiaTyGameListAdapter.this.notifyDataSetChanged();
                                }
                            } else {
                                // Enough play: the label becomes 领取 (claim). The claim goes on
                                // only for a logged-in user (uid not -1) whose bindPhone is 1.
                                // Otherwise the login or phone-binding screen opens and the click
                                // ends there.
                                stopBtn.setText("领取");
                                if (preferences.getInt("uid", -1) == -1) {
                                    LorvaRiaTyGameListAdapter.this.context.startActivity(new Intent(LorvaRiaTyGameListAdapter.this.context, UserLoginPage.class));
                                    return;
                                }
                                if (preferences.getInt("bindPhone", -1) != 1) {
                                    LorvaRiaTyGameListAdapter.this.context.startActivity(new Intent(LorvaRiaTyGameListAdapter.this.context, UserBindPhone.class));
                                    return;
                                }
                                // The spinner replaces the button until the claim answers, so the
                                // button cannot be pressed again meanwhile.
                                taskBar.setVisibility(View.VISIBLE);
                                stopBtn.setVisibility(View.GONE);
                                // The gold request is sent only when the local status store has
                                // this task and marks it opened. In every other case
                                // TaskStatusUtils.postNorOpenStatus handles the claim.
                                if (TaskStatusStore.getInstance(context).getByTaskId(news.getTask().getTaskid()) != null) {
                                    if (TaskStatusStore.getInstance(context).isOpened(news.getTask().getTaskid())) {
                                        String url = NetAddress.setGold(new String[][]{{"mac", DeviceInfo2.getMacAddress(LorvaRiaTyGameListAdapter.this.context)}, {"imei", DeviceInfo2.getDeviceId(LorvaRiaTyGameListAdapter.this.context)},
                                                {"taskid", news.getTask().getTaskid() + ""}, {"taskkey", ""}});

                                        // Captured copies of the item and record. The holder's
                                        // fields may be rebound before the response arrives, so
                                        // the response updates claimTask and compares news ==
                                        // claimNews by reference before changing the label.
                                        final AppItemData claimNews = news;
                                        final TaskDownloadInfo claimTask = taskDownloadInfo;
                                        StringRequest myRequest = new StringRequest(url,
                                                new Response.Listener<String>() {

                                                    @Override
                                                    public void onResponse(String response) {
                                                        // setGoldData yields success, code and message. On
                                                        // success the bonus is shown in a toast and the
                                                        // record is set to 6, updating only its state column
                                                        // by taskid. A cn.lorvaria.LOGIN broadcast with
                                                        // moneyrefresh true is then sent.
                                                        Object[] taskdata = NetAddress.setGoldData(response);
                                                        taskBar.setVisibility(View.GONE);
                                                        stopBtn.setVisibility(View.VISIBLE);
                                                        boolean success = (Boolean) taskdata[0];
                                                        int code = (Integer) taskdata[1];
                                                        String msg = (String) taskdata[2];
                                                        if (success) {
                                                            ToastUtils.show(context, "任务完成，获取" + claimNews.getTask().getBonus() + "金币");
                                                            if (news == claimNews) {
                                                                stopBtn.setText("打开");
                                                            }
                                                            try {
                                                                claimTask.setState(6);
                                                                db.update(claimTask, WhereBuilder.b("taskid", "=", claimNews.getTask().getTaskid()), new String[]{"state"});
                                                            } catch (DbException e) {
                                                                e.printStackTrace();
                                                            }
                                                            Intent intent = new Intent();
                                                            intent.setAction("cn.lorvaria.LOGIN");
                                                            intent.putExtra("moneyrefresh", true);
                                                            LorvaRiaTyGameListAdapter.this.context.sendBroadcast(intent);
                                                        } else if (code == -2) {
                                                            ToastUtils.show(context, "登录过期，请退出后重新登录");
                                                            PreferencesUtils.putInt(context, "uid", -1);
                                                        } else if (code == -6) {
                                                            ToastUtils.show(context, "不符合领取条件,请重新尝试");
                                                        } else {
                                                            // Every other failure code shows its message and
                                                            // still moves the record to 6. The row then shows 打开
                                                            // (open) and does not offer the claim again.
                                                            if (code == -5) {
                                                                ToastUtils.show(context, "对不起，该任务次数已经用完，无法继续参与！");
                                                            } else if (code == -4) {
                                                                ToastUtils.show(context, "任务id无效，领取失败！");
                                                            } else if (code == -3) {
                                                                ToastUtils.show(context, "任务秘钥错误，领取失败！");
                                                            } else if (code == -13) {
                                                                ToastUtils.show(context, "对不起，您已经参加过该任务 ！");
                                                            } else if (code == -12) {
                                                                ToastUtils.show(context, "任务未开始！");
                                                            } else if (code == -11) {
                                                                ToastUtils.show(context, "对不起，任务过期！");
                                                            } else if (code == -10) {
                                                                ToastUtils.show(context, "任务执行失败，领取失败！");
                                                            } else if (code == -20) {
                                                                ToastUtils.show(context, "参数错误，领取失败！");
                                                            } else if (code == -1) {
                                                                ToastUtils.show(context, "手机机器码验证错误，领取失败！");
                                                            } else {
                                                                ToastUtils.show(context, msg);
                                                            }
                                                            if (news == claimNews) {
                                                                stopBtn.setText("打开");
                                                            }
                                                            try {
                                                                claimTask.setState(6);
                                                                db.update(claimTask, WhereBuilder.b("taskid", "=", claimNews.getTask().getTaskid()), new String[]{"state"});
                                                            } catch (DbException e22) {
                                                                e22.printStackTrace();
                                                            }
                                                        }
                                                    }
                                                },
                                                new Response.ErrorListener() {

                                                    @Override
                                                    public void onErrorResponse(VolleyError error) {
                                                        // A network failure only restores the button. The
                                                        // record stays at 5, so the claim can be tried
                                                        // again.
                                                        taskBar.setVisibility(View.GONE);
                                                        stopBtn.setVisibility(View.VISIBLE);
                                                    }
                                                });
                                        myRequest.setRetryPolicy(new DefaultRetryPolicy(2000, 2, 1.0F));
                                        MainApplication.imageQueue.add(myRequest);
                                    } else {
                                        TaskStatusUtils.postNorOpenStatus(context, db, taskDownloadInfo, taskBar, stopBtn, news.getTask());
                                    }
                                } else {
                                    TaskStatusUtils.postNorOpenStatus(context, db, taskDownloadInfo, taskBar, stopBtn, news.getTask());
                                }
                            }
                        } else {
                            // Record missing, at 0, or in another state, with the game installed
                            // and current: a missing or 0 record only shows a toast asking the
                            // user to reinstall through this app. Otherwise the record moves to 5,
                            // the game launches, and the opened status is reported.
                            if (PackageUtils.checkApkExist(LorvaRiaTyGameListAdapter.this.context, news.getAppkey())) {
                                PackageInfo packageInfo = PackageUtils.getInstalledAppInfoByPackageName(LorvaRiaTyGameListAdapter.this.context, news.getAppkey());
                                if (packageInfo != null) {
                                    if (packageInfo.versionCode < news.getVersioncode()) {
                                        loaddownlisten(downloadInfo, news, taskDownloadInfo, stopBtn,
                                                progressBar, progresstxt, progresslayout,
                                                txttype, app_start_level,lin_app_info);
                                    } else {
                                        if (news.getTask() == null) {
                                            PackageUtils.startAPPFromPackageName(LorvaRiaTyGameListAdapter.this.context, news.getAppkey());
                                        } else if (taskDownloadInfo == null || taskDownloadInfo.getState() == 0) {
                                            ToastUtils.show(LorvaRiaTyGameListAdapter.this.context, "游戏不是从手游助手下载,无法领取金币,请卸载,重新到手游助手下载安装");
                                        } else {
                                            try {
                                                taskDownloadInfo.setState(5);
                                                db.update(taskDownloadInfo, WhereBuilder.b("taskid", "=", news.getTask().getTaskid()), new String[]{"state"});
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                    if (!topapp.isUsageAccessSettingAvailable()) {
                                                        PackageUtils.startAPPFromPackageName(context, news.getAppkey());
                                                    } else {
                                                        if (!topapp.hasUsageStatsPermission(context)) {
                                                            Intent testintent = new Intent(context, MyDialogActivity.class);
                                                            context.startActivity(testintent);
                                                        } else {
                                                            PackageUtils.startAPPFromPackageName(context, news.getAppkey());
                                                        }
                                                    }
                                                } else {
                                                    PackageUtils.startAPPFromPackageName(context, news.getAppkey());
                                                }
                                            } catch (DbException e) {
                                                e.printStackTrace();
                                            }
                                            // When the status store already has the task, status 2
                                            // is sent, and any response marks the task opened
                                            // locally, which later allows the gold request.
                                            // Without a stored record,
                                            // TaskStatusUtils.postDownloadedStatus is used
                                            // instead.
                                            if (TaskStatusStore.getInstance(LorvaRiaTyGameListAdapter.this.context).getByTaskId(news.getTask().getTaskid()) != null) {
                                                String statusUrl = NetAddress.setMytask(new String[][]{{"mac", DeviceInfo2.getMacAddress(context)},
                                                        {"imei", DeviceInfo2.getDeviceId(context)},
                                                        {"taskid", news.getTask().getTaskid() + ""},
                                                        {"taskkey", ""},
                                                        {"status", "2"}});

                                                StringRequest statusRequest = new StringRequest(statusUrl,
                                                        new Response.Listener<String>() {

                                                            @Override
                                                            public void onResponse(String response) {
                                                                TaskStatusStore.getInstance(context).markOpened(news.getTask().getTaskid());
                                                                Timber.tag("TaskLog").d("错误代码:" + response + "*********错误信息：" + "***************URL：" + NetAddress.getMyTask(new String[][]{{"mac", DeviceInfo2.getMacAddress(LorvaRiaTyGameListAdapter.this.context)},
                                                                        {"imei", DeviceInfo2.getDeviceId(LorvaRiaTyGameListAdapter.this.context)},
                                                                        {"taskid", news.getTask().getTaskid() + ""},
                                                                        {"taskkey", ""},
                                                                        {"model", StringUtils.getDeviceModel()},
                                                                        {"version", StringUtils.getDeviceVersion()}
                                                                }));
                                                            }
                                                        },
                                                        new Response.ErrorListener() {

                                                            @Override
                                                            public void onErrorResponse(VolleyError error) {
                                                            }
                                                        });
                                                statusRequest.setRetryPolicy(new DefaultRetryPolicy(2000, 2, 1.0F));
                                                statusRequest.setShouldCache(true);
                                                MainApplication.imageQueue.add(statusRequest);
                                            } else {
                                                TaskStatusUtils.postDownloadedStatus(LorvaRiaTyGameListAdapter.this.context, news.getTask().getTaskid(), "");
                                            }
                                        }
                                    }
                                }
                            } else {
                                loaddownlisten(downloadInfo, news, taskDownloadInfo, stopBtn,
                                        progressBar, progresstxt, progresslayout,
                                        txttype, app_start_level,lin_app_info);
                            }
                        }
                    } else if (PackageUtils.checkApkExist(LorvaRiaTyGameListAdapter.this.context, news.getAppkey())) {
                        PackageInfo packageInfo = PackageUtils.getInstalledAppInfoByPackageName(LorvaRiaTyGameListAdapter.this.context, news.getAppkey());
                        if (packageInfo != null) {
                            if (packageInfo.versionCode < news.getVersioncode()) {
                                loaddownlisten(downloadInfo, news, taskDownloadInfo, stopBtn,
                                        progressBar, progresstxt, progresslayout,
                                        txttype, app_start_level,lin_app_info);
                            } else {
                                PackageUtils.startAPPFromPackageName(LorvaRiaTyGameListAdapter.this.context, news.getAppkey());
                            }
                        }
                    } else {
                        loaddownlisten(downloadInfo, news, taskDownloadInfo, stopBtn,
                                progressBar, progresstxt, progresslayout,
                                txttype, app_start_level,lin_app_info);
                    }
                }

    }

        /**
         * Rebinds a recycled holder to a new item and redraws it. Callbacks that hold a weak
         * reference to this holder draw the new item on their next event.
         */
        public void update(DownloadInfo downloadInfo, AppItemData newsItem, TaskDownloadInfo taskDownloadInfo) {
            this.downloadInfo = downloadInfo;
            this.news = newsItem;
            this.taskDownloadInfo = taskDownloadInfo;
            refresh();
        }

        /**
         * Redraws the row from the bound item and task record. The button label is chosen here
         * first, and loaddown may then overwrite it from the download state.
         */
        public void refresh() {


            // The task banner advertises playtime 0 as one minute, matching the minimum of 1 used
            // when play time is checked.
            if(news.getTask()==null){
                lin_mark.setVisibility(View.GONE);
                mark_icon.setVisibility(View.GONE);
            }else{
                lin_mark.setVisibility(View.VISIBLE);
                mark_icon.setVisibility(View.VISIBLE);

                if (news.getTask().getPlaytime()==0){
                    mark_txt.setText("下载试玩1分钟领"+news.getTask().getBonus()+"金币，可兑换Q币等奖品");
                }else{
                    mark_txt.setText("下载试玩"+news.getTask().getPlaytime()+"分钟送"+news.getTask().getBonus()+"金币，可兑换Q币等奖品");
                }

            }

            // The top three positions each get their own colour and all others share one. The
            // number shown is position + 1 + flag.
            if (showTop) {
                if (news.getPosition() == 0) {
                    txttop.setTextColor(0xFFFF7900);
                } else if (news.getPosition() == 1) {
                    txttop.setTextColor(0xFFFFAF00);
                } else if (news.getPosition() == 2) {
                    txttop.setTextColor(0xFFFFC100);
                } else {
                    txttop.setTextColor(0xFF1B1B1B);
                }
                txttop.setText((news.getPosition() + 1 + flag) + "");
                txttop.setVisibility(View.VISIBLE);
                if(news.getTask()!=null){
                    mark_txt_left.setVisibility(View.VISIBLE);
                }
            } else {
                txttop.setVisibility(View.GONE);
                if(news.getTask()!=null){
                    mark_txt_left.setVisibility(View.GONE);
                }

            }
            if (news.getTitle() != null) {
                txttitle.setText(news.getTitle());
            }
            if (news != null) {
                news.getRank();
            }
            if (news != null) {
                // A missing type name shows 其他 (other).
                if (news.getTypename() != null) {
                    txttype.setText(news.getTypename());
                }else{
                    txttype.setText("其他");
                }

            }else{
                txttype.setText("其他");
            }

            if (news != null) {
                // The remark text is written only together with a nonzero size. A size of 0 shows
                // 0M.
                if (news.getSize() != 0) {
                    appsize.setText(news.getSize() + "M");
                    app_start_level.setText(news.getRemark());
                } else {
                    appsize.setText("0M");
                }

            }else{
                appsize.setText("0M");
            }


                // The icon is loaded only for a non-empty URL.
                if (!TextUtils.isEmpty(news.getIcon()))
                    ImageLoadUtils.loadImage(icon, news.getIcon(), context);

            // The task label follows the same states as stop. 6 shows 打开 (open). 5 shows 继续体验
            // (keep playing) until isRunOneMin passes, then 领取 (claim). Otherwise: installed but
            // older shows 更新 with progress, installed and current shows 打开 or 体验 depending on the
            // record, and not installed shows the download state.
            if (news.getTask() != null) {
                if (taskDownloadInfo != null && taskDownloadInfo.getState() == 6) {
                    stopBtn.setText("打开");
                } else if ((taskDownloadInfo != null) && (taskDownloadInfo.getState() == 5)) {
                    // Same minimum of 1 as in stop, so both methods agree on when the claim
                    // becomes available.
                    int time = taskDownloadInfo.getPlaytime() > 0 ? taskDownloadInfo.getPlaytime() : 1;
                    if (!TaskDownloadDao.getInstance(context).isRunOneMin(news.getAppkey(), time)) {
                        stopBtn.setText("继续体验");
                    } else {
                        stopBtn.setText("领取");
                    }
                } else {
                    if (PackageUtils.checkApkExist(context, news.getAppkey())) {
                        PackageInfo packageInfo = PackageUtils.getInstalledAppInfoByPackageName(context, news.getAppkey());
                        if (packageInfo != null) {
                            if (packageInfo.versionCode < news.getVersioncode()) {
                                stopBtn.setText("更新");
                                loaddown(stopBtn, downloadInfo, news, "更新", progressBar, txttype,
                                        progresstxt, progresslayout,app_start_level,lin_app_info);
                            } else {
                                progresslayout.setVisibility(View.GONE);
                                lin_app_info.setVisibility(View.VISIBLE);
                                if (news.getTask() == null) {
                                    stopBtn.setText("打开");
                                } else if (taskDownloadInfo == null || taskDownloadInfo.getState() == 0) {
                                    stopBtn.setText("打开");
                                } else {
                                    stopBtn.setText("体验");
                                }
                            }
                        }
                    } else {
                        loaddown(stopBtn, downloadInfo, news, "下载", progressBar, txttype,
                                progresstxt, progresslayout,app_start_level,lin_app_info);
                    }
                }
            } else {
                // Plain items use the same install checks, with no task states.
                if (PackageUtils.checkApkExist(context, news.getAppkey())) {
                    PackageInfo packageInfo = PackageUtils.getInstalledAppInfoByPackageName(context, news.getAppkey());
                    if (packageInfo != null) {
                        if (packageInfo.versionCode < news.getVersioncode()) {
                            stopBtn.setText("更新");
                            loaddown(stopBtn, downloadInfo, news, "更新", progressBar, txttype,
                                    progresstxt, progresslayout,app_start_level,lin_app_info);
                        } else {
                            stopBtn.setText("打开");
                            progresslayout.setVisibility(View.GONE);
                            lin_app_info.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    loaddown(stopBtn, downloadInfo, news, "下载", progressBar, txttype,
                            progresstxt, progresslayout,app_start_level,lin_app_info);
                }
            }

        }
    }

    /**
     * Download callback tied to one item. It reaches a row only through the weak userTag set in
     * getView, so it redraws nothing until a holder is attached, and nothing once that holder is
     * garbage-collected.
     */
    class DownloadRequestCallBackTY extends RequestCallBack<File> {
        private DownloadInfo downloadInfo;
        private AppItemData news;
        public DownloadRequestCallBackTY(DownloadInfo downloadInfo,
                                  AppItemData news) {
            this.downloadInfo = downloadInfo;
            this.news = news;
        }

        /**
         * Casts userTag to a holder reference. A null tag or a collected holder skips the redraw;
         * otherwise the holder is refreshed and the whole list is notified.
         */
        private void refreshListItem() {
            if (userTag == null) {
                return;
            }
            WeakReference<DownloadItemViewHolder> viewRef = (WeakReference<DownloadItemViewHolder>) userTag;
            DownloadItemViewHolder view = viewRef.get();
            if (view != null) {
                view.refresh();
                LorvaRiaTyGameListAdapter.this.notifyDataSetChanged();
            }
        }

        @Override
        public void onWait() {
            super.onWait();
            LorvaRiaTyGameListAdapter.this.notifyDataSetChanged();
            refreshListItem();

        }

        @Override
        public void onStart() {
            LorvaRiaTyGameListAdapter.this.notifyDataSetChanged();
            refreshListItem();
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            // Loading events return early whenever NetworkChecker.canRefresh() is false, so it
            // limits how often progress redraws happen.
            if (!NetworkChecker.canRefresh()) {
                return;
            }
            LogUtils.i("下载中..............");
            refreshListItem();
        }

        @Override
        public void onSuccess(
                ResponseInfo<File> responseInfo) {
            // Plain items install at once. Task items pass the usage-access check first, and if
            // the dialog opens instead, no install starts in this call. The record found by appkey
            // then moves to 3, with only its state column updated by taskid.
            refreshListItem();
            if (news.getTask() == null) {
                PackageUtils.installNormal(context, getApkPath(news));
                LorvaRiaTyGameListAdapter.this.notifyDataSetChanged();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (!topapp.isUsageAccessSettingAvailable()) {
                        PackageUtils.installNormal(context, getApkPath(news));
                    } else {
                        if (!topapp.hasUsageStatsPermission(context)) {
                            Intent testintent = new Intent(context, MyDialogActivity.class);
                            context.startActivity(testintent);
                        } else {
                            PackageUtils.installNormal(context, getApkPath(news));
                        }
                    }
                } else {
                    PackageUtils.installNormal(context, getApkPath(news));
                }

                TaskDownloadInfo updataTaskInfo = TaskDownloadDao.getInstance(context).getTaskDownloadInfo(news.getAppkey());
                if (updataTaskInfo != null) {
                    updataTaskInfo.setState(3);
                    try {
                        db.update(updataTaskInfo, WhereBuilder.b("taskid", "=", news.getTask().getTaskid()), new String[]{"state"});
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }

                // Status 1 report, with caching on and no manual retry.
                String url = NetAddress.setMytask(new String[][]{{"mac", DeviceInfo2.getMacAddress(context)},
                        {"imei", DeviceInfo2.getDeviceId(context)},
                        {"taskid", news.getTask().getTaskid() + ""},
                        {"taskkey", ""},
                        {"status", "1"}});


                StringRequest myRequest = new StringRequest(url,
                        new Response.Listener<String>() {

                            @Override
                            public void onResponse(String response) {

                                // The status record is saved only after the server answers. On a
                                // Volley error nothing is stored, so a later claim goes through
                                // postNorOpenStatus.
                                TaskStatusRecord statusRecord = new TaskStatusRecord(news.getTask().getTaskid(), news.getAppkey(), 0, 1, 0);
                                TaskStatusStore.getInstance(context).save(statusRecord);
                                Timber.tag("TaskLog").d("错误代码:" + response + "*********错误信息：" + "***************URL：" + NetAddress.getMyTask(new String[][]{{"mac", DeviceInfo2.getMacAddress(context)},
                                        {"imei", DeviceInfo2.getDeviceId(context)},
                                        {"taskid", news.getTask().getTaskid() + ""},
                                        {"taskkey", ""},
                                        {"model", StringUtils.getDeviceModel()},
                                        {"version", StringUtils.getDeviceVersion()}
                                }));
                            }
                        },
                        new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Timber.tag("TaskLog").d("错误代码（URL链接无结果）:" + error.toString());
                            }
                        });
                myRequest.setRetryPolicy(new DefaultRetryPolicy(2000, 2, 1.0F));
                myRequest.setShouldCache(true);
                MainApplication.imageQueue.add(myRequest);

            }

        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // The failure message is matched by substring to pick a toast: socket timeouts,
            // unresolved hosts, and everything else. The row is then redrawn to show the failed
            // state.
            if (msg.contains("SocketTimeout")) {
                ToastUtils.show(context, "网络连接超时，请重新下载");

            } else if (msg.contains("Unable to resolve host ")) {

                ToastUtils.show(context, "网络连接慢，请检查网络后重试");
            } else {
                ToastUtils.show(context, "下载失败请重新尝试");
            }
            refreshListItem();
        }

        @Override
        public void onCancelled() {
            // Redraws both the list and the row so the label changes to the cancelled state.
            LorvaRiaTyGameListAdapter.this.notifyDataSetChanged();
            refreshListItem();
        }
    }
}
