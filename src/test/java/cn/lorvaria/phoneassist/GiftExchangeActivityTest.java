/*
 * Tests the coin-gift exchange screen under Robolectric. A LocalNetwork's queue replaces
 * MainApplication's static request and image queues, and it serves answers registered by a URL
 * tail. One test enters from the shop fragment's gift entry, checks the started intent, then
 * builds the activity from that intent and pages through the list. The other test serves an empty
 * first page. Each answer is registered before the step that sends its request.
 */
package cn.lorvaria.phoneassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.lorvaria.phoneassist.common.AppGiftNoData;
import cn.lorvaria.phoneassist.fragment2.ShoppingExchangeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GiftExchangeActivityTest {

	/**
	 * Builds one gift record in lenient JSON. Only aid and shorttitle vary, so rows can be told
	 * apart by title.
	 */
	private static String gift(int aid, String name) {
		return "{aid:" + aid + ",shorttitle:'" + name + "',icon:null,proportion:40,beginline:'2020-05-01',"
				+ "endline:'2020-06-01',status:0,dname:'消消乐',reward:'金币',money:30}";
	}

	@Test
	public void theShopsGiftEntryListsTheGiftsForCoinsPageByPage() throws Exception {
		LocalNetwork net = new LocalNetwork();
		// The queues are static fields, so each test installs its own before it creates any screen
		// that sends requests.
		MainApplication.requestQueue = net.queue;
		MainApplication.imageQueue = net.queue;
		AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		ShoppingExchangeFragment shop = new ShoppingExchangeFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, shop).commitNow();
		// The gift row inside the shop fragment starts the exchange activity; the captured intent
		// is used below to build it, so the page sees the same extras.
		shop.getView().findViewById(R.id.rl_gift).performClick();
		Intent open = shadowOf(host).getNextStartedActivity();
		assertEquals(GiftExchangeActivity.class.getName(), open.getComponent().getClassName());

		net.answer("money=1&pageSize=20&page=1", "{next:true,data:[" + gift(1, "新手礼包") + "," + gift(2, "豪华礼包") + "]}");
		GiftExchangeActivity page = Robolectric.buildActivity(GiftExchangeActivity.class, open).setup().get();
		ListView list = (ListView) page.findViewById(R.id.search_result_gift_listview);
		// Waits until the list is shown, which is the point when the first page has been handled.
		LocalNetwork.idleUntil(() -> list.getVisibility() == View.VISIBLE);
		// The full request adds kstate=4 ahead of the money, pageSize and page values the answer
		// was keyed on.
		assertTrue(net.urls.contains("http://ka.appstore.example/index.php?m=apizhushou&a=lists&kstate=4&money=1&pageSize=20&page=1"));
		assertEquals(View.GONE, page.findViewById(R.id.progress_search_result_gift).getVisibility());
		// Two gifts and the footer that loads more.
		assertEquals(3, list.getCount());

		net.answer("money=1&pageSize=20&page=2", "{next:false,data:[" + gift(3, "至尊礼包") + "]}");
		// Lays the list out so its rows exist before the scroll-idle event is delivered.
		list.layout(0, 0, 480, 2000);
		// An idle scroll state stands in for reaching the end; page 1 said next:true, so this asks
		// for page 2.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Page 2 says next:false, so the footer goes once it is handled; 2 gifts plus footer
		// becomes 3 gifts, and the count stays 3.
		LocalNetwork.idleUntil(() -> list.getFooterViewsCount() == 0);
		assertEquals(3, list.getCount());
		assertEquals("至尊礼包", ((AppGiftNoData) list.getItemAtPosition(2)).getTitle());
	}

	@Test
	public void noGiftsShowTheEmptyText() throws Exception {
		LocalNetwork net = new LocalNetwork();
		MainApplication.requestQueue = net.queue;
		net.answer("money=1&pageSize=20&page=1", "{next:false,data:[]}");
		GiftExchangeActivity page = Robolectric.buildActivity(GiftExchangeActivity.class).setup().get();
		View empty = page.findViewById(R.id.tv_search_none_result);
		// Waits for the empty text; the list and the progress view must then both be gone.
		LocalNetwork.idleUntil(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, page.findViewById(R.id.search_result_gift_listview).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.progress_search_result_gift).getVisibility());
	}
}
