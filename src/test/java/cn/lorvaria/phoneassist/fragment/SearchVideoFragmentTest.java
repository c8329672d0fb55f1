/*
 * Loads SearchVideoFragment against LocalNetwork, primed with one answer for the banner request
 * and one for each page of videos. After attaching the fragment, the test waits for both the
 * XRecyclerView and the banner pager to get adapters. It then binds one video row, checks its
 * title and shortened date, and taps it to open NewsDetailActivity. Finally it scrolls to the end
 * to pull in page 2.
 */
package cn.lorvaria.phoneassist.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.lorvaria.phoneassist.LocalNetwork;
import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.newview.AutoScrollViewPager;
import cn.lorvaria.phoneassist.webview.NewsDetailActivity;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchVideoFragmentTest {

	@Test
	public void videosAndBannersLoadAndMorePagesAppend() throws Exception {
		LocalNetwork net = new LocalNetwork();
		MainApplication.requestQueue = net.queue;
		// The banner request is recognised by flag=f,p in its address, and its two items feed the
		// AutoScrollViewPager rather than the list rows.
		net.answer("flag=f,p", "{next:false,data:[{aid:'7',title:'横幅一'},{aid:'8',title:'横幅二'}]}");
		// Each video carries a shorttitle, which the row shows instead of the full title.
		net.answer("pageSize=20&page=1", "{next:true,data:["
				+ "{aid:'1',title:'三国视频',shorttitle:'三国',pubdate:'2020-05-01 10:00:00'},"
				+ "{aid:'2',title:'西游视频',shorttitle:'西游',pubdate:'2020-05-02 11:30:00'}]}");
		AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		SearchVideoFragment fragment = new SearchVideoFragment();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		XRecyclerView list = (XRecyclerView) fragment.getView().findViewById(R.id.search_result_strategy_list);
		LocalNetwork.idleUntil(() -> list.getAdapter() != null);

		// the banner head sits above the two videos
		assertEquals(3, list.getAdapter().getItemCount());
		AutoScrollViewPager banner = (AutoScrollViewPager) fragment.getView().findViewById(R.id.tuijian_pager);
		LocalNetwork.idleUntil(() -> banner.getAdapter() != null);
		assertNotNull(banner.getAdapter());

		// Position 2 is built and bound by hand instead of through layout. Position 0 is the
		// banner head, so 2 is the second video.
		RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list,
				list.getAdapter().getItemViewType(2));
		list.getAdapter().bindViewHolder(row, 2);
		// The pubdate loses its seconds, so "2020-05-02 11:30:00" is shown as "2020-05-02 11:30".
		assertEquals("西游", ((TextView) row.itemView.findViewById(R.id.tv_newsraiders_title)).getText().toString());
		assertEquals("2020-05-02 11:30",
				((TextView) row.itemView.findViewById(R.id.tv_newsraiders_date)).getText().toString());
		// Tapping the row's contain view opens NewsDetailActivity with the video's aid passed as a
		// string.
		row.itemView.findViewById(R.id.contain).performClick();
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("2", open.getStringExtra("aid"));

		net.answer("pageSize=20&page=2", "{next:false,data:[{aid:'3',title:'水浒视频',pubdate:'2020-05-03 09:00:00'}]}");
		// scrolled to the end, the list asks for the next page
		list.scrollToPosition(2);
		// Draining the main looper lets the scroll settle before the idle state is fed in by hand.
		shadowOf(Looper.getMainLooper()).idle();
		list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
		LocalNetwork.idleUntil(() -> list.getAdapter().getItemCount() == 4);
		// The single video from page 2 takes the count from 3 to 4.
		assertEquals(4, list.getAdapter().getItemCount());
	}
}
