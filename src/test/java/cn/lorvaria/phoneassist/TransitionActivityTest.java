/*
 * Drives TransitionActivity from a shortcut-style intent and checks, step by step, which dialog is
 * up, what is stored in preferences and when WelcomePage is started. setUp starts the local
 * AppServer, clears the DialogHelper singleton and grants runtime permissions, so no refusal count
 * carries over between tests. launch builds the activity with that intent. awaitWelcomePage then
 * pumps the main looper in short steps until the WelcomePage start shows up or its tries run out.
 */
package cn.lorvaria.phoneassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import cn.lorvaria.phoneassist.H5.DialogHelper;
import cn.lorvaria.phoneassist.common.PreferencesUtils;
import cn.lorvaria.phoneassist.view.GuideDialog;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/**
 * The start screen as the home-screen shortcut (MainPage_New) opens it: the privacy terms on the
 * first start, the guide, the permissions, and on to WelcomePage.
 */
@RunWith(RobolectricTestRunner.class)
public class TransitionActivityTest {
	private Application app;

	@Before
	public void setUp() {
		AppServer.start();
		// the helper is a process-wide singleton and keeps its refusal count
		DialogHelper.instance = null;
		app = RuntimeEnvironment.getApplication();
		// The tests answer no permission prompt, so these permissions are held before launch for
		// the flow to be checked through to WelcomePage.
		shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
				"android.permission.READ_PHONE_STATE", "android.permission.WAKE_LOCK", "android.permission.ACCESS_WIFI_STATE",
				"android.permission.READ_EXTERNAL_STORAGE");
	}

	/**
	 * Rebuilds the intent a shortcut sends: MAIN action, LAUNCHER category, the reset-task and
	 * launched-from-history flags, and an explicit class.
	 */
	private TransitionActivity launch() {
		Intent shortcut = new Intent(Intent.ACTION_MAIN);
		shortcut.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		shortcut.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		shortcut.addCategory(Intent.CATEGORY_LAUNCHER);
		shortcut.setClass(app, TransitionActivity.class);
		return Robolectric.buildActivity(TransitionActivity.class, shortcut).setup().get();
	}

	/** Runs the main looper while the ad and login-status answers come in, until WelcomePage is started (at most 10 s). */
	private static Intent awaitWelcomePage(TransitionActivity activity) throws InterruptedException {
		// 500 rounds of 50 ms of looper clock make the 10 s bound. The 20 ms real sleep between
		// rounds gives answers arriving on other threads time to be posted before the next round.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Intent next = shadowOf(activity).getNextStartedActivity();
			// getNextStartedActivity removes the intent it returns, so any other started activity
			// is consumed and passed over.
			if (next != null && WelcomePage.class.getName().equals(next.getComponent().getClassName())) {
				return next;
			}
			Thread.sleep(20);
		}
		// Null means WelcomePage never started; each test turns that into a failed assertion.
		return null;
	}

	@Test
	public void theFirstStartAsksForThePrivacyTermsAndGoesOnOnlyWhenAgreed() throws Exception {
		TransitionActivity activity = launch();
		Dialog privacy = ShadowDialog.getLatestDialog();
		assertTrue(privacy.isShowing());

		// one press of refuse only warns: nothing stored, the terms stay, the start goes no further
		privacy.findViewById(R.id.button7).performClick();
		assertEquals("不同意将无法继续使用，如果再次点击将退出应用", ShadowToast.getTextOfLatestToast());
		assertTrue(privacy.isShowing());
		assertFalse(PreferencesUtils.getBoolean(app, "showprovacy"));
		// Draining the looper first makes sure a start that was merely queued would also be caught
		// by the null check.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(activity).getNextStartedActivity());

		// button8 is the agree button: it must close the terms, store showprovacy as true and
		// bring up the guide.
		privacy.findViewById(R.id.button8).performClick();
		assertFalse(privacy.isShowing());
		assertTrue(PreferencesUtils.getBoolean(app, "showprovacy"));
		Dialog guide = ShadowDialog.getLatestDialog();
		assertTrue(guide instanceof GuideDialog);
		guide.findViewById(R.id.guide_confirm).performClick();

		Intent welcome = awaitWelcomePage(activity);
		// getFlags is compared whole, so the start must carry FLAG_ACTIVITY_CLEAR_TOP and no other
		// flag.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, welcome.getFlags());
		assertTrue(activity.isFinishing());
		// Confirming the guide leaves fristopen false; skipping it, in the next test, stores true.
		assertFalse(PreferencesUtils.getBoolean(app, "fristopen"));
	}

	@Test
	public void aLaterStartSkipsThePrivacyTerms() throws Exception {
		// A stored agreement means the terms are not shown, so the guide is the only dialog.
		PreferencesUtils.putBoolean(app, "showprovacy", true);
		TransitionActivity activity = launch();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		Dialog guide = ShadowDialog.getLatestDialog();
		assertTrue(guide instanceof GuideDialog);

		guide.findViewById(R.id.guide_skip).performClick();
		assertTrue(PreferencesUtils.getBoolean(app, "fristopen"));
		assertTrue(awaitWelcomePage(activity) != null);
		assertTrue(activity.isFinishing());
	}
}
