/*
 * Adds the gift results fragment to an AppCompatActivity with the request queue replaced by a
 * LocalNetwork. It then checks the first page, and the append of page 2 on an idle scroll.
 */
package cn.lorvaria.phoneassist.fragment2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AppCompatActivity;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.lorvaria.phoneassist.LocalNetwork;
import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.AppGiftNoData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GiftResultFragmentTest {

	/**
	 * One gift in the unquoted-key JSON the answers use; only aid and the short title differ
	 * between rows.
	 */
	private static String gift(int aid, String name) {
		return "{aid:" + aid + ",shorttitle:'" + name + "',icon:null,proportion:50,beginline:'2020-05-01',"
				+ "endline:'2020-06-01',status:0,dname:'消消乐',reward:'金币'}";
	}

	@Test
	public void giftsAreListedAndTheNextPageIsAppendedAtTheBottom() throws Exception {
		LocalNetwork net = new LocalNetwork();
		MainApplication.requestQueue = net.queue;
		net.answer("kstate=4&pageSize=20&page=1", "{next:true,data:[" + gift(1, "新手礼包") + "," + gift(2, "豪华礼包") + "]}");
		AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		GiftResultFragment fragment = new GiftResultFragment();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		ListView list = (ListView) fragment.getView().findViewById(R.id.search_result_gift_listview);
		LocalNetwork.idleUntil(() -> list.getAdapter() != null);

		assertTrue(net.urls.get(0).contains("m=apizhushou&a=lists"));
		// next is true, so the list keeps a footer: 3 rows are the two gifts plus the footer.
		assertEquals(1, list.getFooterViewsCount());
		assertEquals(3, list.getCount());

		net.answer("kstate=4&pageSize=20&page=2", "{next:false,data:[" + gift(3, "至尊礼包") + "]}");
		// Lays the list out at 480 by 2000 so its rows have positions before the scroll event.
		list.layout(0, 0, 480, 2000);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Page 2 has next false, so the footer goes: 2 + 1 gifts give 3 rows, the new one at index
		// 2.
		LocalNetwork.idleUntil(() -> list.getFooterViewsCount() == 0);
		assertEquals(3, list.getCount());
		assertEquals("至尊礼包", ((AppGiftNoData) list.getItemAtPosition(2)).getTitle());
	}
}
