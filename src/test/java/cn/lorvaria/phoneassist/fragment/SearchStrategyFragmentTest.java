/*
 * Runs SearchStrategyFragment against LocalNetwork, whose answers are keyed by a piece of the
 * request address and which records each address asked for. setUp installs that network's queue as
 * the app's request queue before the fragment is created. It then primes page 1 of a search for
 * the keyword argument and waits until the list has an adapter. The tests cover the article list,
 * opening an item, paging on scroll until the answer says there is no next page, and restarting
 * from page 1 with an empty result for a new keyword.
 */
package cn.lorvaria.phoneassist.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.lorvaria.phoneassist.LocalNetwork;
import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.webview.NewsDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchStrategyFragmentTest {
	/** "三国" and "西游" as they appear in the search address. */
	private static final String SANGUO = "keyword=%E4%B8%89%E5%9B%BD";
	private static final String XIYOU = "keyword=%E8%A5%BF%E6%B8%B8";

	private LocalNetwork net;
	private SearchStrategyFragment fragment;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		net = new LocalNetwork();
		// The queue must be swapped in before the fragment is added, because the fragment's first
		// request is already recorded once setUp ends.
		MainApplication.requestQueue = net.queue;
		// next:true tells the fragment more pages exist, which is why a loading footer is added.
		net.answer("page=1&pageSize=20&" + SANGUO,
				"{next:true,data:[{aid:'1',title:'三国攻略一'},{aid:'2',title:'三国攻略二'}]}");
		AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		fragment = new SearchStrategyFragment();
		Bundle args = new Bundle();
		args.putString("keyword", "三国");
		args.putInt("pageType", 9);
		fragment.setArguments(args);
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		list = (ListView) fragment.getView().findViewById(R.id.search_result_strategy_list);
		LocalNetwork.idleUntil(() -> list.getAdapter() != null);
	}

	@Test
	public void resultsAreListedAndPagedUntilTheLastPage() throws Exception {
		// The first request carries type=gonglue, so this fragment asks for the strategy category.
		assertTrue(net.urls.get(0).contains("type=gonglue"));
		assertEquals(1, list.getFooterViewsCount());
		// The two articles plus the loading footer give a count of 3.
		assertEquals(3, list.getCount());

		// Position 1 is the second article, so its title "三国攻略二" is what the detail page receives.
		list.performItemClick(null, 1, 1);
		Intent open = shadowOf(fragment.getActivity()).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("三国攻略二", open.getStringExtra("title"));

		// reaching the bottom asks for page 2; the last page takes the footer away
		net.answer("page=2&pageSize=20&" + SANGUO, "{next:false,data:[{aid:'3',title:'三国攻略三'}]}");
		// Laying out the list gives it a height, so the last row counts as visible and the idle
		// scroll state triggers the next-page load.
		list.layout(0, 0, 480, 2000);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		LocalNetwork.idleUntil(() -> list.getFooterViewsCount() == 0);
		assertEquals(0, list.getFooterViewsCount());
		// The count stays 3: page 2 adds a third article while next:false removes the footer.
		assertEquals(3, list.getCount());
	}

	@Test
	public void aNewKeywordSearchesFromPageOneAndEmptyResultsSayNone() throws Exception {
		// The new keyword is primed with an empty page 1 and next:false.
		net.answer("page=1&pageSize=20&" + XIYOU, "{next:false,data:[]}");
		fragment.setKeyword("西游");
		// An empty result hides the list, drops the footer and shows the none-result text. The
		// last address carrying the new keyword shows the search was restarted.
		LocalNetwork.idleUntil(() -> list.getVisibility() == View.GONE);
		assertTrue(net.urls.get(net.urls.size() - 1).contains(XIYOU));
		assertEquals(0, list.getFooterViewsCount());
		assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.tv_search_none_result).getVisibility());
	}
}
