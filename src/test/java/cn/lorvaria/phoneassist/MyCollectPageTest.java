/*
 * Drives MyCollectPage in Robolectric with both Volley queues pointed at one LocalNetwork queue,
 * then waits with LocalNetwork.idleUntil for asynchronous loading. Each test reads its result from
 * the views: the pager's current item, the tab text colours, the list adapter and the activity
 * recorded as started next.
 */
package cn.lorvaria.phoneassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.download.DownloadService;
import cn.lorvaria.phoneassist.common.AppItemData;
import cn.lorvaria.phoneassist.database.DbTestSupport;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * My collections, as the find tab opens it (no extras): the collected games come first, and the
 * tabs switch between the kinds of collection.
 */
@RunWith(RobolectricTestRunner.class)
public class MyCollectPageTest {

	@Before
	public void setUp() throws Exception {
		// Each test begins from DbTestSupport's fresh context, and the empty-note test relies on
		// no collected game being left over from another test.
		DbTestSupport.freshContext();
		LocalNetwork net = new LocalNetwork();
		// Both queues are replaced, so image loads and data requests alike go through the
		// LocalNetwork queue.
		MainApplication.requestQueue = net.queue;
		MainApplication.imageQueue = net.queue;
	}

	/**
	 * Opens the page with an explicit Intent that carries no extras, and setup() takes it through
	 * create, start and resume.
	 */
	private static MyCollectPage open() {
		return Robolectric.buildActivity(MyCollectPage.class,
				new Intent(RuntimeEnvironment.getApplication(), MyCollectPage.class)).setup().get();
	}

	/**
	 * Returns the current text colour of a tab, which is how the chosen tab (0xffffffff) is told
	 * apart from the others.
	 */
	private static int color(MyCollectPage page, int id) {
		return ((TextView) page.findViewById(id)).getCurrentTextColor();
	}

	@Test
	public void collectedGamesShowFirstAndOpenTheirDetail() throws Exception {
		AppItemData game = new Gson().fromJson("{'aid':41,'did':410,'title':'星际远征','appkey':'com.example.star'}",
				AppItemData.class);
		// Saving the game through the download manager's saveAppdata is what puts it among the
		// collected games the list shows.
		DownloadService.getDownloadManager(RuntimeEnvironment.getApplication()).saveAppdata(game);

		MyCollectPage page = open();
		assertEquals(0, ((ViewPager) page.findViewById(R.id.vCollectPager)).getCurrentItem());
		// On open, the game tab is the chosen one.
		assertEquals(0xffffffff, color(page, R.id.tv_mycollect_game));
		ListView list = (ListView) page.findViewById(R.id.collectgame_list_view);
		// The adapter is set and filled asynchronously, so the wait ends only once it holds
		// exactly the one saved game.
		LocalNetwork.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals(1, list.getAdapter().getCount());

		// A null view is enough for this click, and position and id 0 select the saved game.
		list.performItemClick(null, 0, 0);
		Intent detail = shadowOf(page).getNextStartedActivity();
		assertEquals(LorvaRiaAppDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail page is given the game with its id taken from aid.
		assertEquals(41, ((AppItemData) detail.getSerializableExtra("data")).getId());
		// The default passed here is true, so the check passes only if the extra is present and
		// set to false.
		assertEquals(false, detail.getBooleanExtra("issoft", true));
	}

	@Test
	public void withNothingCollectedTheEmptyNoteShows() throws Exception {
		MyCollectPage page = open();
		View empty = page.findViewById(R.id.collectgame_none_result_layout);
		// The empty note becomes visible only once loading has ended, so the test waits for it
		// before checking that the progress view is gone.
		LocalNetwork.idleUntil(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.progress_collectgame).getVisibility());
	}

	@Test
	public void tabsSwitchPagesAndMarkTheChosenOne() {
		MyCollectPage page = open();
		ViewPager pager = (ViewPager) page.findViewById(R.id.vCollectPager);
		// The web tab selects pager item 2, and the game tab, which was chosen before, drops to
		// the 0xff118fe3 colour.
		page.findViewById(R.id.tv_mycollect_web).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals(0xffffffff, color(page, R.id.tv_mycollect_web));
		assertEquals(0xff118fe3, color(page, R.id.tv_mycollect_game));

		// The mark moves again: H5 selects item 3, and the web tab loses the chosen colour.
		page.findViewById(R.id.tv_mycollect_H5).performClick();
		assertEquals(3, pager.getCurrentItem());
		assertEquals(0xffffffff, color(page, R.id.tv_mycollect_H5));
		assertEquals(0xff118fe3, color(page, R.id.tv_mycollect_web));

		// The back control finishes the page.
		page.findViewById(R.id.lin_back).performClick();
		assertTrue(page.isFinishing());
	}
}
