/*
 * Checks the three ways WelcomePage moves on to MainPage_New: when the splash time is up, at once
 * on the skip button, and immediately for a web download action. setUp points the app's request
 * queue at LocalNetwork and pauses frames. advance then moves the looper clock forward so that
 * animations and delayed posts run in order. assertOpensMainPage consumes the next started intent,
 * so a later check sees only starts made after it.
 */
package cn.lorvaria.phoneassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.lorvaria.phoneassist.common.AppItemData;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class WelcomePageTest {

	@Before
	public void setUp() {
		// The static queue is replaced so the page's requests go to LocalNetwork.
		MainApplication.requestQueue = new LocalNetwork().queue;
		// Frames (and so the splash's animation) run only as the test moves the clock on.
		ShadowChoreographer.setPaused(true);
	}

	/** The page as the launcher opens it, from the manifest's MAIN/LAUNCHER entry. */
	static WelcomePage launch() {
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(WelcomePage.class, launcher).setup().get();
	}

	/** Moves the clock on frame by frame, as the display would. */
	private static void advance(long millis) {
		// Steps of 16 ms, about one frame at 60 Hz. A time that is not a multiple of 16 rounds up
		// to a whole step: 1000 gives 63 steps, which is 1008 ms.
		for (long t = 0; t < millis; t += 16) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
	}

	private static void assertOpensMainPage(WelcomePage welcome) {
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainPage_New.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void theSplashPassesToTheMainPage() {
		WelcomePage welcome = launch();
		// 500 ms short of the waiting time nothing has started yet. The further 1000 ms then
		// carries the clock past it.
		advance(WelcomePage.MAX_WATTING_TIME - 500);
		assertNull(shadowOf(welcome).getNextStartedActivity());

		advance(1000);
		assertOpensMainPage(welcome);
	}

	@Test
	public void theSkipButtonPassesAtOnceAndOnlyOnce() {
		WelcomePage welcome = launch();
		welcome.findViewById(R.id.jump).performClick();
		assertOpensMainPage(welcome);

		// Running the clock past the waiting time after a skip checks that the timer does not
		// start MainPage_New a second time.
		advance(WelcomePage.MAX_WATTING_TIME + 500);
		assertNull(shadowOf(welcome).getNextStartedActivity());
	}

	@Test
	public void aWebDownloadGoesOnToTheMainPageWithItsCard() {
		Intent web = new Intent(RuntimeEnvironment.getApplication(), WelcomePage.class)
				.setAction("cn.lorvaria.phoneassist.webfastdownload")
				.putExtra("data", new AppItemData()).putExtra("ac", "ka").putExtra("id", "31");
		WelcomePage welcome = Robolectric.buildActivity(WelcomePage.class, web).setup().get();

		// The clock is not moved here, so the start must already have happened during setup.
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainPage_New.class.getName(), next.getComponent().getClassName());
		assertEquals("ka", next.getStringExtra("ac"));
		assertEquals("31", next.getStringExtra("id"));
		assertTrue(welcome.isFinishing());
	}
}
