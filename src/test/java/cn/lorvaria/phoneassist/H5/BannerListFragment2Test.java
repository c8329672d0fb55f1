/*
 * Drives the paged H5 game list, which is built from a URL prefix with the page number appended.
 * setUp serves page 1 with two rows and next:true, attaches the fragment to a bare activity and
 * waits for the adapter. The tests then call onLoadMore and onRefresh directly, as the list's pull
 * and scroll callbacks would. Only the image queue is replaced, and net.urls shows the list's
 * requests go through it.
 */
package cn.lorvaria.phoneassist.H5;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;

import cn.lorvaria.phoneassist.LocalNetwork;
import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.R;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BannerListFragment2Test {
	private LocalNetwork net;
	private BannerListFragment2 fragment;
	private RecyclerView list;

	@Before
	public void setUp() throws Exception {
		net = new LocalNetwork();
		MainApplication.imageQueue = net.queue;
		net.answer("list?page=1", "{data:[{aid:1,title:'消消乐'},{aid:2,title:'跑酷'}],next:true}");
		AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		fragment = BannerListFragment2.newInstance("http://h5.test/list?page=");
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		list = (RecyclerView) fragment.getView().findViewById(R.id.recyclerview);
		LocalNetwork.idleUntil(() -> list.getAdapter() != null);
	}

	@Test
	public void pagesAppendAndAFailedPageIsAskedForAgain() throws Exception {
		assertEquals(2, list.getAdapter().getItemCount());

		net.answer("list?page=2", "{data:[{aid:3,title:'三国'}],next:false}");
		// Page 2 adds one row (2 + 1 = 3) and, with next:false, shows the no-more toast.
		fragment.onLoadMore();
		LocalNetwork.idleUntil(() -> list.getAdapter().getItemCount() == 3);
		assertEquals(3, list.getAdapter().getItemCount());
		assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());

		// page 3 is not served: the error rolls the page back, so the next load-more asks for 3 again
		fragment.onLoadMore();
		// No answer exists for page 3, so the request fails and the failure toast appears.
		LocalNetwork.idleUntil(() -> "数据加载失败，请检查网络链接".equals(ShadowToast.getTextOfLatestToast()));
		fragment.onLoadMore();
		// Four requests in order: pages 1, 2, 3 and 3 again.
		LocalNetwork.idleUntil(() -> net.urls.size() == 4);
		assertEquals(Arrays.asList("http://h5.test/list?page=1", "http://h5.test/list?page=2",
				"http://h5.test/list?page=3", "http://h5.test/list?page=3"), net.urls);

		// a refresh starts again from page 1 with only that page's rows
		fragment.onRefresh();
		// The refresh gets the page-1 answer from setUp, so the count drops from 3 to 2 instead of
		// growing to 5.
		LocalNetwork.idleUntil(() -> list.getAdapter().getItemCount() == 2);
		assertEquals(2, list.getAdapter().getItemCount());
	}

	@Test
	public void aRefreshThatFindsNothingClearsTheOldRows() throws Exception {
		// This answer is the one the refresh below receives. An empty page with next:false must
		// clear the two rows from setUp as well as toast.
		net.answer("list?page=1", "{data:[],next:false}");
		fragment.onRefresh();
		LocalNetwork.idleUntil(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, list.getAdapter().getItemCount());
	}
}
