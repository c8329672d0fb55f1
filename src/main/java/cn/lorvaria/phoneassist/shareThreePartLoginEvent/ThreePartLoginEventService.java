/*
 * Hosts the login binder: onCreate builds one LoginEventBinder holding a weak reference to the
 * service, and onBind hands that same instance to every client. A client's getLoginResult call
 * picks a login type and starts ThreePartLoginPage through a PendingIntent. It then waits until
 * that page clears the static ThreePartLoginPage.alive flag. Only then does it read the stored
 * result through LoginManager and return it across the binder.
 */
package cn.lorvaria.phoneassist.shareThreePartLoginEvent;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.util.Log;

import cn.lorvaria.phoneassist.gametools.DeviceInfo2;
import cn.lorvaria.phoneassist.usermanager.LoginManager;
import cn.lorvaria.phoneassist.wxapi.ThreePartLoginPage;

import java.lang.ref.WeakReference;

public class ThreePartLoginEventService extends Service {
    LoginEventBinder binder;


    @Override
    public void onCreate() {
        super.onCreate();
        if(binder == null)
            binder = new LoginEventBinder(this);
    }

    @Nullable
    @Override

    public IBinder onBind(Intent intent) {
        return binder;
    }


    public static class LoginEventBinder extends ThreePartLoginEventInterface.ThreePartLoginEventStub {
        /**
         * These are the ints a client sends over the binder; any other value skips the switch and
         * returns an empty string.
         */
        public static final int LOGIN_TYPE_FIRST = 0;
        public static final int LOGIN_TYPE_SECOND = 1;
        public static final int LOGIN_TYPE_THIRD = 2;

        private WeakReference<Context> contextRef;
        public LoginEventBinder(Context context){
            contextRef = new WeakReference<Context>(context);
        }

        @Override
        public String getLoginResult(int loginType) throws RemoteException {
            String result = "";
            LoginManager loginManager = new LoginManager();
            switch (loginType) {
                case LOGIN_TYPE_FIRST:
                    result = performLogin(loginManager, LOGIN_TYPE_FIRST);
                    break;
                case LOGIN_TYPE_SECOND:
                    Log.d("logintest", "333333333");
                    result = performLogin(loginManager, LOGIN_TYPE_SECOND);
                    break;
                case LOGIN_TYPE_THIRD:
                    Log.d("logintest", "333333333");
                    result = performLogin(loginManager, LOGIN_TYPE_THIRD);
                    break;
            }

            return result;
        }

        public String performLogin(LoginManager loginManager, int logType) {
            String result = "";
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // The fixed message is returned without opening the page only when the op
                    // check fails and the DeviceInfo2 device check matches; in every other case
                    // the page is launched.
                    if (DeviceInfo2.isOpNoThrowAllowed(contextRef.get())) {
                        launchLoginPage(logType, contextRef.get());
                    } else {
                        if (DeviceInfo2.isXiaomi()) {
                            return "当前是小米手机要开应用信息界面的权限管理中，开启后台弹出界面";
                        } else {
                            launchLoginPage(logType,contextRef.get());
                        }
                    }

                } else {
                    launchLoginPage(logType,contextRef.get());
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failure while launching returns the error text as the result instead of
                // throwing, so the remote caller still receives a string.
                return "星云SDK第三方登陆错误：" + e.toString();
            }

            //等待登录页面将标志复位后，再读取登录结果返回
            ThreePartLoginPage.alive = true;
            while(ThreePartLoginPage.alive) {
            }
            result = loginManager.readLoginResult(contextRef.get());
            return result;
        }

        public void launchLoginPage(int logType, Context context) throws PendingIntent.CanceledException {
            Intent loginIntent = new Intent(context, ThreePartLoginPage.class);
            loginIntent.setAction("lorvaria.loginer");
            loginIntent.putExtra("type", logType);
            // NEW_TASK is needed because the activity is started from a service context rather
            // than from an activity.
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pending = PendingIntent.getActivity(context, 0, loginIntent, 0);
            pending.send();
        }

    }



}
