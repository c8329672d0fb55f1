/*
 * Tests the older tabbed main page against the local AppServer. idleUntil advances the main looper
 * 50 ms at a time and sleeps 20 ms between rounds, so background work can post back; after 2000
 * rounds it returns without failing, leaving the following assertions to report the failure. shows
 * searches a view tree for a displayed TextView with exactly the given text, and started gives the
 * class name of the next started activity, or null. One test checks the tab contents, the side
 * menu and the ad. The other presses the menu key once per sheet item.
 */
package cn.lorvaria.phoneassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import cn.lorvaria.phoneassist.common.adData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.AppServer;

/**
 * The older main page: three tabs (games, gifts, find), the side menu, the ad in the title and the
 * menu key's sheet. (Robolectric's TabActivity keeps the tabs apart from the layout, so the tabs are
 * read from its tab host and their pages are tested on their own.)
 */
@RunWith(RobolectricTestRunner.class)
public class MainPageTest {

	@Before
	public void setUp() {
		AppServer.start();
	}

	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}

	/** Whether a shown TextView under root reads text. */
	static boolean shows(View root, String text) {
		// isShown also requires every ancestor to be visible and attached, not just this view.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
			return true;
		}
		// The instanceof check runs on every round, so a non-group leaves the loop at once.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			if (shows(((ViewGroup) root).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	private static String started(android.app.Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void startsWithItsTabsSideMenuAndAd() throws Exception {
		adData ad = new adData();
		ad.setUrl("http://www.appstore.example/zt/1.html");
		ad.setLitpic("http://img1.appstore.example/icon/1.png");
		// The page reads the pending ad as it starts. It is cleared at the end so pages built
		// later in this run do not pick it up.
		MainApplication.pendingObject = new Object[] { 1, ad };
		MainPage main = Robolectric.buildActivity(MainPage.class).setup().get();
		TabHost tabs = main.getTabHost();
		Class<?>[] pages = { GameMainPage.class, GiftMainPage.class, FindPage.class };
		for (int i = 0; i < pages.length; i++) {
			// Tags tab1 to tab3 map in order to the games, gifts and find pages.
			Intent content = shadowOf(shadowOf(tabs).getSpecByTag("tab" + (i + 1))).getContentAsIntent();
			assertEquals(pages[i].getName(), content.getComponent().getClassName());
		}

		main.sendBroadcast(new Intent("cn.lorvaria.OPENLEFTMENU"));
		// Idling delivers the broadcast so that the side menu can open.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.resideMenu.isOpened());

		// the ad shows in the title's middle icon and opens its page
		idleUntil(() -> main.adTimer != null);
		main.titleMiddleIcon.performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(PrefecturePage.class.getName(), open.getComponent().getClassName());
		assertEquals("http://www.appstore.example/zt/1.html", open.getStringExtra("urlshure"));
		MainApplication.pendingObject = null;
	}

	@Test
	public void theMenuKeysItemsOpenTheirScreens() {
		MainPage main = Robolectric.buildActivity(MainPage.class).setup().get();
		int[] items = { R.id.menu_setting, R.id.menu_help };
		Class<?>[] screens = { SettingActivity.class, FeedBackActivity.class };
		for (int i = 0; i < items.length; i++) {
			// The menu key is pressed anew on each round, because clicking an item dismisses the
			// sheet.
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
			Dialog sheet = ShadowDialog.getLatestDialog();
			sheet.findViewById(items[i]).performClick();
			assertFalse(sheet.isShowing());
			assertEquals(screens[i].getName(), started(main));
		}
	}
}
