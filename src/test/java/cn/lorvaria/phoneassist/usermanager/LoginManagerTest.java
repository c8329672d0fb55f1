/*
 * Covers LoginManager's stored sign-in and its Weibo path. Login state and key come from the
 * phoneassist preferences, and logout clears them together with MainApplication's cookie store.
 * Weibo sign-in first checks for the Weibo package; then, with AppServer running, it registers and
 * signs in over the network. JUnit makes a new test instance, and so a new LoginManager, for each
 * test method.
 */
package cn.lorvaria.phoneassist.usermanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import cn.lorvaria.phoneassist.LocalNetwork;
import cn.lorvaria.phoneassist.MainApplication;

import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {
	private Application app;
	private SharedPreferences prefs;
	private final LoginManager loginManager = new LoginManager();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("phoneassist", 0);
	}

	@Test
	public void storedLoginLastsUntilLogout() {
		assertFalse(loginManager.isLoggedIn(app));
		// With nothing stored the key reads "~-1"; after logout it reads "-1", so the two empty
		// states differ.
		assertEquals("~-1", loginManager.getLoginKey(app));

		// The key joins name and uid: "abc" with 12 gives "abc12".
		prefs.edit().putInt("uid", 12).putString("name", "abc").putInt("bindPhone", 1).commit();
		BasicClientCookie session = new BasicClientCookie("PHPSESSID", "s1");
		session.setDomain("pass.appstore.example");
		// The session cookie goes into the shared cookie store so that logout's clearing can be
		// checked below.
		MainApplication.cookieStore.addCookie(session);
		assertTrue(loginManager.isLoggedIn(app));
		assertEquals("abc12", loginManager.getLoginKey(app));

		// Logout takes an Activity, here a bare one built for the call.
		loginManager.logout(Robolectric.buildActivity(Activity.class).setup().get());
		assertFalse(loginManager.isLoggedIn(app));
		assertEquals("-1", loginManager.getLoginKey(app));
		// Logout writes bindPhone back as 0 rather than removing it, since the -1 default is not
		// returned.
		assertEquals(0, prefs.getInt("bindPhone", -1));
		assertTrue(MainApplication.cookieStore.getCookies().isEmpty());
	}

	@Test
	public void weiboSignInNeedsTheWeiboApp() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		loginManager.loginWithWeibo(activity);
		// Without the package, the call only shows the toast and leaves the activity open.
		assertEquals("没有安装微博", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		PackageInfo weibo = new PackageInfo();
		weibo.packageName = "com.sina.weibo";
		// A package with Weibo's name is enough for the check to pass.
		shadowOf(app.getPackageManager()).installPackage(weibo);
		AppServer.start();
		loginManager.loginWithWeibo(activity);
		// Weibo's identity for this phone is new to the server: it registers an account and signs in.
		LocalNetwork.idleUntil(activity::isFinishing);
		assertTrue(loginManager.isLoggedIn(app));
		// After this sign-in, the from preference is 2 and the activity closes with result code
		// 340.
		assertEquals(2, prefs.getInt("from", 0));
		assertEquals(340, shadowOf(activity).getResultCode());
	}
}
