/*
 * Tests the fragment-based main page's five-tab bar. TABS, LABELS, TAGS and FRAGMENTS are parallel
 * arrays indexed by tab: the click target, its label, the fragment manager tag and the fragment
 * class expected under it. assertShows requires the chosen tab's fragment to be present and
 * visible, every other tag to be absent or hidden, and the label colours to match. All three
 * request queues share one LocalNetwork with no answers registered.
 */
package cn.lorvaria.phoneassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import cn.lorvaria.phoneassist.fragment2.FindFragment;
import cn.lorvaria.phoneassist.fragment2.GameListMainFragment;
import cn.lorvaria.phoneassist.fragment2.GameMainFragment;
import cn.lorvaria.phoneassist.fragment2.GiftTabFragment;
import cn.lorvaria.phoneassist.fragment2.MainWelfareFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainPage_NewTest {
	private static final int[] TABS = { R.id.rl_home, R.id.rl_game, R.id.rl_welfare, R.id.rl_gift, R.id.rl_find };
	private static final int[] LABELS = { R.id.tv_home, R.id.tv_game, R.id.tv_welfare, R.id.tv_gift, R.id.tv_find };
	private static final String[] TAGS = { "home", "gamelist", "welfare", "gift", "find" };
	private static final Class<?>[] FRAGMENTS = { GameMainFragment.class, GameListMainFragment.class,
			MainWelfareFragment.class, GiftTabFragment.class, FindFragment.class };

	@Before
	public void setUp() {
		LocalNetwork net = new LocalNetwork();
		MainApplication.requestQueue = net.queue;
		MainApplication.imageQueue = net.queue;
		MainApplication.queue = net.queue;
		// The home page checks for its shortcut on a thread that posts 4 s later, into whichever test
		// runs then; here the check is marked done.
		RuntimeEnvironment.getApplication().getSharedPreferences("SETTING_FLAG_LORVARIA", Context.MODE_PRIVATE).edit().putString("CUT_FLAG", "phoneassist").commit();
	}

	/** The tab bar's views, looked up before the tabs' pages add views of the same ids (rl_gift). */
	private static View[] views(MainPage_New main, int[] ids) {
		View[] views = new View[ids.length];
		for (int i = 0; i < ids.length; i++) {
			views[i] = main.findViewById(ids[i]);
		}
		return views;
	}

	private static void assertShows(MainPage_New main, View[] labels, int tab) {
		// Runs pending fragment transactions before the manager is searched by tag.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < TAGS.length; i++) {
			Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(TAGS[i]);
			if (i == tab) {
				assertTrue(TAGS[i], FRAGMENTS[i].isInstance(fragment) && fragment.isVisible());
			} else {
				assertTrue(TAGS[i], fragment == null || fragment.isHidden());
			}
			// Selected label 0xff118fe3, all others 0xff888888, both fully opaque ARGB.
			assertEquals(TAGS[i], i == tab ? 0xff118fe3 : 0xff888888, ((TextView) labels[i]).getCurrentTextColor());
		}
	}

	@Test
	public void eachTabShowsItsFragment() {
		MainPage_New main = Robolectric.buildActivity(MainPage_New.class).setup().get();
		View[] tabs = views(main, TABS);
		View[] labels = views(main, LABELS);
		assertShows(main, labels, 0);
		// Ends back on tab 0, so returning to a fragment added earlier is checked as well.
		for (int tab : new int[] { 1, 2, 3, 4, 0 }) {
			tabs[tab].performClick();
			assertShows(main, labels, tab);
		}
	}

	@Test
	public void aTabSwitchBroadcastOpensTheWelfareTab() {
		MainPage_New main = Robolectric.buildActivity(MainPage_New.class).setup().get();
		View[] labels = views(main, LABELS);
		// Broadcast position 1 selects tab index 2, the welfare tab, so positions and tab indexes
		// differ.
		main.sendBroadcast(new Intent("cn.lorvaria.fragmentintent").putExtra("position", 1));
		assertShows(main, labels, 2);
	}

	@Test
	public void aCardFromTheWebOpensItsDetailOnce() {
		// The id arrives as the string "31" and must reach the detail page as the int aid 31.
		Intent fromWeb = new Intent().putExtra("ac", "ka").putExtra("id", "31");
		ActivityController<MainPage_New> controller = Robolectric.buildActivity(MainPage_New.class, fromWeb).setup();
		Intent detail = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(ActivationCodeDetailPage.class.getName(), detail.getComponent().getClassName());
		assertEquals(31, detail.getIntExtra("aid", 0));

		// Coming back to the main page does not open the card again.
		controller.pause().stop().restart().start().resume();
		// After restart, no second start is queued and the page stays open.
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
		assertFalse(controller.get().isFinishing());
	}
}
