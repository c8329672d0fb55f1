/*
 * Keeps a local HTTP server running inside a sticky background service and turns each request to
 * it into an activity launch. onCreate starts LocalWebServer through ServerLauncher, stores the
 * WelcomePage intent and the service itself in static fields, and registers two broadcast
 * receivers. LocalWebServer.serve later reads those statics and calls launch on a new instance of
 * this class. launch copies the request parameters and either starts the activity at once or first
 * fetches app details over Volley. onCreate must run before any request arrives, because launch
 * depends on the startIntent and appContext it sets.
 */
package com.lorvaria.marketminiserver;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.TransitionActivity;
import cn.lorvaria.phoneassist.WelcomePage;
import cn.lorvaria.phoneassist.common.AppDetailData;
import cn.lorvaria.phoneassist.common.AppItemData;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.common.NotificationUtils;
import cn.lorvaria.phoneassist.services.BootReceiver;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import org.json.JSONObject;

public class DaemonServiceServer extends Service implements IntentHandler {

    public static final String TAG = "DaemonServiceServer";
    /**
     * Set in onCreate to a WelcomePage intent with a fixed action. The same object is handed to
     * every launch call, so extras put on it by one request stay on it until a later request
     * overwrites them.
     */
    public static Intent startIntent;
    /**
     * The running service, used as the Context for startActivity and PendingIntent; it stays null
     * until onCreate has run.
     */
    public static Context appContext;
    public static Class serviceClass;
    /** The page that the user left last. */
    public static Class lastActivityClass;
    public Class targetClass;
    /**
     * Filled by launch with a copy of the current request parameters.
     */
    public Bundle params;
    private BootReceiver bootReceiver;

    /**
     * Starts this service again in foreground mode whenever the "android.restart" broadcast
     * registered in onCreate arrives.
     */
    public class myReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // ContextCompat calls startForegroundService on API 26 and later, and plain
            // startService below that.
            ContextCompat.startForegroundService(context, new Intent(context, DaemonServiceServer.class));
        }

    }

    private myReceiver restartReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service is used only through start requests.
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        //启动服务
        ServerLauncher.createAndStart(LocalWebServer.class);
        startIntent = new Intent(this, WelcomePage.class);
        startIntent.setAction("cn.lorvaria.phoneassist.webfastdownload");
        appContext = this;
        Log.d(TAG, "onCreate() executed \t");
        //----注册广播
        IntentFilter restartFilter = new IntentFilter("android.restart");
        // The highest priority puts this receiver first among ordered-broadcast receivers for the
        // action.
        restartFilter.setPriority(Integer.MAX_VALUE);
        restartReceiver = new myReceiver();
        registerReceiver(restartReceiver, restartFilter);

        bootReceiver = new BootReceiver();
        IntentFilter bootFilter = new IntentFilter();
        bootFilter.setPriority(Integer.MAX_VALUE);
        bootFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
        bootFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        bootFilter.addAction(Intent.ACTION_SCREEN_ON);
        bootFilter.addAction(Intent.ACTION_SCREEN_OFF);
        bootFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        bootFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        // Once a data scheme is set, the filter only matches intents that carry a package: data
        // URI, such as the package added and removed broadcasts.
        bootFilter.addDataScheme("package");
        registerReceiver(bootReceiver, bootFilter);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // On API 26 and later only the notification channel is created. Below that, an ongoing
        // notification is built whose tap opens TransitionActivity the way a launcher start would.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationUtils.createNotificationChannel(this);
        } else {
            Log.d(TAG, "onStartCommand() executed");
            Notification.Builder nb = new Notification.Builder(this);
            nb.setSmallIcon(R.drawable.icon_noice);
            nb.setContentTitle(appContext.getString(R.string.app_name));

            nb.setContentText("发现指尖的乐趣");
            nb.setWhen(System.currentTimeMillis());
            final Intent notificationIntent = new Intent(this, TransitionActivity.class);
            notificationIntent.setAction(Intent.ACTION_MAIN);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // setFlags replaces the flags set above
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent on each call
            // and replaces its extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            nb.setContentIntent(pendingIntent);
            Notification notification = nb.getNotification();
            // The plain assignment replaces every flag the builder had set with FLAG_ONGOING_EVENT
            // alone.
            notification.flags = Notification.FLAG_ONGOING_EVENT;
        }
        // START_STICKY asks the system to recreate the service after it is killed, and
        // onStartCommand then runs again with a null intent.
        return START_STICKY;
    }

    /**
     * 销毁
     */
    @Override
    public void onDestroy() {
        // Both receivers were registered in onCreate and must be unregistered here, or the
        // registrations leak along with the destroyed service.
        unregisterReceiver(restartReceiver);
        unregisterReceiver(bootReceiver);
        stopForeground(true);

        // Asks for a fresh start of this same service, so a stop is followed by a new onCreate and
        // a new server start.
        ContextCompat.startForegroundService(this, new Intent(this, DaemonServiceServer.class));

        Log.d(TAG, "Server service restarted.\n");
        Log.d(TAG, "onDestroy() executed");
    }


    @Override
    public void launch(Intent intent, Context context) {
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        params = new Bundle();
        try {
            params.putString("ac", LocalWebServer.requestParams.get("ac"));
            params.putString("did", LocalWebServer.requestParams.get("did"));
            params.putString("url", LocalWebServer.requestParams.get("url"));
            params.putString("name", LocalWebServer.requestParams.get("name"));
            params.putString("ip", LocalWebServer.requestParams.get("ip"));
            params.putString("id", LocalWebServer.requestParams.get("id"));
            params.putString("shorttitle", LocalWebServer.requestParams.get("shorttitle"));
            params.putString("imgurl", LocalWebServer.requestParams.get("imgurl"));
            params.putString("version", LocalWebServer.requestParams.get("version"));
            params.putString("size", LocalWebServer.requestParams.get("size"));
            params.putString("grade", LocalWebServer.requestParams.get("grade"));
            params.putString("classid", LocalWebServer.requestParams.get("classid"));
            params.putString("token", LocalWebServer.requestParams.get("token"));
            params.putString("packagename", LocalWebServer.requestParams.get("packagename"));
            params.putString("versionCode", LocalWebServer.requestParams.get("versionCode"));
            // With both ac and id present, the page opens at once with an empty AppItemData under
            // "data". For example, ac=x&id=42 starts it directly, while id=42 alone first requests
            // the details for aid 42.
            if (LocalWebServer.requestParams.get("ac") != null && LocalWebServer.requestParams.get("id") != null) {
                AppItemData item = new AppItemData();
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", item);
                bundle.putString("id", LocalWebServer.requestParams.get("id"));
                bundle.putString("ac", LocalWebServer.requestParams.get("ac"));
                intent.putExtras(bundle);
                context.startActivity(intent);
            } else {
                loadAppDetail(LocalWebServer.requestParams.get("ac"), LocalWebServer.requestParams.get("id"), context, intent);
            }
        } catch (Exception e) {
            Log.i("error", e.toString());
        }
    }

    //app详情
    private void loadAppDetail(final String ac, final String aid, final Context context, final Intent intent) {

        String detailUrl;
        detailUrl = NetAddress.getAppdetail(new String[][]{{"aid", aid}});
        JsonObjectRequest req = new JsonObjectRequest(detailUrl,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                convertDetail(response);
            }

            public void convertDetail(JSONObject response) {
                // Gson maps the JSON onto AppDetailData. aid, size, versioncode and did are then
                // parsed from strings into numbers.
                AppDetailData appDetail = new Gson().fromJson(response.toString(), AppDetailData.class);
                AppItemData item = new AppItemData();
                item.setId(Integer.valueOf(appDetail.getAid()));
                item.setTitle(appDetail.getName());
                item.setIcon(appDetail.getIcon());
                item.setSize(Float.valueOf(appDetail.getSize()));
                item.setRank(appDetail.getRank());
                item.setClassid("" + appDetail.getClassid());
                item.setChannel(appDetail.getChannelname());
                item.setVersions(appDetail.getVersions());
                item.setToken(appDetail.getToken());
                item.setAppkey(appDetail.getAppkey());
                item.setTypename(appDetail.getTypename());
                item.setVersioncode(Integer.valueOf(appDetail.getVersioncode()));
                item.setKa(appDetail.isKa());
                item.setZt(appDetail.isZt());
                item.setZq(appDetail.getZq());
                item.setRemark(appDetail.getRemark());
                item.setDid(Integer.valueOf(appDetail.getDid()));
                item.setLitpic(appDetail.getLitpic());
                item.setAccreditname(appDetail.getAccreditname());
                item.setWlink(appDetail.getWlink());
                item.setImgurls(appDetail.getImgurls());
                // Uses the same bundle keys as the immediate path in launch, so the target page
                // reads one layout either way.
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", item);
                bundle.putString("id", aid);
                bundle.putString("ac", ac);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        MainApplication.requestQueue.add(req);
    }
}
