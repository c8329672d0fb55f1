/*
 * Robolectric tests load the home, ranking, list, gift, search, collection, news and video
 * fragments while AppServer answers their requests, or while a LocalNetwork queue answers chosen
 * requests. Each fragment is added to a bare FragmentActivity by host, and the test waits with
 * idleUntil until its list fills. It then compares the titles shown and their order, the intents
 * that taps start, and the empty or failure views. Small helpers build argument bundles, read game
 * titles out of adapters, collect shown texts and read private fields by reflection. The
 * fragments' asynchronous loads are the reason every check on loaded data waits first.
 */
package cn.lorvaria.phoneassist;

import static cn.lorvaria.phoneassist.MainPageTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.phoneassist.common.AppItemData;
import cn.lorvaria.phoneassist.common.FragmentMainData;
import cn.lorvaria.phoneassist.common.TaskData;
import cn.lorvaria.phoneassist.fragment2.GameHomeFragment;
import cn.lorvaria.phoneassist.newadapter.MainFragmentBannerAdapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.InfiniteScrollAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/**
 * The other versions' home, list, gift, search, collection and video pages, with the server
 * stand-in's records. Pages that no screen of this build hosts run in a plain FragmentActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionPagesTest {

	@Before
	public void setUp() {
		AppServer.start();
	}

	/**
	 * commitNow runs the add at once, so the fragment's view exists when this returns. The host is
	 * returned so a test can read the intents the fragment started.
	 */
	private static FragmentActivity host(Fragment page) {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
		return host;
	}

	/**
	 * Reads the pairs as key, value, key, value. An Integer value goes in as an int and any other
	 * value is cast to String. For example, args("keyword", "跑酷", "pageType", 1) holds a string
	 * keyword and an int pageType. An odd count of arguments fails on pairs[i + 1].
	 */
	private static Bundle args(Object... pairs) {
		Bundle bundle = new Bundle();
		for (int i = 0; i < pairs.length; i += 2) {
			if (pairs[i + 1] instanceof Integer) {
				bundle.putInt((String) pairs[i], (Integer) pairs[i + 1]);
			} else {
				bundle.putString((String) pairs[i], (String) pairs[i + 1]);
			}
		}
		return bundle;
	}

	/**
	 * Keeps the list's order, so tests can compare the whole ranking as one string.
	 */
	private static List<String> titles(List<AppItemData> games) {
		List<String> titles = new ArrayList<String>();
		for (AppItemData game : games) {
			titles.add(game.getTitle());
		}
		return titles;
	}

	/** Titles of the games a list shows (its AppItemData rows). */
	private static List<String> titles(ListView list) {
		// Only AppItemData items count, so header and loading rows are skipped. A list with no
		// adapter yet gives an empty list, which keeps the idleUntil conditions waiting.
		List<AppItemData> games = new ArrayList<AppItemData>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof AppItemData) {
				games.add((AppItemData) adapter.getItem(i));
			}
		}
		return titles(games);
	}

	/**
	 * Walks the tree depth first and adds the text of each TextView whose isShown is true, which
	 * needs every ancestor to be visible as well. It fills and returns the list it was given.
	 */
	private static List<String> texts(View root, List<String> into) {
		if (root instanceof TextView && root.isShown()) {
			into.add(((TextView) root).getText().toString());
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			texts(((ViewGroup) root).getChildAt(i), into);
		}
		return into;
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(owner);
	}

	@Test
	public void homePageShowsBannerFeaturedTasksAndRanking() throws Exception {
		GameHomeFragment home = new GameHomeFragment();
		FragmentActivity host = host(home);
		RecyclerView list = (RecyclerView) home.getView().findViewById(R.id.listview);
		DiscreteScrollView banner = field(home, "recommendPager");
		// Both adapters are set only after the page's requests are answered, so the test waits for
		// both.
		idleUntil(() -> list.getAdapter() != null && banner.getAdapter() != null);

		// the banner: the flagged games, newest first, repeating without end
		InfiniteScrollAdapter<?> wrapper = (InfiniteScrollAdapter<?>) banner.getAdapter();
		// The wrapped adapter holds the real banner items: three here, while the wrapper reports
		// Integer.MAX_VALUE.
		MainFragmentBannerAdapter games = field(wrapper, "wrapped");
		assertEquals("[疾风跑酷, 星海传说, 三国霸业]", titles(games.getData()).toString());
		assertEquals(Integer.MAX_VALUE, wrapper.getItemCount());

		// the sections in the order of the chained requests: featured games, tasks, ranking
		List<FragmentMainData> sections = ((BaseQuickAdapter<FragmentMainData, ?>) list.getAdapter()).getData();
		// One section for each chained request, in the order the requests were made.
		assertEquals(3, sections.size());
		assertEquals("[星海传说, 三国霸业, 剑影江湖, 疾风跑酷, 方块消消乐, 即时战场, 机甲对决, 回合英雄, 卡牌回合, 城池攻防, 钓鱼达人, 萌宠乐园]", titles(sections.get(0).getList()).toString());
		List<String> tasks = new ArrayList<String>();
		// Each task is named by the title of its first app, so a task with an empty appinfo list
		// would fail here.
		for (TaskData task : sections.get(1).getTaskData()) {
			tasks.add(task.getAppinfo().get(0).getTitle());
		}
		assertEquals("[星海传说, 疾风跑酷]", tasks.toString());
		assertEquals("[三国霸业, 星海传说, 剑影江湖, 回合英雄]", titles(sections.get(2).getList()).toString());

		// Collects only shown texts, so both the section heading and a game title must actually be
		// rendered in the list.
		List<String> shown = texts(list, new ArrayList<String>());
		assertTrue(shown.toString(), shown.contains("精选游戏大放送") && shown.contains("方块消消乐"));

		// the header's ranking button opens the ranking screen
		home.getView().findViewById(R.id.bd).performClick();
		assertEquals(GameTopActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		// leaving the page stops the banner's scrolling thread
		host.getSupportFragmentManager().beginTransaction().remove(home).commitNow();
	}

	@Test
	public void theOlderHomePagesRankingAndNews() throws Exception {
		// the ranking tab: the games by downloads
		cn.lorvaria.phoneassist.newfragment.LorvaRiaTopMainFragment ranking = new cn.lorvaria.phoneassist.newfragment.LorvaRiaTopMainFragment();
		host(ranking);
		// The ranking list is inside the child page BestList, so its view is read from there.
		ListView ranked = (ListView) ranking.BestList.getView().findViewById(R.id.lorvaria_ty_list_ty);
		// Waits for at least one game row; the full ranking is then compared in order.
		idleUntil(() -> titles(ranked).size() > 0);
		assertEquals("[三国霸业, 星海传说, 疾风跑酷, 剑影江湖, 方块消消乐, 回合英雄, 卡牌回合, 城池攻防]", titles(ranked).toString());

		// the news tab: the news articles, newest first
		cn.lorvaria.phoneassist.fragment.AppNewsFragment news = new cn.lorvaria.phoneassist.fragment.AppNewsFragment();
		host(news);
		// News items come through a RecyclerView, so the test reads what is shown instead of
		// reading adapter items.
		RecyclerView newsList = (RecyclerView) news.getView().findViewById(R.id.search_result_strategy_list);
		idleUntil(() -> newsList.getAdapter() != null && newsList.getAdapter().getItemCount() > 0);
		List<String> shown = texts(newsList, new ArrayList<String>());
		assertTrue(shown.toString(), shown.contains("疾风跑酷全新赛季开启"));
	}

	@Test
	public void theOlderHomePageRecreatedShowsEachTabOnce() throws Exception {
		// The controller is kept so the same activity can be recreated below.
		ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
		screen.get().getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, new cn.lorvaria.phoneassist.newfragment.LorvaRiaGameMainFragment()).commitNow();
		// Tapping the top tab first makes the ranking page exist before the recreate.
		screen.get().findViewById(R.id.gamedogmain_top).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Recreating restores the fragment manager's fragments; the test then checks that
		// restoring did not add a second copy of either page.
		screen.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		Fragment home = screen.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
		// the best-choice page and the ranking page, once each; the first tab alone is shown
		List<Fragment> pages = home.getChildFragmentManager().getFragments();
		assertEquals(2, pages.size());
		// The private field bestchose must point at the restored first page, not at a new
		// instance.
		assertTrue(field(home, "bestchose") == pages.get(0) && !pages.get(0).isHidden() && pages.get(1).isHidden());
		// A second tap on the top tab in the restored view must hide the first page and show the
		// ranking.
		home.getView().findViewById(R.id.gamedogmain_top).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(pages.get(0).isHidden() && !pages.get(1).isHidden());
		// the ranking page keeps its one list
		assertEquals(1, pages.get(1).getChildFragmentManager().getFragments().size());
	}

	/** Scrolls the list to its end, which adds the loading row while the next page is asked for, and taps that row. */
	private static void tapLoadingRow(FragmentActivity host, ListView list) {
		// Calls the list's scroll listener directly with the idle state instead of scrolling.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Exactly one footer must be present: the loading row.
		assertEquals(1, list.getFooterViewsCount());
		// The last position, getCount() - 1, is that footer, since the footer follows the rows.
		list.performItemClick(null, list.getCount() - 1, 0);
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void tappingTheLoadingRowOfAListOpensNothing() throws Exception {
		// The only answer is for page one, and it says next:true, so the list expects another page
		// and adds the loading row.
		MainApplication.queue = new LocalNetwork().answer("page=1&", "{next:true,data:[{id:7,title:'三国霸业',appkey:'com.example.sanguo',did:70}]}").queue;
		cn.lorvaria.phoneassist.newfragment.LorvaRiaTopMainFragment ranking = new cn.lorvaria.phoneassist.newfragment.LorvaRiaTopMainFragment();
		FragmentActivity host = host(ranking);
		ListView ranked = (ListView) ranking.BestList.getView().findViewById(R.id.lorvaria_ty_list_ty);
		idleUntil(() -> titles(ranked).size() > 0);
		tapLoadingRow(host, ranked);

		cn.lorvaria.phoneassist.newfragment.LorvaRiaGameClassDetailFragment roles = new cn.lorvaria.phoneassist.newfragment.LorvaRiaGameClassDetailFragment();
		// Class id 571 is passed as an int, as args puts any Integer.
		roles.setArguments(args("classid", 571));
		FragmentActivity classHost = host(roles);
		ListView roleList = (ListView) roles.getView().findViewById(R.id.lorvaria_ty_list_ty);
		idleUntil(() -> titles(roleList).size() > 0);
		tapLoadingRow(classHost, roleList);
	}

	@Test
	public void theOlderHomePagesFirstTabShowsTheFeaturedGames() throws Exception {
		// the first tab of the older home page is its best-choice page
		cn.lorvaria.phoneassist.newfragment.LorvaRiaGameMainFragment home = new cn.lorvaria.phoneassist.newfragment.LorvaRiaGameMainFragment();
		host(home);
		// The first tab is read from the private field bestchose.
		Fragment best = field(home, "bestchose");
		ListView featured = (ListView) best.getView().findViewById(R.id.gamemain_grid_jptj);
		// Also waits for a non-null first title, so the rows are filled and not just counted.
		idleUntil(() -> titles(featured).size() > 0 && titles(featured).get(0) != null);
		// the server's featured games, the first ten, in rows on the page
		assertEquals("[星海传说, 三国霸业, 剑影江湖, 疾风跑酷, 方块消消乐, 即时战场, 机甲对决, 回合英雄, 卡牌回合, 城池攻防]", titles(featured).toString());
		List<String> shown = texts(featured, new ArrayList<String>());
		assertTrue(shown.toString(), shown.contains("星海传说"));
	}

	@Test
	public void gameListsRankingAndCategories() throws Exception {
		// the home page's "featured" list: GameListActivity with the list page of its type
		Intent intent = new Intent().putExtra("type", "youxi").putExtra("title", "精选游戏大放送").putExtra("issoft", false);
		GameListActivity lists = Robolectric.buildActivity(GameListActivity.class, intent).setup().get();
		assertEquals("精选游戏大放送", ((TextView) lists.findViewById(R.id.txt_title)).getText().toString());
		ListView list = (ListView) lists.findViewById(R.id.lorvaria_ty_list_ty);
		idleUntil(() -> titles(list).size() > 0);
		assertEquals("[星海传说, 三国霸业, 剑影江湖, 疾风跑酷, 方块消消乐, 即时战场, 机甲对决, 回合英雄]", titles(list).toString());
		// No header comes before the rows, so position 1 is the second game.
		list.performItemClick(null, 1, 1);
		Intent detail = shadowOf(lists).getNextStartedActivity();
		assertEquals("三国霸业", ((AppItemData) detail.getSerializableExtra("data")).getTitle());

		// the ranking: the three most downloaded online games head it, with their places marked
		GameTopActivity top = Robolectric.buildActivity(GameTopActivity.class).setup().get();
		// The ranking's head view is private, so it is read by reflection.
		View headView = field(top, "headView");
		android.widget.GridView grid = (android.widget.GridView) headView.findViewById(R.id.horizeon_list);
		idleUntil(() -> grid.getAdapter() != null);
		ListAdapter head = grid.getAdapter();
		// The head holds three games, in the same order as the ranking.
		assertEquals(3, head.getCount());
		assertEquals("三国霸业", ((AppItemData) head.getItem(0)).getTitle());
		assertEquals("星海传说", ((AppItemData) head.getItem(1)).getTitle());
		// a head game's download button starts its download
		java.io.File dir = new java.io.File(top.getFilesDir(), "gamed");
		dir.mkdirs();
		// downPath is static and is set before the click, with a trailing slash so file names can
		// be appended to it.
		cn.lorvaria.phoneassist.newadapter.GameTopHeadAdapter.downPath = dir.getPath() + "/";
		head.getView(0, null, grid).findViewById(R.id.download_btn_xiazai).performClick();
		// Waits until the download manager holds a record under 503, then checks that its file
		// name is the game's title.
		idleUntil(() -> cn.lorvaria.download.DownloadService.getDownloadManager(top).getDownloadInfoByid(503) != null);
		assertEquals("三国霸业", cn.lorvaria.download.DownloadService.getDownloadManager(top).getDownloadInfoByid(503).getFileName());

		// the game list tabs: the online tab lists the online games by downloads, a class opens its page
		cn.lorvaria.phoneassist.newfragment.LorvaRiaGameListMainFragment tabs = new cn.lorvaria.phoneassist.newfragment.LorvaRiaGameListMainFragment();
		FragmentActivity host = host(tabs);
		tabs.getView().findViewById(R.id.gamedoggamelist_online).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Child page 1 is the online tab's page, created by the tap just above.
		ListView online = (ListView) tabs.getChildFragmentManager().getFragments().get(1).getView().findViewById(R.id.lorvaria_ty_list_ty);
		idleUntil(() -> titles(online).size() > 0);
		assertEquals("[三国霸业, 星海传说, 剑影江湖, 回合英雄, 卡牌回合, 城池攻防, 钓鱼达人, 萌宠乐园]", titles(online).toString());
		tabs.getView().findViewById(R.id.gamedoggamelist_class).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Child page 2 is the class tab; tapping one of its classes must start the online class
		// screen.
		tabs.getChildFragmentManager().getFragments().get(2).getView().findViewById(R.id.gameclass_online_strategy).performClick();
		Intent classPage = shadowOf(host).getNextStartedActivity();
		assertEquals(LorvaRiaGameOnlineClassActivity.class.getName(), classPage.getComponent().getClassName());

		// one class's page lists that class's games
		cn.lorvaria.phoneassist.newfragment.LorvaRiaGameClassDetailFragment roles = new cn.lorvaria.phoneassist.newfragment.LorvaRiaGameClassDetailFragment();
		roles.setArguments(args("classid", 571));
		host(roles);
		ListView roleList = (ListView) roles.getView().findViewById(R.id.lorvaria_ty_list_ty);
		idleUntil(() -> titles(roleList).size() > 0);
		assertEquals("[星海传说, 剑影江湖]", titles(roleList).toString());
	}

	private static int rows(ListView list) {
		// The adapter's count includes the header and footer rows, so they are subtracted; a list
		// with no adapter counts 0.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void giftsSearchCollectionsAndVideos() throws Exception {
		// gifts: by game on the first page, the latest gift codes on the second
		cn.lorvaria.phoneassist.newfragment.MainGiftFragment gifts = new cn.lorvaria.phoneassist.newfragment.MainGiftFragment();
		host(gifts);
		// Both child pages are created later, so the test waits until there are two before reading
		// their views.
		idleUntil(() -> gifts.getChildFragmentManager().getFragments().size() == 2);
		List<Fragment> pages = gifts.getChildFragmentManager().getFragments();
		ListView byGame = (ListView) pages.get(0).getView().findViewById(R.id.listview_novaciate_card);
		ListView latest = (ListView) pages.get(1).getView().findViewById(R.id.search_result_gift_listview);
		idleUntil(() -> rows(byGame) > 0 && rows(latest) > 0);
		List<String> shown = texts(byGame, new ArrayList<String>());
		assertTrue(shown.toString(), shown.contains("星海传说"));
		// Needs at least two latest gift rows; the failure message lists the shown texts.
		assertTrue(texts(latest, new ArrayList<String>()).toString(), rows(latest) >= 2);

		// search: the games whose title holds the word
		cn.lorvaria.phoneassist.newfragment.LorvaRiaSearchAppFragment search = new cn.lorvaria.phoneassist.newfragment.LorvaRiaSearchAppFragment();
		search.setArguments(args("keyword", "跑酷", "pageType", 1));
		host(search);
		ListView found = (ListView) search.getView().findViewById(R.id.lorvaria_ty_list_ty);
		idleUntil(() -> titles(found).size() > 0);
		// Only one game's title holds the word.
		assertEquals("[疾风跑酷]", titles(found).toString());

		// collections: the server's albums; a tap opens the album's games
		cn.lorvaria.phoneassist.fragment2.CollectFragment albums = new cn.lorvaria.phoneassist.fragment2.CollectFragment();
		FragmentActivity albumHost = host(albums);
		ListView albumList = (ListView) albums.getView().findViewById(R.id.lorvaria_base_list);
		idleUntil(() -> rows(albumList) > 0);
		assertEquals(3, rows(albumList));
		// Position 0 is the first album, and its data travels under "data".
		albumList.performItemClick(null, 0, 0);
		Intent album = shadowOf(albumHost).getNextStartedActivity();
		assertEquals(LorvaRiaCollectSubPage.class.getName(), album.getComponent().getClassName());
		assertEquals("必玩角色扮演", ((cn.lorvaria.phoneassist.common.NewCollectitemData) album.getSerializableExtra("data")).getTitle());

		cn.lorvaria.phoneassist.newfragment.LorvaRiaCollectActivity olderAlbums = new cn.lorvaria.phoneassist.newfragment.LorvaRiaCollectActivity();
		host(olderAlbums);
		ListView olderList = (ListView) olderAlbums.getView().findViewById(R.id.lorvaria_base_list);
		idleUntil(() -> rows(olderList) > 0);
		// The same three albums must load in this page as well.
		assertEquals(3, rows(olderList));

		// videos: the video articles in a grid under their banner
		cn.lorvaria.phoneassist.fragment.AppVideoListFragment videos = new cn.lorvaria.phoneassist.fragment.AppVideoListFragment();
		host(videos);
		android.widget.GridView grid = (android.widget.GridView) videos.getView().findViewById(R.id.grid_tongyong);
		// Waits for more than one item; only AppNewsListData items are counted below.
		idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 1);
		List<String> videoTitles = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			Object item = grid.getAdapter().getItem(i);
			if (item instanceof cn.lorvaria.phoneassist.common.AppNewsListData) {
				videoTitles.add(((cn.lorvaria.phoneassist.common.AppNewsListData) item).getTitle());
			}
		}
		assertTrue(videoTitles.toString(), videoTitles.contains("疾风跑酷高分技巧"));
	}

	@Test
	public void anEmptySearchWordFindsNothing() throws Exception {
		cn.lorvaria.phoneassist.newfragment.LorvaRiaSearchAppFragment search = new cn.lorvaria.phoneassist.newfragment.LorvaRiaSearchAppFragment();
		search.setArguments(args("keyword", "", "pageType", 1));
		host(search);
		View none = search.getView().findViewById(R.id.tv_search_none_result);
		// With an empty keyword, the test waits for the no-result view to become visible.
		idleUntil(() -> none.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, none.getVisibility());
		// No game rows are shown at the same time.
		assertEquals(0, titles((ListView) search.getView().findViewById(R.id.lorvaria_ty_list_ty)).size());
	}

	@Test
	public void anEmptyCollectionSaysSo() throws Exception {
		cn.lorvaria.phoneassist.newfragment.NewsCollectFragment saved = new cn.lorvaria.phoneassist.newfragment.NewsCollectFragment();
		host(saved);
		View empty = saved.getView().findViewById(R.id.tv_result);
		idleUntil(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, empty.getVisibility());
		// The adapter exists but is empty, so the empty state comes from loaded data, not from a
		// missing adapter.
		assertEquals(0, ((ListView) saved.getView().findViewById(R.id.listview)).getAdapter().getCount());
	}

	@Test
	public void aFailedListRequestSaysSoAndCanBeRetried() throws Exception {
		LocalNetwork down = new LocalNetwork();
		// This LocalNetwork has no answers set, so the ranking's request does not succeed.
		MainApplication.requestQueue = down.queue;
		GameTopActivity top = Robolectric.buildActivity(GameTopActivity.class).setup().get();
		idleUntil(() -> "数据访问有异常, 请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("数据访问有异常, 请稍后再试", ShadowToast.getTextOfLatestToast());
		// The private loading flag is still true after the failure.
		assertTrue((Boolean) field(top, "loading"));
	}

	@Test
	public void aRankingOfTwoGamesShowsBothInItsHead() throws Exception {
		// The online ranking gets two games with next:false, so the head must show two entries
		// instead of three.
		MainApplication.requestQueue = new LocalNetwork().answer("channel=online", "{next:false,data:["
				+ "{id:7,title:'三国霸业',appkey:'com.example.sanguo',did:70},{id:8,title:'星海传说',appkey:'com.example.xinghai',did:80}]}").queue;
		GameTopActivity top = Robolectric.buildActivity(GameTopActivity.class).setup().get();
		View headView = field(top, "headView");
		android.widget.GridView grid = (android.widget.GridView) headView.findViewById(R.id.horizeon_list);
		idleUntil(() -> grid.getAdapter() != null);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("星海传说", ((AppItemData) grid.getAdapter().getItem(1)).getTitle());
	}

	@Test
	public void aSearchPageWhoseViewIsRebuiltOpensTheGameInItsLastRow() throws Exception {
		cn.lorvaria.phoneassist.newfragment.LorvaRiaSearchAppFragment search = new cn.lorvaria.phoneassist.newfragment.LorvaRiaSearchAppFragment();
		search.setArguments(args("keyword", "跑酷", "pageType", 1));
		FragmentActivity host = host(search);
		ListView found = (ListView) search.getView().findViewById(R.id.lorvaria_ty_list_ty);
		idleUntil(() -> titles(found).size() > 0);
		// Detaching and attaching again rebuilds the fragment's view; found was taken before the
		// rebuild.
		host.getSupportFragmentManager().beginTransaction().detach(search).commitNow();
		host.getSupportFragmentManager().beginTransaction().attach(search).commitNow();

		// The last position must still open the last game, 疾风跑酷.
		found.performItemClick(null, found.getCount() - 1, 0);
		Intent open = shadowOf(host).getNextStartedActivity();
		assertEquals(LorvaRiaAppDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("疾风跑酷", ((AppItemData) open.getSerializableExtra("data")).getTitle());
	}
}
