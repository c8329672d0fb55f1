/*
 * Covers the list pages reached from the home list and the find tab: CommonSoftwarePage,
 * LorvaRiaCollectSubPage and FindSoftListPage. Intents come either from tapping a row of
 * GameMainPageAdapter built over Gson-parsed home items, or are built by hand as the find tab
 * does. Each page's first answer is ONE_GAME. A tap must open LorvaRiaAppDetailActivity with that
 * game as the serializable "data" extra and the expected issoft flag. Paging is driven by sending
 * SCROLL_STATE_IDLE to the list's scroll listener.
 */
package cn.lorvaria.phoneassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.phoneassist.common.AppItemData;
import cn.lorvaria.phoneassist.common.ItemListDataBase;
import cn.lorvaria.phoneassist.newadapter.GameMainPageAdapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The list pages opened from the home list and the find tab: each shows what its intent names,
 * pages on when scrolled to the end, and opens a game's detail on a tap.
 */
@RunWith(RobolectricTestRunner.class)
public class ListPagesTest {
	/**
	 * A single game with next:true. "true" occurs only in next, so replacing it gives the
	 * last-page form.
	 */
	private static final String ONE_GAME = "{\"next\":true,\"data\":[{\"id\":7,\"title\":\"星际远征\",\"appkey\":\"com.example.star\",\"did\":70}]}";
	/**
	 * Made fresh per test; setUp installs its queue as the request queue.
	 */
	private LocalNetwork net;

	@Before
	public void setUp() {
		net = new LocalNetwork();
		MainApplication.requestQueue = net.queue;
	}

	/** The intent a home list row starts when tapped (row kinds as the home list JSON has them). */
	private static Intent tapHomeRow(String itemJson, int viewId) {
		// A throwaway host activity and list carry the adapter. Row 0's view is built and the
		// given child view is clicked, and the host's shadow yields the intent. Row type 1 reads
		// data1, type 4 reads data4.
		FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		List<ItemListDataBase> items = new Gson().fromJson("[" + itemJson + "]", new TypeToken<List<ItemListDataBase>>() {
		}.getType());
		ListView list = new ListView(home);
		GameMainPageAdapter adapter = new GameMainPageAdapter(home, items, false, false, list, 720, null);
		adapter.getView(0, null, list).findViewById(viewId).performClick();
		return shadowOf(home).getNextStartedActivity();
	}

	/**
	 * getCount counts every adapter position, footers and headers included. The collection page
	 * therefore waits for 2, its header plus one game.
	 */
	private static ListView loaded(Activity page, int listId, int rows) throws Exception {
		ListView list = (ListView) page.findViewById(listId);
		LocalNetwork.idleUntil(() -> list.getCount() >= rows);
		return list;
	}

	private void assertOpensDetail(Activity page, ListView list, int position, boolean soft) {
		// A null view and id 0 go straight to the item click listener at that position.
		list.performItemClick(null, position, 0);
		Intent detail = shadowOf(page).getNextStartedActivity();
		assertEquals(LorvaRiaAppDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("星际远征", ((AppItemData) detail.getSerializableExtra("data")).getTitle());
		assertEquals(soft, detail.getBooleanExtra("issoft", false));
	}

	@Test
	public void channelListFromAHomeSectionTitle() throws Exception {
		net.answer("channel=online&page=1", ONE_GAME);
		Intent intent = tapHomeRow("{'type':1,'data1':{'title':'热门网游'}}", R.id.best_more);
		CommonSoftwarePage page = Robolectric.buildActivity(CommonSoftwarePage.class, intent).setup().get();
		assertEquals("热门网游", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
		ListView list = loaded(page, R.id.lorvaria_ty_list_ty, 1);
		// The URL is the assertion message, so a failure shows what was asked.
		assertTrue(net.urls.get(0), net.urls.get(0).contains("order=weight&channel=online&page=1&pagesize=8"));
		assertOpensDetail(page, list, 0, false);

		// The end of the list asks for the next page and shows the loading row until it arrives.
		net.answer("channel=online&page=2", ONE_GAME.replace("true", "false"));
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The loading footer appears at once, before the page-2 answer is handled.
		assertEquals(1, list.getFooterViewsCount());
		LocalNetwork.idleUntil(() -> list.getFooterViewsCount() == 0);
		// One game from each page once the footer is removed.
		assertEquals(2, list.getAdapter().getCount());
		// The server said there is no next page: the end of the list asks nothing more.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The second idle event sends nothing, so the count stays at the two pages already asked
		// for.
		assertEquals(2, net.urls.size());
	}

	@Test
	public void newSoftwareListUsesTheClickRanking() throws Exception {
		// As the find tab opens it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonSoftwarePage.class)
				.putExtra("type", "soft").putExtra("showpic", false).putExtra("issoft", true);
		net.answer("order=click&page=1", ONE_GAME);
		CommonSoftwarePage page = Robolectric.buildActivity(CommonSoftwarePage.class, intent).setup().get();
		assertEquals("新品推荐", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
		assertOpensDetail(page, loaded(page, R.id.lorvaria_ty_list_ty, 1), 0, true);
		// The request ends in order=click and the page; unlike the channel list, no channel or
		// pagesize follows.
		assertTrue(net.urls.get(0), net.urls.get(0).endsWith("m=Android&a=lists&order=click&page=1"));
	}

	@Test
	public void collectionFromAHomeRowShowsItsHeaderAndGames() throws Exception {
		net.answer("m=heji&a=view&aid=12&page=1", ONE_GAME);
		// The row's aid 12 becomes the aid in the collection request.
		Intent intent = tapHomeRow("{'type':4,'data4':{'aid':12,'title':'暑期必玩','description':'十款好游戏','pubdate':'1500033600'}}",
				R.id.lorvaria_banner);
		LorvaRiaCollectSubPage page = Robolectric.buildActivity(LorvaRiaCollectSubPage.class, intent).setup().get();
		ListView list = loaded(page, R.id.lorvaria_base_list, 2);
		View header = list.getAdapter().getView(0, null, list);
		assertEquals("暑期必玩", ((TextView) header.findViewById(R.id.collect_item_name)).getText().toString());
		// The pubdate seconds value is shown as a formatted date.
		assertEquals("2017-07-14", ((TextView) header.findViewById(R.id.collect_item_data)).getText().toString());
		assertEquals("十款好游戏", ((TextView) header.findViewById(R.id.collect_item_desc)).getText().toString());
		// Position 0 is the header; the first game is at 1.
		list.performItemClick(null, 0, 0);
		// The header opens nothing.
		assertEquals(null, shadowOf(page).getNextStartedActivity());
		assertOpensDetail(page, list, 1, false);
	}

	@Test
	public void albumListFromTheFindTab() throws Exception {
		net.answer("m=heji&a=view&aid=979321&page=1", ONE_GAME);
		// The aid extra is a string, and it is used as is in the request.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindSoftListPage.class).putExtra("aid", "979321");
		FindSoftListPage page = Robolectric.buildActivity(FindSoftListPage.class, intent).setup().get();
		assertEquals("游戏助手", ((TextView) page.findViewById(R.id.basetitle)).getText().toString());
		assertOpensDetail(page, loaded(page, R.id.lorvaria_base_list, 1), 0, true);
		page.findViewById(R.id.lin_back).performClick();
		assertTrue(page.isFinishing());
		assertFalse(net.urls.isEmpty());
	}

	@Test
	public void tappingTheLoadingRowOpensNothing() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonSoftwarePage.class).putExtra("type", "online");
		net.answer("channel=online&page=1", ONE_GAME);
		CommonSoftwarePage page = Robolectric.buildActivity(CommonSoftwarePage.class, intent).setup().get();
		ListView list = loaded(page, R.id.lorvaria_ty_list_ty, 1);
		// Page 1 said next:true, so this shows the footer. No page-2 answer is registered, so the
		// footer stays at position 1.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(1, list.getFooterViewsCount());
		// The footer position must start no activity.
		list.performItemClick(null, 1, 0);
		assertEquals(null, shadowOf(page).getNextStartedActivity());
	}
}
