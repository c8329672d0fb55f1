/*
 * Builds GameClassFragment inside a bare FragmentActivity and clicks one class. It then builds the
 * class activity from the started intent and checks which pager page and tab are selected and what
 * that page lists. setUp installs a LocalNetwork queue as MainApplication.requestQueue before any
 * page exists. Each list request is recorded, and a request is answered only when its URL contains
 * the key a test adds; all others get 404.
 */
package cn.lorvaria.phoneassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.phoneassist.fragment2.GameClassFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The class pages as the class grid opens them: the tapped class is the page shown, its tab is
 * marked, and the page lists that class's games.
 */
@RunWith(RobolectricTestRunner.class)
public class LorvaRiaGameClassActivityTest {
	/**
	 * One game, so a class page answered with it has an adapter count of exactly 1.
	 */
	private static final String GAMES = "{\"next\":false,\"data\":[{\"id\":7,\"title\":\"传奇霸业\",\"appkey\":\"com.example.cq\",\"did\":70}]}";
	private LocalNetwork net;

	@Before
	public void setUp() {
		net = new LocalNetwork();
		MainApplication.requestQueue = net.queue;
	}

	private Intent tapClass(int id) {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		GameClassFragment grid = new GameClassFragment();
		// commitNow makes the grid's view exist at once, and the click only records the intent,
		// which getNextStartedActivity returns.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, grid).commitNow();
		grid.getView().findViewById(id).performClick();
		return shadowOf(host).getNextStartedActivity();
	}

	private ListView pageList(FragmentActivity page, int position) throws Exception {
		// Tag under which FragmentPagerAdapter stores its page fragments; the fragment at position
		// 9 exists because it is the current page.
		Fragment fragment = page.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
		ListView list = (ListView) fragment.getView().findViewById(R.id.lorvaria_ty_list_ty);
		// idleUntil returns silently when its rounds run out, so if no answer comes, it is the
		// callers' count assertions that fail.
		LocalNetwork.idleUntil(() -> list.getAdapter().getCount() > 0);
		return list;
	}

	private static TextView tab(FragmentActivity page, int position) {
		// The tabs view's first child holds the tab TextViews in page order.
		return (TextView) ((ViewGroup) ((ViewGroup) page.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(position);
	}

	@Test
	public void onlineClassOpensOnTheTappedClass() throws Exception {
		net.answer("newshuxing=2071", GAMES);
		Intent intent = tapClass(R.id.gameclass_online_cq);
		assertEquals(LorvaRiaGameOnlineClassActivity.class.getName(), intent.getComponent().getClassName());

		FragmentActivity page = Robolectric.buildActivity(LorvaRiaGameOnlineClassActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) page.findViewById(R.id.pager);
		assertEquals(9, pager.getCurrentItem());
		assertEquals("传奇", tab(page, 9).getText().toString());
		// The selected tab is drawn in 0xff118fe3 and the others in 0xff777777.
		assertEquals(0xff118fe3, tab(page, 9).getCurrentTextColor());
		assertEquals(0xff777777, tab(page, 0).getCurrentTextColor());

		ListView list = pageList(page, 9);
		assertEquals(1, list.getAdapter().getCount());
		// The recorded URL list is the failure message; the first page is requested with pagesize
		// 8.
		assertTrue(net.urls.toString(), net.urls.stream().anyMatch(u -> u.contains("newshuxing=2071&page=1&pagesize=8")));
	}

	@Test
	public void singleClassOpensOnTheTappedClassAndTabsSwitchPages() throws Exception {
		// The trailing & keeps this key from matching a longer type value such as type=2680.
		net.answer("type=268&", GAMES);
		Intent intent = tapClass(R.id.gameclass_single_fly);
		assertEquals(LorvaRiaGameSingleClassActivity.class.getName(), intent.getComponent().getClassName());

		FragmentActivity page = Robolectric.buildActivity(LorvaRiaGameSingleClassActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) page.findViewById(R.id.pager);
		assertEquals(9, pager.getCurrentItem());
		assertEquals("飞行对战", tab(page, 9).getText().toString());
		assertEquals(1, pageList(page, 9).getAdapter().getCount());

		tab(page, 2).performClick();
		// Idling the main looper lets the tab click's page change and recolouring finish before
		// they are checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(0xff118fe3, tab(page, 2).getCurrentTextColor());
		assertEquals(0xff777777, tab(page, 9).getCurrentTextColor());
	}
}
