package cn.lorvaria.phoneassist;

import android.app.Application;

import cn.lorvaria.phoneassist.gametools.CookieStore;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.Volley;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

/**
 * The app's Application: holds the app-wide instance and the Volley request queues that the
 * pages and helpers share.
 */
public class MainApplication extends Application {

	public static MainApplication instance;
	/** Queue for data requests. */
	public static RequestQueue requestQueue;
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
	}
}
