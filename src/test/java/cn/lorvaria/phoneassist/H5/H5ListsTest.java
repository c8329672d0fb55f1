/*
 * These lists are served by AppServer, started before each test, instead of LocalNetwork answers.
 * That is why only non-empty counts are asserted. Each fragment replaces the previous one in the
 * same activity's content view.
 */
package cn.lorvaria.phoneassist.H5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.lorvaria.phoneassist.LocalNetwork;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.H5.common.Connect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.AppServer;

/** The H5 box's other lists (games, gifts, servers opening today) filled from the server's records. */
@RunWith(RobolectricTestRunner.class)
public class H5ListsTest {
	private AppCompatActivity activity;

	@Before
	public void setUp() {
		AppServer.start();
		activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
	}

	/**
	 * Replacing keeps a single fragment in the container. The wait ends once the adapter exists
	 * and holds at least one row.
	 */
	private RecyclerView show(Fragment fragment) throws Exception {
		activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
		RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recyclerview);
		LocalNetwork.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
		return list;
	}

	@Test
	public void listsShowTheServersRecords() throws Exception {
		RecyclerView games = show(BannerListFragment3.newInstance(Connect.MAIN_HOT));
		assertTrue(games.getAdapter().getItemCount() > 0);
		assertEquals(View.VISIBLE, games.getVisibility());
		// The gift list's URL is passed whole, with size=10 in its query.
		assertTrue(show(GiftListFragment.newInstance("http://sdkh5.appstore.example/apizs/gifts?size=10")).getAdapter().getItemCount() > 0);
		assertTrue(show(ServerListFragment2.newInstance(Connect.SERVER_TODAY, false)).getAdapter().getItemCount() > 0);
	}
}
