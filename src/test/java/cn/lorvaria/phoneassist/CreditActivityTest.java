/*
 * Covers two pages. The task detail page is handed a TaskData parsed with Gson and fills its
 * description from the local AppServer. CreditActivity is a WebView page that loads its "url"
 * extra and passes special URLs to the static callback. The second test installs a callback that
 * records each call in order, then feeds share and login URLs to shouldHandleUrl directly rather
 * than through the WebView.
 */
package cn.lorvaria.phoneassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.lorvaria.phoneassist.common.TaskData;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AppServer;

/** A task's detail from the server, and the credits page with the listener its caller hands in. */
@RunWith(RobolectricTestRunner.class)
public class CreditActivityTest {

	@Before
	public void setUp() {
		AppServer.start();
	}

	@Test
	public void taskDetailShowsTheServersDescription() throws Exception {
		// Gson's fromJson reads leniently, so the single quotes parse. Bonus 20 and playtime 5
		// reappear in the expected gold and text.
		TaskData task = new Gson().fromJson("{'taskid':11,'bonus':20,'playtime':5,'appinfo':[{'did':1,'title':'星海传说','appkey':'com.example.star','versioncode':1,'size':'12'}]}", TaskData.class);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskDetailActivity.class).putExtra("data", task);
		TaskDetailActivity page = Robolectric.buildActivity(TaskDetailActivity.class, intent).setup().get();
		TextView body = page.findViewById(R.id.tv_body);
		// The description arrives after creation, so the test idles until the body has text.
		LocalNetwork.idleUntil(() -> body.getText().length() > 0);

		// trim drops the whitespace around the text before comparing.
		assertEquals("下载星海传说并试玩5分钟", body.getText().toString().trim());
		assertEquals("20", ((TextView) page.findViewById(R.id.tv_gold)).getText().toString());
		assertEquals(View.VISIBLE, page.findViewById(R.id.bottom_layout).getVisibility());
	}

	@Test
	public void creditsPageHandsShareAndLoginToItsListener() {
		final List<String> heard = new ArrayList<String>();
		// The callback is static, so it is set before the page is built, and it stays set after
		// this test.
		CreditActivity.callback = new CreditActivity.CreditCallback() {
			public void onLoginRequested(WebView view, String url) {
				heard.add("login");
			}

			public void onShareRequested(WebView view, String title, String description, String image, String url) {
				heard.add("share " + title + " " + url);
			}

			public void onCopyCodeRequested(WebView view, String code) {
			}

			public void onLocalRefreshRequested(WebView view, String url) {
			}
		};
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreditActivity.class)
				.putExtra("url", "http://www.app.example/duiba/shop").putExtra("navColor", "#118fe3").putExtra("titleColor", "#ffffff");
		CreditActivity page = Robolectric.buildActivity(CreditActivity.class, intent).setup().get();
		assertEquals("http://www.app.example/duiba/shop", shadowOf(page.webView).getLastLoadedUrl());

		assertTrue(page.shouldHandleUrl(page.webView, "http://www.app.example/client/dbshare?content=T|D|I|http://l.example/"));
		assertEquals(View.VISIBLE, page.shareButton.getVisibility());
		// The share click reaches the listener first. The login URL then adds "login", and the
		// idle runs anything posted, giving the order share, login.
		page.shareButton.performClick();
		page.shouldHandleUrl(page.webView, "http://www.app.example/client/dblogin");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("[share T http://l.example/, login]", heard.toString());
	}
}
