/*
 * Each test builds one of the older list activities, with AppServer running or, where a failure is
 * wanted, with a LocalNetwork queue. It then waits with LocalNetwork.idleUntil until the list
 * holds the expected rows. Paging is driven by laying the list out tall and calling its scroll
 * listener with SCROLL_STATE_IDLE, after which the activity's own hasMore, pageNumber, loading or
 * loadingEnabled fields are read. Download state is read through DownloadService's manager and
 * through rows freshly built with getView. A failure shows as the broken_net_refresh view, and the
 * test recovers by answering the request and clicking that view.
 */
package cn.lorvaria.phoneassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.download.DownloadInfo;
import cn.lorvaria.download.DownloadService;
import cn.lorvaria.download.ImageLoadUtils;
import cn.lorvaria.phoneassist.common.AppListItemData;
import cn.lorvaria.phoneassist.common.CollectData;
import cn.lorvaria.phoneassist.database.CollectDataStore;
import cn.lorvaria.phoneassist.database.DbTestSupport;
import cn.lorvaria.phoneassist.db.DownloadDb;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.http.HttpHandler;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import server.AppServer;

/**
 * The older game list screens with the server stand-in: each shows the list its request asks for,
 * pages on at the list's end until the last page, and starts a download from a row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h4000dp")
public class OlderGameListsTest {

	@Before
	public void setUp() {
		// The server runs for every test, and the two failure tests then also swap
		// MainApplication.requestQueue for a LocalNetwork queue.
		AppServer.start();
	}

	/**
	 * Waits until the adapter is set and the list holds at least rows entries, then returns the
	 * list so the call can sit inside an assignment.
	 */
	private static ListView loaded(ListView list, int rows) throws Exception {
		LocalNetwork.idleUntil(() -> list.getAdapter() != null && list.getCount() >= rows);
		return list;
	}

	/** Scrolls to the list's end as the user does: the screen's listener hears it once the last row shows. */
	private static void scrollToEnd(ListView list, AbsListView.OnScrollListener screen) {
		// The measure and layout must come before the listener call, since a list that has not
		// been laid out has no visible rows for the listener to see.
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 8000);
		// The state change is delivered by hand, and no touch scrolling takes place.
		screen.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/**
	 * Reads the title from the AppListItemData item, not from a view, and positions count any
	 * header row.
	 */
	private static String title(ListView list, int row) {
		return ((AppListItemData) list.getItemAtPosition(row)).getName();
	}

	@Test
	public void chineseGameListsItsGamesPagesToTheLastAndDownloadsFromARow() throws Exception {
		ChineseGame game = Robolectric.buildActivity(ChineseGame.class).setup().get();
		ListView list = loaded((ListView) game.findViewById(R.id.chinegame_list), 10);
		// channel youxi: the games, not the software, by weight
		assertEquals("星海传说", title(list, 0));
		// The first page holds 10 games.
		assertEquals(10, list.getCount());

		// ChineseGame is its own scroll listener, so the activity itself is passed in.
		scrollToEnd(list, game);
		// The second page adds 6 rows: 10 + 6 = 16.
		loaded(list, 16);
		assertEquals(16, list.getCount());
		scrollToEnd(list, game);
		// The third page is empty, which ends paging: hasMore turns false and the count stays at
		// 16.
		LocalNetwork.idleUntil(() -> !game.hasMore);
		assertFalse("an empty page is the last", game.hasMore);
		assertEquals(16, list.getCount());

		View row = list.getAdapter().getView(0, null, list);
		// The button belongs to a freshly built row. A second getView reflects the state the click
		// left in the adapter's data, which is now the wait view.
		row.findViewById(R.id.online_game_download_btn).performClick();
		View shown = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, shown.findViewById(R.id.download_btn_wait).getVisibility());
		// The download record appears asynchronously under the row's download id 501, named after
		// the game.
		LocalNetwork.idleUntil(() -> DownloadService.getDownloadManager(game).getDownloadInfoByid(501) != null);
		assertEquals("星海传说", DownloadService.getDownloadManager(game).getDownloadInfoByid(501).getFileName());
	}

	@Test
	public void aFinishedDownloadShowsInstallOnItsRowAndDownloadOnceItsRecordIsRemoved() throws Exception {
		// From a fresh context, a finished record for download 501 of app 101 is written straight
		// into the database named ImageLoadUtils.dbName.
		DbTestSupport.freshContext();
		DownloadInfo done = new DownloadInfo();
		done.setDid(501);
		done.setAppid(101);
		done.setFileName("星海传说");
		done.setState(HttpHandler.State.SUCCESS);
		DbUtils.create(RuntimeEnvironment.getApplication(), ImageLoadUtils.dbName).saveBindingId(done);

		// The controller is kept so the page can be paused and resumed; on resume, the first row's
		// button follows the stored download state.
		ActivityController<ChineseGame> controller = Robolectric.buildActivity(ChineseGame.class).setup();
		ListView list = loaded((ListView) controller.get().findViewById(R.id.chinegame_list), 10);
		controller.pause().resume();
		LocalNetwork.idleUntil(() -> shows(list, R.id.online_game_install_btn));
		assertTrue("the finished game offers its install", shows(list, R.id.online_game_install_btn));

		// Deleting by app id 101 removes the record, and after the next resume the first row
		// offers download again.
		DownloadDb.getInstance(controller.get()).deleteMission(101);
		controller.pause().resume();
		LocalNetwork.idleUntil(() -> shows(list, R.id.online_game_download_btn));
		assertTrue("with its record gone it is offered again", shows(list, R.id.online_game_download_btn));
	}

	/**
	 * Builds a new view for row 0, so it reflects the adapter's current data, and reports whether
	 * the given button is visible.
	 */
	private static boolean shows(ListView list, int button) {
		return list.getAdapter().getView(0, null, list).findViewById(button).getVisibility() == View.VISIBLE;
	}

	@Test
	public void aCategoryAndThenAnotherTypeShowTheirGamesUpToTheLastPage() throws Exception {
		OnlineClassify classify = Robolectric.buildActivity(OnlineClassify.class).setup().get();
		ListView categories = (ListView) classify.findViewById(R.id.listviewtab);
		// There are seven categories, and the first one's id is 521.
		assertEquals(7, categories.getCount());
		categories.performItemClick(null, 0, 0);
		Intent open = shadowOf(classify).getNextStartedActivity();
		assertEquals(ClassifyViewSubpage.class.getName(), open.getComponent().getClassName());
		// The category id travels in the id extra, and the subpage is built from this same Intent.
		assertEquals(521, open.getIntExtra("id", 0));

		ClassifyViewSubpage subpage = Robolectric.buildActivity(ClassifyViewSubpage.class, open).setup().get();
		ListView list = loaded((ListView) subpage.findViewById(R.id.gametag_list), 2);
		assertEquals("回合英雄", title(list, 0));
		assertEquals(2, list.getCount());

		TextView titleView = (TextView) subpage.findViewById(R.id.title_text);
		// Clicking the title shows the grid of types.
		titleView.performClick();
		GridView types = (GridView) subpage.findViewById(R.id.type_grid);
		assertEquals(View.VISIBLE, types.getVisibility());
		// the grid offers the other types: 即时 is the fourth after 回合 is left out
		assertEquals("即时", types.getItemAtPosition(3));
		// Choosing a type reloads the same list: the title takes the type's name and the grid
		// hides.
		types.performItemClick(null, 3, 0);
		LocalNetwork.idleUntil(() -> "即时战场".equals(title(list, 0)));
		assertEquals("即时战场", title(list, 0));
		assertEquals("即时", titleView.getText().toString());
		assertEquals(View.GONE, types.getVisibility());

		// ClassifyViewSubpage is passed as its own scroll listener.
		scrollToEnd(list, subpage);
		LocalNetwork.idleUntil(() -> !subpage.hasMore);
		assertFalse("past the last page nothing more is asked for", subpage.hasMore);
		// pageNumber is still 1 and the count still 2, so reaching the end of the list added no
		// page.
		assertEquals(1, subpage.pageNumber);
		assertEquals(2, list.getCount());
	}

	@Test
	public void aFailedListOffersARetryThatLoadsIt() throws Exception {
		// With the LocalNetwork queue, the list request fails until it is answered, and that
		// failure brings up the retry view.
		LocalNetwork net = new LocalNetwork();
		MainApplication.requestQueue = net.queue;
		// PageType, id and name are given directly, without going through OnlineClassify.
		Intent open = new Intent().putExtra("PageType", 3).putExtra("id", 521).putExtra("name", "回合");
		ClassifyViewSubpage subpage = Robolectric.buildActivity(ClassifyViewSubpage.class, open.setClass(
				org.robolectric.RuntimeEnvironment.getApplication(), ClassifyViewSubpage.class)).setup().get();
		// The retry view is added on failure, so findViewById returns null until then.
		LocalNetwork.idleUntil(() -> subpage.findViewById(R.id.broken_net_refresh) != null);
		View retry = subpage.findViewById(R.id.broken_net_refresh);
		assertNotNull("the retry view shows", retry);

		// Answers the request matched by a=lists with two games, the second a copy of GAME with id
		// 8.
		net.answer("a=lists", "{\"next\":false,\"data\":[" + GAME + "," + GAME.replace("\"id\":7", "\"id\":8") + "]}");
		retry.performClick();
		ListView list = loaded((ListView) subpage.findViewById(R.id.gametag_list), 2);
		assertEquals("星际远征", title(list, 0));
		// Once loading succeeds, the retry view is removed, not just hidden, so findViewById
		// returns null.
		assertEquals(null, subpage.findViewById(R.id.broken_net_refresh));
	}

	@Test
	public void aCollectionShowsItsGamesAndIsSaved() throws Exception {
		// The collection's id, short title, description and game count come in as extras.
		Intent open = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CollectsubActivity.class)
				.putExtra("id", 2001).putExtra("shorttitle", "必玩角色扮演").putExtra("dsc", "精选角色扮演手游。").putExtra("num", "2");
		org.robolectric.android.controller.ActivityController<CollectsubActivity> controller = Robolectric
				.buildActivity(CollectsubActivity.class, open).setup();
		CollectsubActivity collection = controller.get();
		ListView list = loaded((ListView) collection.findViewById(R.id.listview), 3);
		// the header, then the collection's games
		assertEquals("星海传说", title(list, 1));
		assertEquals("剑影江湖", title(list, 2));

		// The save is checked after pause and one main-looper idle, by which time the store holds
		// a record with aid 2001 and the shorttitle as its title.
		controller.pause();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		boolean saved = false;
		// The store may hold other records, so any match counts.
		for (CollectData data : CollectDataStore.getInstance(collection).queryAll()) {
			saved |= data.getAid() == 2001 && "必玩角色扮演".equals(data.getTitle());
		}
		assertTrue("the collection is saved", saved);
	}

	@Test
	public void theOtherListsShowWhatTheirRequestsAskFor() throws Exception {
		// the album 979321 ("游戏助手"), the must-have list (the software), the topic 6455 (cracked games)
		MyotherPhoneassist other = Robolectric.buildActivity(MyotherPhoneassist.class).setup().get();
		ListView otherList = loaded((ListView) other.findViewById(R.id.datalist_view), 2);
		assertEquals("清理大师", title(otherList, 0));
		NecessaryGameActivity necessary = Robolectric.buildActivity(NecessaryGameActivity.class).setup().get();
		ListView necessaryList = loaded((ListView) necessary.findViewById(R.id.gift_list_view), 2);
		assertEquals("文件快传", title(necessaryList, 1));

		CrackGameListActivty crack = Robolectric.buildActivity(CrackGameListActivty.class).setup().get();
		ListView crackList = loaded((ListView) crack.findViewById(R.id.cracklist_list), 3);
		assertEquals("即时战场", title(crackList, 0));
		assertEquals(3, crackList.getCount());
		// CrackGameListActivty's listener is the one set on the list, taken from the list's
		// shadow.
		scrollToEnd(crackList, (AbsListView.OnScrollListener) shadowOf(crackList).getOnScrollListener());
		LocalNetwork.idleUntil(() -> !crack.hasMore);
		assertFalse("an empty page is the last", crack.hasMore);
		assertEquals(3, crackList.getCount());
	}

	@Test
	public void theFeaturedAndNewestListsTakeThirtyAPageAndStopAtTheLast() throws Exception {
		ClassicActivity featured = Robolectric.buildActivity(ClassicActivity.class).setup().get();
		ListView featuredList = loaded((ListView) featured.findViewById(R.id.classic_list), 16);
		assertEquals("星海传说", title(featuredList, 0));
		assertEquals(16, featuredList.getCount());
		// Sixteen rows is under a page of 30, so hasMore is already false after the first load.
		assertFalse("fewer than 30 is the last page", featured.hasMore);

		NewGameActivity newest = Robolectric.buildActivity(NewGameActivity.class).setup().get();
		ListView newestList = loaded((ListView) newest.findViewById(R.id.listviewlist), 16);
		assertEquals(16, newestList.getCount());
		// NewGameActivity also turns loading off after a short first page, so reaching the end
		// asks for nothing.
		assertFalse(newest.loadingEnabled);
		scrollToEnd(newestList, (AbsListView.OnScrollListener) shadowOf(newestList).getOnScrollListener());
		assertFalse("nothing more is asked for", newest.loading);
	}

	@Test
	public void aFailedPageOfTheCrackedGamesOffersARetry() throws Exception {
		// Here the cracked-games request fails first. Once it is answered by its typeid=6455
		// match, the retry loads two games and the loading view is gone.
		LocalNetwork net = new LocalNetwork();
		MainApplication.requestQueue = net.queue;
		CrackGameListActivty crack = Robolectric.buildActivity(CrackGameListActivty.class).setup().get();
		LocalNetwork.idleUntil(() -> crack.findViewById(R.id.broken_net_refresh) != null);
		net.answer("typeid=6455", "{\"next\":false,\"data\":[" + GAME + "," + GAME.replace("\"id\":7", "\"id\":8") + "]}");
		crack.findViewById(R.id.broken_net_refresh).performClick();
		ListView list = loaded((ListView) crack.findViewById(R.id.cracklist_list), 2);
		assertEquals("星际远征", title(list, 0));
		assertEquals(View.GONE, crack.findViewById(R.id.cracklist_loading).getVisibility());
	}

	@Test
	public void theGameTestsShowComingOnesLeftAndPastOnesRightAndOpenTheirGame() throws Exception {
		NewTestActivity tests = Robolectric.buildActivity(NewTestActivity.class).setup().get();
		LinearLayout coming = (LinearLayout) tests.findViewById(R.id.testleft);
		LinearLayout past = (LinearLayout) tests.findViewById(R.id.testright);
		// Each column gets two tests, and both columns fill asynchronously.
		LocalNetwork.idleUntil(() -> coming.getChildCount() == 2 && past.getChildCount() == 2);
		assertEquals("即时战场", ((TextView) coming.getChildAt(0).findViewById(R.id.test_item_name)).getText().toString());
		assertEquals("状态:公测", ((TextView) past.getChildAt(0).findViewById(R.id.test_item_status)).getText().toString());

		// The second coming test opens the app detail for app id 121.
		coming.getChildAt(1).performClick();
		Intent detail = shadowOf(tests).getNextStartedActivity();
		assertEquals(LorvaRiaAppDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(121, ((cn.lorvaria.phoneassist.common.AppItemData) detail.getSerializableExtra("data")).getId());

		// The old first child is kept so an identity check can show that refresh builds new rows.
		View first = coming.getChildAt(0);
		tests.findViewById(R.id.test_refresh_button).performClick();
		LocalNetwork.idleUntil(() -> coming.getChildCount() == 2 && coming.getChildAt(0) != first);
		assertEquals("a refresh replaces the tests", 2, coming.getChildCount());
		assertTrue(coming.getChildAt(0) != first);
	}

	/**
	 * One game in the list JSON form, used by the LocalNetwork tests to answer list requests.
	 * Replacing "id":7 changes only the id field: in "did":70 the quote comes before d, so it does
	 * not match, and the copy differs only in its id.
	 */
	private static final String GAME = "{\"id\":7,\"title\":\"星际远征\",\"token\":\"t\",\"icon\":\"\",\"versions\":\"1\",\"classid\":521,"
			+ "\"channel\":\"1\",\"appkey\":\"com.example.star\",\"typename\":\"回合\",\"remark\":\"\",\"zq\":\"\",\"did\":70,"
			+ "\"rank\":\"1\",\"versioncode\":\"1\",\"size\":\"1\",\"zt\":false,\"ka\":false}";
}
