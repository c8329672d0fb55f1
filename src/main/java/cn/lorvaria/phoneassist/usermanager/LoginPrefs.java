package cn.lorvaria.phoneassist.usermanager;

import android.content.Context;

/**
 * Reads the login state that LoginManager keeps in the "phoneassist" preferences.
 */
public class LoginPrefs {

    /** The logged-in user's uid, or -1 when nobody is logged in. */
    public static int getUid(Context context) {
        return context.getSharedPreferences("phoneassist", Context.MODE_PRIVATE).getInt("uid", -1);
    }

    /** 1 when the account has a bound phone, 0 when it has none, -1 when it is not known. */
    public static int getBindPhone(Context context) {
        return context.getSharedPreferences("phoneassist", Context.MODE_PRIVATE).getInt("bindPhone", -1);
    }
}
