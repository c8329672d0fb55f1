/*
 * Starts the H5 game detail activity with aid 8 and formgift true. It checks that two requests,
 * the detail and the game's gift list, fill the name, the gift list and the play target. Both
 * answers are keyed on Connect URLs with the aid appended.
 */
package cn.lorvaria.phoneassist.H5;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.lorvaria.phoneassist.H5.common.Connect;
import cn.lorvaria.phoneassist.LocalNetwork;
import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LorvariaH5DetailActivityTest {

	@Test
	public void detailShowsTheGameItsGiftsAndPlaysIt() throws Exception {
		LocalNetwork net = new LocalNetwork();
		MainApplication.requestQueue = net.queue;
		net.answer(Connect.DETAIL + "8", "{data:{aid:8,title:'跑酷',description:'一路向前',playurl:'http://h5.test/play/8'}}");
		net.answer(Connect.GAME_GIFT_LIST + "8", "{data:[{aid:22,did:8,dname:'跑酷',proportion:'10%'}]}");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LorvariaH5DetailActivity.class)
				.putExtra("aid", 8).putExtra("formgift", true);
		LorvariaH5DetailActivity activity = Robolectric.buildActivity(LorvariaH5DetailActivity.class, intent)
				.setup().get();
		View play = activity.findViewById(R.id.h5_detail_play);
		RecyclerView gifts = (RecyclerView) activity.findViewById(R.id.h5_detail_gifts);

		// Waits for both results: play enabled and the gift list given an adapter.
		LocalNetwork.idleUntil(() -> play.isEnabled() && gifts.getAdapter() != null);
		assertEquals("跑酷", ((TextView) activity.findViewById(R.id.h5_detail_name)).getText().toString());
		assertEquals(1, gifts.getAdapter().getItemCount());
		assertEquals(View.VISIBLE, gifts.getVisibility());

		play.performClick();
		Intent game = shadowOf(activity).getNextStartedActivity();
		// Play opens XYXActivity with the detail answer's playurl as weburl.
		assertEquals(XYXActivity.class.getName(), game.getComponent().getClassName());
		assertEquals("http://h5.test/play/8", game.getStringExtra("weburl"));
		// Still only the two loading requests; clicking play sends none.
		assertEquals(2, net.urls.size());
	}
}
