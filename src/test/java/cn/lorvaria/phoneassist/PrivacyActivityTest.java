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

@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest {

	@Test
	public void showsThePrivacyTermsAndClosesOnConfirm() {
		Activity opener = Robolectric.buildActivity(Activity.class).setup().get();
		PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class,
				new Intent(opener, PrivacyActivity.class)).setup().get();

		WebView webView = (WebView) activity.findViewById(R.id.webView);
		assertEquals("http://pass.starplay.example/zcxy.html", shadowOf(webView).getLastLoadedUrl());

		activity.findViewById(R.id.button).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(200, shadowOf(activity).getResultCode());
	}
}
