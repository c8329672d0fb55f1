/*
 * Binds a list of app items to rows that each carry a download button, matching each item to its
 * DownloadManager record by did and, for items with a task, to its TaskDownloadInfo row. getView
 * builds or reuses a DownloadItemViewHolder, hangs a DownloadRequestCallBackMAIN behind the
 * handler's delegating callback, and gives that callback a weak reference to the holder so that
 * download progress redraws the right row. The holder's refresh sets the row's views and lets
 * loaddown pick a button label from the download state without changing it. A click goes to
 * stop(), which launches the installed app, claims a task reward, or calls loaddownlisten to
 * start, resume, stop or restart the download. The static activeDownloads list is shared by every
 * instance and is kept by the callbacks.
 */
package cn.lorvaria.phoneassist.newadapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.download.DownloadInfo;
import cn.lorvaria.download.DownloadManager;
import cn.lorvaria.download.DownloadService;
import cn.lorvaria.download.ImageLoadUtils;
import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.MyDialogActivity;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.AppItemData;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.common.StringUtils;
import cn.lorvaria.phoneassist.common.TaskDownloadInfo;
import cn.lorvaria.phoneassist.sqlite.TaskDownloadDao;
import cn.lorvaria.phoneassist.gametools.DeviceInfo2;
import cn.lorvaria.phoneassist.gametools.NetworkChecker;
import cn.lorvaria.phoneassist.gametools.UsageStatsHelper;
import cn.lorvaria.phoneassist.newview.HorizontalListView;
import cn.lorvaria.phoneassist.usermanager.UserLoginPage;
import cn.lorvaria.phoneassist.view.NumberProgressBar;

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
import java.util.ArrayList;
import java.util.List;

public class GameMainPageGridAdapter extends BaseAdapter {
    private Context context;
    /**
     * When true, the row at position 0 shows the horizontal image strip; every other row hides it.
     */
    private boolean fristPicshow;
    /**
     * The enclosing list, which the strip's touch listener tells to stop intercepting touches
     * during horizontal drags.
     */
    private ListView listview;
    /**
     * Passed unchanged to each LorvariaImageAdapter that refresh creates for the image strip.
     */
    private int width;
    /**
     * Held by reference, not copied, so the caller's later edits show up once notifyDataSetChanged
     * runs. A null list makes getCount return 0.
     */
    private List<AppItemData> list;
    /**
     * When true, each row shows its rank number (position + 1), and the first three ranks get
     * their own text colors.
     */
    private boolean showTop;
    /**
     * apkPath appends the file name straight after this value and adds no separator, so the value
     * needs a trailing separator for files to land inside the directory.
     */
    public static String downPath = ImageLoadUtils.getDownloadDir();
    /**
     * Opened on ImageLoadUtils.dbName. It saves new task rows, writes task state changes and saves
     * the SUCCESS state of download records.
     */
    private DbUtils db;
    /**
     * Only the "uid" key is read, when a task reward is claimed.
     */
    private SharedPreferences preferences;
    /**
     * Supplies DownloadInfo records by did and runs every add, resume, stop and remove in this
     * adapter.
     */
    private DownloadManager downloadManager;
    /**
     * On Lollipop and later, decides whether an install or launch goes ahead or MyDialogActivity
     * is shown first.
     */
    private UsageStatsHelper topapp;
    /**
     * Returned by getViewTypeCount. The ListView sizes its recycle pools from it, so it must stay
     * above every type that getItemViewType returns.
     */
    private static int MAX_VIEW_TYPE = 4;
    public static List<AppItemData> activeDownloads = new ArrayList<>();

    /**
     * Only stores references and looks up shared helpers. Download and task records are read
     * lazily, one row at a time, in getView.
     */
    public GameMainPageGridAdapter(Context context, List<AppItemData> list, boolean fristPicshow, boolean showTop,
                                   ListView listview, int width) {
        this.context = context;
        this.list = list;
        this.width = width;
        this.fristPicshow = fristPicshow;
        this.listview = listview;
        this.showTop = showTop;
        db = DbUtils.create(context, ImageLoadUtils.dbName);
        topapp = UsageStatsHelper.getInstance(context);
        downloadManager = DownloadService.getDownloadManager(context);
        preferences = context.getSharedPreferences("phoneassist",
                Context.MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView never asks getView for a row and list.get
        // is never reached.
        if (list != null) {
            return list.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // The list is read twice. An index outside the list throws from list.get, and a null
        // element comes back as null.
        if (list != null && list.get(position) != null) {
            return list.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so an item's id changes if the list is reordered or an item is
        // inserted before it.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The BaseAdapter default gives every position type 0, so every row shares one recycle
        // pool.
        return super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return MAX_VIEW_TYPE;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        DownloadItemViewHolder holder = null;
        // Writing the position into the item lets the holder's refresh decide rank colors and the
        // first-row image strip from the item alone.
        final AppItemData appItemData = list.get(position);
        appItemData.setPosition(position);
        TaskDownloadInfo taskDownloadInfo = null;
        // Only items with a task have a task row. For the others taskDownloadInfo stays null,
        // which refresh and stop read as having no task record.
        if (appItemData.getTask() != null) {
            taskDownloadInfo = TaskDownloadDao.getInstance(context).getTaskDownloadInfoByTaskid(
                    appItemData.getTask().getTaskid());
        }

        // Null when the manager holds no record for this did. loaddown and loaddownlisten read
        // that as the initial, not-yet-downloaded case.
        DownloadInfo downloadInfo = downloadManager
                .getDownloadInfoByid(appItemData.getDid());

        // ViewUtils.inject fills the @ViewInject fields and binds the @OnClick method. It has to
        // run before refresh, which writes to those views.
        if (view == null) {
            view = View.inflate(context, R.layout.lorvaria_fragment_list_main,
                    null);
            holder = new DownloadItemViewHolder(downloadInfo, appItemData,
                    taskDownloadInfo, listview);
            ViewUtils.inject(holder, view);
            view.setTag(holder);
            holder.refresh();
        } else {
            // A recycled row keeps its holder, and update rebinds it to this position's item,
            // download record and task row before redrawing.
            holder = (DownloadItemViewHolder) view.getTag();
            holder.update(downloadInfo, appItemData, taskDownloadInfo);
        }

        if (downloadInfo != null) {
            HttpHandler<File> handler = downloadInfo.getHandler();
            if (handler != null) {
                RequestCallBack<File> callBack = handler.getRequestCallBack();
                // Only a callback wrapped in DownloadManager.DelegatingCallBack is swapped. Any
                // other callback keeps running and only gets the user tag below.
                if (callBack instanceof DownloadManager.DelegatingCallBack) {
                    // 取得原始的callback
                    DownloadManager.DelegatingCallBack delegating = (DownloadManager.DelegatingCallBack) callBack;
                    // A wrapper with no inner callback gets a fresh one. After that the check
                    // below is false, so no extra redraw is asked for.
                    if (delegating.getCallBack() == null) {
                        DownloadRequestCallBackMAIN requestCallBack = new DownloadRequestCallBackMAIN(
                                downloadInfo, appItemData);
                        delegating.setCallBack(requestCallBack);
                    }
                    // A foreign inner callback is replaced so progress reaches this adapter.
                    // notifyDataSetChanged then runs another getView pass, which finds a
                    // DownloadRequestCallBackMAIN and does not replace it again.
                    if (!(delegating.getCallBack() instanceof DownloadRequestCallBackMAIN)) {
                        DownloadRequestCallBackMAIN requestCallBack = new DownloadRequestCallBackMAIN(
                                downloadInfo, appItemData);
                        delegating.setCallBack(requestCallBack);
                        notifyDataSetChanged();
                    }
                }
                // 设置该callback更新的view到tag里
                callBack.setUserTag(new WeakReference<DownloadItemViewHolder>(
                        holder));
            } else {
                // With no running handler there is no callback to point at the row, so the row is
                // redrawn once from the stored record.
                holder.refresh();
            }
        } else {
            holder.refresh();
        }
        return view;
    }

    /**
     * File.getName drops any directory part of the title, so "a/b" gives downPath + "b.apk". A
     * null title turns into "null" through String.valueOf and gives "null.apk".
     */
    private String apkPath(String title) {
        return downPath + new File(String.valueOf(title)).getName() + ".apk";
    }

    /**
     * Runs the click action for a row that needs a download. It reads the record by did again and
     * moves the download on by its state, then redraws the list unless it returned early on the
     * no-record path.
     */
    private void loaddownlisten(
            DownloadInfo downloadInfo, final AppItemData appItemData,
            TaskDownloadInfo taskDownloadInfo, Button stop,
            final NumberProgressBar progressBar, final TextView progresstxt,
            LinearLayout linster) {

        // The record passed in is replaced by a fresh lookup, so the branches below act on the
        // manager's current state rather than the holder's copy.
        downloadInfo = downloadManager.getDownloadInfoByid(appItemData.getDid());
        if (downloadInfo != null) {
            HttpHandler.State state = downloadInfo.getState();
            if (state != null) {
                switch (state) {
                    // STARTED with no handler means nothing is running. A partial file at the APK
                    // path is resumed; with no file the record is removed and added again. With a
                    // handler the download is stopped and the button reads 继续.
                    case STARTED:
                        stop.setText("准备");
                        if (downloadInfo.getHandler() == null) {
                            // 继续下载
                            File f = new File(apkPath(appItemData.getTitle()));
                            if (f.exists()) {
                                try {
                                    downloadManager
                                            .resumeDownload(
                                                    downloadInfo,
                                                    new DownloadRequestCallBackMAIN(
                                                            downloadInfo,
                                                            appItemData));
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // 重新下载
                                try {
                                    downloadManager
                                            .removeDownload(downloadInfo);
                                    downloadManager
                                            .addNewDownload(
                                                    appItemData.getWlink(),
                                                    appItemData.getTitle(),
                                                    apkPath(appItemData.getTitle()),
                                                    true,
                                                    false,
                                                    new DownloadRequestCallBackMAIN(
                                                            downloadInfo,
                                                            appItemData),
                                                    appItemData.getDid(),
                                                    appItemData);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                        } else {
                            stop.setText("继续");
                            stop.setClickable(true);
                            try {
                                downloadManager.stopDownload(downloadInfo);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    // SUCCESS with the APK missing removes the record and downloads again. Here
                    // the removal and the add have separate try blocks, so the add runs even if
                    // the removal fails.
                    case SUCCESS:
                        File file = new File(apkPath(appItemData.getTitle()));
                        if (!file.exists()) {
                            stop.setText("下载");
                            // 重新下载

                            try {
                                downloadManager.removeDownload(downloadInfo);
                            } catch (DbException e1) {
                                e1.printStackTrace();
                            }

                            try {
                                downloadManager
                                        .addNewDownload(appItemData.getWlink(),
                                                appItemData.getTitle(),
                                                apkPath(appItemData.getTitle()), true,
                                                false,
                                                new DownloadRequestCallBackMAIN(
                                                        downloadInfo,
                                                        appItemData),
                                                appItemData.getDid(),
                                                appItemData);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // With the file present, the record is written back as SUCCESS through
                            // db before the system installer is opened for the APK path.
                            stop.setText("安装");
                            if (downloadInfo != null) {
                                try {
                                    downloadInfo.setState(HttpHandler.State.SUCCESS);
                                    db.saveOrUpdate(downloadInfo);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            }
                            PackageUtils.installNormal(context,
                                    file.getAbsolutePath());
                        }
                        break;


                    // The pause analytics event is logged before the handler check, so it is sent
                    // both when a stalled download is resumed and when a running one is stopped.
                    case LOADING:
                        MobclickAgent.onEvent(MainApplication.instance, "new_phoneassist_pause");// 暂停下载
                        if (downloadInfo.getHandler() == null) {
                            // 继续下载
                            File f = new File(apkPath(appItemData.getTitle()));
                            if (f.exists()) {
                                try {
                                    downloadManager
                                            .resumeDownload(
                                                    downloadInfo,
                                                    new DownloadRequestCallBackMAIN(
                                                            downloadInfo,
                                                            appItemData));
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // 重新下载
                                try {
                                    downloadManager
                                            .removeDownload(downloadInfo);
                                    downloadManager
                                            .addNewDownload(
                                                    appItemData.getWlink(),
                                                    appItemData.getTitle(),
                                                    apkPath(appItemData.getTitle()),
                                                    true,
                                                    false,
                                                    new DownloadRequestCallBackMAIN(
                                                            downloadInfo,
                                                            appItemData),
                                                    appItemData.getDid(),
                                                    appItemData);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        } else {
                            // A running download is stopped here. The label set on this line lasts
                            // only until the notifyDataSetChanged at the end, whose refresh lets
                            // loaddown choose the label again.
                            stop.setText("下载中");
                            stop.setClickable(true);
                            try {
                                downloadManager.stopDownload(downloadInfo);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    // CANCELLED is resumed when a partial file exists and started over otherwise.
                    // The button label is not touched here; the redraw at the end of the method
                    // sets it.
                    case CANCELLED:
                        File f = new File(apkPath(appItemData.getTitle()));
                        if (f.exists()) {
                            try {
                                downloadManager.resumeDownload(downloadInfo,
                                        new DownloadRequestCallBackMAIN(
                                                downloadInfo, appItemData));
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        } else {

                            // 重新下载
                            try {
                                downloadManager.removeDownload(downloadInfo);
                                downloadManager
                                        .addNewDownload(
                                                appItemData.getWlink(),
                                                appItemData.getTitle(),
                                                apkPath(appItemData.getTitle()),
                                                true,
                                                false,
                                                new DownloadRequestCallBackMAIN(
                                                        downloadInfo,
                                                        appItemData),
                                                appItemData.getDid(),
                                                appItemData);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    // WAITING is stopped, so a click on a queued item takes it out of the queue.
                    case WAITING:
                        try {
                            downloadManager.stopDownload(downloadInfo);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        break;
                    // FAILURE resumes or restarts the same way as CANCELLED. A single try covers
                    // every call, so a failed removal also skips the new download.
                    case FAILURE:
                        try {
                            File fs = new File(apkPath(appItemData.getTitle()));
                            if (fs.exists()) {
                                downloadManager.resumeDownload(downloadInfo,
                                        new DownloadRequestCallBackMAIN(
                                                downloadInfo, appItemData));
                            } else {
                                downloadManager.removeDownload(downloadInfo);

                                downloadManager
                                        .addNewDownload(
                                                appItemData.getWlink(),
                                                appItemData.getTitle(),
                                                apkPath(appItemData.getTitle()),
                                                true,
                                                false,
                                                new DownloadRequestCallBackMAIN(
                                                        downloadInfo,
                                                        appItemData),
                                                appItemData.getDid(),
                                                appItemData);
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        } else {
            // No record exists, so any file left at the APK path is deleted first and the new
            // download starts from zero bytes.
            try {
                File file = new File(apkPath(appItemData.getTitle()));
                if (file.exists()) {
                    file.delete();
                }
                // An item with no download link returns here, before the download is added and
                // before the redraw at the end of the method.
                if (appItemData.getWlink() == null) {
                    return;
                }
                downloadManager.addNewDownload(appItemData.getWlink(),
                        appItemData.getTitle(), apkPath(appItemData.getTitle()), true,
                        false,
                        new DownloadRequestCallBackMAIN(downloadInfo,
                                appItemData), appItemData.getDid(),
                        appItemData);
                // The start event is logged only after addNewDownload has returned without a
                // DbException.
                MobclickAgent.onEvent(MainApplication.instance, "new_phoneassist_start");
                // A task item stores a new task row, built from the item and its task with the
                // numbers 1 and 0 as shown, before the report below. A non-task item returns here,
                // so no report is sent and the final redraw is skipped.
                if (appItemData.getTask() != null) {
                    TaskDownloadInfo newTaskInfo = new TaskDownloadInfo(
                            appItemData.getId(),
                            appItemData.getTask().getTaskid(), "", 1,
                            appItemData.getAppkey(),
                            appItemData.getTitle(), 0, appItemData.getTask()
                            .getPlaytime());
                    db.save(newTaskInfo);
                } else {
                    return;
                }

                // Device identifiers and the task id are sent with an empty taskkey, and
                // NetAddress.getMyTask builds the URL from these pairs.
                String[][] params = {
                        {"mac", DeviceInfo2.getMacAddress(context)},
                        {"imei", DeviceInfo2.getDeviceId(context)},
                        {"taskid", appItemData.getTask().getTaskid() + ""},
                        {"taskkey", ""},
                        {"model", StringUtils.getDeviceModel()},
                        {"version", StringUtils.getDeviceVersion()}
                };
                String url = NetAddress.getMyTask(params);
                // Both listeners are empty, so the reply and any error are dropped and nothing on
                // screen depends on this request.
                StringRequest myTaskRequest = new StringRequest(
                        url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                });
                // Volley's DefaultRetryPolicy grows the timeout by timeout × multiplier on each
                // retry, so with 2000 ms, 2 retries and 1.0 the attempts time out at 2000, 4000
                // and 8000 ms.
                myTaskRequest.setRetryPolicy(new DefaultRetryPolicy(2000, 2, 1.0f));
                myTaskRequest.setShouldCache(true);
                // MainApplication.imageQueue is a shared Volley queue, so this request waits its
                // turn behind any image loads already queued there.
                MainApplication.imageQueue.add(myTaskRequest);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        // Reached after every state branch and after a caught DbException on the no-record path,
        // so the rows are redrawn even when a manager call failed.
        notifyDataSetChanged();
    }

    /**
     * Chooses the button label from the download state and changes nothing about the download
     * itself. type is the default label ("下载" or "更新") for a state that has nothing to resume.
     */
    private void loaddown(Button stop, DownloadInfo downloadInfo,
                          AppItemData appItemData, String type,
                          final NumberProgressBar progressBar, final TextView txt,
                          final TextView progresstxt, LinearLayout linster, TextView start_level,
                          LinearLayout lin_app_info) {
        downloadInfo = downloadManager.getDownloadInfoByid(appItemData
                .getDid());

        if (downloadInfo != null) {
            // 正在下载
            if (downloadInfo.getFileLength() > 0) {
                downloadInfo = downloadManager
                        .getDownloadInfoByid(appItemData.getDid());
                // The log shows whole percent, computed in long before the cast: progress 512 of
                // length 2048 gives 51200 / 2048 = 25.
                LogUtils.i("下载中"
                        + (int) (downloadInfo.getProgress() * 100 / downloadInfo
                        .getFileLength()));
                try {
                    BigDecimal b2 = new BigDecimal(Double.valueOf(
                            downloadInfo.getProgress()).doubleValue()
                            / 1024 / 1024);
                    Double numP = b2.setScale(2, BigDecimal.ROUND_HALF_UP)
                            .doubleValue();
                } catch (Exception e) {

                }
            } else {
                try {
                    BigDecimal b2 = new BigDecimal(Double.valueOf(
                            downloadInfo.getProgress()).doubleValue()
                            / 1024 / 1024);
                    Double numP = b2.setScale(2, BigDecimal.ROUND_HALF_UP)
                            .doubleValue();
                } catch (Exception e) {

                }
            }
            // A null state leaves the label that refresh set just before the call, and the default
            // case does the same for any state not listed.
            HttpHandler.State state = downloadInfo.getState();
            if (state != null) {
                switch (state) {
                    case STARTED:
                        // STARTED with no handler shows the default label, because nothing is
                        // running; a live handler shows 准备.
                        if (downloadInfo.getHandler() == null) {
                            stop.setText(type);
                            start_level.setVisibility(View.VISIBLE);
                            txt.setVisibility(View.VISIBLE);
                        } else {
                            stop.setText("准备");
                            start_level.setVisibility(View.VISIBLE);
                            txt.setVisibility(View.VISIBLE);
                        }
                        break;
                    case SUCCESS:
                        File file = new File(apkPath(appItemData.getTitle()));
                        // SUCCESS with the APK missing removes the record, so the next click takes
                        // loaddownlisten's no-record path and starts a fresh download.
                        if (!file.exists()) {
                            try {

                                downloadManager.removeDownload(downloadInfo);
                            } catch (DbException e1) {
                                e1.printStackTrace();
                            }
                            stop.setText(type);
                            start_level.setVisibility(View.VISIBLE);
                            txt.setVisibility(View.VISIBLE);

                        } else {
                            stop.setText("安装");
                            start_level.setVisibility(View.VISIBLE);
                            txt.setVisibility(View.VISIBLE);
                        }
                        break;
                    case LOADING:

                        // LOADING with no handler is a stalled transfer that can be resumed, so it
                        // shows 继续; with a handler the download is running and shows 下载中.
                        if (downloadInfo.getHandler() == null) {
                            stop.setText("继续");
                            start_level.setVisibility(View.VISIBLE);
                            txt.setVisibility(View.VISIBLE);
                        } else {
                            stop.setText("下载中");
                            start_level.setVisibility(View.VISIBLE);
                            txt.setVisibility(View.VISIBLE);
                        }
                        break;
                    case CANCELLED:
                        File f = new File(apkPath(appItemData.getTitle()));
                        // A CANCELLED download shows 继续 only when a partial file is there to
                        // resume; otherwise it shows the default label, matching loaddownlisten's
                        // restart on a missing file.
                        if (f.exists()) {
                            stop.setText("继续");
                            start_level.setVisibility(View.VISIBLE);
                            txt.setVisibility(View.VISIBLE);
                        } else {
                            stop.setText(type);
                            start_level.setVisibility(View.VISIBLE);
                            txt.setVisibility(View.VISIBLE);
                        }
                        break;
                    case WAITING:
                        // A queued download with a live handler shows 等待. With no handler the
                        // default label is shown.
                        if (downloadInfo.getHandler() == null) {
                            stop.setText(type);
                        } else {
                            stop.setText("等待");
                        }
                        start_level.setVisibility(View.VISIBLE);
                        txt.setVisibility(View.VISIBLE);
                        break;
                    case FAILURE:
                        // FAILURE always shows 继续, file or not, because loaddownlisten either
                        // resumes or restarts a failed download.
                        stop.setText("继续");
                        txt.setVisibility(View.VISIBLE);
                        start_level.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        } else {
            // 状态 初始下载
            stop.setText(type);
            start_level.setVisibility(View.VISIBLE);
            txt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Callback attached behind the manager's delegating callback. It redraws the bound row, tracks
     * active items in activeDownloads and, on success, installs the APK and advances task state.
     */
    private class DownloadRequestCallBackMAIN extends RequestCallBack<File> {
        private DownloadInfo downloadInfo;
        /**
         * The item this callback installs and reports on. It is also the key added to and removed
         * from activeDownloads.
         */
        private AppItemData news;

        public DownloadRequestCallBackMAIN(DownloadInfo downloadInfo,
                                           AppItemData news) {
            this.downloadInfo = downloadInfo;
            this.news = news;
        }

        /**
         * userTag stays null until getView has set it, so progress that arrives before that
         * redraws nothing. The holder redraws from its own fields, which may by then belong to
         * another item.
         */
        private void refreshListItem() {
            if (userTag == null) {
                return;
            }
            WeakReference<DownloadItemViewHolder> tag = (WeakReference<DownloadItemViewHolder>) userTag;
            DownloadItemViewHolder holder = tag.get();
            if (holder != null) {
                holder.refresh();
            }
        }

        @Override
        public void onStart() {
            try {
                // activeDownloads is static and shared by every adapter instance. The contains check
                // relies on AppItemData equality to keep one entry per item. onSuccess, onFailure
                // and onCancelled remove the entry again.
                if (!activeDownloads.contains(news)) {
                    activeDownloads.add(news);
                }

            } catch (Exception e) {
            }
            refreshListItem();
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            try {
                // The contains check keeps repeated progress calls to a single entry for the item.
                if (!activeDownloads.contains(news)) {
                    activeDownloads.add(news);
                }

            } catch (Exception e) {
            }

            refreshListItem();
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            // Below Lollipop, an item without a task opens the installer and returns, before the
            // removal from activeDownloads at the end of the method.
            refreshListItem();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && news.getTask() == null) {
                PackageUtils.installNormal(context, apkPath(news.getTitle()));
                notifyDataSetChanged();
                return;
            }
            notifyDataSetChanged();
            // On Lollipop and later the installer opens directly when the usage-access settings
            // screen is not available. When it is available but permission is missing,
            // MyDialogActivity is shown instead and no installer opens.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                boolean has = topapp.isUsageAccessSettingAvailable();
                if (!has) {
                    PackageUtils.installNormal(context, apkPath(news.getTitle()));
                } else {
                    boolean hasper = topapp.hasUsageStatsPermission(context);
                    if (!hasper) {
                        Intent show = new Intent(context,
                                MyDialogActivity.class);
                        context.startActivity(show);
                    } else {
                        PackageUtils.installNormal(context, apkPath(news.getTitle()));
                    }
                }
            } else {
                PackageUtils.installNormal(context, apkPath(news.getTitle()));
            }

            // 没有任务时无需上报任务状态
            if (news.getTask() == null) {
                try {
                    activeDownloads.remove(news);
                } catch (Exception e) {
                }
                return;
            }

            // The task row is found by appkey but written back by taskid, and only the state
            // column is written (3).
            TaskDownloadInfo taskDownloadInfo = TaskDownloadDao
                    .getInstance(context).getTaskDownloadInfo(news.getAppkey());
            if (taskDownloadInfo != null) {
                // 把状态改为3
                taskDownloadInfo.setState(3);

                try {
                    db.update(taskDownloadInfo, WhereBuilder.b(
                            "taskid", "=",
                            news.getTask().getTaskid()), "state");
                } catch (DbException e1) {
                    e1.printStackTrace();
                }
            }

            // The same report as at download start, now with status "1". The reply is ignored and
            // it uses the same retry and queue.
            String[][] params = {
                    {"mac", DeviceInfo2.getMacAddress(context)},
                    {"imei", DeviceInfo2.getDeviceId(context)},
                    {"taskid", news.getTask().getTaskid() + ""},
                    {"taskkey", ""}, {"status", "1"}
            };
            String myTaskUrl = NetAddress.setMytask(params);
            StringRequest myTaskRequest = new StringRequest(
                    myTaskUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                }
            });
            myTaskRequest.setRetryPolicy(new DefaultRetryPolicy(2000, 2, 1.0f));
            myTaskRequest.setShouldCache(true);
            MainApplication.imageQueue.add(myTaskRequest);
            try {
                activeDownloads.remove(news);
            } catch (Exception e) {
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            // The toast is picked by substrings of msg, so msg must be non-null. Whatever the
            // cause, the row is refreshed and the item leaves activeDownloads.
            if (msg.contains("SocketTimeout")) {
                ToastUtils.show(context, "网络连接超时，请重新下载");
            } else if (msg.contains("Unable to resolve host ")) {
                ToastUtils.show(context, "网络连接慢，请检查网络后重试");
            } else {
                ToastUtils.show(context, "下载失败请重新尝试");
            }
            refreshListItem();
            try {
                activeDownloads.remove(news);
            } catch (Exception e) {
            }

        }

        @Override
        public void onCancelled() {
            // A cancel redraws the row and drops the item from activeDownloads, and nothing else
            // changes.
            refreshListItem();
            try {
                activeDownloads.remove(news);
            } catch (Exception e) {
            }

        }
    }

    /**
     * Its view fields are filled by ViewUtils.inject in getView. The four data fields are set in
     * the constructor and replaced by update each time the row is recycled.
     */
    private class DownloadItemViewHolder {
        @ViewInject(R.id.lorvaria_tyadapter_appname)
        TextView txttitle;
        @ViewInject(R.id.lorvaria_tyadapter_icon)
        ImageView icon;
        @ViewInject(R.id.lorvaria_tyadapter_apptype)
        TextView txttype;
        @ViewInject(R.id.lorvaria_tyadapter_appsize)
        TextView appsize;
        @ViewInject(R.id.download_btn_xiazai)
        Button stopBtn;
        @ViewInject(R.id.progress_txt)
        TextView progresstxt;
        @ViewInject(R.id.lin_mark)
        LinearLayout lin_mark;
        @ViewInject(R.id.mark_txt)
        TextView mark_txt;
        @ViewInject(R.id.mark_icon)
        ImageView mark_icon;
        @ViewInject(R.id.top_txt)
        TextView txttop;
        @ViewInject(R.id.mark_txt_left)
        TextView mark_txt_left;
        @ViewInject(R.id.game_app_start_level)
        TextView app_start_level;
        @ViewInject(R.id.horizeon_list)
        HorizontalListView horizon;
        @ViewInject(R.id.lin_app_info)
        LinearLayout lin_app_info;
        private DownloadInfo downloadInfo;
        private AppItemData news;
        private TaskDownloadInfo taskDownloadInfo;
        /**
         * The list whose touch interception the image strip's listener switches off and on.
         */
        private ListView lview;

        public DownloadItemViewHolder(DownloadInfo downloadInfo,
                                      AppItemData news, TaskDownloadInfo taskDownloadInfo, ListView listview) {
            this.downloadInfo = downloadInfo;
            this.news = news;
            this.taskDownloadInfo = taskDownloadInfo;
            lview = listview;
        }

        /**
         * Bound to the download button by ViewUtils.inject. With no network it returns without any
         * feedback. Otherwise it branches first on whether the item has a task, then on the task
         * state and on whether the app is installed.
         */
        @OnClick({R.id.download_btn_xiazai})
        public void stop(View view) {
            if (NetworkChecker.isAvailable() == false) {
                return;
            }
            // 游戏任务列表和免费专区列表处理
            if (news.getTask() != null) {
                // 如果任务已经领取
                if (taskDownloadInfo != null
                        && taskDownloadInfo.getState() == 6) {
                    stopBtn.setText("打开");
                    PackageUtils.startAPPFromPackageName(context,
                            news.getAppkey());
                } else if (taskDownloadInfo != null
                        && taskDownloadInfo.getState() == 5) {
                    // A play time of zero or less is raised to 1, so isRunOneMin gets at least one
                    // minute: 0 becomes 1 and 3 stays 3.
                    int playTime = taskDownloadInfo.getPlaytime();
                    if (playTime <= 0) {
                        playTime = 1;
                    }
                    boolean isTimeOK = TaskDownloadDao.getInstance(
                            context).isRunOneMin(
                            news.getAppkey(), playTime);
                    // If the play time check fails, the app is launched again, but only when the
                    // package is installed and its info can be read, and on Lollipop and later the
                    // same usage-permission check as in onSuccess runs first.
                    if (!isTimeOK) {
                        // 如果没有安装运行

                        stopBtn.setText("继续体验");
                        if (PackageUtils.checkApkExist(context,
                                news.getAppkey())) {

                            if (PackageUtils
                                    .getInstalledAppInfoByPackageName(context,
                                            news.getAppkey()) != null) {

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    boolean has = topapp
                                            .isUsageAccessSettingAvailable();
                                    if (!has) {
                                        PackageUtils.startAPPFromPackageName(
                                                context, news.getAppkey());
                                    } else {
                                        boolean hasper = topapp
                                                .hasUsageStatsPermission(context);
                                        if (!hasper) {
                                            Intent show = new Intent(context,
                                                    MyDialogActivity.class);
                                            context.startActivity(show);
                                        } else {
                                            PackageUtils
                                                    .startAPPFromPackageName(
                                                            context,
                                                            news.getAppkey());
                                        }
                                    }
                                } else {
                                    PackageUtils.startAPPFromPackageName(
                                            context, news.getAppkey());
                                }
                            }
                        }
                    } else {
                        // 任务完成，给用户加余额。
                        stopBtn.setText("领取");
                        // 判断用户是否登录，如果没有，跳转到登录界面
                        int uid = preferences.getInt("uid", -1);
                        // -1 is the default when no "uid" is stored. That case opens the login
                        // page and returns before any request is sent.
                        if (uid == -1) {
                            Intent intent = new Intent(context,
                                    UserLoginPage.class);
                            context.startActivity(intent);
                            return;
                        }
                        String[][] params = {
                                {"mac", DeviceInfo2.getMacAddress(context)},
                                {"imei", DeviceInfo2.getDeviceId(context)},
                                {"taskid",
                                        news.getTask().getTaskid() + ""},
                                {"taskkey", ""}
                        };
                        String setGoldUrl = NetAddress.setGold(params);
                        // The holder may be rebound to another item before the reply arrives.
                        // These finals keep the claimed item and task row, and the news ==
                        // claimNews test below updates the button only while this holder still
                        // shows that item.
                        final AppItemData claimNews = news;
                        final TaskDownloadInfo claimTask = taskDownloadInfo;
                        StringRequest getGoldRequest = new StringRequest(setGoldUrl, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String s) {
                                // The reply is unpacked by position: [0] success flag, [1] state
                                // code, [2] message. A different layout makes these casts throw.
                                Object[] objects = NetAddress.setGoldData(s);
                                boolean setGoldSuccess = (boolean) objects[0];
                                int state = (int) objects[1];
                                String msg = (String) objects[2];
                                // On success a toast shows the task's bonus, the task row is set
                                // to 6 in the database, and the "cn.lorvaria.LOGIN" broadcast
                                // carries moneyrefresh so listeners can reload the balance.
                                if (setGoldSuccess) {
                                    ToastUtils.show(context, "任务完成，获取"
                                            + claimNews.getTask().getBonus() + "金币");
                                    if (news == claimNews) stopBtn.setText("打开");
                                    try {
                                        claimTask.setState(6);
                                        db.update(claimTask, WhereBuilder.b(
                                                "taskid", "=",
                                                claimNews.getTask().getTaskid()), "state");
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                    Intent intent = new Intent();
                                    intent.setAction("cn.lorvaria.LOGIN");
                                    intent.putExtra("moneyrefresh", true);
                                    context.sendBroadcast(intent);

                                } else if (state == -2) {
                                    ToastUtils
                                            .show(context, "登录过期，请退出后重新登录");
                                } else if (state == -6) {
                                    ToastUtils.show(context,
                                            "不符合领取条件！");
                                } else {
                                    if (state == -1) {
                                        ToastUtils
                                                .show(context, "手机机器码验证错误，领取失败！");
                                    } else if (state == -3) {
                                        ToastUtils
                                                .show(context, "任务秘钥错误，领取失败！");
                                    } else if (state == -4) {
                                        ToastUtils.show(context,
                                                "任务id无效，领取失败！");
                                    } else if (state == -5) {
                                        ToastUtils
                                                .show(context, "对不起，该任务次数已经用完，无法继续参与！");
                                    } else if (state == -10) {
                                        ToastUtils.show(context,
                                                "任务执行失败，领取失败！");
                                    } else if (state == -11) {
                                        ToastUtils.show(context,
                                                "对不起，任务过期！");
                                    } else if (state == -12) {
                                        ToastUtils.show(context, "任务未开始！");
                                    } else if (state == -13) {
                                        ToastUtils.show(context,
                                                "对不起，您已经参加过该任务 ！");
                                    } else if (state == -20) {
                                        ToastUtils.show(context,
                                                "参数错误，领取失败！");
                                    } else {
                                        // An unlisted code shows the server's own message text.
                                        ToastUtils.show(context, msg);
                                    }
                                    if (news == claimNews) stopBtn.setText("打开");
                                    try {
                                        claimTask.setState(6);
                                        db.update(claimTask, WhereBuilder.b(
                                                "taskid", "=",
                                                claimNews.getTask().getTaskid()), "state");
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }
                        }, new Response.ErrorListener() {
                            // A network error is dropped: the task row keeps its state and the row
                            // still shows 领取 on the next refresh.
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {

                            }
                        });
                        getGoldRequest.setRetryPolicy(new DefaultRetryPolicy(2000, 2, 1.0f));
                        MainApplication.imageQueue.add(getGoldRequest);
                    }
                } else {
                    // 如果任务没有领取
                    // 如果手机已经安装此软件
                    if (PackageUtils.checkApkExist(context,
                            news.getAppkey())) {
                        // The package is installed. An installed versionCode below the item's
                        // versioncode sends the click down the download path as an update; a null
                        // info does nothing.
                        PackageInfo info = PackageUtils
                                .getInstalledAppInfoByPackageName(context,
                                        news.getAppkey());
                        if (info != null) {
                            if (info.versionCode < news.getVersioncode()) {
                                loaddownlisten(downloadInfo, news,
                                        taskDownloadInfo, stopBtn, null,
                                        progresstxt, null);
                            } else {
                                // 没有任务，直接打开
                                if (news.getTask() == null) {
                                    PackageUtils.startAPPFromPackageName(
                                            context, news.getAppkey());
                                } else {
                                    // 如果有任务
                                    // 不是从免费助手下载的，无法获得金币
                                    if (taskDownloadInfo == null) {
                                        PackageUtils.startAPPFromPackageName(
                                                context, news.getAppkey());
                                        ToastUtils
                                                .show(context,
                                                        "游戏不是从手游助手下载,"
                                                                + "无法领取金币,请卸载,重新到手游助手下载安装");
                                    } else {
                                        // 把数据为改为5
                                        try {
                                            // The stored row is read again by taskid and set to
                                            // state 5, which refresh and the next click treat as
                                            // trial in progress. A DbException here skips the
                                            // launch, but the status report below is still sent.
                                            TaskDownloadInfo storedTaskInfo = TaskDownloadDao
                                                    .getInstance(context)
                                                    .getTaskDownloadInfoByTaskid(
                                                            news.getTask()
                                                                    .getTaskid());

                                            storedTaskInfo.setState(5);
                                            db.update(storedTaskInfo,
                                                    WhereBuilder
                                                            .b(
                                                                    "taskid",
                                                                    "=",
                                                                    news.getTask()
                                                                            .getTaskid()),
                                                    "state");

                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                boolean has = topapp
                                                        .isUsageAccessSettingAvailable();
                                                if (!has) {
                                                    PackageUtils
                                                            .startAPPFromPackageName(
                                                                    context,
                                                                    news.getAppkey());
                                                } else {
                                                    boolean hasper = topapp
                                                            .hasUsageStatsPermission(context);
                                                    if (!hasper) {
                                                        Intent show = new Intent(
                                                                context,
                                                                MyDialogActivity.class);
                                                        context.startActivity(show);
                                                    } else {
                                                        PackageUtils
                                                                .startAPPFromPackageName(
                                                                        context,
                                                                        news.getAppkey());
                                                    }
                                                }
                                            } else {
                                                PackageUtils
                                                        .startAPPFromPackageName(
                                                                context,
                                                                news.getAppkey());
                                            }
                                        } catch (DbException e) {
                                            e.printStackTrace();
                                        }

                                        // Reports status "2" for this task with the same empty
                                        // taskkey. The reply is ignored.
                                        String[][] params = {
                                                {"mac",
                                                        DeviceInfo2.getMacAddress(context)},
                                                {"imei",
                                                        DeviceInfo2.getDeviceId(context)},
                                                {"taskid",
                                                        news.getTask().getTaskid()
                                                                + ""},
                                                {"taskkey", ""}, {"status", "2"}
                                        };
                                        String myTaskUrl = NetAddress
                                                .setMytask(params);
                                        StringRequest myTaskRequest = new StringRequest(
                                                myTaskUrl, new Response.Listener<String>() {
                                            @Override
                                            public void onResponse(String s) {

                                            }
                                        }, new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError volleyError) {
                                            }
                                        });
                                        myTaskRequest.setRetryPolicy(new DefaultRetryPolicy(2000, 2,
                                                1.0f));
                                        myTaskRequest.setShouldCache(true);
                                        MainApplication.imageQueue.add(myTaskRequest);
                                    }
                                }

                            }
                        }
                    } else {
                        // 如果手机没有安装此软件
                        loaddownlisten(downloadInfo, news,
                                taskDownloadInfo, stopBtn, null,
                                progresstxt, null);

                    }
                }
            } else {
                // Items without a task only choose between updating or downloading through
                // loaddownlisten and launching the installed app; a null package info does
                // nothing.
                if (PackageUtils.checkApkExist(context, news.getAppkey())) {
                    PackageInfo info = PackageUtils
                            .getInstalledAppInfoByPackageName(context,
                                    news.getAppkey());
                    if (info != null) {
                        if (info.versionCode < news.getVersioncode()) {
                            loaddownlisten(downloadInfo, news,
                                    taskDownloadInfo, stopBtn, null,
                                    progresstxt, null);
                        } else {
                            PackageUtils.startAPPFromPackageName(context,
                                    news.getAppkey());
                        }
                    }
                } else {
                    loaddownlisten(downloadInfo, news,
                            taskDownloadInfo, stopBtn, null, progresstxt,
                            null);

                }
            }
        }

        /**
         * Replaces the holder's data before redrawing, so a later click acts on the new item and
         * not on the one the recycled row showed before.
         */
        public void update(DownloadInfo downloadInfo, AppItemData news,
                           TaskDownloadInfo taskDownloadInfo) {
            this.downloadInfo = downloadInfo;
            this.news = news;
            this.taskDownloadInfo = taskDownloadInfo;
            refresh();
        }

        /**
         * Sets every view from the bound item: image strip, task banner, rank, title, type, size,
         * grade icon and icon, and last the button label. Task states 5 and 6 return early with a
         * fixed label, before the install check and loaddown.
         */
        public void refresh() {
            if (fristPicshow) {
                if (news.getPosition() == 0) {
                    horizon.setVisibility(View.VISIBLE);
                    // Each refresh of the first row builds a new image adapter from the item's
                    // image URLs.
                    LorvariaImageAdapter lorvariaImageAdapter = new LorvariaImageAdapter(
                            context,
                            news.getImgurls(),
                            width);
                    horizon.setAdapter(lorvariaImageAdapter);
                    horizon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        }
                    });
                    // Move, up and scroll events keep the parent list from intercepting, so a
                    // horizontal drag stays in the strip, and cancel hands control back. Returning
                    // false lets the strip handle the event as well.
                    horizon.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_MOVE:
                                    // 当前为横向滑动
                                    lview.requestDisallowInterceptTouchEvent(true);
                                    break;
                                case MotionEvent.ACTION_UP:
                                    lview.requestDisallowInterceptTouchEvent(true);
                                    break;
                                case MotionEvent.ACTION_CANCEL:
                                    lview.requestDisallowInterceptTouchEvent(false);
                                    break;
                                case MotionEvent.ACTION_SCROLL:
                                    lview.requestDisallowInterceptTouchEvent(true);
                                    break;
                            }
                            return false;
                        }
                    });
                } else {
                    horizon.setVisibility(View.GONE);
                }

            } else {
                horizon.setVisibility(View.GONE);
            }

            if (news.getTask() == null) {
                lin_mark.setVisibility(View.GONE);
                mark_icon.setVisibility(View.GONE);
            } else {
                lin_mark.setVisibility(View.VISIBLE);
                mark_icon.setVisibility(View.VISIBLE);
                // A play time of 0 is shown as one minute. Play time 3 with bonus 50 gives
                // "下载试玩3分钟送50金币，可兑换Q币等奖品".
                if (news.getTask().getPlaytime() == 0) {
                    mark_txt.setText("下载试玩1分钟领"
                            + news.getTask().getBonus() + "金币，可兑换Q币等奖品");
                } else {
                    mark_txt.setText("下载试玩"
                            + news.getTask().getPlaytime() + "分钟送"
                            + news.getTask().getBonus() + "金币，可兑换Q币等奖品");
                }

            }
            if (showTop == true) {
                // Position 0 gives rank "1" in 0xFFFF7900, positions 1 and 2 get their own colors,
                // and from position 3 on the rank uses 0xFF1B1B1B.
                if (news.getPosition() == 0) {
                    txttop.setTextColor(0xFFFF7900);
                } else if (news.getPosition() == 1) {
                    txttop.setTextColor(0xFFFFAF00);
                } else if (news.getPosition() == 2) {
                    txttop.setTextColor(0xFFFFC100);
                } else {
                    txttop.setTextColor(0xFF1B1B1B);
                }
                txttop.setText((news.getPosition() + 1) + "");
                txttop.setVisibility(View.VISIBLE);
                // Only task rows change mark_txt_left. Rows without a task leave it as it was.
                if (news.getTask() != null) {
                    mark_txt_left.setVisibility(View.VISIBLE);
                }
            } else {
                txttop.setVisibility(View.GONE);
                if (news.getTask() != null) {
                    mark_txt_left.setVisibility(View.GONE);
                }

            }

            // A null title leaves the text view with whatever it showed before.
            if (news.getTitle() != null) {
                txttitle.setText(news.getTitle());
            }
            // The level picks the grade drawable. 0 and 1 both use app_grade_1, 2 to 4 use the
            // matching drawable, and any other value, the default 5 or a negative rank included,
            // uses app_grade_5.
            int level = 5;
            if (news != null) {
                level = news.getRank();
            }


            if (news != null && news.getTypename() != null) {
                txttype.setText(news.getTypename());
            } else {
                txttype.setText("其他");
            }

            // The size is shown as the float's text plus "M", so 12.5f shows "12.5M". An exact 0
            // shows "0M".
            if (news != null && news.getSize() != 0.0f) {
                appsize.setText(news.getSize() + "M");
            } else {
                appsize.setText("0M");
            }
            if (level == 0) {
                app_start_level
                        .setBackgroundResource(R.drawable.app_grade_1);
            } else if (level == 1) {
                app_start_level
                        .setBackgroundResource(R.drawable.app_grade_1);
            } else if (level == 2) {
                app_start_level
                        .setBackgroundResource(R.drawable.app_grade_2);
            } else if (level == 3) {
                app_start_level
                        .setBackgroundResource(R.drawable.app_grade_3);
            } else if (level == 4) {
                app_start_level
                        .setBackgroundResource(R.drawable.app_grade_4);
            } else {
                app_start_level
                        .setBackgroundResource(R.drawable.app_grade_5);
            }

            // With an empty icon URL no load is started, so the ImageView keeps its current image.
            if (!TextUtils.isEmpty(news.getIcon())) {
                ImageLoadUtils.loadImage(icon, news.getIcon(), context);
            }

            // 游戏任务列表和免费专区列表处理
            if (news.getTask() != null) {
                // 如果任务已经领取
                if (taskDownloadInfo != null
                        && taskDownloadInfo.getState() == 6) {
                    stopBtn.setText("打开");
                    return;
                } else if (taskDownloadInfo != null
                        && taskDownloadInfo.getState() == 5) {
                    int playTime = taskDownloadInfo.getPlaytime();
                    if (playTime <= 0) {
                        playTime = 1;
                    }
                    boolean isTimeOK = TaskDownloadDao.getInstance(
                            context).isRunOneMin(
                            news.getAppkey(), playTime);
                    if (!isTimeOK) {
                        // 如果没有安装运行
                        stopBtn.setText("继续体验");
                        return;
                    } else {
                        stopBtn.setText("领取");
                        return;
                    }
                }
            }


            // 当前不在下载列表对游戏进行初始化操作
            if (PackageUtils.checkApkExist(context, news.getAppkey())) {
                PackageInfo info = PackageUtils
                        .getInstalledAppInfoByPackageName(context,
                                news.getAppkey());
                // 取得当前的下载记录
                downloadInfo = downloadManager.getDownloadInfoByid(news
                        .getDid());
                if (info != null) {
                    // An older installed version shows 更新 first, and loaddown may then replace it
                    // with a label taken from the download state.
                    if (info.versionCode < news.getVersioncode()) {
                        stopBtn.setText("更新");
                        loaddown(stopBtn, downloadInfo, news, "更新", null,
                                txttype, progresstxt, null, app_start_level, lin_app_info);
                    } else {
                        // An up-to-date install shows 打开, or 体验 for a task item that already has a
                        // task row, and returns without looking at the download state.
                        if (news.getTask() == null) {


                            stopBtn.setText("打开");
                            return;
                        } else {
                            if (taskDownloadInfo != null) {
                                stopBtn.setText("体验");
                            } else {
                                stopBtn.setText("打开");
                            }

                            return;
                        }
                    }
                }
            } else {
                // The app is not installed, so loaddown picks the label from the download record,
                // with "下载" as the default.
                loaddown(stopBtn, downloadInfo, news, "下载", null, txttype,
                        progresstxt, null, app_start_level, lin_app_info);

            }
        }
    }

}
