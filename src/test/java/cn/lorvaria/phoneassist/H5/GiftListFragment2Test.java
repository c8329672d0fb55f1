/*
 * Checks that GiftListFragment2 fetches its first gift page through MainApplication.requestQueue
 * and shows one row per record. The answer is keyed on Connect.GIFT_LIST with page 1 appended.
 */
package cn.lorvaria.phoneassist.H5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;

import cn.lorvaria.phoneassist.H5.common.Connect;
import cn.lorvaria.phoneassist.LocalNetwork;
import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.adapter.GiftListAdapter2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GiftListFragment2Test {

	@Test
	public void firstPageOfGiftsIsListed() throws Exception {
		LocalNetwork net = new LocalNetwork();
		MainApplication.requestQueue = net.queue;
		net.answer(Connect.GIFT_LIST + "1",
				"{data:[{aid:21,dname:'消消乐',proportion:'45%'},{aid:22,dname:'跑酷',proportion:'10%'}],next:true}");
		AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		GiftListFragment2 fragment = new GiftListFragment2();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recyclerview);

		LocalNetwork.idleUntil(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getItemCount());
		// Creates and binds a holder by hand, with view type 0 at position 1, so no layout pass is
		// needed. Position 1 is the second record, whose dname must fill nameText.
		RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
		list.getAdapter().bindViewHolder(row, 1);
		assertTrue(row instanceof GiftListAdapter2.GiftViewHolder);
		assertEquals("跑酷", ((GiftListAdapter2.GiftViewHolder) row).nameText.getText().toString());
	}
}
