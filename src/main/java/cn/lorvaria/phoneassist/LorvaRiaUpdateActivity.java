/*
 * Builds the list of installed apps that have an update and can queue all of them for download.
 * Each refresh path maps launchable non-system packages by package name and drops app keys stored
 * in the IgnoreUpdateData table. It keeps the update items whose appkey is still in that map, then
 * posts a main-looper task that refreshes the adapter and calls showTotalSizeAndQueueAll. onStart
 * takes its items from MainApplication.instance.checkUpdate, checkUpdateOnline posts installed
 * versions to the server, and checkUpdateLocal reads MainApplication.appList. Every path refills
 * the static updateItems in place, and that same list is the one the adapter holds.
 */
package cn.lorvaria.phoneassist;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.download.DownloadManager;
import cn.lorvaria.download.DownloadService;
import cn.lorvaria.download.ImageLoadUtils;
import cn.lorvaria.download.UpdateCallback;
import cn.lorvaria.phoneassist.common.AppItemData;
import cn.lorvaria.phoneassist.common.AppListItemData;
import cn.lorvaria.phoneassist.common.DataTypeMap;
import cn.lorvaria.phoneassist.common.IgnoreUpdateData;
import cn.lorvaria.phoneassist.common.UpdateAppListItemData;
import cn.lorvaria.phoneassist.gametools.HttpUtils;
import cn.lorvaria.phoneassist.gametools.PackageUtils2;
import cn.lorvaria.phoneassist.newadapter.LorvaRiaUpdateListAdapter;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ToastUtils;
import com.lidroid.xutils.exception.DbException;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Lists launchable non-system apps for which the server reports an update, minus apps recorded as
 * ignored. The list, views and adapter are static so the static showTotalSizeAndQueueAll can reach them.
 */
public class LorvaRiaUpdateActivity extends AbstractBaseActivity {

    /**
     * Always cleared and refilled in place, never replaced, so the adapter created in initData
     * keeps seeing current data. onDestroy does not clear it, so a new instance shows the previous
     * result until its own refresh lands.
     */
    public static List<UpdateAppListItemData> updateItems = new ArrayList<UpdateAppListItemData>();
    public static int updateTotal;
    /**
     * Number of matched updates in the last refresh, counted whenever an appkey is still in the
     * package map.
     */
    public static int updateCount;
    // 是否更新所有应用
    private static boolean updateAll = false;
    /**
     * Evaluated once when the class is loaded, not once per activity.
     */
    public static String downloadDir = ImageLoadUtils.getDownloadDir();
    public static LorvaRiaUpdateListAdapter updateAdapter;
    private static ListView updateListView;
    public static LinearLayout ignoredButton;
    private static TextView totalSizeText;
    private List<AppItemData> appList;
    private DbUtils dbUtils;
    /**
     * Static so the static showTotalSizeAndQueueAll can queue downloads. Every onCreate sets it
     * again from DownloadService.
     */
    private static DownloadManager downloadManager;
    private MessageHandler handler;
    private View errorView;
    private LinearLayout backLayout;
    private View rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();
        rootView = View.inflate(this, R.layout.lorvaria_activity_update, null);
        downloadManager = DownloadService.getDownloadManager(context);
        setContentView(rootView);
        // When true, showTotalSizeAndQueueAll queues a download for every listed item as soon as the
        // list is filled.
        updateAll = getIntent().getBooleanExtra("updateall", false);
        handler = new MessageHandler(Looper.getMainLooper());
        // Opens the database at version 1 with an upgrade listener that does nothing. This class
        // only reads ignored-update records from it.
        dbUtils = DbUtils.create(LorvaRiaUpdateActivity.this, ImageLoadUtils.dbName, 1,
                new DbUtils.DbUpgradeListener() {
                    @Override
                    public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {

                    }
                });
        // initData creates updateAdapter, and the refresh tasks do nothing while it is null, so it
        // has to exist before any refresh posts work.
        initViews();
        initData();
    }

    private void checkUpdateOnline() {
        // Hides an earlier error view before retrying. It is shown again here only if the response
        // is not a JSON array.
        errorView.setVisibility(View.GONE);
        String url = DataTypeMap.NetHeadURL.NEW_COLLETC_URL
                + "m=android&a=checkupdate";
        // Keyed by package name so server items can be matched by appkey. Removing an ignored key
        // from this map is what excludes that app.
        final List<PackageInfo> packageList = PackageUtils2.getLaunchableNonSystemPackages(this);
        final Map<String, PackageInfo> map = new HashMap<String, PackageInfo>();
        for (PackageInfo packageInfo : packageList) {
            map.put(packageInfo.packageName, packageInfo);
        }

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // A null, empty or literal "false" response counts as no result. Nothing is
                    // cleared and no refresh is posted, so the previous list stays.
                    if (null != response && !"false".equals(response) && !"".equals(response)) {
                        // 校验返回内容为JSON数组
                        new JSONArray(response);
                        Gson gson = new Gson();
                        appList = gson.fromJson(response,
                                new TypeToken<List<AppListItemData>>() {
                        }.getType());

                        List<IgnoreUpdateData> ignrList = new ArrayList<IgnoreUpdateData>();
                        try {
                            // If the query fails, ignrList stays an empty list and no app is
                            // excluded. A null result is handled by the check inside the loop.
                            ignrList = dbUtils.findAll(IgnoreUpdateData.class);
                        } catch (DbException e1) {
                            e1.printStackTrace();
                        }

                        if (null != updateItems && updateItems.size() > 0) {
                            updateItems.clear();
                        }
                        updateCount = 0;
                        // Worked case: installed a, b and c, ignored b, server items a, b and d. a
                        // is still in the map and is added, b is removed from the map and skipped,
                        // and d was never installed. The result is updateItems holding a and
                        // updateCount 1. The removal persists, so a later duplicate of b is
                        // skipped too, while a duplicate of a would be added twice.
                        for (AppItemData info : appList) {
                            if (null != ignrList && ignrList.size() > 0) {
                                for (IgnoreUpdateData ignrinfo : ignrList) {
                                    if (ignrinfo.getAppkey().equals(
                                            info.getAppkey())) {
                                        map.remove(ignrinfo.getAppkey());
                                    }
                                }
                            }
                            if (map.containsKey(info.getAppkey())) {
                                updateCount += 1;
                            }
                            if (map.containsKey(info.getAppkey())) {
                                updateItems.add(new UpdateAppListItemData(
                                        info.getAppkey(), map.get(info.getAppkey()), info));
                            }
                        }
                        // The refresh goes through handler on the main looper because Android
                        // views may only be changed on that thread. The null check skips it once
                        // onDestroy has cleared updateAdapter.
                        Message message = android.os.Message.obtain();
                        message.obj = new MessageHandler.Task() {
                            public void exec() {
                                if (null != updateAdapter) {
                                    updateAdapter.notifyDataSetChanged();
                                    showTotalSizeAndQueueAll();
                                }
                            }

                        };
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    errorView.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server error only shows a toast with the error text. The list and
                // the error view stay as they are.
                ToastUtils.show(LorvaRiaUpdateActivity.this, error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                for (PackageInfo packageInfo : packageList) {
                    map.put(packageInfo.packageName, packageInfo);
                }
                // 格式：包名|||版本号，各项以||||分隔
                StringBuilder sb = new StringBuilder();
                // isFirst puts the |||| separator only between entries. Packages p1 at version 3
                // and p2 at version 7 give "p1|||3||||p2|||7".
                boolean isFirst = true;
                for (PackageInfo info : packageList) {
                    if (!isFirst) {
                        sb.append("||||");
                    }
                    isFirst = false;
                    sb.append(info.packageName + "|||" + info.versionCode);
                }
                String userAppInfos = sb.toString();
                Map<String, String> params = new HashMap<String, String>();
                // Sent as the single form field userAppInfos of the POST body.
                params.put("userAppInfos", userAppInfos);
                return params;
            }
        };
        // Lets Volley cache the response. The request then runs on the app-wide
        // MainApplication.requestQueue.
        stringRequest.setShouldCache(true);
        MainApplication.requestQueue.add(stringRequest);
    }

    private void checkUpdateLocal() {
        // Without a network the error view is shown, and tapping it runs checkUpdateOnline.
        if (HttpUtils.isNetworkAvailable(LorvaRiaUpdateActivity.this)) {
            try {

                final List<PackageInfo> packageList = PackageUtils2.getLaunchableNonSystemPackages(LorvaRiaUpdateActivity.this);
                final Map<String, PackageInfo> map = new HashMap<String, PackageInfo>();
                for (PackageInfo packageInfo : packageList) {
                    map.put(packageInfo.packageName, packageInfo);
                }
                // Uses the app list MainApplication already holds instead of asking the server.
                appList = MainApplication.appList;

                List<IgnoreUpdateData> ignrList = new ArrayList<IgnoreUpdateData>();
                try {
                    ignrList = dbUtils.findAll(IgnoreUpdateData.class);
                } catch (DbException e1) {
                    e1.printStackTrace();
                }
                if (null != updateItems && updateItems.size() > 0) {
                    updateItems.clear();
                }
                updateCount = 0;
                for (AppItemData info : appList) {
                    if (null != ignrList && ignrList.size() > 0) {
                        for (IgnoreUpdateData ignrinfo : ignrList) {
                            if (ignrinfo.getAppkey().equals(info.getAppkey())) {
                                map.remove(ignrinfo.getAppkey());
                            }
                        }
                    }
                    if (map.containsKey(info.getAppkey())) {
                        updateCount += 1;
                        updateItems.add(new UpdateAppListItemData(info
                                .getAppkey(), map.get(info
                                        .getAppkey()), info));
                    }
                }
                Message message = android.os.Message.obtain();
                message.obj = new MessageHandler.Task() {
                    public void exec() {
                        if (null != updateAdapter) {
                            updateAdapter.notifyDataSetChanged();
                            showTotalSizeAndQueueAll();
                        }
                    }

                };
                handler.sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            errorView.setVisibility(View.VISIBLE);
            errorView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    checkUpdateOnline();
                }
            });
        }
    }

    @Override
    public void initViews() {
        backLayout = (LinearLayout) findViewById(R.id.lin_back);
        updateListView = (ListView) rootView
                .findViewById(R.id.update_list_view);
        ignoredButton = (LinearLayout) rootView
                .findViewById(R.id.look_ignored_btn);
        totalSizeText = (TextView) rootView.findViewById(R.id.total_size);
        errorView = rootView.findViewById(R.id.public_baseactivity_error_include);
    }

    @Override
    public void initData() {

        backLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        updateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // A row tap lets the adapter toggle that row's image, identified by its view and
                // position.
                updateAdapter.changeImageVisable(view, position);
            }
        });
        ignoredButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(LorvaRiaUpdateActivity.this,
                        IgnrUpdateActivity.class);
                startActivity(intent);
            }
        });
        // The adapter gets the static updateItems itself. This is why each refresh changes that
        // list in place and then only calls notifyDataSetChanged.
        updateAdapter = new LorvaRiaUpdateListAdapter(LorvaRiaUpdateActivity.this, updateItems,
                updateListView);
        updateListView.setAdapter(updateAdapter);
        updateListView.setVisibility(View.VISIBLE);
    }

    /**
     * Totals getSize over all items and shows it with two decimals. For example, sizes 3.5 and
     * 1.25 give "4.75", and a total of 0.5 gives "0.50". With an empty list the label keeps its
     * old text. It reads the static views and manager, so it needs onCreate and initViews to have
     * set them and onDestroy not to have cleared them yet.
     */
    public static void showTotalSizeAndQueueAll() {
        // 设置当前更新应用的总大小
        if (null != updateItems && updateItems.size() != 0) {
            float totalSize = 0;
            for (int i = 0; i < updateItems.size(); i++) {
                totalSize += updateItems.get(i).getData().getSize();
            }
            String size = (new DecimalFormat("##0.00")).format(totalSize);
            totalSizeText.setText(size);

            // For each item, the row's update button is clicked if the row is on screen, and a
            // download is queued to downloadDir + title + ".apk". Any exception skips just that
            // item. The flag is then cleared, so later refreshes do not queue them again.
            if (updateAll) {
                for (int i = 0; i < updateItems.size(); i++) {
                    try {
                        // ListView children cover only the rows on screen, so the index is shifted
                        // by the first visible position. With rows 2 onward visible, item 3 maps
                        // to child 1 and item 0 to -2. getChildAt returns null for -2, so no click
                        // happens for item 0.
                        View itemView = updateListView.getChildAt(i - updateListView.getFirstVisiblePosition());
                        if (itemView != null) {
                            itemView.findViewById(R.id.update_app_btn).performClick();
                        }
                        downloadManager.addNewDownload(updateItems.get(i)
                                .getData().getWlink(), updateItems.get(i)
                                .getData().getTitle(),
                                downloadDir
                                + updateItems.get(i).getData().getTitle()
                                + ".apk", true, false, null, updateItems
                                .get(i).getData().getDid(), updateItems
                                .get(i).getData());
                        updateAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                updateAll = false;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The check runs again on every start. The callback rebuilds the list like the other paths
        // and leaves the UI refresh to handler.
        MainApplication.instance.checkUpdate(new UpdateCallback() {

            @Override
            public void getUpdate(List<AppItemData> updates) {
                appList = updates;
                final List<PackageInfo> packageList = PackageUtils2.getLaunchableNonSystemPackages(LorvaRiaUpdateActivity.this);
                final Map<String, PackageInfo> map = new HashMap<String, PackageInfo>();
                for (PackageInfo packageInfo : packageList) {
                    map.put(packageInfo.packageName, packageInfo);
                }

                List<IgnoreUpdateData> ignrList = new ArrayList<IgnoreUpdateData>();
                try {
                    ignrList = dbUtils.findAll(IgnoreUpdateData.class);
                } catch (DbException e1) {
                    e1.printStackTrace();
                }
                if (null != updateItems && updateItems.size() > 0) {
                    updateItems.clear();
                }
                updateCount = 0;
                for (AppItemData info : appList) {
                    if (null != ignrList && ignrList.size() > 0) {
                        for (IgnoreUpdateData ignrinfo : ignrList) {
                            if (ignrinfo.getAppkey().equals(info.getAppkey())) {
                                map.remove(ignrinfo.getAppkey());
                            }
                        }
                    }
                    if (map.containsKey(info.getAppkey())) {
                        updateCount += 1;
                    }
                    // On this path a failure building one UpdateAppListItemData is swallowed. That
                    // item is left out even though updateCount has already counted it.
                    try {
                        if (map.containsKey(info.getAppkey())) {
                            updateItems.add(new UpdateAppListItemData(info
                                    .getAppkey(), map.get(info
                                            .getAppkey()), info));
                        }
                    } catch (Exception e) {
                    }
                }
                Message message = android.os.Message.obtain();
                message.obj = new MessageHandler.Task() {
                    public void exec() {
                        if (null != updateAdapter) {
                            updateAdapter.notifyDataSetChanged();
                            showTotalSizeAndQueueAll();
                        }
                    }

                };
                handler.sendMessage(message);
            }

        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name must match the one given to onPageEnd in onPause so the visit is recorded
        // as one page view.
        MobclickAgent.onPageStart("LorvaRiaUpdateActivity"); // 统计页面
        MobclickAgent.onResume(this); // 统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("LorvaRiaUpdateActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onDestroy() {
        // Drops the static view and adapter references so they do not outlive this instance. A
        // refresh task that arrives later finds updateAdapter null and does nothing. updateItems,
        // updateCount and downloadManager are kept.
        super.onDestroy();
        if (updateListView != null) {
            updateListView = null;
        }
        if (updateAdapter != null) {
            updateAdapter = null;
        }
        if (ignoredButton != null) {
            ignoredButton = null;
        }
        if (totalSizeText != null) {
            totalSizeText = null;
        }
    }

    @Override
    public void requestData(String urlString, boolean isPageNext) {
        super.requestData(urlString, isPageNext);
    }

    @Override
    public void onRequestError(VolleyError error) {
        
    }

    @Override
    public void onRequestSuccess(String result, boolean fromNet) {
        
    }
}
