/*
 * Shows a daily sign-in header above a list of download tasks, with a list of forum posts below
 * it, and loads both lists from the network when the view is first created. The root view and
 * header are built once and reused when the view is recreated. Sign-in state is stored in
 * SharedPreferences as today's date followed by the uid, and initViews and onResume compare that
 * value to decide whether to add the header or disable the button. A sign request leads, after a
 * one-second delay, to a fetch of the user's sign summary, which is shown in a popup. A broadcast
 * receiver refreshes the task rows and checks a task's recorded play time.
 */
package cn.lorvaria.phoneassist.fragment2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorvaria.download.DownloadManager;
import cn.lorvaria.download.DownloadService;
import cn.lorvaria.download.ImageLoadUtils;
import cn.lorvaria.phoneassist.BbsDetailPage;
import cn.lorvaria.phoneassist.LorvaRiaAppDetailActivity;
import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.BbsData;
import cn.lorvaria.phoneassist.common.DataTypeMap;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.common.StringUtils;
import cn.lorvaria.phoneassist.common.TaskData;
import cn.lorvaria.phoneassist.common.TaskDownloadInfo;
import cn.lorvaria.phoneassist.common.TaskSignData;
import cn.lorvaria.phoneassist.sqlite.TaskDownloadDao;
import cn.lorvaria.phoneassist.gametools.DeviceInfo2;
import cn.lorvaria.phoneassist.gametools.SignUtil;
import cn.lorvaria.phoneassist.gametools.SignUtils;
import cn.lorvaria.phoneassist.gametools.ToastUtils2;
import cn.lorvaria.phoneassist.gametools.VersionInfo;
import cn.lorvaria.phoneassist.newadapter.TaskBbsListAdapter;
import cn.lorvaria.phoneassist.newadapter.TaskListAdapter;
import cn.lorvaria.phoneassist.usermanager.UserBindPhone;
import cn.lorvaria.phoneassist.usermanager.UserLoginPage;
import cn.lorvaria.phoneassist.view.MyListview;
import cn.lorvaria.phoneassist.webview.NewsDetailActivity;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are filled in onCreateView; rootView, headerView, the adapter's backing list and the
 * receiver outlive a view recreation, so the loaded data is kept.
 */
public class TaskListFragment extends MessageFragment {
    private View rootView;
    private View headerView;
    private com.android.volley.RequestQueue requestQueue;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    /**
     * Only action the TaskReceiver is registered for, so refresh broadcasts must use exactly this
     * string.
     */
    private String refreshAction = "cn.lorvaria.taskrefresh";

    private MyListview taskListView;
    private MyListview bbsListView;
    private Button signButton;
    private TextView taskDescText;
    private TextView goldText;

    private boolean firstLoad = true;

    private TaskListAdapter adapter;
    private DownloadManager downloadManager;

    /**
     * Backing list handed to every TaskListAdapter this fragment creates; it only grows, through
     * addAll in the task list response.
     */
    private List<TaskData> taskDataList = new ArrayList<TaskData>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        // Holds the uid, bindPhone and signdate keys that every sign check in this class reads.
        prefs = getActivity().getSharedPreferences("phoneassist", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // First creation builds the views, registers the receiver and starts both network loads;
        // later calls only look up views and rebind listeners over the data already loaded.
        if (null == rootView) {
            rootView = View.inflate(getActivity(), R.layout.lorvaria_fragment_tasklist, null);
            // Used only in onDestroyView, to back up the download info list.
            downloadManager = DownloadService.getDownloadManager(getActivity().getApplicationContext());
            // The task list and sign requests go on the image queue, while the forum list uses
            // MainApplication.requestQueue.
            requestQueue = MainApplication.imageQueue;

            taskReceiver = new TaskReceiver();                                                  //后台下载管理下载状态监听者
            IntentFilter filter = new IntentFilter();
            filter.addAction(refreshAction);
            getActivity().registerReceiver(taskReceiver, filter);

            // Inflated without a parent so it can be added to and removed from taskListView as the
            // sign state changes.
            headerView = inflater.inflate(R.layout.frament_task_item_head, null);
            initViews();
            bindListeners();
            // The loading dialog opened here is closed by whichever response arrives first, or by
            // the task list's error listener.
            showLoading();
            loadTaskList();
            loadBbsList();
        } else {
            initViews();
            bindListeners();
        }

        ViewGroup parent = (ViewGroup) rootView.getParent();                   //需要将父容器中的view移除掉,不然show不了
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initViews() {
        bbsListView = (MyListview) rootView.findViewById(R.id.lv_bbs);

        taskListView = (MyListview) rootView.findViewById(R.id.lorvaria_ty_list_ty);
        signButton = (Button) headerView.findViewById(R.id.btn_sign);
        taskDescText = (TextView) headerView.findViewById(R.id.tv_task_des);
        goldText = (TextView) rootView.findViewById(R.id.tv_tourial_gold);

        // The span runs from the length of the six-character prefix to one character past it,
        // indices 6 to 7, so only the "1" is drawn in orange.
        SpannableString spannableString = new SpannableString("每日签到领取1金币");
        spannableString.setSpan(new ForegroundColorSpan(0xFFFF6C00), "每日签到领取".length(), "每日签到领取".length() + "1".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        taskDescText.setText(spannableString);

        String signDate = StringUtils.getStringDate().substring(0, 10);          //截取签到日期
        int uid = prefs.getInt("uid", -1);                                      //判断是否签到的uid
        // The stored value is the first ten characters of the date string followed by the uid, so
        // it matches only for the same day and the same user. When it does not match, the header
        // is added if it is not already there. When it matches, the header is left as it is rather
        // than removed.
        if (uid != -1 && prefs.getString("signdate", "").equals(signDate + uid)) {
            signButton.setText("已签到");
            signButton.setEnabled(false);
        } else if (taskListView.getHeaderViewsCount() == 0) {
            taskListView.addHeaderView(headerView);
        }
    }

    /**
     * A new adapter is made on every call and registered in DataTypeMap.adapterlist; onDestroyView
     * removes it again, so each view creation adds one entry and each destruction removes one.
     */
    private void bindListeners() {
        adapter = new TaskListAdapter(getActivity(), taskDataList, taskListView);
        DataTypeMap.adapterlist.add(adapter);
        taskListView.setAdapter(adapter);

        taskListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), LorvaRiaAppDetailActivity.class);
                Bundle bundle = new Bundle();
                // While the header is present it takes position 0, so the task at position p is
                // taskDataList index p-1; without a header, the position is the index itself. A
                // click on the header goes through the same login, phone-binding and sign gate as
                // the sign button.
                if (taskListView.getHeaderViewsCount() > 0) {
                    if (position <= 0) {
                        if (prefs.getInt("uid", -1) == -1) {
                            startActivity(new Intent(getActivity(), UserLoginPage.class));
                        } else if (prefs.getInt("bindPhone", -1) != 1) {
                            startActivity(new Intent(getActivity(), UserBindPhone.class));
                        } else {
                            signIn();
                        }
                        return;
                    } else {
                        // Only the first appinfo entry of the task is passed on, so each task must
                        // carry at least one entry.
                        bundle.putSerializable("data", taskDataList.get(position - 1).getAppinfo().get(0));
                        bundle.putBoolean("issoft", false);
                    }
                } else {
                    bundle.putSerializable("data", taskDataList.get(position).getAppinfo().get(0));
                    bundle.putBoolean("issoft", false);
                }

                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // Users who are not logged in (uid -1) go to the login page, users without a bound phone
        // (bindPhone not 1) go to the binding page, and only users who pass both checks send the
        // sign request.
        signButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int uid = prefs.getInt("uid", -1);
                int bindPhone = prefs.getInt("bindPhone", -1);
                if (uid == -1) {
                    startActivity(new Intent(getActivity(), UserLoginPage.class));
                } else {
                    if (bindPhone != 1) {
                        startActivity(new Intent(getActivity(), UserBindPhone.class));
                    } else {
                        signIn();
                    }
                }
            }
        });

        // Opens a fixed article in NewsDetailActivity, passing its aid, title and picture address
        // as extras.
        goldText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("aid", "1541915");
                bundle.putString("title", "示例手游助手福利系统 金币获取教程");
                bundle.putString("litpic", "http://img1.helper.example/2015/12/25/72-1512251102470.jpg");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * The device's MAC address and IMEI are sent as query parameters. Parsed tasks are appended to
     * taskDataList and the adapter is notified.
     */
    private void loadTaskList() {
        String url = NetAddress.getTaskList(new String[][]{
                {"mac",DeviceInfo2.getMacAddress(getActivity())},
                {"imei",DeviceInfo2.getDeviceId(getActivity())}
        });
        Log.e("helperlog", url);
        JsonObjectRequest listRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleTaskList(response);
            }

            public void handleTaskList(JSONObject response) {
                // A response can arrive after the activity has gone or started finishing; in that
                // case nothing is touched, not even the dialog.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                dismissDialog();
                String jsonData;
                try {
                    // A missing or non-array "data" key throws JSONException, which is caught
                    // below, so the list stays unchanged. The dialog has already been dismissed by
                    // this point.
                    jsonData = response.getJSONArray("data").toString();
                    Gson gson = new Gson();
                    // An "errcode" key marks a failed reply, and the data is not parsed even if it
                    // is present.
                    if (!response.has("errcode")) {
                        List<TaskData> taskDatas = gson.fromJson(jsonData, new TypeToken<List<TaskData>>() {
                        }.getType());
                        if (taskDatas != null && taskDatas.size() > 0) {
                            // Appends rather than replaces; this is safe only because loadTaskList
                            // runs once, on the first view creation.
                            taskDataList.addAll(taskDatas);
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                // The toast needs an attached activity, but the dialog is dismissed either way.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "获取任务列表失败！", Toast.LENGTH_LONG).show();
                }
                dismissDialog();
            }
        }) {
            // Volley's default timeout, retry count and backoff multiplier, kept in one instance
            // and returned by getRetryPolicy.
            private final com.android.volley.RetryPolicy retryPolicy = new com.android.volley.DefaultRetryPolicy(com.android.volley.DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, com.android.volley.DefaultRetryPolicy.DEFAULT_MAX_RETRIES, com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

            @Override
            public com.android.volley.RetryPolicy getRetryPolicy() {
                return retryPolicy;
            }
        };
        // Lets Volley serve or store this response through its cache.
        listRequest.setShouldCache(true);
        requestQueue.add(listRequest);      //放在请求队列中
    }

    /**
     * The query uses fixed fid, typeid and displayorder values. The adapter and click listener are
     * created inside the response, and the listener captures the parsed list.
     */
    private void loadBbsList() {
        String url = NetAddress.getTaskBbsList(new String[][]{{"fid", "78"}, {"typeid", "303"}, {"displayorder", "3"}});
        JsonObjectRequest listRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleBbsList(response);
            }

            public void handleBbsList(JSONObject response) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // This response also dismisses the shared loading dialog, so the first list to
                // arrive closes it.
                dismissDialog();
                String jsonData;
                try {
                    jsonData = response.getJSONArray("data").toString();
                    Gson gson = new Gson();
                    if (!response.has("errcode")) {
                        final List<BbsData> bbsDatas = gson.fromJson(jsonData, new TypeToken<List<BbsData>>() {
                        }.getType());
                        if (bbsDatas != null && bbsDatas.size() > 0) {
                            // The adapter and listener are set only for a non-empty result;
                            // otherwise the forum list keeps whatever it had before.
                            bbsListView.setAdapter(new TaskBbsListAdapter(getActivity(), bbsDatas));
                            bbsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Intent intent = new Intent(getActivity(), BbsDetailPage.class);
                                    // The forum list has no header, so the click position is the
                                    // index into bbsDatas.
                                    intent.putExtra("tid", bbsDatas.get(position).getTid());
                                    intent.putExtra("title", bbsDatas.get(position).getSubject());
                                    getActivity().startActivity(intent);
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                // Unlike the task list's error path, this one does not dismiss the dialog.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "获取活动列表失败！", Toast.LENGTH_LONG).show();
                }
            }
        }) {
            private final com.android.volley.RetryPolicy retryPolicy = new com.android.volley.DefaultRetryPolicy(com.android.volley.DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, com.android.volley.DefaultRetryPolicy.DEFAULT_MAX_RETRIES, com.android.volley.DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

            @Override
            public com.android.volley.RetryPolicy getRetryPolicy() {
                return retryPolicy;
            }
        };
        listRequest.setShouldCache(true);
        MainApplication.requestQueue.add(listRequest);      //放在请求队列中
    }

    /**
     * Repeats the sign-state check from initViews so that coming back from the login or binding
     * page updates the header. The adapter is also notified so the task rows are redrawn.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        String signDate = StringUtils.getStringDate().substring(0, 10);        //截取签到日期
        int uid = prefs.getInt("uid", -1);                                      //判断是否签到的uid
        if (uid != -1 && prefs.getString("signdate", "").equals(signDate + uid)) {
            signButton.setText("已签到");
            signButton.setEnabled(false);
        } else {
            if (taskListView.getHeaderViewsCount() == 0) {
                taskListView.addHeaderView(headerView);
            }
        }

        // Page analytics start here and end in onPause.
        MobclickAgent.onPageStart("TaskListFragment");
    }

    /**
     * Runs only when both the adapter and the download manager exist. It unregisters the adapter
     * from the shared list, then saves the download info; a DbException from that save is logged.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if (adapter != null) {                                //记录下载信息+防止downloadManager数据没有初始化成功抛异常
                if (downloadManager != null) {
                    try {
                        DataTypeMap.adapterlist.remove(adapter);
                    } catch (Exception e) {
                    }
                    downloadManager.backupDownloadInfoList();
                }
            }
        } catch (DbException e) {
            LogUtils.e(e.getMessage(), e);
        }
    }

    /**
     * A background thread waits one second, then on the UI thread requests the user's task summary
     * and opens SignNoticePopup with the given status. Network errors are ignored.
     */
    private void showSignPopup(final int status) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    final android.app.Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again because the fragment can detach during the one-second
                            // wait.
                            if (getActivity() == null) {
                                return;
                            }
                            String signSuccessUrl = NetAddress.getMyTaskInfo(new String[][]{
                                    {"mac", DeviceInfo2.getMacAddress(getActivity())},
                                    {"imei", DeviceInfo2.getDeviceId(getActivity())}
                            });
                            StringRequest tasks = new StringRequest(signSuccessUrl,
                                    new Response.Listener<String>() {

                                        @Override
                                        public void onResponse(String response) {
                                            handleSignInfo(response);
                                        }

                                        public void handleSignInfo(String response) {
                                            if (getActivity() == null) {
                                                return;
                                            }
                                            // A null result is treated as an expired login: a
                                            // toast is shown and no popup opens.
                                            TaskSignData taskSignData = NetAddress.getMyTaskSignData(response);
                                            if (taskSignData == null) {
                                                ToastUtils2.showToast(getActivity(), "登录过期，请退出后重新登录！");
                                                return;
                                            }
                                            // The popup shows itself from its constructor, so
                                            // creating it is enough and no reference is kept.
                                            SignNoticePopup noticePopup = new SignNoticePopup(getActivity(), rootView, taskSignData, status);
                                        }
                                    }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(com.android.volley.VolleyError error) {
                                }
                            });
                            tasks.setShouldCache(true);
                            MainApplication.imageQueue.add(tasks);
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Builds a parameter map, signs it with SignUtil.createSign, and sends the signature in the
     * URL together with the device, user and version values.
     */
    private void signIn() {
        // Seconds since the epoch. The same value is placed in both the signed map and the URL.
        long timestamp = System.currentTimeMillis() / 1000;
        Map<String, String> signMap = new HashMap<String, String>();
        signMap.put("mac", DeviceInfo2.getMacAddress(getActivity()));
        signMap.put("imei", DeviceInfo2.getDeviceId(getActivity()));
        signMap.put("timestamp", "" + timestamp);
        signMap.put("uid", "" + prefs.getInt("uid", -1));
        signMap.put("signid", SignUtils.getSignId());
        signMap.put("version", VersionInfo.getVersionName(getActivity()));
        signMap.put("umengchannel", ImageLoadUtils.readMetaData(MainApplication.instance, "UMENG_CHANNEL"));
        String sign = SignUtil.createSign("ssss", signMap);
        String signUrl = NetAddress.getTasksign(new String[][]{
                {"mac", DeviceInfo2.getMacAddress(getActivity())},
                {"timestamp", "" + timestamp},
                {"uid", "" + prefs.getInt("uid", -1)},
                {"imei", DeviceInfo2.getDeviceId(getActivity())},
                {"signid", SignUtils.getSignId()},
                {"version", VersionInfo.getVersionName(getActivity())},
                {"sign", sign}
        });
        Log.i("helper", signUrl);

        StringRequest stringRequest = new StringRequest(signUrl,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        handleSignResponse(response);
                    }

                    // Both "status" and "msg" are required; if either is missing, a JSONException
                    // is caught and the screen is left unchanged.
                    public void handleSignResponse(String response) {
                        try {
                            JSONObject jasonObject = new JSONObject(response);
                            int status = jasonObject.getInt("status");
                            String msg = jasonObject.getString("msg");

                            // The popup is fetched for every status that parses, before any branch
                            // below.
                            showSignPopup(status);
                            // A positive status records today's signdate, shows "签到成功" and
                            // broadcasts cn.lorvaria.LOGIN with moneyrefresh so listeners refresh
                            // the balance.
                            if (status > 0) {
                                ToastUtils2.showToast(getActivity(), "签到成功");
                                String signDate = StringUtils.getStringDate().substring(0, 10);
                                prefsEditor.putString("signdate", signDate + prefs.getInt("uid", -1));       //记录签到日期
                                prefsEditor.commit();

                                Intent intent = new Intent();
                                intent.setAction("cn.lorvaria.LOGIN");
                                intent.putExtra("moneyrefresh", true);
                                getActivity().sendBroadcast(intent);
                            }
                            // For example, status -2 shows the expiry toast and returns, leaving
                            // the header and button as they were. Status 1 shows both toasts and
                            // writes the same signdate twice. Status 0 shows msg, writes signdate
                            // and disables the button.
                            if (status == -2) {
                                showLongToast("登陆验证已经过期，请注销重新登录");
                                return;
                            } else {
                                ToastUtils2.showToast(getActivity(), msg);
                                String signDate = StringUtils.getStringDate().substring(0, 10);      //截取签到的时间
                                prefsEditor.putString("signdate", signDate + prefs.getInt("uid", -1));       //记录签到日期
                                prefsEditor.commit();
                            }
                            // Once any response other than -2 parses, the header is removed and
                            // the button is disabled.
                            taskListView.removeHeaderView(headerView);
                            signButton.setText("已签到");
                            signButton.setEnabled(false);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
            }
        }
        );
        stringRequest.setShouldCache(true);
        MainApplication.imageQueue.add(stringRequest);
    }

    /**
     * The unregister call is wrapped because the receiver may be null or already unregistered. The
     * static reference is cleared afterwards.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            getActivity().unregisterReceiver(taskReceiver);
        } catch (Exception e) {
        }
        taskReceiver = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("TaskListFragment");
    }

    /**
     * A full-screen popup shown at the center of the given view as soon as it is built. It states
     * the consecutive sign days and the coin balance from TaskSignData, with a link that switches
     * pages.
     */
    public class SignNoticePopup extends PopupWindow {
        public SignNoticePopup(Context context, View view, TaskSignData data, int status) {
            final View popView = View.inflate(context, R.layout.pop_sign_notice, null);
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.fanzhuan);   //加载动画
            popView.startAnimation(animation);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

            // A background drawable is set so that, together with outside touch and focus, taps
            // outside the popup dismiss it.
            this.setBackgroundDrawable(new BitmapDrawable());
            this.setOutsideTouchable(true);
            this.setFocusable(true);
            this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            this.setContentView(popView);
            this.showAtLocation(view, Gravity.CENTER, 0, 0);

            ImageView closeButton = (ImageView) popView.findViewById(R.id.iv_colse);       //关闭按钮
            Button signInButton = (Button) popView.findViewById(R.id.btn_pop_sign);        //签到按钮
            TextView contentView = (TextView) popView.findViewById(R.id.tv_content);       //内容
            TextView contentBottomView = (TextView) popView.findViewById(R.id.tv_cntent_bottom); //下一行内容

            String lasted = data.getLasted() + "";
            String lastedReward = data.getLasted() + "";
            String money = data.getMoney() + "%";
            String moneyReward = data.getMoney() + "";

            // Each number is colored red over its whole length so it stands out in the appended
            // sentence.
            SpannableString lastedSpan = new SpannableString(lasted);
            lastedSpan.setSpan(new ForegroundColorSpan(0xFFFF0000), 0, lasted.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            SpannableString lastedRewardSpan = new SpannableString(lastedReward);
            lastedRewardSpan.setSpan(new ForegroundColorSpan(0xFFFF0000), 0, lastedReward.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            SpannableString moneySpan = new SpannableString(money);
            moneySpan.setSpan(new ForegroundColorSpan(0xFFFF0000), 0, money.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            SpannableString moneyRewardSpan = new SpannableString(moneyReward);
            moneyRewardSpan.setSpan(new ForegroundColorSpan(0xFFFF0000), 0, moneyReward.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            String quict = "点击跳转";
            SpannableString quictSapn = new SpannableString(quict);
            quictSapn.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    // Moves MainWelfareFragment's pager to page index 1, then closes this popup.
                    MainWelfareFragment.viewPager.setCurrentItem(1);
                    dismiss();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Set after super so the green overrides the default link color.
                    ds.setColor(0xFF75B717);
                }
            }, 0, quict.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            // A positive status chooses the "sign succeeded" opening; any other status chooses the
            // "already signed today" opening.
            if (status > 0) {
                contentView.setText("签到成功，您目前已经累计签到");
            } else {
                contentView.setText("您今天已经签到过，目前已经累计签到");
            }
            contentView.append(lastedSpan);
            contentView.append("天，获得签到奖励");
            contentView.append(lastedRewardSpan);
            contentView.append("金币。");

            contentBottomView.setText("您目前拥有的钱币数量是");
            contentBottomView.append(moneyRewardSpan);
            contentBottomView.append("，快去商城挑挑喜欢的宝贝吧!");
            contentBottomView.append(quictSapn);

            contentBottomView.setMovementMethod(LinkMovementMethod.getInstance());    //使可点击的文字响应点击
            contentBottomView.setHighlightColor(Color.TRANSPARENT);                   //设置下背景色是透明的

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            signInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Signing again from the popup closes it and repeats the full request, and its
                    // response opens another popup.
                    dismiss();
                    signIn();
                }
            });
        }
    }

    /**
     * Static so it can be reached from outside this class. It is assigned on the first
     * onCreateView and cleared in onDestroy.
     */
    public static TaskReceiver taskReceiver;

    /**
     * On each refresh broadcast, redraws the task rows, then looks up the task named by the
     * "appkey" extra. It does nothing for an unknown task, for a state below 5, or for state 6.
     * Otherwise it warns when the app has not run long enough.
     */
    class TaskReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                String appkey = intent.getStringExtra("appkey");
                TaskDownloadInfo info = TaskDownloadDao.getInstance(context).getTaskDownloadInfo(appkey);
                if (info == null){
                    return;
                }
                if (info.getState() < 5 || info.getState() == 6) {
                    return;
                }
                // A play time of 0 is treated as a one-minute requirement. Otherwise the stored
                // value is the required number of minutes: with playtime 3, isRunOneMin(appkey, 3)
                // is checked and a failure asks for 3 minutes.
                if (info.getPlaytime() == 0) {
                    if (!TaskDownloadDao.getInstance(context).isRunOneMin(appkey, 1)) {
                        ToastUtils2.showToast(context, "体验时间不够哦,请重新体验1分钟获取奖励");
                    }
                } else {
                    if (!TaskDownloadDao.getInstance(context).isRunOneMin(appkey, info.getPlaytime())) {
                        ToastUtils2.showToast(context, "体验时间不够哦,请重新体验" + info.getPlaytime() + "分钟获取奖励");
                    }
                }
            }
        }
    }
}
