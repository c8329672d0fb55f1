package cn.lorvaria.phoneassist.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the app's "phoneassist" preferences, the same file that the login flows and
 * the adapters read the uid from. Missing keys read as -1, null and false.
 */
public class PreferencesUtils {
	private static final String PREFERENCE_NAME = "phoneassist";

	private static SharedPreferences get(Context context) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static boolean putInt(Context context, String key, int value) {
		return get(context).edit().putInt(key, value).commit();
	}

	public static int getInt(Context context, String key) {
		return get(context).getInt(key, -1);
	}

	public static String getString(Context context, String key) {
		return get(context).getString(key, null);
	}

	public static boolean putBoolean(Context context, String key, boolean value) {
		return get(context).edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key) {
		return get(context).getBoolean(key, false);
	}
}
