/*
 * ImagePreviewActivity.start is called with the application context, index 2 and three URLs. The
 * intent it starts is then used to build the activity. Its pager must have one page per URL and
 * open on index 2.
 */
package cn.lorvaria.phoneassist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The screenshot viewer opens on the tapped screenshot, with one page per screenshot.
 */
@RunWith(RobolectricTestRunner.class)
public class ImagePreviewActivityTest {

	@Test
	public void opensOnTheTappedScreenshot() {
		Application app = RuntimeEnvironment.getApplication();
		String[] urls = { "http://127.0.0.1:1/s0.jpg", "http://127.0.0.1:1/s1.jpg", "http://127.0.0.1:1/s2.jpg" };
		ImagePreviewActivity.start(app, 2, urls);
		Intent intent = shadowOf(app).getNextStartedActivity();

		ImagePreviewActivity activity = Robolectric.buildActivity(ImagePreviewActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.image_preview_pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(2, pager.getCurrentItem());
	}
}
