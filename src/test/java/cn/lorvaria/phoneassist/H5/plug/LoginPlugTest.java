/*
 * Calls LoginPlug through Cordova's own path. ConfigXmlParser reads the activity's config.xml, and
 * a CordovaWebViewImpl is built and initialised with the parsed plugin entries and preferences.
 * PluginManager.exec then dispatches the "login" action with a JSON argument array, as a page
 * script would. AppServer is started before each test. A successful sign-in stores the login, sets
 * result 340 and finishes the activity. A sign-in whose app is absent only shows a toast.
 */
package cn.lorvaria.phoneassist.H5.plug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;

import cn.lorvaria.phoneassist.LocalNetwork;
import cn.lorvaria.phoneassist.usermanager.LoginManager;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebViewImpl;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/** The page's script calls the plug-in as Cordova does: config.xml names it, the PluginManager runs it. */
@RunWith(RobolectricTestRunner.class)
public class LoginPlugTest {
	private Application app;
	private Activity activity;
	private CordovaWebViewImpl webView;

	@Before
	public void setUp() {
		AppServer.start();
		app = RuntimeEnvironment.getApplication();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		ConfigXmlParser parser = new ConfigXmlParser();
		parser.parse(activity);
		// The engine is made from the parsed preferences. init wires in the plugin entries, so the
		// PluginManager exists only after it.
		webView = new CordovaWebViewImpl(CordovaWebViewImpl.createEngine(activity, parser.getPreferences()));
		webView.init(new CordovaInterfaceImpl(activity), parser.getPluginEntries(), parser.getPreferences());
	}

	@Test
	public void scriptSignsInWithWeChat() throws Exception {
		// Registers a package with this name in the shadow package manager so the plug-in finds it
		// installed.
		PackageInfo weixin = new PackageInfo();
		weixin.packageName = "com.tencent.mm";
		shadowOf(app.getPackageManager()).installPackage(weixin);
		// Arguments are service, action, callback id and the argument array, whose one entry picks
		// the sign-in kind.
		webView.getPluginManager().exec("LoginPlug", "login", "LoginPlug1", "[\"weixin\"]");
		// The activity finishing marks the end of the sign-in; the stored login and the result
		// code are read only after that.
		LocalNetwork.idleUntil(activity::isFinishing);
		assertTrue(new LoginManager().isLoggedIn(app));
		assertEquals(340, shadowOf(activity).getResultCode());
	}

	@Test
	public void scriptSignInWithoutTheAppOnlySaysSo() throws Exception {
		// No matching package is installed, so the toast is asserted right after exec and nothing
		// is stored.
		webView.getPluginManager().exec("LoginPlug", "login", "LoginPlug1", "[\"weibo\"]");
		assertEquals("没有安装微博", ShadowToast.getTextOfLatestToast());
		assertFalse(new LoginManager().isLoggedIn(app));
	}
}
