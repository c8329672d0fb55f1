/*
 * Checks the page that binds a WeChat login to a username and password. Setup leaves an openid, a
 * unionid and uid 3 in the "phoneassist" prefs. It also replaces MainApplication's request queue
 * with a LocalNetwork queue, which answers registered paths with canned replies and records each
 * requested URL in urls; tearDown stops that queue. The tests check the bind URL built from those
 * ids, the escaping of the password, the handling of a refusal, and that an empty username sends
 * no request.
 */
package cn.lorvaria.phoneassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BindCountActivityTest {
	private Application app;
	private SharedPreferences prefs;
	private LocalNetwork network;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("phoneassist", 0);
		// A WeChat login left its ids behind.
		prefs.edit().putString("openid", "o-17").putString("unionid", "u-29").putInt("uid", 3).commit();
		network = new LocalNetwork();
		// The queue is a static field, so every request the page makes in this test goes through
		// the local queue.
		MainApplication.requestQueue = network.queue;
	}

	@After
	public void tearDown() {
		// A new queue is made for each test, so this one is stopped here.
		network.queue.stop();
	}

	/** Opens the page as UserInfoPage's bind row does, and submits the account. */
	private BindCountActivity bind(String username, String password) {
		Intent intent = new Intent(app, BindCountActivity.class);
		BindCountActivity activity = Robolectric.buildActivity(BindCountActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.usermanage_username)).setText(username);
		((EditText) activity.findViewById(R.id.usermanage_passwd)).setText(password);
		activity.findViewById(R.id.usermanage_btn_bind).performClick();
		return activity;
	}

	@Test
	public void boundAccountBecomesTheLogin() throws Exception {
		// The server sends the uid as a string with spaces around it, and the test expects it
		// stored as the int 55.
		network.answer("/weixinUpdate/", "{\"uid\":\" 55 \"}");
		BindCountActivity activity = bind("tom", "pw123");
		LocalNetwork.idleUntil(activity::isFinishing);

		assertTrue(network.urls.get(0).contains("/openid/o-17/unionid/u-29/username/tom/password/pw123/"));
		assertEquals(55, prefs.getInt("uid", -1));
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		// 90 is the result code the page hands back to its caller on success.
		assertEquals(90, shadowOf(activity).getResultCode());
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "cn.lorvaria.LOGIN".equals(i.getAction())));
	}

	@Test
	public void aPasswordWithASlashOrHashReachesTheServerWhole() throws Exception {
		network.answer("/weixinUpdate/", "{\"uid\":\" 55 \"}");
		// Unescaped, "/" would split the path and "#" would start a fragment. They must arrive
		// percent-encoded as %2F and %23.
		BindCountActivity activity = bind("tom", "pw/1#2");
		LocalNetwork.idleUntil(activity::isFinishing);

		assertTrue(network.urls.get(0).contains("/username/tom/password/pw%2F1%232/"));
	}

	@Test
	public void refusedBindShowsTheServerMessage() throws Exception {
		network.answer("/weixinUpdate/", "{\"errcode\":\"40001\",\"msg\":\"账号或密码错误\"}");
		BindCountActivity activity = bind("tom", "wrong");
		LocalNetwork.idleUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));

		assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// A refused bind leaves the earlier uid 3 in place.
		assertEquals(3, prefs.getInt("uid", -1));

		// An empty username is rejected before any request: the URL count stays at the one left by
		// the refused bind.
		bind("", "pw123");
		assertEquals("用户名不能为空！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, network.urls.size());
	}
}
