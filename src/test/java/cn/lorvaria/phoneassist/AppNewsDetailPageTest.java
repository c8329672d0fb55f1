/*
 * Drives the news detail page under Robolectric against the local AppServer. The page is opened
 * for article 1004, and the test waits until the title and the download button are shown. It then
 * clicks download, share and favourite in turn, checking DownloadDb or the page's data manager,
 * the share intent the page starts, and the download manager's list. Before each test the server
 * is started and DbTestSupport.freshContext is called, so no mission or favourite carries over
 * from another test.
 */
package cn.lorvaria.phoneassist;

import static cn.lorvaria.phoneassist.LocalNetwork.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.lorvaria.download.DownloadManager;
import cn.lorvaria.download.DownloadService;
import cn.lorvaria.phoneassist.common.AppItemData;
import cn.lorvaria.phoneassist.database.DbTestSupport;
import cn.lorvaria.phoneassist.db.DownloadDb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import server.AppServer;

/** An article from the server with its game: the game is downloaded from there, shared and kept as a favourite. */
@RunWith(RobolectricTestRunner.class)
public class AppNewsDetailPageTest {

	@Before
	public void setUp() throws Exception {
		AppServer.start();
		DbTestSupport.freshContext();
	}

	/**
	 * Scans the manager's whole list for an item with this id, returning true on the first match
	 * and false for an empty list. It serves as the wait condition for the favourite step.
	 */
	private static boolean kept(DownloadManager manager, int id) {
		for (AppItemData app : manager.getAlllistdata()) {
			if (app.getId() == id) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void articleWithItsGameDownloadedSharedAndKept() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppNewsDetailPage.class).putExtra("aid", 1004)
				.putExtra("name", "新闻");
		AppNewsDetailPage page = Robolectric.buildActivity(AppNewsDetailPage.class, intent).setup().get();
		View download = page.findViewById(R.id.down_button);
		TextView title = (TextView) page.findViewById(R.id.news_title);
		// The page exists before its data does, so the test idles until the title has text and
		// both the install layout and the download button are shown. Reading the views earlier
		// would find them empty.
		idleUntil(() -> title.length() > 0 && page.installLayout.getVisibility() == View.VISIBLE
				&& download.getVisibility() == View.VISIBLE);
		assertEquals("剑影江湖资料片今日上线", title.getText().toString());
		assertEquals("2024-03-11 10:00:00", ((TextView) page.findViewById(R.id.news_date)).getText().toString());
		// The article names game 102, and both the download and favourite steps below use that id.
		assertEquals(102, page.newsItem.getAppID());

		download.performClick();
		// Either record counts: a mission in DownloadDb, or an entry in the page's data manager.
		// Accepting both lets the check pass whether the download is still running or has already
		// been recorded.
		idleUntil(() -> DownloadDb.getMission(102) != null || page.dataManager.getApp(102) != null);
		assertTrue(DownloadDb.getMission(102) != null || page.dataManager.getApp(102) != null);
		// the page now shows the download's progress, or the install button once it has ended
		assertTrue(page.installLayout.getVisibility() == View.GONE || download.getVisibility() == View.GONE);

		page.findViewById(R.id.right_top_search_icon).performClick();
		// The started intent wraps the share intent in its EXTRA_INTENT, the way
		// Intent.createChooser does, so the text is read from there.
		Intent share = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// Only the prefix is checked: the title followed by one space. Whatever follows is left
		// open.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("剑影江湖资料片今日上线 "));

		DownloadManager manager = DownloadService.getDownloadManager(page.getApplicationContext());
		page.findViewById(R.id.shouc).performClick();
		// Favouriting puts game 102 into the download manager's list, which kept polls.
		idleUntil(() -> kept(manager, 102));
		assertTrue(kept(manager, 102));
	}
}
