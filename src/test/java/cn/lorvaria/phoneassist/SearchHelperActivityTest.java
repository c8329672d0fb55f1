/*
 * Every test starts AppServer and saves MainApplication.requestQueue; the queue is put back
 * afterwards because the offline test swaps in a LocalNetwork queue that answers only what the
 * test registers. Tests wait with MainPageTest.idleUntil for the hot-word adapter or the footer to
 * appear. They then read the page's state straight from its fields hotAdapter, searchInput,
 * footerView, hotLayout and hotKeywordGrid.
 */
package cn.lorvaria.phoneassist;

import static cn.lorvaria.phoneassist.MainPageTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import cn.lorvaria.phoneassist.common.SearchHotData;

import com.android.volley.RequestQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.AppServer;

/**
 * The older search page: the server's hot words, a search, an empty word, and the broken-network
 * view with its retry.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchHelperActivityTest {
	/**
	 * MainApplication.requestQueue is static, so a swapped queue would stay in place for later
	 * tests unless tearDown restores this saved one.
	 */
	private RequestQueue queue;

	@Before
	public void setUp() {
		AppServer.start();
		queue = MainApplication.requestQueue;
	}

	@After
	public void tearDown() {
		MainApplication.requestQueue = queue;
	}

	private static List<String> words(SearchHelperActivity page) {
		List<String> words = new ArrayList<String>();
		// hotAdapter stays null until the first answer arrives, so the loop yields an empty list
		// instead of throwing, and idleUntil keeps polling.
		for (int i = 0; page.hotAdapter != null && i < page.hotAdapter.getCount(); i++) {
			words.add(((SearchHotData) page.hotAdapter.getItem(i)).getAppName());
		}
		return words;
	}

	@Test
	public void hotWordsComeFromTheServerAndAWordIsSearched() throws Exception {
		SearchHelperActivity page = Robolectric.buildActivity(SearchHelperActivity.class).setup().get();
		idleUntil(() -> words(page).size() > 0);
		assertTrue(words(page).toString(), words(page).contains("星海传说"));

		// Input of spaces only counts as empty: the page shows a toast and starts no activity.
		page.searchInput.setText("  ");
		page.findViewById(R.id.search_button).performClick();
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(page).getNextStartedActivity());

		page.searchInput.setText("星海");
		page.findViewById(R.id.search_button).performClick();
		Intent result = shadowOf(page).getNextStartedActivity();
		assertEquals(SearchResultActivity.class.getName(), result.getComponent().getClassName());
		assertEquals("星海", result.getStringExtra("keyword"));
	}

	@Test
	public void withoutNetworkTheBrokenNetworkViewRetries() throws Exception {
		LocalNetwork offline = new LocalNetwork();
		MainApplication.requestQueue = offline.queue;
		SearchHelperActivity page = Robolectric.buildActivity(SearchHelperActivity.class).setup().get();
		// Before any answer is registered, the page is expected to attach the broken-network
		// footer to hotLayout and hide the grid.
		idleUntil(() -> page.footerView != null && page.footerView.getParent() == page.hotLayout);
		assertEquals(View.GONE, page.hotKeywordGrid.getVisibility());

		// Registers the reply the retry will get: one item whose title becomes the only hot word.
		// After the retry the footer must be detached and the grid shown again.
		offline.answer("searchKeywords2", "{next:false,data:[{title:'星海传说',icon:''}]}");
		page.footerView.findViewById(R.id.broken_net_refresh).performClick();
		idleUntil(() -> words(page).size() > 0);
		assertEquals("[星海传说]", words(page).toString());
		assertEquals(View.VISIBLE, page.hotKeywordGrid.getVisibility());
		assertNull(page.footerView.getParent());
	}
}
