/*
 * Opens MainAppDetail against AppServer, which is started before each test along with a fresh
 * comment store. open builds the start intent from a game's id, did and name. page returns a pager
 * page's view, and texts flattens the visible text under a view. The tests check the title, the
 * three pages, the description, the strategy articles and a click on one of them, and saving a
 * favourite through the share popup. They also check the empty hint for an id the server lacks,
 * and a video section with null lists, which the last test serves from a LocalNetwork queue.
 */
package cn.lorvaria.phoneassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.phoneassist.database.FavoriteStore;
import cn.lorvaria.phoneassist.webview.NewsDetailActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AppServer;

/**
 * A game's detail screen of the other version (MainAppDetail), started with a game's id: its detail,
 * comment and strategy pages, and the favourite in its menu.
 */
@RunWith(RobolectricTestRunner.class)
public class MainAppDetailTest {

	@Before
	public void setUp() throws Exception {
		AppServer.start();
		LocalNetwork.freshCommentStore();
	}

	private static MainAppDetail open(int id, int did, String name) {
		// The zq extra ends with the did, for example did 501 gives ".../zq/501".
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainAppDetail.class).putExtra("id", id)
				.putExtra("did", did).putExtra("name", name).putExtra("zq", "http://m.appstore.example/zq/" + did)
				.putExtra("typename", "角色扮演");
		return Robolectric.buildActivity(MainAppDetail.class, intent).setup().get();
	}

	private static View page(ViewPager pager, int position) {
		// Relies on getItem returning the pager's own fragment, since a new instance would have no
		// view and findViewById would throw.
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
	}

	/** Every text shown under the view, in order. */
	static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		// Hidden TextViews are skipped, but ViewGroups are walked whatever their visibility.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			out.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				out.addAll(texts(group.getChildAt(i)));
			}
		}
		// A ListView is also a ViewGroup, so its attached rows are walked above and then every
		// adapter row is built again. A text can therefore appear twice, which the callers
		// tolerate by using only contains.
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			// Every ListView reached must already have an adapter, or getCount throws.
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				out.addAll(texts(list.getAdapter().getView(i, null, list)));
			}
		}
		return out;
	}

	@Test
	public void theDetailShowsTheGameItsStrategyArticlesAndKeepsItAsAFavourite() throws Exception {
		MainAppDetail detail = open(101, 501, "星海传说");
		assertEquals("星海传说", ((TextView) detail.findViewById(R.id.top_bar_title)).getText().toString());
		ViewPager pager = (ViewPager) detail.findViewById(R.id.view_pager);
		// Three pages, with the strategy page at index 2 as used below.
		assertEquals(3, pager.getAdapter().getCount());
		TextView description = (TextView) detail.findViewById(R.id.desc);
		LocalNetwork.idleUntil(() -> description.getText().toString().startsWith("一款星际题材"));
		assertEquals("一款星际题材的角色扮演手游，组建舰队，探索未知星域。", description.getText().toString());

		detail.findViewById(R.id.app_zq_tab).performClick();
		ViewGroup strategy = (ViewGroup) page(pager, 2).findViewById(R.id.contain);
		// Waits for at least two sections in the strategy container before reading their texts.
		LocalNetwork.idleUntil(() -> strategy.getChildCount() >= 2);
		List<String> shown = texts(strategy);
		assertTrue(shown.toString(), shown.contains("星海传说新手入门攻略"));
		assertTrue(shown.toString(), shown.contains("星海传说实机演示"));
		// The first section holds the hot-article list; its row 0 opens NewsDetailActivity with
		// aid "1006" as a string extra.
		ListView hot = (ListView) strategy.getChildAt(0).findViewById(R.id.new_list);
		hot.performItemClick(null, 0, 0);
		Intent article = shadowOf(detail).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("1006", article.getStringExtra("aid"));

		detail.findViewById(R.id.share_button).performClick();
		// The share button opens popupWindow, and its favourite button stores the game under id
		// 101.
		detail.popupWindow.getContentView().findViewById(R.id.favorite_button).performClick();
		assertEquals(1, FavoriteStore.getInstance(detail).queryById(101).size());
	}

	@Test
	public void aGameTheServerDoesNotHaveShowsNoStrategy() throws Exception {
		// Ids 999 match nothing the server offers, so the strategy page shows its empty text and
		// adds no sections.
		MainAppDetail detail = open(999, 999, "不存在的游戏");
		detail.findViewById(R.id.app_zq_tab).performClick();
		ViewPager pager = (ViewPager) detail.findViewById(R.id.view_pager);
		View strategy = page(pager, 2);
		View empty = strategy.findViewById(R.id.emptytxt);
		LocalNetwork.idleUntil(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(0, ((ViewGroup) strategy.findViewById(R.id.contain)).getChildCount());
	}

	@Test
	public void aVideoSectionWhoseFirstTabHasNoVideosLeavesTheStrategyPageUp() throws Exception {
		// Replaces the queue that setUp pointed at AppServer. The section's own lists is null, and
		// its first child tab has no lists key at all.
		MainApplication.requestQueue = new LocalNetwork().answer("m=zq&did=", "{shipin:{id:'9',typename:'游戏视频',typelink:'',"
				+ "lists:null,children:[{typename:'实机',typelink:''},{typename:'攻略',typelink:'',lists:[]}]}}").queue;
		MainAppDetail detail = open(101, 501, "星海传说");
		detail.findViewById(R.id.app_zq_tab).performClick();
		ViewPager pager = (ViewPager) detail.findViewById(R.id.view_pager);
		View strategy = page(pager, 2);
		View scroll = strategy.findViewById(R.id.scroll);
		LocalNetwork.idleUntil(() -> scroll.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, scroll.getVisibility());
		assertEquals(0, ((ViewGroup) strategy.findViewById(R.id.contain)).getChildCount());
	}
}
