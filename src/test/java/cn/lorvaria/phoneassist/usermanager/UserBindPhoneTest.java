/*
 * Drives the UserBindPhone screen against canned answers from LocalNetwork. The send-code button
 * requests an SMS code, and the submit button sends uid, token, number and code; on success it
 * sets bindPhone to 1 and closes. A refused code shows the server's message and leaves bindPhone
 * 0, and an input the screen rejects shows a toast without any request. Each test installs a new
 * LocalNetwork queue and stops it afterwards.
 */
package cn.lorvaria.phoneassist.usermanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

/**
 * Binding a phone to the account, which the coin claims require (bindPhone 1).
 */
@RunWith(RobolectricTestRunner.class)
public class UserBindPhoneTest {
	private SharedPreferences prefs;
	private LocalNetwork network;
	private UserBindPhone activity;

	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("phoneassist", 0);
		// uid 42 and token t-9 are the values expected inside the bind URL; bindPhone starts at 0
		// so the change to 1 is visible.
		prefs.edit().putInt("uid", 42).putString("token", "t-9").putInt("bindPhone", 0).commit();
		network = new LocalNetwork();
		// The queue must be in place before the activity is built, so that its requests get the
		// canned replies and are recorded in network.urls.
		MainApplication.imageQueue = network.queue;
		activity = Robolectric.buildActivity(UserBindPhone.class).setup().get();
	}

	@After
	public void tearDown() {
		network.queue.stop();
	}

	/**
	 * Fills the number and code fields; the send-code step passes an empty code.
	 */
	private void enter(String phone, String code) {
		((EditText) activity.findViewById(R.id.bind_phone_number)).setText(phone);
		((EditText) activity.findViewById(R.id.bind_phone_code)).setText(code);
	}

	@Test
	public void codeThenBindMarksTheAccountBound() throws Exception {
		// Each answer pairs a URL fragment with the body returned for it, and the calls chain.
		network.answer("a=sendSms", "{\"result\":true}").answer("a=resetMobile", "{\"result\":true}");
		enter("13800000000", "");
		activity.findViewById(R.id.bind_phone_send_code).performClick();
		LocalNetwork.idleUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(network.urls.get(0).contains("a=sendSms&mobile=13800000000"));

		enter("13800000000", "5678");
		activity.findViewById(R.id.bind_phone_submit).performClick();
		LocalNetwork.idleUntil(activity::isFinishing);
		// The second request carries uid, token, number and code, in that order.
		assertTrue(network.urls.get(1).contains("a=resetMobile&uid=42&token=t-9&mobile=13800000000&code=5678"));
		assertEquals(1, prefs.getInt("bindPhone", -1));
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refusedOrIncompleteBindLeavesTheAccountUnbound() throws Exception {
		// On a refusal, the msg field becomes the toast and the screen stays open.
		network.answer("a=resetMobile", "{\"errcode\":\"-3\",\"msg\":\"验证码错误\"}");
		enter("13800000000", "0000");
		activity.findViewById(R.id.bind_phone_submit).performClick();
		LocalNetwork.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		assertEquals(0, prefs.getInt("bindPhone", -1));

		// A seven-digit number is rejected on the device: the toast appears without idling, and
		// the request count stays at 1, the refused bind.
		enter("1380000", "0000");
		activity.findViewById(R.id.bind_phone_submit).performClick();
		assertEquals("请输入手机号和验证码", ShadowToast.getTextOfLatestToast());
		assertEquals(1, network.urls.size());
	}
}
