/*
 * Binds a mixed game home-page list with four kinds of row: category headers, downloadable app
 * rows, a remote ad banner and collection banners. getView maps each ItemListDataBase type to a
 * view type. App rows pair a DownloadItemViewHolder with a DownloadRequestCallBackMAIN, so
 * progress reported by DownloadManager reaches the holder bound to that item. A tap goes through
 * the holder's stop method, which calls loaddownlisten to start, pause, resume or install; refresh
 * and loaddown redraw the row from the stored DownloadInfo. Task rows also keep a TaskDownloadInfo
 * record in the local database and report progress to the server with Volley requests sent after a
 * short delay.
 */
package cn.lorvaria.phoneassist.newadapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lorvaria.download.DownloadInfo;
import cn.lorvaria.download.DownloadManager;
import cn.lorvaria.download.DownloadService;
import cn.lorvaria.download.ImageLoadUtils;
import cn.lorvaria.phoneassist.CommonSoftwarePage;
import cn.lorvaria.phoneassist.LorvaRiaAppDetailActivity;
import cn.lorvaria.phoneassist.LorvaRiaCollectSubPage;
import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.MyDialogActivity;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.fragment2.BestChoseFragment;
import cn.lorvaria.phoneassist.sqlite.TaskDownloadDao;
import cn.lorvaria.phoneassist.database.TaskStatusStore;
import cn.lorvaria.phoneassist.common.AppItemData;
import cn.lorvaria.phoneassist.common.BestTitle;
import cn.lorvaria.phoneassist.common.ItemListDataBase;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.common.NewCollectitemData;
import cn.lorvaria.phoneassist.common.StringUtils;
import cn.lorvaria.phoneassist.common.TaskDownloadInfo;
import cn.lorvaria.phoneassist.common.TaskStatusRecord;
import cn.lorvaria.phoneassist.common.TaskStatusUtils;
import cn.lorvaria.phoneassist.common.adData;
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
import com.android.volley.toolbox.StringRequest;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.PackageUtils;
import com.lidroid.xutils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.HttpHandler.State;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ListView using this adapter must wrap it in a HeaderViewListAdapter, because
 * DownloadItemViewHolder casts lview.getAdapter() to that class to reach the adapter's loaddown,
 * loaddownlisten, isfree and notifyDataSetChanged. Every list element must report a type from 1 to
 * 4, since getItemViewType subtracts one and the result has to fall inside MAX_VIEW_TYPE.
 */
public class GameMainPageAdapter extends BaseAdapter {
    /**
     * Computed once when the class loads and shared by every adapter instance. apkPath appends the
     * cleaned title directly to this string, so this value must supply any trailing directory
     * separator itself.
     */
    public static String downPath = ImageLoadUtils.getDownloadDir();
    /**
     * Opened per adapter on the shared database name. It saves and updates TaskDownloadInfo and
     * DownloadInfo rows both from the UI thread and from the worker threads started in the
     * callbacks and in loaddownlisten.
     */
    private DbUtils db;
    /**
     * Process-wide list shared by all adapter instances. onStart and onLoading add the item only
     * if contains (equals-based) does not already find it. onSuccess, onFailure and onCancelled
     * remove it. The list lives as long as the process.
     */
    public static java.util.List<AppItemData> activeDownloads = new ArrayList<AppItemData>();
    Context context;
    private int width;
    private List<ItemListDataBase> list;
    private boolean fristPicshow;
    /**
     * Gates both image loading and list notifications. While it is false, a row whose image was
     * never loaded shows a placeholder, and notifyDataSetChanged drops the call.
     * DownloadItemViewHolder reads this public field through the wrapped list adapter.
     */
    public boolean isfree = true;
    /**
     * Maps an item's did to the holder most recently bound to it; both getView branches write an
     * entry on every bind of an app row. Entries are only added or overwritten in this class,
     * never removed, so a key can still point at a holder that was later rebound to another item.
     */
    public Map<Integer, DownloadItemViewHolder> map = new HashMap<Integer, GameMainPageAdapter.DownloadItemViewHolder>();
    private boolean showTop;
    private ListView listview;
    private UsageStatsHelper topapp;
    private SharedPreferences preferences;
    private DownloadManager downloadManager;
    private int loadcount = 0;
    /**
     * Re-entrancy guard for notifyDataSetChanged: it is false only while
     * super.notifyDataSetChanged() runs, so a nested call made during that run is ignored.
     */
    private boolean flag = true;
    /**
     * Stored exactly as passed to fragmentIsHideOrShow. notifyDataSetChanged forwards only while
     * this is true.
     */
    private boolean hide = true;

    /**
     * Must equal the number of ITEM_ constants below. ListView allocates one recycle pool per view
     * type, and getItemViewType returns values from 0 to 3.
     */
    private static final int MAX_VIEW_TYPE = 4;
    private static final int ITEM_ONE = 0;
    private static final int ITEM_TWO = 1;
    private static final int ITEM_THREE = 2;
    private static final int ITEM_FOUR = 3;

    /**
     * Opens the database, fetches the usage-stats helper singleton and the shared download
     * manager, and opens the "phoneassist" preferences, where stop later reads the "uid" and
     * "bindPhone" keys before a bonus claim.
     */
    public GameMainPageAdapter(Context context, List<ItemListDataBase> list,
                               boolean fristPicshow, boolean showTop, ListView listview,
                               int width, BestChoseFragment bestChoseFragment) {
        this.context = context;
        this.list = list;
        this.width = width;
        this.fristPicshow = fristPicshow;
        this.listview = listview;
        this.showTop = showTop;
        this.db = DbUtils.create(context, ImageLoadUtils.dbName);
        topapp = UsageStatsHelper.getInstance(context);
        downloadManager = DownloadService.getDownloadManager(context);
        preferences = context.getSharedPreferences("phoneassist",
                context.MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView asks for no rows.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null list or a null element. A position outside the list still throws
        // from List.get.
        return list == null || list.get(position) == null ? null : list
                .get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return MAX_VIEW_TYPE;
    }

    @Override
    public int getItemViewType(int position) {
        // Converts the one-based data type to the zero-based view type. For example, type 2 gives
        // 1, which is ITEM_TWO (an app row), and type 4 gives 3, which is ITEM_FOUR (a collection
        // banner).
        return list.get(position).getType() - 1;
    }

    /**
     * Works in two phases. First it resolves the data objects this row type needs, looking up or
     * creating the download and task records for app rows. Then it inflates or recycles the
     * matching layout and binds it. The locals are final so the anonymous click listeners can
     * capture them, and every branch assigns each local exactly once.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        Holder1 holder1 = null;
        Holder3 holder3 = null;
        Holder2 holder2 = null;
        final BestTitle bestTitle;
        final AppItemData appItem;
        final DownloadInfo downloadInfo;
        final NewCollectitemData collectItem;
        final TaskDownloadInfo taskDownloadInfo;
        if (type == ITEM_ONE) {
            bestTitle = list.get(position).getData1();
            appItem = null;
            downloadInfo = null;
            collectItem = null;
            taskDownloadInfo = null;
        } else if (type == ITEM_TWO) {
            appItem = list.get(position).getData2();
            bestTitle = null;
            collectItem = null;
            TaskDownloadInfo tinfo=null;
            // A type-2 row whose getData2 is null gets no download or task lookup. The binding
            // phase below then skips the recycled case for it.
            if (appItem != null) {
                appItem.setPosition(position);
                // Only task items keep a TaskDownloadInfo. If none is stored for the taskid, a
                // fresh record is built and saved at once, so later lookups by taskid in stop and
                // in the callbacks find a row. If the save fails, the error is only printed, and
                // the unsaved object is still used for this bind.
                if (appItem.getTask() != null) {
                    TaskDownloadDao taskDao = TaskDownloadDao.getInstance(context);
                    TaskDownloadInfo info = taskDao.getTaskDownloadInfoByTaskid(appItem
                            .getTask().getTaskid());
                    if (info == null) {
                        info = new TaskDownloadInfo(appItem.getId(),
                                appItem.getTask().getTaskid(), "", 0,
                                appItem.getAppkey(), appItem.getTitle(), -1, -1);
                        try {
                            db.save(info);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                    tinfo = info;
                }else{
                    tinfo=null;
                }
                // The download record is keyed by the item's did. A null result means no download
                // exists yet, and loaddownlisten treats that as a fresh start.
                downloadInfo = downloadManager.getDownloadInfoByid(appItem.getDid());
                taskDownloadInfo = tinfo;
            }else{
                downloadInfo=null;
                taskDownloadInfo=null;
            }
        } else if (type == ITEM_FOUR) {
            collectItem = list.get(position).getData4();
            downloadInfo = null;
            taskDownloadInfo = null;
            appItem = null;
            bestTitle = null;
        } else {
            collectItem = null;
            downloadInfo = null;
            taskDownloadInfo = null;
            appItem = null;
            bestTitle = null;
        }

        final BestTitle finalTitle = bestTitle;
        switch (type) {
            case ITEM_ONE:
                // “新品推荐”跳转到 new 类型
                final String newItemsType = "new";
                if (convertView == null) {
                    convertView = View.inflate(context,
                            R.layout.lorvaria_bestchose_itemone, null);
                    holder1 = new Holder1(convertView);
                    convertView.setTag(holder1);
                } else {
                    holder1 = (Holder1) convertView.getTag();
                }
                // With a null title the recycled header keeps whatever text, icon and click
                // listener it showed before.
                if (finalTitle != null) {
                    final BestTitle title = finalTitle;
                    // The listener is replaced on each bind. It chooses the category by exact
                    // title match, and a title other than the four literals opens nothing.
                    holder1.best_chose.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (title.getTitle().equals("精品推荐")) {
                                Intent intent = new Intent(context,
                                        CommonSoftwarePage.class);
                                intent.putExtra("type", "youxi");
                                intent.putExtra("showpic", false);
                                intent.putExtra("issoft", false);
                                context.startActivity(intent);
                            } else if (title.getTitle().equals("热门网游")) {
                                Intent intent = new Intent(context,
                                        CommonSoftwarePage.class);
                                intent.putExtra("type", "online");
                                intent.putExtra("showpic", false);
                                intent.putExtra("issoft", false);
                                context.startActivity(intent);
                            } else if (title.getTitle().equals("休闲游戏")) {
                                Intent intent = new Intent(context,
                                        CommonSoftwarePage.class);
                                intent.putExtra("type", "game");
                                intent.putExtra("showpic", false);
                                intent.putExtra("issoft", false);
                                context.startActivity(intent);
                            } else if (title.getTitle().equals("新品推荐")) {
                                Intent intent = new Intent(context,
                                        CommonSoftwarePage.class);
                                intent.putExtra("type", newItemsType);
                                intent.putExtra("showpic", false);
                                intent.putExtra("issoft", true);
                                context.startActivity(intent);
                            }

                        }
                    });
                    holder1.play_title.setText(finalTitle.getTitle());
                    // The icon is chosen by the same exact title match. An unknown title leaves
                    // the recycled icon unchanged.
                    if (finalTitle.getTitle().equals("新品推荐")) {
                        holder1.icon_view
                                .setImageResource(R.drawable.lorvaria_main_icon_soft);
                    } else if (finalTitle.getTitle().equals("精品推荐")) {
                        holder1.icon_view
                                .setImageResource(R.drawable.lorvaria_main_icon_jptj);
                    } else if (finalTitle.getTitle().equals("热门网游")) {
                        holder1.icon_view
                                .setImageResource(R.drawable.lorvaria_main_icon_online);
                    } else if (finalTitle.getTitle().equals("休闲游戏")) {
                        holder1.icon_view
                                .setImageResource(R.drawable.lorvaria_main_icon_xxyx);
                    }
                }

                break;
            case ITEM_TWO:

                // A freshly inflated app row builds its callback and holder with references to
                // each other. The callback starts with a null holder and receives it through
                // setViewHolder. The holder also keeps the callback, because loaddownlisten hands
                // holder.getCallBackMAIN() to DownloadManager when it starts or resumes a
                // download.
                if (convertView == null) {
                    convertView = View.inflate(context,
                            R.layout.lorvaria_fragment_list_main, null);
                    DownloadRequestCallBackMAIN downloadRequestCallBack = new DownloadRequestCallBackMAIN(
                            downloadInfo, appItem, null);
                    DownloadItemViewHolder holder = new DownloadItemViewHolder(
                            downloadInfo, appItem, taskDownloadInfo, listview, topapp,
                            preferences, db, downloadManager,
                            downloadRequestCallBack);
                    downloadRequestCallBack.setViewHolder(holder);
                    holder.setCallBackMAIN(downloadRequestCallBack);
                    // Injection fills the @ViewInject fields and binds the @OnClick stop method.
                    // It has to run before refresh, because refresh writes to those views.
                    ViewUtils.inject(holder, convertView);
                    convertView.setTag(holder);
                    holder.refresh();

                    HttpHandler<File> handler;
                    // A download handler means a transfer is in progress or queued. Its callback
                    // is pointed at this new row so progress updates stop going to a callback
                    // built for an earlier view.
                    if (downloadInfo != null && (handler = downloadInfo
                            .getHandler()) != null) {
                        RequestCallBack requestCallBack = handler.getRequestCallBack();
                        // For a DelegatingCallBack only the inner callback is swapped, and this
                        // swap uses a new callback object instead of the one stored in the holder.
                        if (requestCallBack instanceof DownloadManager.DelegatingCallBack) {
                            ((DownloadManager.DelegatingCallBack) requestCallBack)
                                    .setCallBack(new DownloadRequestCallBackMAIN(
                                            downloadInfo, appItem, holder));
                        }
                        // refreshListItem reads userTag as a WeakReference to the holder. The weak
                        // reference lets the view be collected while the handler is still running;
                        // in that case refreshListItem skips the refresh.
                        handler.getRequestCallBack().setUserTag(
                                new WeakReference<DownloadItemViewHolder>(holder));
                        holder.refresh();
                    } else {
                        holder.refresh();
                    }
                    // Type-2 rows reaching this point must carry a non-null getData2, because
                    // getDid is called on it.
                    map.put(appItem.getDid(), holder);
                } else if (appItem != null) {
                    final DownloadItemViewHolder holder = (DownloadItemViewHolder) convertView
                            .getTag();
                    // update stores the new item and records and redraws the row. A new callback
                    // is then created for each bind, so the previous callback, still tied to the
                    // old item's DownloadInfo and AppItemData, is not reused.
                    holder.update(downloadInfo, appItem, taskDownloadInfo);
                    DownloadRequestCallBackMAIN dcb = new DownloadRequestCallBackMAIN(
                            downloadInfo, appItem, holder);
                    dcb.setViewHolder(holder);
                    holder.setCallBackMAIN(dcb);
                    HttpHandler<File> handler;
                    if (downloadInfo != null
                            && (handler = downloadInfo.getHandler()) != null) {
                        RequestCallBack requestCallBack = handler.getRequestCallBack();

                        if (requestCallBack instanceof DownloadManager.DelegatingCallBack) {
                            ((DownloadManager.DelegatingCallBack) requestCallBack).setCallBack(dcb);
                        } else {
                            // A handler whose callback is not a DelegatingCallBack gets the new
                            // callback set directly.
                            handler.setRequestCallBack(dcb);
                        }
                        handler.getRequestCallBack().setUserTag(
                                new WeakReference<DownloadItemViewHolder>(holder));
                        holder.refresh();
                    } else {
                        holder.refresh();
                    }
                    map.put(appItem.getDid(), holder);
                }
                break;
            case ITEM_THREE:
                if (convertView == null) {
                    convertView = View.inflate(context,
                            R.layout.lorvaria_bestchose_itemtwo, null);
                    holder2 = new Holder2(convertView);
                    convertView.setTag(holder2);
                } else {
                    holder2 = (Holder2) convertView.getTag();
                }
                // The channel comes from the UMENG_CHANNEL manifest meta-data and may be null. The
                // banner is requested again on every bind of this row, including binds caused by
                // scrolling. Exceptions are swallowed so the row still returns.
                String bannerUrl = NetAddress.getBanner(7, getMetaValue(context, "UMENG_CHANNEL"), "");
                try {
                    loadBanner(bannerUrl, holder2.bannerview);
                } catch (Exception e) {
                }
                break;
            case ITEM_FOUR:
                if (convertView == null) {
                    convertView = View.inflate(context,
                            R.layout.lorvaria_bestchose_itemthree, null);
                    holder3 = new Holder3(convertView);
                    convertView.setTag(holder3);
                } else {
                    holder3 = (Holder3) convertView.getTag();
                }
                if (collectItem != null) {
                    // An image is loaded when loading is allowed or when it already loaded once.
                    // Marking finishLoad means later binds keep loading this image even while
                    // isfree is false, instead of falling back to the placeholder.
                    if (isfree || collectItem.isFinishLoad()) {
                        collectItem.setFinishLoad(true);
                        ImageLoadUtils.loadImage(holder3.bannerview,
                                collectItem.getLitpic(), context);
                    } else {
                        holder3.bannerview
                                .setImageResource(R.drawable.default_background_2_1);
                    }
                    holder3.title.setText(collectItem.getTitle());
                    final NewCollectitemData finalCollectdata = collectItem;
                    // The tap passes the whole collection item as a Serializable extra named
                    // "data" to the collection sub-page.
                    holder3.bannerview.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context,
                                    LorvaRiaCollectSubPage.class);
                            Bundle bunde = new Bundle();
                            bunde.putSerializable("data", finalCollectdata);
                            intent.putExtras(bunde);
                            context.startActivity(intent);
                        }

                    });
                }
                break;
        }

        return convertView;
    }

    /**
     * An inner (non-static) class, so it can call the adapter's guarded notifyDataSetChanged and
     * use its context, db and topapp. Each lifecycle callback follows the same pattern: set the
     * matching State on downloadInfo (errors swallowed, including a null downloadInfo), update
     * activeDownloads, then refresh the row found through userTag.
     */
    class DownloadRequestCallBackMAIN extends RequestCallBack<File> {

        private DownloadInfo downloadInfo;
        private AppItemData news;
        private DownloadItemViewHolder viewHolder;

        public DownloadItemViewHolder getViewHolder() {
            return viewHolder;
        }

        public DownloadInfo getDownloadInfo() {
            return downloadInfo;
        }

        public void setDownloadInfo(DownloadInfo downloadInfo) {
            this.downloadInfo = downloadInfo;
        }

        public AppItemData getNews() {
            return news;
        }

        public void setNews(AppItemData news) {
            this.news = news;
        }

        public void setViewHolder(DownloadItemViewHolder viewHolder) {
            this.viewHolder = viewHolder;
        }

        public DownloadRequestCallBackMAIN(DownloadInfo downloadInfo,
                                           AppItemData news, DownloadItemViewHolder viewHolder) {
            super();
            this.downloadInfo = downloadInfo;
            this.news = news;
            this.viewHolder = viewHolder;
        }

        /**
         * userTag is set in getView to a WeakReference of the bound holder. It stays null when no
         * holder was attached, and the reference returns null after the view has been collected;
         * in both cases nothing is redrawn. Otherwise the holder redraws itself from its current
         * fields, and then the whole list is notified, which the adapter's override may drop.
         */
        private void refreshListItem() {
            if (userTag == null) {
                return;
            }
            DownloadItemViewHolder holder = (DownloadItemViewHolder) ((WeakReference) userTag)
                    .get();
            // Wrapped in try because the holder read from the weak reference may already be null
            // here; the null check comes after the log.
            try {
                Log.d("现在测试刷新ITEM", "正在执行刷新ITEM" + holder.news.getTitle()
                        + news.getTitle());
            } catch (Exception e) {

            }
            if (holder != null) {
                holder.refresh();
                notifyDataSetChanged();
            }
        }

        @Override
        public void onWait() {
            super.onWait();
            try {
                downloadInfo.setState(State.WAITING);
            } catch (Exception e) {

            }

            refreshListItem();
        }

        /**
         * Unlike the other callbacks, onStart notifies the whole list rather than refreshing the
         * tagged row.
         */
        @Override
        public void onStart() {
            try {
                downloadInfo.setState(State.STARTED);
            } catch (Exception e) {

            }
            notifyDataSetChanged();
            try {
                if (!activeDownloads.contains(news)) {
                    activeDownloads.add(news);
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            // When NetworkChecker.canRefresh() returns false, the tick is dropped entirely,
            // including the state change and the activeDownloads update. A later tick that passes
            // the check applies them.
            if (!NetworkChecker.canRefresh()) {
                return;
            }
            try {
                downloadInfo.setState(State.LOADING);
            } catch (Exception e) {

            }
            refreshListItem();
            try {
                if (!activeDownloads.contains(news)) {
                    activeDownloads.add(news);
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            try {
                downloadInfo.setState(State.SUCCESS);
            } catch (Exception e) {

            }
            refreshListItem();
            if (news.getTask() == null) {
                PackageUtils.installNormal(context, apkPath(news));
                return;
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (!topapp.isUsageAccessSettingAvailable()) {
                        PackageUtils.installNormal(context, apkPath(news));
                    } else {
                        if (!topapp.hasUsageStatsPermission(context)) {
                            Intent intent = new Intent(context,
                                    MyDialogActivity.class);
                            context.startActivity(intent);
                        } else {
                            PackageUtils.installNormal(context, apkPath(news));
                        }

                    }
                } else {
                    PackageUtils.installNormal(context, apkPath(news));
                }
                refreshListItem();
                final DownloadRequestCallBackMAIN main = this;
                // The worker waits 500 ms before touching the database and network, and runs off
                // the UI thread so the database update does not block it.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        TaskDownloadDao man = TaskDownloadDao
                                .getInstance(context);
                        TaskDownloadInfo info = man
                                .getTaskDownloadInfo(main.news.getAppkey());
                        // The record is found by appkey, but the update matches on taskid and
                        // writes only the "state" column, setting it to 3. When no record exists
                        // for the appkey, no update is made, but the server report below is still
                        // sent.
                        if (info != null) {
                            info.setState(3);
                            try {
                                db.update(
                                        info,
                                        WhereBuilder.b("taskid", "=", main.news
                                                .getTask().getTaskid()),
                                        "state");
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }

                        // Reports status "1" for this taskid, along with the device MAC and IMEI
                        // and an empty task key.
                        String url = NetAddress.setMytask(new String[][]{
                                {"mac", DeviceInfo2.getMacAddress(context)},
                                {"imei", DeviceInfo2.getDeviceId(context)},
                                {"taskid", "" + main.news.getTask().getTaskid()},
                                {"taskkey", ""}, {"status", "1"},
                        });
                        StringRequest snr_request = new StringRequest(
                                url,
                                new Response.Listener<String>() {

                                    public void onResponse(String response) {
                                        // Any successful HTTP response, whatever its body says,
                                        // stores a TaskStatusRecord for this task. stop later
                                        // checks TaskStatusStore before claiming, so this record
                                        // affects the claim path.
                                        TaskStatusRecord record = new TaskStatusRecord(
                                                main.news.getTask().getTaskid(),
                                                main.news.getAppkey(), 0, 1, 0);
                                        TaskStatusStore store = TaskStatusStore
                                                .getInstance(context);
                                        store.save(record);
                                        Timber.tag("Assistant").d(
                                                "错误代码:" + response + "*********"
                                                        + "错误信息：" + "***************URL："
                                                        + NetAddress.getMyTask(new String[][]{
                                                        {
                                                                "mac",
                                                                DeviceInfo2
                                                                        .getMacAddress(context)},
                                                        {"imei",
                                                                DeviceInfo2
                                                                        .getDeviceId(context)},
                                                        {"taskid",
                                                                ""
                                                                        + main.news.getTask()
                                                                        .getTaskid()},
                                                        {"taskkey", ""},
                                                        {"status", "1"},}));
                                    }
                                }, new Response.ErrorListener() {

                            public void onErrorResponse(VolleyError error) {
                                Timber.tag("Assistant").d(
                                        "错误代码（URL链接无结果）:" + error.toString());
                            }
                        });
                        // Volley's DefaultRetryPolicy grows the timeout by timeout times the
                        // multiplier on each retry. Starting at 2000 ms with up to 2 retries and a
                        // multiplier of 1.0, the attempts wait 2000, 4000 and 8000 ms.
                        snr_request.setRetryPolicy(new DefaultRetryPolicy(2000,
                                2, 1.0f));
                        MainApplication.imageQueue.add(snr_request);
                    }
                }).start();

            }
            try {

                // Runs on both the task and non-task paths, except that the non-task path returns
                // early above and skips it.
                activeDownloads.remove(news);
            } catch (Exception e) {

            }

        }

        @Override
        public void onFailure(HttpException error, String msg) {
            if (msg.contains("SocketTimeout")) {
                ToastUtils.show(context, "网络连接超时，请重新下载");
            } else if (msg.contains("Unable to resolve host ")) {
                ToastUtils.show(context, "网络连接慢，请检查网络后重试");
            } else {
                ToastUtils.show(context,
                        "下载失败请重新尝试" + error.toString() + msg);
                LogUtils.d("下载失败请重新尝试" + error.toString() + msg);
            }
            try {
                activeDownloads.remove(news);
            } catch (Exception e) {

            }
            try {
                downloadInfo.setState(State.FAILURE);
            } catch (Exception e) {

            }
            refreshListItem();
        }

        @Override
        public void onCancelled() {
            try {
                activeDownloads.remove(news);
            } catch (Exception e) {

            }
            try {
                downloadInfo.setState(State.CANCELLED);
            } catch (Exception e) {

            }
            refreshListItem();
        }

    }

    /**
     * Static nested holder for one app row. It keeps the item, download record and task record
     * currently bound, replaced together through update. Because it has no reference to the
     * adapter, it reaches loaddown, loaddownlisten and isfree through the ListView's
     * HeaderViewListAdapter on each use.
     */
    public static class DownloadItemViewHolder {
        private DownloadInfo downloadInfo;
        AppItemData news;
        private TaskDownloadInfo taskDownloadInfo;
        private ListView lview;
        private long lasxtime = 0;
        Context context;
        @ViewInject(R.id.download_btn_xiazai)
        Button stopBtn;
        @ViewInject(R.id.progress_bar)
        NumberProgressBar progressBar;
        @ViewInject(R.id.progress_txt)
        TextView progresstxt;
        // 应用图标
        @ViewInject(R.id.lorvaria_tyadapter_icon)
        ImageView icon;
        // 应用名称
        @ViewInject(R.id.lorvaria_tyadapter_appname)
        TextView txttitle;
        // 应用类型
        @ViewInject(R.id.lorvaria_tyadapter_apptype)
        TextView txttype;
        // 应用大小
        @ViewInject(R.id.lorvaria_tyadapter_appsize)
        TextView appsize;
        @ViewInject(R.id.game_app_start_level)
        TextView app_start_level;
        // 下载进度条目
        @ViewInject(R.id.progress_layout)
        LinearLayout progresslayout;
        // 水平滑动区域
        @ViewInject(R.id.horizeon_list)
        HorizontalListView horizon;
        @ViewInject(R.id.lin_mark)
        LinearLayout lin_mark;
        @ViewInject(R.id.mark_txt)
        TextView mark_txt;
        @ViewInject(R.id.mark_icon)
        ImageView mark_icon;
        @ViewInject(R.id.processBar)
        ProgressBar taskBar;
        @ViewInject(R.id.lin_app_info)
        LinearLayout lin_app_info;
        @ViewInject(R.id.mark_txt_left)
        TextView mark_txt_left;
        @ViewInject(R.id.top_txt)
        TextView txttop;
        DbUtils db;
        private UsageStatsHelper topapp;
        SharedPreferences preferences;
        DownloadManager downloadManager;
        /**
         * The callback passed to DownloadManager when this holder starts or resumes a download.
         * getView replaces it on every bind.
         */
        private DownloadRequestCallBackMAIN callBackMAIN;

        public DownloadRequestCallBackMAIN getCallBackMAIN() {
            return callBackMAIN;
        }

        public void setCallBackMAIN(DownloadRequestCallBackMAIN callBackMAIN) {
            this.callBackMAIN = callBackMAIN;
        }

        /**
         * The context comes from the ListView rather than from the adapter. That context is used
         * for launching activities, showing toasts and checking installed packages.
         */
        public DownloadItemViewHolder(DownloadInfo downloadInfo,
                                      AppItemData news, TaskDownloadInfo taskDownloadInfo,
                                      ListView lview, UsageStatsHelper topapp,
                                      SharedPreferences preferences, DbUtils db,
                                      DownloadManager downloadManager,
                                      DownloadRequestCallBackMAIN callBackMAIN) {
            super();
            this.downloadInfo = downloadInfo;
            this.news = news;
            this.taskDownloadInfo = taskDownloadInfo;
            this.lview = lview;
            this.context = lview.getContext();
            this.db = db;
            this.topapp = topapp;
            this.preferences = preferences;
            this.downloadManager = downloadManager;
            this.callBackMAIN = callBackMAIN;
        }

        @OnClick(R.id.download_btn_xiazai)
        public void stop(View view) {
            if (!NetworkChecker.canClick()) {
                return;
            }
            synchronized (this) {
                view.setClickable(false);
                try {
                PackageInfo info = PackageUtils
                        .getInstalledAppInfoByPackageName(context, news.getAppkey());
                // An installed copy older than the listed version sends the tap down the download
                // path at once, before any task-state handling.
                if (info != null && info.versionCode < news.getVersioncode()) {
                    GameMainPageAdapter main = (GameMainPageAdapter) ((HeaderViewListAdapter) lview
                            .getAdapter()).getWrappedAdapter();
                    main.loaddownlisten(downloadInfo, news, taskDownloadInfo,
                            stopBtn, progressBar, progresstxt, progresslayout,
                            txttype, app_start_level, lin_app_info, this);
                    return;
                }
                if (news.getTask() != null) {
                    // Task state 6 is written after a claim response. In that state the tap
                    // launches the game, or, if the game was uninstalled, deletes the task record
                    // and resets the button label to "下载".
                    if (taskDownloadInfo != null
                            && taskDownloadInfo.getState() == 6) {
                        if (PackageUtils.checkApkExist(context,
                                news.getAppkey())) {
                            // 启动游戏
                            PackageUtils.startAPPFromPackageName(context,
                                    news.getAppkey());
                        } else {
                            TaskDownloadDao man = TaskDownloadDao
                                    .getInstance(context);
                            man.deleteTaskDownloadInfo(news.getAppkey());
                            ToastUtils2.showToast(context, "游戏已卸载，请重新下载！");
                            stopBtn.setText("下载");
                            taskDownloadInfo = null;
                        }
                        return;
                    } else if (taskDownloadInfo != null
                            && taskDownloadInfo.getState() == 5) {
                        // A play time of zero or less is treated as 1 minute. For example,
                        // getPlaytime() returning 0 passes 1 to isRunOneMin, and 3 passes 3.
                        int time = taskDownloadInfo.getPlaytime();
                        if (taskDownloadInfo.getPlaytime() <= 0) {
                            time = 1;
                        }
                        TaskDownloadDao task = TaskDownloadDao
                                .getInstance(context);
                        // When isRunOneMin reports false for the required minutes, the tap
                        // relaunches the game ("继续体验") instead of claiming. On API 21 and above
                        // with usage access available but not granted, MyDialogActivity opens
                        // instead of the game.
                        if (!task.isRunOneMin(news
                                .getAppkey(), time)) {
                            stopBtn.setText("继续体验");
                            if (PackageUtils.checkApkExist(context,
                                    news.getAppkey())) {
                                PackageInfo installed = PackageUtils
                                        .getInstalledAppInfoByPackageName(context,
                                                news.getAppkey());
                                if (installed != null) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        if (!topapp
                                                .isUsageAccessSettingAvailable()) {
                                            PackageUtils.startAPPFromPackageName(
                                                    context, news.getAppkey());
                                        } else {
                                            if (!topapp
                                                    .hasUsageStatsPermission(context)) {
                                                Intent intent = new Intent(
                                                        context,
                                                        MyDialogActivity.class);
                                                context.startActivity(intent);
                                                return;
                                            } else {
                                                try {
                                                    PackageUtils
                                                            .startAPPFromPackageName(
                                                                    context,
                                                                    news.getAppkey());
                                                } catch (Exception startError) {

                                                }

                                            }

                                        }
                                    } else {
                                        PackageUtils.startAPPFromPackageName(
                                                context, news.getAppkey());
                                    }
                                }
                            } else {

                                TaskDownloadDao man = TaskDownloadDao
                                        .getInstance(context);
                                man.deleteTaskDownloadInfo(news.getAppkey());
                                ToastUtils2.showToast(context,
                                        "游戏已卸载，请重新下载！");
                                stopBtn.setText("下载");
                                taskDownloadInfo = null;
                                refresh();
                            }
                            return;
                        }
                        // Past the play-time check, a claim needs a logged-in user (a "uid" other
                        // than -1) and a bound phone ("bindPhone" equal to 1). Otherwise the login
                        // or phone-binding page opens and the claim stops.
                        stopBtn.setText("领取");
                        if (preferences.getInt("uid", -1) == -1) {
                            context.startActivity(new Intent(context,
                                    UserLoginPage.class));
                            return;
                        }

                        if (preferences.getInt("bindPhone", -1) != 1) {
                            context.startActivity(new Intent(context,
                                    UserBindPhone.class));
                            return;
                        }

                        // A spinner replaces the button until the claim response or error arrives.
                        // Both listeners restore the button.
                        taskBar.setVisibility(View.VISIBLE);
                        stopBtn.setVisibility(View.GONE);
                        // The gold request is sent only if this task was already reported as
                        // opened. Otherwise TaskStatusUtils.postNorOpenStatus handles the tap with
                        // the same database, record, spinner and button.
                        if (TaskStatusStore.getInstance(context)
                                .getByTaskId(news.getTask().getTaskid()) != null
                                && TaskStatusStore.getInstance(context)
                                .isOpened(news.getTask().getTaskid())) {

                            String url = NetAddress
                                    .setGold(new String[][]{
                                            {"mac",
                                                    DeviceInfo2
                                                            .getMacAddress(context)},
                                            {"imei",
                                                    DeviceInfo2
                                                            .getDeviceId(context)},
                                            {"taskid",
                                                    ""
                                                            + news.getTask()
                                                            .getTaskid()},
                                            {"taskkey", ""}});
                            // The tapped item and record are captured because the holder may be
                            // rebound to another row before the response arrives. The news ==
                            // claimNews checks below change the label only while the holder still
                            // shows the claimed item, but the database update always targets the
                            // claimed task.
                            final AppItemData claimNews = news;
                            final TaskDownloadInfo claimTask = taskDownloadInfo;
                            StringRequest snr_request = new StringRequest(
                                    url,
                                    new Response.Listener<String>() {
                                        public void onResponse(String response) {
                                            // The casts require setGoldData to return a Boolean
                                            // success flag, an Integer code and a String message,
                                            // in that order.
                                            Object[] request = NetAddress
                                                    .setGoldData(response);
                                            taskBar.setVisibility(View.GONE);
                                            stopBtn.setVisibility(View.VISIBLE);
                                            boolean result = (Boolean) request[0];
                                            int code = (Integer) request[1];
                                            String msg = (String) request[2];
                                            if (result) {
                                                ToastUtils.show(
                                                        context,
                                                        "任务完成，获取"
                                                                + claimNews.getTask()
                                                                .getBonus()
                                                                + "金币");
                                                if (news == claimNews) {
                                                    stopBtn.setText("打开");
                                                }
                                                try {
                                                    claimTask
                                                            .setState(6);
                                                    db.update(
                                                            claimTask,
                                                            WhereBuilder
                                                                    .b("taskid",
                                                                            "=",
                                                                            claimNews.getTask()
                                                                                    .getTaskid()),
                                                            "state");

                                                } catch (DbException e) {
                                                    e.printStackTrace();
                                                }
                                                // On success the task is marked state 6 and a
                                                // "cn.lorvaria.LOGIN" broadcast with "moneyrefresh"
                                                // set to true is sent.
                                                Intent intent = new Intent();
                                                intent.setAction("cn.lorvaria.LOGIN");
                                                intent.putExtra("moneyrefresh",
                                                        true);
                                                context.sendBroadcast(intent);
                                            } else {
                                                // Codes -2 and -6 show their toast and return,
                                                // leaving the task state unchanged so the claim can
                                                // be retried. Every other code, including unknown
                                                // ones shown with the server message, falls through
                                                // to marking the task state 6 and labelling the
                                                // button "打开".
                                                switch (code) {
                                                    case -2:
                                                        ToastUtils
                                                                .show(context,
                                                                        "登录过期，请退出后重新登录");
                                                        return;
                                                    case -1:
                                                        ToastUtils
                                                                .show(context,
                                                                        "手机机器码验证错误，领取失败！");
                                                        break;
                                                    case -3:
                                                        ToastUtils
                                                                .show(context,
                                                                        "任务秘钥错误，领取失败！");
                                                        break;
                                                    case -4:
                                                        ToastUtils
                                                                .show(context,
                                                                        "任务id无效，领取失败！");
                                                        break;
                                                    case -5:
                                                        ToastUtils
                                                                .show(context,
                                                                        "对不起，该任务次数已经用完，无法继续参与！");
                                                        break;
                                                    case -6:
                                                        ToastUtils
                                                                .show(context,
                                                                        "不符合领取条件,请重新尝试");
                                                        return;
                                                    case -10:
                                                        ToastUtils
                                                                .show(context,
                                                                        "任务执行失败，领取失败！");
                                                        break;
                                                    case -11:
                                                        ToastUtils
                                                                .show(context,
                                                                        "对不起，任务过期！");
                                                        break;
                                                    case -12:
                                                        ToastUtils
                                                                .show(context,
                                                                        "任务未开始！");
                                                        break;
                                                    case -13:
                                                        ToastUtils
                                                                .show(context,
                                                                        "对不起，您已经参加过该任务 ！");
                                                        break;
                                                    case -20:
                                                        ToastUtils
                                                                .show(context,
                                                                        "参数错误，领取失败！");
                                                        break;
                                                    default:
                                                        ToastUtils
                                                                .show(context,
                                                                        msg);
                                                }
                                                if (news == claimNews) {
                                                    stopBtn.setText("打开");
                                                }
                                                try {
                                                    claimTask
                                                            .setState(6);
                                                    db.update(
                                                            claimTask,
                                                            WhereBuilder
                                                                    .b("taskid",
                                                                            "=",
                                                                            claimNews.getTask()
                                                                                    .getTaskid()),
                                                            "state");

                                                } catch (DbException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }, new Response.ErrorListener() {
                                // A network error only restores the button. The task state is not
                                // changed, so the next tap tries the claim again.
                                public void onErrorResponse(VolleyError error) {
                                    taskBar.setVisibility(View.GONE);
                                    stopBtn.setVisibility(View.VISIBLE);
                                }
                            });
                            snr_request.setRetryPolicy(new DefaultRetryPolicy(2000,
                                    2, 1.0f));

                            MainApplication.imageQueue.add(snr_request);

                        } else {
                            TaskStatusUtils.postNorOpenStatus(context, db,
                                    taskDownloadInfo, taskBar, stopBtn,
                                    news.getTask());
                        }
                        return;
                    }
                }
                // 判断该apk是否已经安装
                if (PackageUtils.checkApkExist(context, news.getAppkey())) {
                    PackageInfo installedInfo = PackageUtils
                            .getInstalledAppInfoByPackageName(context,
                                    news.getAppkey());
                    if (installedInfo != null) {
                        if (installedInfo.versionCode < news.getVersioncode()) {
                            GameMainPageAdapter main = (GameMainPageAdapter) ((HeaderViewListAdapter) lview
                                    .getAdapter()).getWrappedAdapter();
                            main.loaddownlisten(downloadInfo, news,
                                    taskDownloadInfo, stopBtn, progressBar,
                                    progresstxt, progresslayout, txttype,
                                    app_start_level, lin_app_info, this);
                        } else if (news.getTask() != null) {
                            // Task state 5 is written before launching, so the next tap and
                            // refresh take the play-time or claim path. The database update and
                            // the launch share one try block, so a DbException from the update
                            // also skips the launch.
                            if (taskDownloadInfo != null
                                    && taskDownloadInfo.getState() != 0) {

                                // 修改状态为体验状态
                                try {
                                    taskDownloadInfo.setState(5);
                                    db.update(
                                            taskDownloadInfo,
                                            WhereBuilder.b(
                                                    "taskid",
                                                    "=",
                                                    news.getTask()
                                                            .getTaskid()),
                                            "state");
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        if (!topapp
                                                .isUsageAccessSettingAvailable()) {

                                            PackageUtils
                                                    .startAPPFromPackageName(
                                                            context,
                                                            news.getAppkey());
                                        } else {
                                            if (!topapp
                                                    .hasUsageStatsPermission(context)) {
                                                Intent intent = new Intent(
                                                        context,
                                                        MyDialogActivity.class);
                                                context.startActivity(intent);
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
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                                // If a status record exists for this task, a worker waits 500 ms,
                                // reports status "2", and marks the task opened in TaskStatusStore
                                // once a response arrives, which allows a claim later. Without a
                                // record, TaskStatusUtils.postDownloadedStatus handles the report
                                // instead.
                                if (TaskStatusStore.getInstance(context).getByTaskId(
                                        news.getTask().getTaskid()) != null) {
                                    final DownloadItemViewHolder holder = this;
                                    new Thread(new Runnable() {

                                        @Override
                                        public void run() {
                                            try {
                                                Thread.sleep(500);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            String url = NetAddress
                                                    .setMytask(new String[][]{
                                                            {"mac",
                                                                    DeviceInfo2
                                                                            .getMacAddress(context)},
                                                            {"imei",
                                                                    DeviceInfo2
                                                                            .getDeviceId(context)},
                                                            {"taskid",
                                                                    ""
                                                                            + holder.news
                                                                            .getTask()
                                                                            .getTaskid()},
                                                            {"taskkey", ""},
                                                            {"status", "2"},
                                                    });
                                            StringRequest snr_request = new StringRequest(
                                                    url,
                                                    new Response.Listener<String>() {

                                                        public void onResponse(
                                                                String response) {
                                                            TaskStatusStore
                                                                    .getInstance(context)
                                                                    .markOpened(holder.news
                                                                            .getTask()
                                                                            .getTaskid());
                                                            Timber.tag("Assistant")
                                                                    .d("错误代码:"
                                                                            + response
                                                                            + "*********"
                                                                            + "错误信息："
                                                                            + "***************URL："
                                                                            + NetAddress
                                                                            .setMytask(new String[][]{
                                                                                    {"mac",
                                                                                            DeviceInfo2
                                                                                                    .getMacAddress(context)},
                                                                                    {"imei",
                                                                                            DeviceInfo2
                                                                                                    .getDeviceId(context)},
                                                                                    {"taskid",
                                                                                            ""
                                                                                                    + holder.news
                                                                                                    .getTask()
                                                                                                    .getTaskid()},
                                                                                    {"taskkey",
                                                                                            ""},
                                                                                    {"status",
                                                                                            "2"}}));
                                                        }
                                                    }, new Response.ErrorListener() {
                                                public void onErrorResponse(
                                                        VolleyError error) {
                                                    Timber.tag("Assistant")
                                                            .d("错误代码（URL链接无结果）:"
                                                                    + error
                                                                    .toString());
                                                }
                                            });
                                            snr_request.setRetryPolicy(new DefaultRetryPolicy(
                                                    2000,
                                                    2, 1.0f));

                                            MainApplication.imageQueue
                                                    .add(snr_request);
                                        }
                                    }).start();

                                } else {
                                    TaskStatusUtils.postDownloadedStatus(
                                            context, news.getTask().getTaskid(),
                                            "");
                                }

                            } else {
                                PackageUtils.startAPPFromPackageName(context,
                                        news.getAppkey());
                                ToastUtils
                                        .show(context,
                                                "游戏不是从手游助手下载,无法领取金币,请卸载,重新到手游助手下载安装");

                            }
                        } else {
                            PackageUtils.startAPPFromPackageName(context,
                                    news.getAppkey());
                            return;
                        }
                    }

                } else {

                    GameMainPageAdapter main = (GameMainPageAdapter) ((HeaderViewListAdapter) lview
                            .getAdapter()).getWrappedAdapter();
                    main.loaddownlisten(downloadInfo, news, taskDownloadInfo,
                            stopBtn, progressBar, progresstxt, progresslayout,
                            txttype, app_start_level, lin_app_info, this);
                }
                // The view is made clickable again before the list notification; finally repeats
                // this for paths that return or throw.
                view.setClickable(true);
                GameMainPageAdapter main = (GameMainPageAdapter) ((HeaderViewListAdapter) lview
                        .getAdapter()).getWrappedAdapter();
                main.notifyDataSetChanged();
                } finally {
                    view.setClickable(true);
                }
            }
        }

        /**
         * Replaces all three bound objects together before redrawing, so refresh never mixes one
         * item's download or task record with another item's data.
         */
        public void update(DownloadInfo dinfo, AppItemData news,
                           TaskDownloadInfo info) {
            this.downloadInfo = dinfo;
            this.news = news;
            this.taskDownloadInfo = info;
            refresh();

        }

        /**
         * Redraws the row from its bound objects. It first draws the task banner and the static
         * texts, then chooses the button label: task states 6 and 5 take precedence and return
         * early. After that the install check decides between update, open or play-through, and a
         * download label drawn by loaddown.
         */
        public void refresh() {
            if (news.getTask() == null) {
                lin_mark.setVisibility(View.GONE);
                mark_icon.setVisibility(View.GONE);
            } else {
                lin_mark.setVisibility(View.VISIBLE);
                mark_icon.setVisibility(View.VISIBLE);
                // A play time of zero is shown as 1 minute. For example, play time 3 with bonus
                // 100 reads "下载试玩3分钟送100金币，可兑换Q币等奖品".
                if (news.getTask().getPlaytime() == 0) {
                    mark_txt.setText("下载试玩" + 1 + "分钟领"
                            + news.getTask().getBonus() + "金币，可兑换Q币等奖品");
                } else {
                    mark_txt.setText("下载试玩"
                            + news.getTask().getPlaytime() + "分钟送"
                            + news.getTask().getBonus() + "金币，可兑换Q币等奖品");
                }
            }
            txttop.setVisibility(View.GONE);
            if (news.getTask() != null) {
                mark_txt_left.setVisibility(View.GONE);
            }
            if (news.getTitle() != null) {
                txttitle.setText(news.getTitle());
            }
            if (news != null && news.getTypename() != null) {
                txttype.setText(news.getTypename());
            } else if (news != null || news.getTypename() == null) {
                txttype.setText("其他");
            }
            if (news != null && news.getSize() != 0) {
                appsize.setText(news.getSize() + "M");
            } else if (news != null || news.getSize() == 0) {
                appsize.setText("0M");
            }
            app_start_level.setText(news.getRemark());
            // The same image-loading gate as the banners applies here. Once an icon has loaded,
            // finishLoad keeps it loading on later redraws even while the adapter's isfree is
            // false. An empty icon URL leaves the recycled image unchanged.
            if (!TextUtils.isEmpty(news.getIcon())) {
                if (((GameMainPageAdapter) ((HeaderViewListAdapter) lview
                        .getAdapter()).getWrappedAdapter()).isfree
                        || news.isFinishLoad()) {
                    news.setFinishLoad(true);
                    ImageLoadUtils.loadImage(icon, news.getIcon(), context);
                } else {
                    icon.setImageResource(R.drawable.default_image);
                }

            }
            if (news.getTask() != null) {
                if (taskDownloadInfo != null
                        && taskDownloadInfo.getState() == 6) {
                    stopBtn.setText("打开");
                    return;
                } else if (taskDownloadInfo != null
                        && taskDownloadInfo.getState() == 5) {
                    int time = taskDownloadInfo.getPlaytime();
                    if (taskDownloadInfo.getPlaytime() <= 0) {
                        time = 1;
                    }
                    TaskDownloadDao task = TaskDownloadDao.getInstance(context);
                    // The same isRunOneMin check as in stop, so the label shown here matches the
                    // action a tap will take.
                    if (!task.isRunOneMin(news.getAppkey(), time)) {
                        stopBtn.setText("继续体验");
                    } else {
                        stopBtn.setText("领取");
                    }
                    return;
                }
            }
            // 判断该apk是否已经安装
            if (PackageUtils.checkApkExist(context, news.getAppkey())) {
                PackageInfo info = PackageUtils.getInstalledAppInfoByPackageName(
                        context, news.getAppkey());
                if (info != null) {
                    // An outdated install shows "更新", and loaddown then redraws progress using
                    // "更新" as the idle label. An installed package whose info lookup returns null
                    // leaves the label unchanged.
                    if (info.versionCode < news.getVersioncode()) {
                        stopBtn.setText("更新");
                        GameMainPageAdapter main = (GameMainPageAdapter) ((HeaderViewListAdapter) lview
                                .getAdapter()).getWrappedAdapter();
                        main.loaddown(stopBtn, downloadInfo, news, "更新",
                                progressBar, txttype, progresstxt,
                                progresslayout, app_start_level, lin_app_info,
                                this);
                    } else {
                        if (news.getTask() != null) {

                            // For a task item whose record is non-null and not in state 0, the
                            // label offers a play-through ("体验"); a tap will set state 5 and
                            // launch the game.
                            if (taskDownloadInfo != null
                                    && taskDownloadInfo.getState() != 0) {
                                stopBtn.setText("体验");

                            } else {
                                stopBtn.setText("打开");
                            }
                        } else {
                            stopBtn.setText("打开");
                        }
                    }

                }
            } else {
                GameMainPageAdapter main = (GameMainPageAdapter) ((HeaderViewListAdapter) lview
                        .getAdapter()).getWrappedAdapter();
                main.loaddown(stopBtn, downloadInfo, news, "下载", progressBar,
                        txttype, progresstxt, progresslayout, app_start_level,
                        lin_app_info, this);
            }
        }

    }

    /**
     * 按下载状态处理下载按钮的点击
     */
    private void loaddownlisten(final DownloadInfo downloadInfo,
                                final AppItemData news, TaskDownloadInfo task, Button button,
                                final NumberProgressBar progressBar, TextView progressTxt,
                                LinearLayout progresslayout, TextView type,
                                View statr_level, LinearLayout linear_app_info,
                                DownloadItemViewHolder holder) {

            // No download record means a fresh start. An existing file at the item's path is
            // deleted first so an old or partial file with the same title is not reused.
            if (downloadInfo == null) {
                File file = new File(apkPath(news));
                if (file.exists()) {
                    file.delete();
                }
                // Items without a download link are ignored; the button keeps its label.
                if (news.getWlink() == null) {
                    return;
                }
                try {
                    // The new download writes to apkPath, uses the holder's current callback, and
                    // is keyed by the item's did, the same key getView later uses to look it up.
                    // The row switches to the waiting layout at once, before any callback fires.
                    downloadManager.addNewDownload(news.getWlink(),
                            news.getTitle(), apkPath(news), true, false,
                            holder.getCallBackMAIN(), news.getDid(), news);
                    button.setText("等待");
                    progresslayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    statr_level.setVisibility(View.GONE);
                    type.setVisibility(View.GONE);
                    linear_app_info.setVisibility(View.GONE);

                } catch (DbException e) {

                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                try {
                    // Counted as a download start. Non-task items return right after this.
                    MobclickAgent.onEvent(MainApplication.instance,
                            "new_phoneassist_start");
                    if (news.getTask() == null) {
                        return;
                    }
                    final Context context2 = context;
                    final AppItemData rec = news;
                    new Thread(new Runnable() {

                        public void run() {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // After a 500 ms delay a new TaskDownloadInfo is saved for the task,
                            // then a request reports the device model and OS version along with
                            // the MAC, IMEI and taskid.
                            TaskDownloadInfo info = new TaskDownloadInfo(rec
                                    .getId(), rec.getTask().getTaskid(), "", 1,
                                    rec.getAppkey(), rec.getTitle(), 0, rec
                                    .getTask().getPlaytime());
                            try {
                                db.save(info);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }

                            String url = NetAddress
                                    .getMyTask(new String[][]{
                                            {"mac",
                                                    DeviceInfo2
                                                            .getMacAddress(context)},
                                            {"imei",
                                                    DeviceInfo2
                                                            .getDeviceId(context)},
                                            {"taskid",
                                                    ""
                                                            + rec.getTask()
                                                            .getTaskid()},
                                            {"taskkey", ""},
                                            {"model",
                                                    StringUtils
                                                            .getDeviceModel()},
                                            {"version",
                                                    StringUtils
                                                            .getDeviceVersion()}});
                            StringRequest snr_request = new StringRequest(
                                    url,
                                    new Response.Listener<String>() {

                                        public void onResponse(String response) {
                                            Object[] datas = NetAddress
                                                    .getMyTaskData(response
                                                            .toString());
                                            // The casts require getMyTaskData to return two
                                            // Integers and a String, in that order. Only the
                                            // second value selects a toast.
                                            int error_code = (Integer) datas[0];
                                            int error_id = (Integer) datas[1];
                                            String error_msg = (String) datas[2];
                                            Timber.tag("Assistant").d(
                                                    "错误代码:"
                                                            + error_id
                                                            + "*********"
                                                            + "错误信息："
                                                            + error_msg
                                                            + "***************URL："
                                                            + NetAddress
                                                            .getMyTask(new String[][]{
                                                                    {"mac",
                                                                            DeviceInfo2
                                                                                    .getMacAddress(context)},
                                                                    {"imei",
                                                                            DeviceInfo2
                                                                                    .getDeviceId(context)},
                                                                    {"taskid",
                                                                            ""
                                                                                    + rec.getTask()
                                                                                    .getTaskid()},
                                                                    {"taskkey",
                                                                            ""},
                                                                    {"model",
                                                                            StringUtils
                                                                                    .getDeviceModel()},
                                                                    {"version",
                                                                            StringUtils
                                                                                    .getDeviceVersion()}}));
                                            // Error ids -13, -14 and -15 each show a warning
                                            // toast; -14 and -15 share the same message. Other ids
                                            // are only logged.
                                            if (error_id == -13) {
                                                ToastUtils
                                                        .show(context2,
                                                                "对不起，您可能已经参加过该任务，可能会出现领取失败的问题");
                                            }
                                            if (error_id == -14) {
                                                ToastUtils
                                                        .show(context2,
                                                                "imei错误,请退出助手,重新参加任务");
                                            }
                                            if (error_id == -15) {
                                                ToastUtils
                                                        .show(context2,
                                                                "imei错误,请退出助手,重新参加任务");
                                            }
                                        }
                                    }, new Response.ErrorListener() {

                                public void onErrorResponse(VolleyError error) {
                                    Timber.tag("Assistant").d(
                                            "错误代码（URL链接无结果）:" + error.toString());
                                }
                            });
                            snr_request.setRetryPolicy(new DefaultRetryPolicy(2000,
                                    2, 1.0f));
                            MainApplication.imageQueue.add(snr_request);
                        }
                    }).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            State state = downloadInfo.getState();
            // Even with an existing download, a task item with no record, or a record in state 0,
            // gets a new record saved and the task request reported, in the same way as a fresh
            // start.
            if (news.getTask() != null) {
                if (task == null || task.getState() == 0) {
                    final TaskDownloadInfo newTaskInfo = new TaskDownloadInfo(
                            news.getId(), news.getTask().getTaskid(), "", 1,
                            news.getAppkey(), news.getTitle(), 0, news.getTask()
                            .getPlaytime());
                    final AppItemData rec = news;
                    new Thread(new Runnable() {

                        public void run() {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            try {
                                db.save(newTaskInfo);
                                String url = NetAddress
                                        .getMyTask(new String[][]{
                                                {"mac",
                                                        DeviceInfo2
                                                                .getMacAddress(context)},
                                                {"imei",
                                                        DeviceInfo2
                                                                .getDeviceId(context)},
                                                {"taskid",
                                                        ""
                                                                + rec.getTask()
                                                                .getTaskid()},
                                                {"taskkey", ""},
                                                {"model",
                                                        StringUtils
                                                                .getDeviceModel()},
                                                {"version",
                                                        StringUtils
                                                                .getDeviceVersion()}});
                                StringRequest snr_request = new StringRequest(
                                        url,
                                        new Response.Listener<String>() {
                                            public void onResponse(
                                                    String response) {
                                                Object[] orderInfo = NetAddress
                                                        .getMyTaskData(response
                                                                .toString());
                                                int error_code = (Integer) orderInfo[0];
                                                int error_id = (Integer) orderInfo[1];
                                                String error_msg = (String) orderInfo[2];
                                                Timber.tag("Assistant")
                                                        .d("错误代码:"
                                                                + error_id
                                                                + "*********"
                                                                + "错误信息："
                                                                + error_msg
                                                                + "***************URL："
                                                                + NetAddress
                                                                .getMyTask(new String[][]{
                                                                        {"mac",
                                                                                DeviceInfo2
                                                                                        .getMacAddress(context)},
                                                                        {"imei",
                                                                                DeviceInfo2
                                                                                        .getDeviceId(context)},
                                                                        {"taskid",
                                                                                ""
                                                                                        + rec.getTask()
                                                                                        .getTaskid()},
                                                                        {"taskkey",
                                                                                ""},
                                                                        {"model",
                                                                                StringUtils
                                                                                        .getDeviceModel()},
                                                                        {"version",
                                                                                StringUtils
                                                                                        .getDeviceVersion()}}));
                                            }
                                        }, new Response.ErrorListener() {

                                    public void onErrorResponse(VolleyError error) {
                                        Timber.tag("Assistant").d(
                                                "错误代码（URL链接无结果）:"
                                                        + error.toString());
                                    }
                                });
                                snr_request.setRetryPolicy(new DefaultRetryPolicy(
                                        2000, 2, 1.0f));
                                MainApplication.imageQueue.add(snr_request);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }

                        }
                    }).start();

                }
            }

            // A tap toggles the download by state. A missing handler means nothing is
            // transferring, so the download resumes if a partial file exists, or is removed and
            // re-added from scratch if not. A present handler means it is running or queued, so it
            // is stopped. A null state does nothing.
            if (state != null) {
                switch (state) {
                    // A waiting download with a live handler is stopped, which cancels its queued
                    // transfer.
                    case WAITING:
                        try {
                            button.setText("等待");
                            if (downloadInfo.getHandler() == null) {
                                if (new File(apkPath(news)).exists()) {
                                    try {
                                        downloadManager.resumeDownload(
                                                downloadInfo,
                                                holder.getCallBackMAIN());
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }

                                } else {
                                    try {
                                        downloadManager.removeDownload(downloadInfo);
                                        downloadManager.addNewDownload(news.getWlink(),
                                                news.getTitle(), apkPath(news), true, false,
                                                holder.getCallBackMAIN(), news.getDid(), news);
                                    } catch (Exception e) {

                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                downloadManager.stopDownload(downloadInfo);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // A started download with a live handler is labelled "暂停" and then stopped.
                    case STARTED:

                        button.setText("准备");

                        if (downloadInfo.getHandler() == null) {
                            if (new File(apkPath(news)).exists()) {
                                try {
                                    downloadManager.resumeDownload(downloadInfo,
                                            holder.getCallBackMAIN());
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    downloadManager.removeDownload(downloadInfo);
                                    downloadManager.addNewDownload(news.getWlink(),
                                            news.getTitle(), apkPath(news), true, false,
                                            holder.getCallBackMAIN(), news.getDid(), news);
                                } catch (Exception e) {

                                    e.printStackTrace();
                                }
                            }
                        } else {
                            button.setText("暂停");
                            progressBar.setVisibility(View.VISIBLE);
                            progresslayout.setVisibility(View.VISIBLE);
                            button.setClickable(true);
                            try {
                                downloadManager.stopDownload(downloadInfo);
                            } catch (DbException e) {

                                e.printStackTrace();
                            }
                        }
                        break;

                    // The pause analytics event is sent before the handler check, so it is also
                    // recorded when this branch resumes rather than pauses.
                    case LOADING:
                        MobclickAgent.onEvent(MainApplication.instance,
                                "new_phoneassist_pause");

                        if (downloadInfo.getHandler() == null) {
                            if (new File(apkPath(news)).exists()) {
                                try {
                                    downloadManager.resumeDownload(downloadInfo,
                                            holder.getCallBackMAIN());
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    downloadManager.removeDownload(downloadInfo);
                                    downloadManager.addNewDownload(news.getWlink(),
                                            news.getTitle(), apkPath(news), true, false,
                                            holder.getCallBackMAIN(), news.getDid(), news);
                                } catch (Exception e) {

                                    e.printStackTrace();
                                }
                            }
                        } else {
                            button.setText("继续");
                            progressBar.setVisibility(View.VISIBLE);
                            progresslayout.setVisibility(View.VISIBLE);
                            button.setClickable(true);
                            try {
                                downloadManager.stopDownload(downloadInfo);
                            } catch (DbException e) {

                                e.printStackTrace();
                            }
                        }

                        break;

                    // A cancelled download resumes from its partial file when one exists, and
                    // otherwise restarts from scratch.
                    case CANCELLED:
                        if (new File(apkPath(news)).exists()) {
                            try {
                                downloadManager.resumeDownload(downloadInfo, holder.getCallBackMAIN());
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                downloadManager.removeDownload(downloadInfo);
                                downloadManager.addNewDownload(news.getWlink(), news.getTitle(),
                                        apkPath(news), true, false, holder.getCallBackMAIN(),
                                        news.getDid(), news);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        button.setText("继续");
                        progressBar.setVisibility(View.VISIBLE);
                        progresslayout.setVisibility(View.VISIBLE);
                        break;
                    // A failed download is retried in the same way as a cancelled one. The label
                    // is left for the callbacks and the next refresh to update.
                    case FAILURE:
                        if (new File(apkPath(news)).exists()) {
                            try {
                                downloadManager.resumeDownload(downloadInfo,
                                        holder.getCallBackMAIN());
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                downloadManager.removeDownload(downloadInfo);
                                downloadManager.addNewDownload(news.getWlink(),
                                        news.getTitle(), apkPath(news), true, false,
                                        holder.getCallBackMAIN(), news.getDid(), news);
                            } catch (Exception e) {

                                e.printStackTrace();
                            }
                        }
                        break;
                    // A download marked SUCCESS whose file has been deleted is removed and started
                    // again. Otherwise the SUCCESS state is written back to the database and the
                    // system installer is opened on the file.
                    case SUCCESS:
                        File apkFile = new File(apkPath(news));
                        if (!apkFile.exists()) {
                            button.setText("下载");
                            try {
                                downloadManager.removeDownload(downloadInfo);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            try {
                                downloadManager.addNewDownload(news.getWlink(),
                                        news.getTitle(), apkPath(news), true, false,
                                        holder.getCallBackMAIN(), news.getDid(), news);
                            } catch (DbException e) {

                                e.printStackTrace();
                            }
                            break;
                        }

                        button.setText("安装");

                        if(downloadInfo!=null) {
                            try {
                                downloadInfo.setState(State.SUCCESS);
                                db.saveOrUpdate(downloadInfo);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                        PackageUtils.installNormal(context,
                                apkFile.getAbsolutePath());
                        break;
                }
            }

    }

    /**
     * Draws only the progress and state of the stored download for this item; it does not start or
     * stop anything, except removing a finished record whose file is gone. loadStatus is the label
     * shown whenever the row looks idle, either "下载" or "更新" depending on the caller.
     */
    private void loaddown(Button button, DownloadInfo downloadInfo,
                          AppItemData news, String loadStatus, NumberProgressBar progressBar,
                          TextView type, TextView progressTxt, LinearLayout progresslayout,
                          View statr_level, LinearLayout linear_app_info,
                          DownloadItemViewHolder holder) {
        DownloadInfo info = downloadManager.getDownloadInfoByid(news.getDid());

        if (info != null) {
            // 设置进度
            if (info.getFileLength() > 0) {
                progressBar
                        .setProgress((int) (info.getProgress() * 100 / info
                                .getFileLength()));
                try {
                    // Bytes are converted to megabytes and rounded to two places with BigDecimal
                    // rounding mode 4 (half-up). For example, 1,000,000 bytes gives 0.9536…, shown
                    // as 0.95. The total comes from getSize and is printed as-is, giving text such
                    // as "0.95M/" followed by the size and "M".
                    progressTxt
                            .setText(new BigDecimal(Double.valueOf(
                                    info.getProgress()).doubleValue()
                                    / 1024 / 1024).setScale(2, 4)
                                    .doubleValue()
                                    + "M/"
                                    + info.getSize()
                                    + "M");
                } catch (Exception e) {

                }

            } else {
                try {
                    progressTxt
                            .setText(new BigDecimal(Double.valueOf(
                                    info.getProgress()).doubleValue()
                                    / 1024 / 1024).setScale(2, 4)
                                    .doubleValue()
                                    + "M/"
                                    + info.getSize()
                                    + "M");
                } catch (Exception e) {

                }
                progressBar.setProgress(0);
            }
            State regis_state = info.getState();
            if (regis_state != null) {
                switch (regis_state) {
                    // The "等待" label stays only when a handler exists. Without one, the idle label
                    // and layout are shown, because nothing is actually queued.
                    case WAITING:
                        button.setText("等待");
                        if (info.getHandler() == null) {
                            button.setText(loadStatus);
                            progresslayout.setVisibility(View.GONE);
                            statr_level.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            type.setVisibility(View.VISIBLE);
                            linear_app_info.setVisibility(View.VISIBLE);
                        } else {
                            progresslayout.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.VISIBLE);
                            statr_level.setVisibility(View.GONE);
                            type.setVisibility(View.GONE);
                            linear_app_info.setVisibility(View.GONE);
                        }
                        progressBar.setReachedBarColor(0xffffc73b);
                        progressBar.setProgressTextColor(0xffffc73b);
                        break;
                    // A STARTED record without a handler is drawn as idle. With a handler it shows
                    // "准备" and the progress area.
                    case STARTED:
                        if (info.getHandler() == null) {
                            button.setText(loadStatus);
                            progresslayout.setVisibility(View.GONE);
                            statr_level.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            type.setVisibility(View.VISIBLE);
                            linear_app_info.setVisibility(View.VISIBLE);
                        } else {
                            button.setText("准备");
                            progressBar.setVisibility(View.VISIBLE);
                            progresslayout.setVisibility(View.VISIBLE);
                            statr_level.setVisibility(View.GONE);
                            type.setVisibility(View.GONE);
                            linear_app_info.setVisibility(View.GONE);
                        }
                        break;
                    // LOADING without a handler is a paused transfer, shown as "继续" in one bar
                    // color. With a handler it is running, shown as "暂停" in another color with
                    // live progress.
                    case LOADING:
                        if (info.getHandler() == null) {
                            button.setText("继续");
                            progressBar.setVisibility(View.VISIBLE);
                            progresslayout.setVisibility(View.VISIBLE);
                            statr_level.setVisibility(View.GONE);
                            type.setVisibility(View.GONE);
                            linear_app_info.setVisibility(View.GONE);
                            progressBar.setReachedBarColor(0xffe74c3c);
                            progressBar.setProgressTextColor(0xffe74c3c);
                        } else {
                            button.setText("暂停");
                            progressBar.setVisibility(View.VISIBLE);
                            progresslayout.setVisibility(View.VISIBLE);
                            statr_level.setVisibility(View.GONE);
                            type.setVisibility(View.GONE);
                            linear_app_info.setVisibility(View.GONE);
                            progressBar.setReachedBarColor(0xffff7900);
                            progressBar.setProgressTextColor(0xffff7900);
                            if (info.getFileLength() > 0) {
                                progressBar.setProgress((int) (info
                                        .getProgress() * 100 / info
                                        .getFileLength()));
                                try {
                                    progressTxt
                                            .setText(new BigDecimal(Double
                                                    .valueOf(
                                                            info.getProgress())
                                                    .doubleValue()
                                                    / 1024 / 1024).setScale(2, 4)
                                                    .doubleValue()
                                                    + "M/"
                                                    + info.getSize()
                                                    + "M");
                                } catch (Exception e) {

                                }

                            } else {
                                try {
                                    progressTxt
                                            .setText(new BigDecimal(Double
                                                    .valueOf(
                                                            info.getProgress())
                                                    .doubleValue()
                                                    / 1024 / 1024).setScale(2, 4)
                                                    .doubleValue()
                                                    + "M/"
                                                    + info.getSize()
                                                    + "M");
                                } catch (Exception e) {

                                }
                                progressBar.setProgress(0);
                            }

                        }
                        Log.d("首页下载前4个", "刷新界面中");
                        break;
                    // A cancelled download is offered as resumable only while its partial file
                    // still exists; otherwise the row looks idle.
                    case CANCELLED:
                        if (new File(apkPath(news)).exists()) {

                            button.setText("继续");
                            progresslayout.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.VISIBLE);
                            statr_level.setVisibility(View.GONE);
                            progressBar.setReachedBarColor(0xffe74c3c);
                            type.setVisibility(View.GONE);
                            linear_app_info.setVisibility(View.GONE);
                            progressBar.setProgressTextColor(0xffe74c3c);
                        } else {
                            button.setText(loadStatus);
                            progresslayout.setVisibility(View.GONE);
                            statr_level.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            type.setVisibility(View.VISIBLE);
                            linear_app_info.setVisibility(View.VISIBLE);
                        }
                        break;
                    // A finished download whose file is gone has its record removed, so the next
                    // tap in loaddownlisten finds no record and starts a fresh download.
                    case SUCCESS:
                        File file = new File(apkPath(news));
                        if (file.exists()) {
                            button.setText("安装");
                            progressBar.setVisibility(View.GONE);
                            statr_level.setVisibility(View.VISIBLE);
                            progresslayout.setVisibility(View.GONE);
                            type.setVisibility(View.VISIBLE);
                            linear_app_info.setVisibility(View.VISIBLE);

                        } else {

                            try {
                                downloadManager.removeDownload(info);
                            } catch (DbException e) {

                                e.printStackTrace();
                            }
                            button.setText(loadStatus);
                            progresslayout.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                            statr_level.setVisibility(View.VISIBLE);
                            type.setVisibility(View.VISIBLE);
                            linear_app_info.setVisibility(View.VISIBLE);
                        }

                        break;
                    case FAILURE:
                        button.setText("继续");
                        progresslayout.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                        type.setVisibility(View.GONE);
                        linear_app_info.setVisibility(View.GONE);
                        statr_level.setVisibility(View.GONE);
                        progressBar.setReachedBarColor(0xffe74c3c);
                        progressBar.setProgressTextColor(0xffe74c3c);
                        break;
                }
            }
        } else {
            Log.d("首页前4个", news.getTitle());
            button.setText(loadStatus);
            progresslayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            statr_level.setVisibility(View.VISIBLE);
            type.setVisibility(View.VISIBLE);
            linear_app_info.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Caches the three header-row views so recycled headers skip the findViewById lookups.
     */
    public static class Holder1 {
        TextView play_title;
        ImageView icon_view;
        TextView best_chose;

        Holder1(View convertView) {
            this.play_title = (TextView) convertView.findViewById(R.id.title);
            this.icon_view = (ImageView) convertView
                    .findViewById(R.id.icon_jptj);
            this.best_chose = (TextView) convertView
                    .findViewById(R.id.best_more);
        }

    }

    public static class Holder2 {
        ImageView bannerview;

        Holder2(View convertView) {
            this.bannerview = (ImageView) convertView
                    .findViewById(R.id.lorvaria_bannertwo);
        }
    }

    public static class Holder3 {
        ImageView bannerview;
        TextView title;

        Holder3(View convertView) {
            this.bannerview = (ImageView) convertView
                    .findViewById(R.id.lorvaria_banner);
            this.title = (TextView) convertView
                    .findViewById(R.id.lorvaria_titile);
        }
    }

    /**
     * Fetches the ad banner description. The response's "data" object is mapped onto adData with
     * Gson. The image then follows the same isfree or finishLoad gate as other images, and
     * bannerdown is started with the ad's aid to attach a click target.
     */
    private void loadBanner(String url, final ImageView bannerview) {
        StringRequest jsonArrayRequest = new StringRequest(url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            // A response without a "data" object throws JSONException, which is
                            // only printed; the banner then keeps its previous image and listener.
                            JSONObject json = new JSONObject(response)
                                    .getJSONObject("data");
                            json.toString();
                            Gson gson = new Gson();
                            final adData data = gson.fromJson(
                                    json.toString(),
                                    adData.class);
                            if (data != null) {
                                if (isfree || data.isFinishLoad()) {
                                    data.setFinishLoad(true);
                                    ImageLoadUtils.loadImage(bannerview,
                                            data.getLitpic(), context);
                                }
                                bannerdown(data.getAid(), bannerview);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        jsonArrayRequest.setShouldCache(false);
        MainApplication.requestQueue.add(jsonArrayRequest);
    }

    /**
     * Loads the app detail for the banner's aid. A body that is not valid JSON for AppItemData, or
     * parses to null, leaves the banner without a new click listener. A recycled banner view keeps
     * any listener it already had.
     */
    private void bannerdown(final int bid, final ImageView bannerview) {
        String url = "http://assistant-api.example/index.php?m=Android&a=view&aid="
                + bid;
        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        Gson gson = new Gson();
                        final AppItemData news;
                        try {
                            news = gson.fromJson(response,
                                    AppItemData.class);
                        } catch (JsonSyntaxException e) {
                            return;
                        }
                        if (news == null) {
                            return;
                        }
                        // The detail response does not supply the id used by the detail page, so
                        // the banner's aid is assigned as the item's id.
                        news.setId(bid);
                        try {
                            bannerview.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(context,
                                            LorvaRiaAppDetailActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("data", news);
                                    bundle.putBoolean("issoft", news.isZt());
                                    intent.putExtras(bundle);
                                    context.startActivity(intent);
                                }
                            });
                        } catch (Exception e) {

                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        // Caching is off for both banner requests, so every bind fetches fresh content from the
        // queue instead of reusing a stored response.
        stringRequest.setShouldCache(false);

        MainApplication.requestQueue.add(stringRequest);

    }

    /**
     * Builds the download file path from the item title, replacing '/' and '\' with '_' so a title
     * cannot create subdirectories. For example, "A/B" becomes downPath + "A_B.apk". A null title
     * yields "null.apk" through string concatenation, and items with equal titles share one file.
     */
    private static String apkPath(AppItemData news) {
        String name = news.getTitle();
        if (name != null) {
            name = name.replace('/', '_').replace('\\', '_');
        }
        return downPath + name + ".apk";
    }

    public void fragmentIsHideOrShow(boolean ishide) {
        this.hide = ishide;
    }

    /**
     * Turning this on does not itself refresh the list; rows pick up the new value the next time
     * they bind or redraw.
     */
    public void setIsFree(boolean isfree) {
        this.isfree = isfree;
    }

    @Override
    public void notifyDataSetChanged() {
        if (isfree && hide && flag) {
            flag = false;
            Log.d("回调的通知", "回调" + System.currentTimeMillis());
            super.notifyDataSetChanged();
            flag = true;
        }

    }

    /**
     * 获取指定的name的内容
     *
     * @param context Context
     * @param name    meta-data 名称
     * @return string 返回指定name的内容
     */
    private String getMetaValue(Context context, String name) {
        // Returns null for a null context or name, for a missing application info or meta-data
        // bundle, or for an unknown package. The banner URL then receives a null channel.
        if (context == null || name == null) {
            return null;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                // Bundle.getString returns null when the key is absent or holds a non-string
                // value.
                return applicationInfo.metaData.getString(name);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

}
