/*
 * Checks the web video page. It loads the URL passed in the url extra. When the page's
 * WebChromeClient is asked to show a custom view, the activity shows that view full screen and
 * keeps the screen on. Hiding the view must undo all of this and call the callback that was
 * supplied.
 */
package cn.lorvaria.phoneassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FullScreenVideoTest {

	@Test
	public void playsTheGivenVideoAndSwitchesFullScreen() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullScreenVideo.class);
		intent.putExtra("url", "http://127.0.0.1/video/1.html");
		FullScreenVideo activity = Robolectric.buildActivity(FullScreenVideo.class, intent).setup().get();

		WebView webView = (WebView) activity.findViewById(R.id.webView);
		// The WebView must load exactly the URL given in the url extra.
		assertEquals("http://127.0.0.1/video/1.html", shadowOf(webView).getLastLoadedUrl());

		// The page asks for full screen with its video view, then leaves it.
		WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
		View video = new View(activity);
		boolean[] hidden = new boolean[1];
		// The callback only records that it was called, so the test can check that hiding the view
		// invokes it.
		chrome.onShowCustomView(video, () -> hidden[0] = true);
		int flags = activity.getWindow().getAttributes().flags;
		// Showing the video sets both the full-screen and the keep-screen-on window flags.
		assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		ViewGroup videoLayout = (ViewGroup) activity.findViewById(R.id.videoLayout);
		assertEquals(View.VISIBLE, videoLayout.getVisibility());
		assertEquals(video, videoLayout.getChildAt(0));
		// While the video shows, the normal content is made invisible, not removed.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.nonVideoLayout).getVisibility());

		// Hiding must clear both flags, remove the video view, make the normal content visible
		// again and call the callback.
		chrome.onHideCustomView();
		flags = activity.getWindow().getAttributes().flags;
		assertFalse((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertFalse((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals(0, videoLayout.getChildCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.nonVideoLayout).getVisibility());
		assertTrue(hidden[0]);
	}
}
