/*
 * Drives the cleaning pages over a fresh context and files written to external storage. The first
 * test seeds a log, a thumbnail, a residue file under a folder registered in CleanDataDao, an
 * empty folder, and an installed package with a 5000-byte cache. It scans, opens the cache and
 * trash pages from CleanPage's rows, and cleans from each. CleanPage keeps its results in static
 * fields such as appCount, thumbnailSize and logCount, and exposes a scanning flag that the test
 * waits on. The other tests cover the APK page and the empty state of every page.
 */
package cn.lorvaria.phoneassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.phoneassist.common.CleanFile;
import cn.lorvaria.phoneassist.database.CleanDataDao;
import cn.lorvaria.phoneassist.database.DbTestSupport;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The cleaning pages, over files that the test puts on the device's storage: CleanPage scans,
 * its rows open the cache and trash pages, which clean what they list; CleanApkPage deletes APKs.
 */
@RunWith(RobolectricTestRunner.class)
public class CleanPagesTest {
	private Context context;
	private File root;

	@Before
	public void setUp() throws Exception {
		context = DbTestSupport.freshContext();
		root = Environment.getExternalStorageDirectory();
	}

	/**
	 * Writes size zero bytes, creating missing parent folders. The sizes feed the totals the pages
	 * show.
	 */
	private File put(String path, int size) throws Exception {
		File file = new File(root, path);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[size]);
		out.close();
		return file;
	}

	/**
	 * setup takes the page through create, start and resume, with a bare intent.
	 */
	private static <T extends android.app.Activity> T open(Class<T> page) {
		return Robolectric.buildActivity(page).setup().get();
	}

	private static String text(android.app.Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/**
	 * The result views and counters are read only after the page's scanning flag goes false.
	 */
	private static CleanPage scan() throws Exception {
		CleanPage page = open(CleanPage.class);
		LocalNetwork.idleUntil(() -> !page.scanning);
		return page;
	}

	@Test
	public void scanShowsTheTrashAndTheCachesAndCleaningDeletesThem() throws Exception {
		// The upper-case ".LOG" extension is still expected to count as a log: it is listed at
		// 300B and deleted below.
		File log = put("game/run.LOG", 300);
		File thumb = put("DCIM/.thumbnails/a.jpg", 200);
		File residue = put("sample/cache/old.dat", 1000);
		new File(root, "emptydir").mkdirs();
		CleanFile folder = new CleanFile();
		folder.setName("Sample");
		folder.setPackagename("com.example.sample");
		// The path is relative to the storage root, so it matches sample/cache, which holds the
		// residue file.
		folder.setFilepath("/sample/cache");
		CleanDataDao.getInstance(context).insertCleanFile(folder);
		PackageInfo app = new PackageInfo();
		app.packageName = "com.example.cached";
		app.applicationInfo = new ApplicationInfo();
		app.applicationInfo.packageName = app.packageName;
		app.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
		PackageStats stats = new PackageStats(app.packageName);
		// 5000 bytes / 1024 = 4.8828, which the page shows as "4.88" with unit "KB".
		stats.cacheSize = 5000;
		shadowOf(context.getPackageManager()).addPackage(app, stats);

		CleanPage page = scan();
		// The app count is waited for separately from the scan flag.
		LocalNetwork.idleUntil(() -> CleanPage.appCount == 1);
		assertEquals(context.getString(R.string.scan_done), text(page, R.id.scan_text));
		assertEquals("1", text(page, R.id.app_count_text));
		assertEquals("4.88", text(page, R.id.cache_size_text));
		assertEquals("KB", text(page, R.id.cache_size_unit));
		// A log, a thumbnail, an empty folder and the matched folder; the thumbnail counted once.
		assertEquals("4", text(page, R.id.thumb_count_text));
		// thumbnailSize holds bytes: the 200 written for a.jpg.
		assertEquals(200, CleanPage.thumbnailSize);

		page.findViewById(R.id.cache_row).performClick();
		assertEquals(CleanRAMPage.class.getName(),
				shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		// Robolectric does not launch the started intent, so the page is opened directly.
		CleanRAMPage ram = open(CleanRAMPage.class);
		assertEquals(1, ((ListView) ram.findViewById(R.id.ram_list)).getAdapter().getCount());
		ram.findViewById(R.id.scan_button).performClick();
		// The cleaned amount is the package's 5000-byte cache, shown again as 4.88KB.
		assertEquals("已清理 4.88KB", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, ram.findViewById(R.id.empty_panel).getVisibility());
		// The page scans again on the ram page's broadcast; the trash page reads that scan.
		LocalNetwork.idleUntil(() -> !page.scanning);

		page.findViewById(R.id.thumb_row).performClick();
		assertEquals(CleanTrashPage.class.getName(),
				shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		CleanTrashPage trash = open(CleanTrashPage.class);
		assertEquals("4", text(trash, R.id.total_count_text));
		// The 300 bytes written for run.LOG.
		assertEquals("300B", text(trash, R.id.log_text_size));
		// Only the checked categories and folders go: the matched folder stays unchecked.
		trash.findViewById(R.id.empty_row).performClick();
		trash.findViewById(R.id.scan_button).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("已清理 "));
		assertFalse(log.exists());
		assertFalse(thumb.exists());
		assertTrue(residue.exists());
		assertTrue(new File(root, "emptydir").exists());
		assertTrue(trash.isFinishing());
		// The page that scanned is told, and scans again: the log is gone.
		LocalNetwork.idleUntil(() -> page.scanning);
		LocalNetwork.idleUntil(() -> !page.scanning);
		assertEquals(0, CleanPage.logCount);
	}

	@Test
	public void apkPageListsTheApksAndDeletesTheCheckedOnes() throws Exception {
		// ".apk" and ".APK" both count. 1024 + 2048 = 3072 bytes, which is 3.00KB.
		File a = put("Download/a.apk", 1024);
		File b = put("games/b.APK", 2048);
		CleanApkPage page = open(CleanApkPage.class);
		ListView list = (ListView) page.findViewById(R.id.apkList);
		LocalNetwork.idleUntil(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("2", text(page, R.id.apk_count_text));
		assertEquals("3.00KB", text(page, R.id.apk_size_text));

		page.findViewById(R.id.scan_button).performClick();
		assertFalse(a.exists());
		assertFalse(b.exists());
		assertEquals("已清理 3.00KB", ShadowToast.getTextOfLatestToast());
		// After deleting, the page shows its scan layout again.
		assertEquals(View.VISIBLE, page.findViewById(R.id.scan_layout).getVisibility());
	}

	@Test
	public void withNothingToCleanEachPageSaysSo() throws Exception {
		CleanPage page = scan();
		// With nothing found, the clean button only shows the nothing_to_clean toast.
		page.findViewById(R.id.scan_button).performClick();
		assertEquals(context.getString(R.string.nothing_to_clean), ShadowToast.getTextOfLatestToast());

		assertEquals(View.VISIBLE, open(CleanRAMPage.class).findViewById(R.id.empty_panel).getVisibility());
		CleanTrashPage trash = open(CleanTrashPage.class);
		assertEquals(View.VISIBLE, trash.findViewById(R.id.empty_tip_text).getVisibility());
		assertEquals(View.VISIBLE, trash.findViewById(R.id.trash_empty_panel).getVisibility());

		CleanApkPage apks = open(CleanApkPage.class);
		// The APK page is ready once its apkAdapter field is set, even when it lists nothing.
		LocalNetwork.idleUntil(() -> apks.apkAdapter != null);
		assertEquals(View.VISIBLE, apks.findViewById(R.id.scan_layout).getVisibility());
		apks.findViewById(R.id.scan_button).performClick();
		assertEquals(context.getString(R.string.nothing_to_clean), ShadowToast.getTextOfLatestToast());
	}
}
