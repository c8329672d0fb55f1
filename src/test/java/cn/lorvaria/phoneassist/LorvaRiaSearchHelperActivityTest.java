/*
 * Drives the search helper screen under Robolectric, with canned JSON answers registered on a
 * LocalNetwork queue under URL query fragments, and keyword suggestions served by a LocalProxy.
 * setUp installs the queue and builds the page with pageType 1. Each test either types a word and
 * clicks search, or clicks a hot game, and then reads the intent the page started. Two tests go on
 * to build SearchResultActivity from that same intent and check the list it fills, so the keyword
 * and pageType reach it exactly as the helper passed them.
 */
package cn.lorvaria.phoneassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import cn.lorvaria.phoneassist.common.AppGiftNoData;
import cn.lorvaria.phoneassist.common.AppItemData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LorvaRiaSearchHelperActivityTest {
	private LocalNetwork net;
	private LocalProxy proxy;
	private LorvaRiaSearchHelperActivity page;

	@Before
	public void setUp() throws Exception {
		net = new LocalNetwork();
		// Assigned before buildActivity, so requests the page sends while it sets up go to the
		// canned answers.
		MainApplication.requestQueue = net.queue;
		String games = "";
		// Builds six lenient-JSON game objects, ids 1 to 6 and titles 游戏1 to 游戏6. The comma is
		// added only from i = 2 on, so the text reads "{id:1,...},{id:2,...}" with no leading
		// comma.
		for (int i = 1; i <= 6; i++) {
			games += (i > 1 ? "," : "") + "{id:" + i + ",title:'游戏" + i + "',did:" + i + "}";
		}
		net.answer("channel=youxi", "{data:[" + games + "],next:true}");
		// The proxy stays open for the whole test and is closed in tearDown.
		proxy = new LocalProxy().answer("a=searchKeywords", "{\"data\":[\"三国\",\"赛车\"]}");
		Intent open = new Intent().putExtra("pageType", 1);
		page = Robolectric.buildActivity(LorvaRiaSearchHelperActivity.class, open).setup().get();
	}

	@After
	public void tearDown() {
		proxy.close();
	}

	@Test
	public void theTypedWordIsSearchedOnTheResultsPage() throws Exception {
		GridView hot = (GridView) page.findViewById(R.id.search_hot);
		// The grid gets its adapter only after the hot-list answer is handled, so the looper is
		// pumped until then.
		LocalNetwork.idleUntil(() -> hot.getAdapter() != null);
		assertEquals(6, hot.getAdapter().getCount());
		assertEquals("游戏1", ((AppItemData) hot.getAdapter().getItem(0)).getTitle());

		((EditText) page.findViewById(R.id.search_content_et)).setText("三国");
		page.findViewById(R.id.search_sure_btn).performClick();
		Intent results = shadowOf(page).getNextStartedActivity();
		assertEquals(SearchResultActivity.class.getName(), results.getComponent().getClassName());
		assertEquals("三国", results.getStringExtra("keyword"));
		assertEquals(1, results.getIntExtra("pageType", 0));

		// Registered only now, after the click, and before the results page is built and asks for
		// it.
		net.answer("keyword=%E4%B8%89%E5%9B%BD", "{data:[{id:9,title:'三国志',did:9}],next:false}");
		SearchResultActivity shown = Robolectric.buildActivity(SearchResultActivity.class, results).setup().get();
		assertEquals("三国", ((EditText) shown.findViewById(R.id.search_result_content_et)).getText().toString());
		ListView apps = (ListView) shown.findViewById(R.id.lorvaria_ty_list_ty);
		// Waits for the single row, not just an adapter, so the item read below is the one from
		// this answer.
		LocalNetwork.idleUntil(() -> apps.getAdapter() != null && apps.getAdapter().getCount() == 1);
		assertEquals("三国志", ((AppItemData) apps.getAdapter().getItem(0)).getTitle());
	}

	@Test
	public void aGiftSearchOpensTheResultsOnTheGiftPage() throws Exception {
		Intent open = new Intent().putExtra("pageType", 10);
		LorvaRiaSearchHelperActivity giftSearch = Robolectric.buildActivity(LorvaRiaSearchHelperActivity.class, open).setup().get();
		((EditText) giftSearch.findViewById(R.id.search_content_et)).setText("三国");
		giftSearch.findViewById(R.id.search_sure_btn).performClick();
		Intent results = shadowOf(giftSearch).getNextStartedActivity();
		assertEquals(10, results.getIntExtra("pageType", 0));

		// Gift results are asked for with a=lists and kstate=4 plus the encoded keyword.
		net.answer("a=lists&kstate=4&keyword=%E4%B8%89%E5%9B%BD", "{next:false,data:[{aid:3,shorttitle:'三国新手礼包',"
				+ "icon:'',proportion:50,beginline:'',endline:'',status:1,dname:'',reward:'金币x100'}]}");
		SearchResultActivity shown = Robolectric.buildActivity(SearchResultActivity.class, results).setup().get();
		ViewPager pages = (ViewPager) shown.findViewById(R.id.viewpager_search_result);
		// With pageType 10, the results pager opens on its third page, index 2.
		assertEquals(2, pages.getCurrentItem());
		ListView gifts = (ListView) shown.findViewById(R.id.search_result_gift_listview);
		LocalNetwork.idleUntil(() -> gifts.getAdapter().getCount() == 1);
		assertEquals("三国新手礼包", ((AppGiftNoData) gifts.getAdapter().getItem(0)).getTitle());
	}

	@Test
	public void anEmptyWordIsRefused() {
		((EditText) page.findViewById(R.id.search_content_et)).setText("");
		page.findViewById(R.id.search_sure_btn).performClick();

		// An empty word starts no activity and only shows the toast.
		assertNull(shadowOf(page).getNextStartedActivity());
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aHotGameOpensItsDetail() throws Exception {
		GridView hot = (GridView) page.findViewById(R.id.search_hot);
		LocalNetwork.idleUntil(() -> hot.getAdapter() != null);
		// Position 2 is the third game, so the detail intent must carry 游戏3.
		hot.performItemClick(null, 2, 2);

		Intent detail = shadowOf(page).getNextStartedActivity();
		assertEquals(LorvaRiaAppDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("游戏3", ((AppItemData) detail.getSerializableExtra("data")).getTitle());
	}
}
