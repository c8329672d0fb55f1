package cn.lorvaria.phoneassist;

import android.app.Application;
import android.content.pm.PackageInfo;

import cn.lorvaria.download.UpdateCallback;
import cn.lorvaria.phoneassist.common.AppItemData;
import cn.lorvaria.phoneassist.common.DataTypeMap;
import cn.lorvaria.phoneassist.common.PreferencesUtils;
import cn.lorvaria.phoneassist.common.WecInterface;
import cn.lorvaria.phoneassist.common.adData;
import cn.lorvaria.phoneassist.gametools.CookieStore;
import cn.lorvaria.phoneassist.gametools.LogUtil;
import cn.lorvaria.phoneassist.gametools.PackageUtils2;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's Application: holds the app-wide instance and the Volley request queues that the
 * pages and helpers share.
 */
public class MainApplication extends Application {

	public static MainApplication instance;
	/** Queue for data requests. */
	public static RequestQueue requestQueue;

	/** The older pages record here which of them was resumed last. */
	public static String currentPageName;
	/** The page (screen) shown last, as the screens name themselves in onResume. */
	public static String currentPage;
	/** Queue for image and small status requests. */
	public static RequestQueue imageQueue;
	/** Queue for list requests. */
	public static RequestQueue queue;
	/** Client that keeps the session cookies of the requests on queuecookie. */
	public static DefaultHttpClient httpClient;
	/** Queue whose requests run on httpClient, so they send and collect the session cookies. */
	public static RequestQueue queuecookie;
	/** The app's kept cookies, copied from httpClient after a login. */
	public static CookieStore cookieStore;
	/** The start page's ad from loadAd, with its status (1 opens its url, 2 its app's detail). */
	public static adData currentAd;
	/** The ad MainPage_New shows over its page: {status, adData}. */
	public static Object pendingObject;
	/** The page last resumed that named itself here (SearchResultActivity). */
	public static String pendingUrl;
	/** The apps with a newer version on the server, from the last checkUpdate. */
	public static List<AppItemData> appList = new ArrayList<AppItemData>();

	/** The ad slot of the start page. */
	private static final int START_AD_ID = 1;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		requestQueue = Volley.newRequestQueue(this);
		imageQueue = Volley.newRequestQueue(this);
		queue = Volley.newRequestQueue(this);
		httpClient = new DefaultHttpClient(new PoolingClientConnectionManager());
		cookieStore = new CookieStore(this);
		// The session kept from an earlier run goes back onto the client.
		for (Cookie cookie : cookieStore.getCookies()) {
			httpClient.getCookieStore().addCookie(cookie);
		}
		queuecookie = Volley.newRequestQueue(this, new HttpClientStack(httpClient));
		// ContentDB.loadImageView shows its pictures through Universal Image Loader
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/**
	 * Fetches the start page's ad: currentAd, and the "statusad" flag by which WelcomePage shows
	 * it (0: no ad); then success, or failed when the answer can't be had or read.
	 */
	public void loadAd(final WecInterface callback) {
		String url = DataTypeMap.NetHeadURL.NEW_COLLETC_URL + "m=ad&a=view&id=" + START_AD_ID;
		JsonObjectRequest request = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							int status = response.getInt("status");
							if (status == 1 || status == 2) {
								JSONObject json = response.getJSONObject("data");
								adData ad = new adData();
								ad.setAid(Integer.parseInt(json.getString("aid")));
								ad.setUrl(json.getString("url"));
								ad.setLitpic(json.getString("litpic"));
								ad.setName(json.getString("name"));
								ad.setToken(json.getString("token"));
								ad.setStatus(status);
								currentAd = ad;
							}
							PreferencesUtils.putInt(MainApplication.this, "statusad", status);
							callback.success();
						} catch (JSONException | NumberFormatException e) {
							LogUtil.logException(e);
							callback.failed();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						callback.failed();
					}
				});
		requestQueue.add(request);
	}

	/**
	 * Asks the server which installed apps have a newer version; the answer goes to appList and
	 * to the callback ("false" or an empty answer: none). Nothing is called back when the request
	 * fails.
	 */
	public void checkUpdate(final UpdateCallback callback) {
		final List<PackageInfo> packages = PackageUtils2.getLaunchableNonSystemPackages(this);
		StringRequest request = new StringRequest(Request.Method.POST,
				DataTypeMap.NetHeadURL.NEW_COLLETC_URL + "m=android&a=checkupdate",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						List<AppItemData> list = new ArrayList<AppItemData>();
						if (response != null && !"false".equals(response) && !"".equals(response)) {
							try {
								list = new Gson().fromJson(response,
										new TypeToken<List<AppItemData>>() {
										}.getType());
							} catch (JsonSyntaxException e) {
								LogUtil.logException(e);
								return;
							}
						}
						appList = list;
						callback.getUpdate(list);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtil.logErrorAt("checkUpdate: " + error);
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				// 格式：包名|||版本号，各项以||||分隔
				StringBuilder sb = new StringBuilder();
				for (PackageInfo info : packages) {
					if (sb.length() > 0) {
						sb.append("||||");
					}
					sb.append(info.packageName + "|||" + info.versionCode);
				}
				Map<String, String> params = new HashMap<String, String>();
				params.put("userAppInfos", sb.toString());
				return params;
			}
		};
		requestQueue.add(request);
	}
}
