/*
 * ServerMainFragment holds three pages: today, soon and past. Each page requests its first page at
 * once, and its TabLayout and ViewPager follow each other both ways. Only today's URL gets an
 * answer; the other two are only checked to have been requested.
 */
package cn.lorvaria.phoneassist.H5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;

import cn.lorvaria.phoneassist.H5.common.Connect;
import cn.lorvaria.phoneassist.LocalNetwork;
import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerMainFragmentTest {

	@Test
	public void tabsAndPagesFollowEachOtherAndEachPageListsItsServers() throws Exception {
		LocalNetwork net = new LocalNetwork();
		MainApplication.requestQueue = net.queue;
		net.answer(Connect.SERVER_TODAY + "&page=1",
				"{data:[{sname:'双线1区',dateline:'2020-05-01 10:00'},{sname:'双线2区',dateline:'2020-05-01 14:00'}],next:false}");
		AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		ServerMainFragment fragment = new ServerMainFragment();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		TabLayout tabs = (TabLayout) fragment.getView().findViewById(R.id.toolbar_tab);
		ViewPager pager = (ViewPager) fragment.getView().findViewById(R.id.main_vp_container);

		assertEquals(3, pager.getAdapter().getCount());
		// All three requests are sent before any page is chosen.
		LocalNetwork.idleUntil(() -> net.urls.size() == 3);
		assertTrue(net.urls.contains(Connect.SERVER_SOON + "&page=1"));
		assertTrue(net.urls.contains(Connect.SERVER_PAST + "&page=1"));

		// Child 0 of the pager is taken as today's page.
		RecyclerView today = (RecyclerView) pager.getChildAt(0).findViewById(R.id.recyclerview);
		LocalNetwork.idleUntil(() -> today.getAdapter() != null);
		assertEquals(2, today.getAdapter().getItemCount());

		// Selecting a tab moves the pager; setting the pager then moves the selected tab.
		tabs.getTabAt(2).select();
		assertEquals(2, pager.getCurrentItem());
		pager.setCurrentItem(1);
		assertEquals(1, tabs.getSelectedTabPosition());
	}
}
