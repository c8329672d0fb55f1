package cn.lorvaria.phoneassist.gametools;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's own cookie jar. The session cookies that requests on MainApplication.httpClient
 * received are copied in here after a login or a status check, and kept in the "cookies"
 * preferences so that the session outlives the process: at start MainApplication hands them back
 * to the client. A cookie is keyed by name, domain and path; an expired one is dropped.
 */
public class CookieStore {
	private static final String TAG = "CookieStore";
	private final SharedPreferences prefs;
	private final Map<String, Cookie> cookies = new LinkedHashMap<String, Cookie>();

	public CookieStore(Context context) {
		prefs = context.getSharedPreferences("cookies", Context.MODE_PRIVATE);
		for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
			try {
				Cookie cookie = decode(new JSONObject(String.valueOf(entry.getValue())));
				if (!cookie.isExpired(new Date())) {
					cookies.put(entry.getKey(), cookie);
				}
			} catch (JSONException e) {
				Log.w(TAG, "unreadable cookie " + entry.getKey(), e);
			}
		}
	}

	public synchronized void addCookie(Cookie cookie) {
		String key = cookie.getName() + "|" + cookie.getDomain() + "|" + cookie.getPath();
		if (cookie.isExpired(new Date())) {
			cookies.remove(key);
			prefs.edit().remove(key).commit();
		} else {
			cookies.put(key, cookie);
			prefs.edit().putString(key, encode(cookie).toString()).commit();
		}
	}

	public synchronized List<Cookie> getCookies() {
		return new ArrayList<Cookie>(cookies.values());
	}

	public synchronized void clear() {
		cookies.clear();
		prefs.edit().clear().commit();
	}

	private static JSONObject encode(Cookie cookie) {
		JSONObject json = new JSONObject();
		try {
			json.put("name", cookie.getName());
			json.put("value", cookie.getValue());
			json.put("domain", cookie.getDomain());
			json.put("path", cookie.getPath());
			json.put("secure", cookie.isSecure());
			json.put("version", cookie.getVersion());
			if (cookie.getExpiryDate() != null) {
				json.put("expiry", cookie.getExpiryDate().getTime());
			}
		} catch (JSONException e) {
			Log.w(TAG, "cannot keep cookie " + cookie.getName(), e);
		}
		return json;
	}

	private static Cookie decode(JSONObject json) throws JSONException {
		BasicClientCookie cookie = new BasicClientCookie(json.getString("name"), json.optString("value", null));
		cookie.setDomain(json.optString("domain", null));
		cookie.setPath(json.optString("path", null));
		cookie.setSecure(json.optBoolean("secure"));
		cookie.setVersion(json.optInt("version"));
		if (json.has("expiry")) {
			cookie.setExpiryDate(new Date(json.getLong("expiry")));
		}
		return cookie;
	}
}
