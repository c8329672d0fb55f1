/*
 * Robolectric tests click the tabs, rows, icons and entries of GameMainPage, GameList,
 * GiftMainPage and FindPage, then check the pager position, the tab colors, the activity started,
 * the toast shown and the titles the lists load. AppServer is started before every test. Loads
 * that finish later are waited out with MainPageTest.idleUntil before asserting. The helper
 * started pops the next started activity, so each check sees only what the click before it
 * started.
 */
package cn.lorvaria.phoneassist;

import static cn.lorvaria.phoneassist.MainPageTest.idleUntil;
import static cn.lorvaria.phoneassist.MainPageTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.phoneassist.common.AppItemData;
import cn.lorvaria.phoneassist.common.AppListItemData;
import cn.lorvaria.phoneassist.common.GameForGiftData;
import cn.lorvaria.phoneassist.usermanager.UserLoginPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.AppServer;

/**
 * The older main page's tabs: the game page with its four tabs, the game list, the gift list and
 * the find page's entries and search.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderGamePagesTest {

	@Before
	public void setUp() {
		AppServer.start();
	}

	/**
	 * Writes an int "uid" into the "phoneassist" preferences in private mode. commit() writes
	 * before it returns, so a click on the next line runs after the write.
	 */
	private static void login(int uid) {
		RuntimeEnvironment.getApplication().getSharedPreferences("phoneassist", 0).edit().putInt("uid", uid).commit();
	}

	/**
	 * Returns the class name of the next activity the page started, or null if there is none.
	 * getNextStartedActivity removes the intent it returns, so a second call after one start gives
	 * null.
	 */
	private static String started(android.app.Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void gamePageTabsTurnThePagerAndMarkTheTab() throws Exception {
		GameMainPage page = Robolectric.buildActivity(GameMainPage.class).setup().get();
		// Waits until the game title appears anywhere in the window, which means the page's first
		// data has loaded.
		idleUntil(() -> shows(page.getWindow().getDecorView(), "星海传说"));
		assertTrue(shows(page.getWindow().getDecorView(), "星海传说"));
		// The array index of each tab equals the pager item it should turn to, which the loop
		// below relies on.
		TextView[] tabs = { page.tabHomeText, page.tabRankText, page.tabCategoryText, page.tabMineText };
		// The order 1, 2, 3, 0 clicks every tab, and ends by going back to the first from another
		// one.
		for (int tab : new int[] { 1, 2, 3, 0 }) {
			tabs[tab].performClick();
			// The clicked tab takes the selected color; the loop then checks that exactly one tab
			// has it and that all the others have the other color.
			idleUntil(() -> tabs[tab].getCurrentTextColor() == 0xff3981dd);
			assertEquals(tab, GameMainPage.pager.getCurrentItem());
			for (int i = 0; i < tabs.length; i++) {
				assertEquals(i == tab ? 0xff3981dd : 0xffababab, tabs[i].getCurrentTextColor());
			}
		}
		page.findViewById(R.id.searchImageInActionbar).performClick();
		assertEquals(SearchHelperActivity.class.getName(), started(page));
	}

	/**
	 * Each screen is built from the intent the one before it started, so the search word and
	 * results travel the way a user's taps would carry them.
	 */
	@Test
	public void theSearchIconSearchesGames() throws Exception {
		GameMainPage games = Robolectric.buildActivity(GameMainPage.class).setup().get();
		games.findViewById(R.id.searchImageInActionbar).performClick();
		SearchHelperActivity search = Robolectric.buildActivity(SearchHelperActivity.class,
				shadowOf(games).getNextStartedActivity()).setup().get();
		search.searchInput.setText("星海");
		search.findViewById(R.id.search_button).performClick();
		SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class,
				shadowOf(search).getNextStartedActivity()).setup().get();
		ListView apps = (ListView) results.findViewById(R.id.lorvaria_ty_list_ty);
		// The results arrive later, so the test waits for a non-empty adapter before reading the
		// first row.
		idleUntil(() -> apps.getAdapter() != null && apps.getAdapter().getCount() > 0);
		assertEquals("星海传说", ((AppItemData) apps.getAdapter().getItem(0)).getTitle());
	}

	@Test
	public void gameListTabsTurnItsPager() {
		GameList page = Robolectric.buildActivity(GameList.class).setup().get();
		page.findViewById(R.id.tabTwoTextInIndexPage).performClick();
		assertEquals(1, GameList.pager.getCurrentItem());
		assertEquals(0xff3981dd, ((TextView) page.findViewById(R.id.tabTwoTextInIndexPage)).getCurrentTextColor());
		assertEquals(0xffababab, ((TextView) page.findViewById(R.id.tabOneTextInIndexPage)).getCurrentTextColor());
	}

	@Test
	public void giftListShowsTheGamesWithGiftsAndTheCardsNeedALogin() throws Exception {
		GiftMainPage page = Robolectric.buildActivity(GiftMainPage.class).setup().get();
		// giftAdapter stays null until the gift data arrives.
		idleUntil(() -> page.giftAdapter != null);
		List<String> games = new ArrayList<String>();
		for (int i = 0; i < page.giftAdapter.getCount(); i++) {
			games.add(((GameForGiftData) page.giftAdapter.getItem(i)).getTitle());
		}
		assertTrue(games.toString(), games.contains("星海传说") && games.contains("三国霸业"));
		assertTrue(shows(page.giftList, "登录后领取礼包"));
		// the list's header comes first: the second game's row opens the second game
		page.giftList.performItemClick(null, 2, page.giftList.getItemIdAtPosition(2));
		// With the header at position 0, position 2 is the second game, games.get(1); its
		// GameForGiftData travels under "gameForGiftData".
		Intent gifts = shadowOf(page).getNextStartedActivity();
		assertEquals(games.get(1), ((GameForGiftData) gifts.getSerializableExtra("gameForGiftData")).getTitle());

		// not logged in: the cards ask for the login first
		page.userAvatar.performClick();
		assertEquals(UserLoginPage.class.getName(), started(page));
		// logged in, no network: a toast says so; with the network: my cards
		login(7);
		// The connected NetworkInfo is kept so it can be restored after the no-network click.
		ConnectivityManager cm = (ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo connected = cm.getActiveNetworkInfo();
		// A null active NetworkInfo is how the shadow reports no network.
		shadowOf(cm).setActiveNetworkInfo(null);
		page.userAvatar.performClick();
		// Runs the main looper so that a posted toast is shown before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		// The login intent was already popped at the earlier started call, so null here means this
		// click started nothing.
		assertNull(started(page));
		assertEquals(page.getString(R.string.network_not_enable), ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(connected);
		page.userAvatar.performClick();
		assertEquals(MyCardPage.class.getName(), started(page));
	}

	@Test
	public void findPageEntriesOpenTheirScreensAndItsSearchFindsGames() throws Exception {
		FindPage page = Robolectric.buildActivity(FindPage.class).setup().get();
		// entries[i] must open screens[i]; two entries both open PrefecturePage, and the header
		// opens UserLoginPage because this test writes no uid.
		int[] entries = { R.id.tools_layout, R.id.rank_layout, R.id.forum_layout, R.id.gift_layout, R.id.news_layout,
				R.id.games_layout, R.id.contact_us_layout, R.id.download_manage_layout, R.id.settings_layout, R.id.header };
		Class<?>[] screens = { FindSoftListPage.class, GameList.class, PrefecturePage.class, GiftMainPage.class,
				PrefecturePage.class, GameMainPage.class, FeedBackActivity.class, DownloadManagerActivity.class,
				SettingActivity.class, UserLoginPage.class };
		// started pops each intent, so every assertion sees only the activity its own click
		// started.
		for (int i = 0; i < entries.length; i++) {
			page.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(), started(page));
		}

		// searchApps runs with the page as its first argument, and the page's appItems stay null
		// until the answer arrives.
		FindPage.searchApps(page, "星海");
		idleUntil(() -> page.appItems != null);
		List<String> found = new ArrayList<String>();
		for (AppListItemData app : page.appItems) {
			found.add(app.getName());
		}
		assertEquals("[星海传说]", found.toString());
	}
}
