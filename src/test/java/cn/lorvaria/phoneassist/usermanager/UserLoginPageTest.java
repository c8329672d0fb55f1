/*
 * Tests the user-name sign-in page. setUp resets the comment store and points the static cookie
 * queue at a LocalNetwork, which is stopped after each test. signIn opens a fresh page, fills name
 * and password, and presses login. One test checks that an accepted answer leaves a session
 * LoginManager can read, result code 20 and a LOGIN broadcast. The other checks that a refusal
 * keeps the page open with the server's message, and that an empty password is rejected without a
 * request.
 */
package cn.lorvaria.phoneassist.usermanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.widget.EditText;

import cn.lorvaria.phoneassist.LocalNetwork;
import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserLoginPageTest {
	private Application app;
	private SharedPreferences prefs;
	private LocalNetwork network;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("phoneassist", 0);
		LocalNetwork.freshCommentStore();
		network = new LocalNetwork();
		MainApplication.queuecookie = network.queue;
	}

	@After
	public void tearDown() {
		network.queue.stop();
	}

	private UserLoginPage signIn(String name, String password) {
		UserLoginPage page = Robolectric.buildActivity(UserLoginPage.class).setup().get();
		((EditText) page.findViewById(R.id.usermanage_username)).setText(name);
		((EditText) page.findViewById(R.id.usermanage_passwd)).setText(password);
		page.findViewById(R.id.usermanage_btn_login).performClick();
		return page;
	}

	@Test
	public void signInStoresTheSessionForLoginManager() throws Exception {
		// The accepted answer carries uid 42 and secret k9, which should end up in preferences and
		// LoginManager.
		network.answer("a=login", "{\"status\":1,\"info\":{\"uid\":\"42\",\"secret\":\"k9\"}}");
		UserLoginPage page = signIn("小红", "pw 1");
		LocalNetwork.idleUntil(page::isFinishing);

		// The credentials are form-encoded: the name in UTF-8 percent form, and the space in "pw
		// 1" as '+'.
		assertTrue(network.urls.get(0).contains("&username=%E5%B0%8F%E7%BA%A2&password=pw+1"));
		assertTrue(new LoginManager().isLoggedIn(app));
		// The login key is the user name followed by the uid: 小红 + 42 gives 小红42.
		assertEquals("小红42", new LoginManager().getLoginKey(app));
		assertEquals("k9", prefs.getString("secret", null));
		assertEquals(20, shadowOf(page).getResultCode());
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "cn.lorvaria.LOGIN".equals(i.getAction())));
	}

	@Test
	public void refusedSignInShowsTheServerMessage() throws Exception {
		network.answer("a=login", "{\"status\":0,\"msg\":\"密码错误\"}");
		UserLoginPage page = signIn("小红", "bad");
		LocalNetwork.idleUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));

		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(page.isFinishing());
		assertFalse(new LoginManager().isLoggedIn(app));

		// An empty password is refused on the page itself: the toast appears and the request count
		// stays at 1 from the refused attempt.
		signIn("小红", "");
		assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, network.urls.size());
	}
}
