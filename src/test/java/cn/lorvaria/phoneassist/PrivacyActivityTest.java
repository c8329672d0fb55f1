/*
 * Opens PrivacyActivity against the local AppServer and checks that it loads the registration
 * agreement and that the agreement holds the expected title and clause. It also checks that the
 * confirm button finishes the activity with result code 200.
 */
package cn.lorvaria.phoneassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest {

	@Test
	public void showsThePrivacyTermsAndClosesOnConfirm() throws Exception {
		AppServer.start();
		// A plain activity built only to serve as the Context for the intent that starts the page
		// under test.
		Activity opener = Robolectric.buildActivity(Activity.class).setup().get();
		PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class,
				new Intent(opener, PrivacyActivity.class)).setup().get();

		WebView webView = (WebView) activity.findViewById(R.id.webView);
		assertEquals("http://pass.starplay.example/zcxy.html", shadowOf(webView).getLastLoadedUrl());
		// The agreement that the records hold.
		String terms = PrefecturePageTest.get(shadowOf(webView).getLastLoadedUrl());
		assertTrue(terms, terms.contains("<title>星游通行证用户注册协议</title>") && terms.contains("妥善保管账号与密码"));

		activity.findViewById(R.id.button).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(200, shadowOf(activity).getResultCode());
	}
}
