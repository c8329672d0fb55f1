/*
 * Tests the third-party sign-in page a game starts with action lorvaria.loginer and a type extra.
 * AppServer is started before each test, and install makes a platform's app visible to the package
 * manager. signIn opens the page with type 1, taps a platform icon and waits until it finishes.
 * The tests cover WeChat, QQ and Weibo sign-in, binding WeChat to the demo account, returning the
 * current account, a missing platform app, a new QQ account's nickname, and an ended session. A
 * test that needs other answers puts its own LocalNetwork on the queues.
 */
package cn.lorvaria.phoneassist.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.lorvaria.phoneassist.BindCountActivity;
import cn.lorvaria.phoneassist.LocalNetwork;
import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.usermanager.LoginManager;
import cn.lorvaria.phoneassist.usermanager.UserInfoPage;
import cn.lorvaria.phoneassist.usermanager.UserLoginPage;

import java.net.URLDecoder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/** The sign-in page that a game opens (action lorvaria.loginer) with QQ, WeChat and Weibo. */
@RunWith(RobolectricTestRunner.class)
public class ThreePartLoginPageTest {
	private Application app;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		AppServer.start();
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("phoneassist", 0);
	}

	/**
	 * A PackageInfo holding only the package name is enough for the page to treat that app as
	 * installed; without it, the page shows 没有安装QQ.
	 */
	private void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/** The page as a game opens it, with the given type. */
	private ThreePartLoginPage open(int type) {
		Intent intent = new Intent("lorvaria.loginer").setClass(app, ThreePartLoginPage.class).putExtra("type", type);
		return Robolectric.buildActivity(ThreePartLoginPage.class, intent).setup().get();
	}

	/**
	 * Always opens with type 1. Code 340 in the tests marks a finished sign-in.
	 */
	private ThreePartLoginPage signIn(int icon) throws Exception {
		ThreePartLoginPage page = open(1);
		page.findViewById(icon).performClick();
		LocalNetwork.idleUntil(page::isFinishing);
		return page;
	}

	@Test
	public void weChatSignInRegistersThenSignsInAndOffersTheBindRow() throws Exception {
		install("com.tencent.mm");
		ThreePartLoginPage first = signIn(R.id.imageView6);
		assertEquals(340, shadowOf(first).getResultCode());
		// A new WeChat identity is registered and signed in, leaving a uid of 0 or more and from =
		// 1.
		int uid = prefs.getInt("uid", -1);
		assertTrue(uid >= 0);
		assertEquals(1, prefs.getInt("from", 0));

		// the same WeChat identity on this phone is now known: it signs in to the same account
		prefs.edit().putInt("uid", -1).commit();
		ThreePartLoginPage second = signIn(R.id.imageView6);
		assertEquals(340, shadowOf(second).getResultCode());
		assertEquals(uid, prefs.getInt("uid", -1));

		// The profile page built after a WeChat sign-in shows the bind row, and the row opens
		// BindCountActivity.
		UserInfoPage info = Robolectric.buildActivity(UserInfoPage.class).setup().get();
		View bind = info.findViewById(R.id.rl_bind);
		assertEquals(View.VISIBLE, bind.getVisibility());
		bind.performClick();
		assertEquals(BindCountActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
	}

	/** Sends the account of data.json (demo, uid 1001) from a page with the account fields. */
	private <T extends Activity> T demo(Class<T> type, int send) throws Exception {
		// Works for any page that has these two fields, such as the login and bind pages, and
		// returns once the page finishes.
		T page = Robolectric.buildActivity(type).setup().get();
		((EditText) page.findViewById(R.id.usermanage_username)).setText("demo");
		((EditText) page.findViewById(R.id.usermanage_passwd)).setText("demo123");
		page.findViewById(send).performClick();
		LocalNetwork.idleUntil(page::isFinishing);
		return page;
	}

	@Test
	public void boundWeChatSignsInToTheBoundAccount() throws Exception {
		install("com.tencent.mm");
		signIn(R.id.imageView6);
		// After binding, the WeChat identity leads to the demo account, so the next sign-in stores
		// uid 1001.
		demo(BindCountActivity.class, R.id.usermanage_btn_bind);
		prefs.edit().putInt("uid", -1).commit();
		signIn(R.id.imageView6);
		assertEquals(1001, prefs.getInt("uid", -1));
	}

	@Test
	public void currentAccountButtonReturnsTheSignedInName() throws Exception {
		demo(UserLoginPage.class, R.id.usermanage_btn_login);
		ThreePartLoginPage page = open(1);
		// The current account's name is loaded asynchronously into textView16; button6 then
		// returns it as the name extra with code 340.
		LocalNetwork.idleUntil(() -> ((TextView) page.findViewById(R.id.textView16)).length() > 0);
		page.findViewById(R.id.button6).performClick();
		assertEquals(340, shadowOf(page).getResultCode());
		assertEquals("demo", shadowOf(page).getResultIntent().getStringExtra("name"));
	}

	@Test
	public void qqRegistersOnceWithQqsUnionId() throws Exception {
		install("com.tencent.mobileqq");
		// imageView5 is QQ. The first sign-in registers, with toast 注册成功, and the second finds the
		// same uid again.
		assertEquals(340, shadowOf(signIn(R.id.imageView5)).getResultCode());
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		int uid = prefs.getInt("uid", -1);
		// the account is found again by the unionid that QQ's server gives for this phone
		prefs.edit().putInt("uid", -1).commit();
		assertEquals(340, shadowOf(signIn(R.id.imageView5)).getResultCode());
		assertEquals(uid, prefs.getInt("uid", -1));
	}

	@Test
	public void gameGetsTheSignedInName() throws Exception {
		install("com.sina.weibo");
		String name = shadowOf(signIn(R.id.imageView7)).getResultIntent().getStringExtra("name");
		assertTrue(name.startsWith("sina"));
		// The name returned to the game is the URL-encoded form of the name in the stored login
		// result.
		assertEquals(URLDecoder.decode(name, "UTF-8"), new JSONObject(new LoginManager().readLoginResult(app)).getString("name"));
	}

	@Test
	public void signInWithoutThePlatformsAppStaysOnThePage() throws Exception {
		// Type 0 with no QQ installed: the tap only shows a toast, the page stays open, and no uid
		// is stored.
		ThreePartLoginPage page = open(0);
		page.findViewById(R.id.imageView5).performClick();
		assertEquals("没有安装QQ", ShadowToast.getTextOfLatestToast());
		assertFalse(page.isFinishing());
		assertEquals(-1, prefs.getInt("uid", -1));
	}

	@Test
	public void aNewQqAccountReturnsTheQqNickname() throws Exception {
		install("com.tencent.mobileqq");
		LocalNetwork net = new LocalNetwork().answer("oauth2.0/me", "callback( {\"openid\":\"o1\",\"unionid\":\"u1\"} )")
				.answer("qqStatus", "{uid:'-1'}").answer("qqReg", "{uid:'77',token:'t77'}");
		MainApplication.requestQueue = net.queue;
		MainApplication.imageQueue = net.queue;
		String name = shadowOf(signIn(R.id.imageView5)).getResultIntent().getStringExtra("name");
		assertTrue(name, name.startsWith("qq用户"));
		net.queue.stop();
	}

	@Test
	public void anEndedSessionOffersOnlyTheSignInOfTheType() throws Exception {
		// Only the image queue is replaced. loginstatus answering uid -1 ends the session of the
		// stored uid 5.
		LocalNetwork net = new LocalNetwork().answer("loginstatus", "{uid:'-1'}");
		MainApplication.imageQueue = net.queue;
		prefs.edit().putInt("uid", 5).commit();
		ThreePartLoginPage page = open(1);
		Button go = (Button) page.findViewById(R.id.button5);
		LocalNetwork.idleUntil(() -> "继续微信登陆".contentEquals(go.getText()));
		assertEquals("继续微信登陆", go.getText().toString());
		// For type 1 the page offers only 继续微信登陆 and hides the current-account button.
		assertEquals(View.GONE, page.findViewById(R.id.button6).getVisibility());
		net.queue.stop();
	}
}
