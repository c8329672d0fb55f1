/*
 * Checks that a download added to the download manager shows on the download page. The test server
 * serves three APKs, and the download is started before the page is built. The page's first pager
 * tab must list that one entry, and the back button must close the page.
 */
package cn.lorvaria.phoneassist;

import static cn.lorvaria.phoneassist.MainPageTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.ListView;

import cn.lorvaria.download.ApkTestServer;
import cn.lorvaria.download.DownloadInfo;
import cn.lorvaria.download.DownloadService;
import cn.lorvaria.phoneassist.common.AppItemData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The older download page lists the downloads not yet finished.
 */
@RunWith(RobolectricTestRunner.class)
public class DownLoadActivityTest {
	private ApkTestServer server;

	@Before
	public void setUp() throws Exception {
		server = new ApkTestServer(3);
		// Holding the server keeps the download added below unfinished, so it still counts for the
		// list of downloads not yet finished.
		server.hold();
	}

	@After
	public void tearDown() {
		server.close();
	}

	@Test
	public void listsTheUnfinishedDownloads() throws Exception {
		AppItemData app = new AppItemData();
		app.setTitle("星海传说");
		File target = new File(RuntimeEnvironment.getApplication().getFilesDir(), "starsea.apk");
		DownloadService.getDownloadManager(RuntimeEnvironment.getApplication()).addNewDownload(server.url("/starsea.apk"),
				"星海传说", target.getPath(), true, false, null, 501, app);
		DownLoadActivity page = Robolectric.buildActivity(DownLoadActivity.class).setup().get();
		ViewPager pager = (ViewPager) page.findViewById(R.id.download_viewpager);
		// The pager fills its pages after setup, so the test polls until the first page is
		// attached before reading its list.
		idleUntil(() -> pager.getChildCount() > 0);
		ListView list = (ListView) pager.getChildAt(0);
		assertEquals(1, list.getCount());
		assertEquals("星海传说", ((DownloadInfo) list.getAdapter().getItem(0)).getFileName());

		// The back button must close the page; isFinishing confirms that.
		page.findViewById(R.id.back_button).performClick();
		assertTrue(page.isFinishing());
	}
}
