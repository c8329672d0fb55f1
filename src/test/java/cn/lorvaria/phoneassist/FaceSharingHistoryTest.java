/*
 * Checks the two face-sharing lists. The history page reads stored share records from the
 * database, sums their sizes and clears them. The received page lists only the APK files found in
 * the gamedogfile folder. Each list is filled after setup, so the tests poll until an adapter is
 * set before counting rows.
 */
package cn.lorvaria.phoneassist;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Environment;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.phoneassist.common.ShareFileEntity;
import cn.lorvaria.phoneassist.database.DbTestSupport;
import cn.lorvaria.phoneassist.sqlite.ShareFileDao;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * What face sharing has received: the history kept in the database, and the received APK files.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceSharingHistoryTest {
	private Context context;

	@Before
	public void setUp() throws Exception {
		// Each test starts from a new context, so history rows saved in one test do not show up in
		// another.
		context = DbTestSupport.freshContext();
	}

	/**
	 * Polls because the page sets its adapter only once loading ends; the adapter returned is the
	 * one the assertions read.
	 */
	private static ListAdapter listed(ListView list) throws Exception {
		LocalNetwork.idleUntil(() -> list.getAdapter() != null);
		return list.getAdapter();
	}

	@Test
	public void historyListsTheStoredFilesAndIsCleared() throws Exception {
		// The second column is both the package suffix and the size in MB, so the two rows add up
		// to 2.5 + 1.0 = 3.50M for the status line.
		for (String[] row : new String[][] { { "星际远征", "2.5" }, { "Tom", "1.0" } }) {
			ShareFileEntity file = new ShareFileEntity();
			file.setGamename(row[0]);
			file.setPackagename("com.example." + row[1]);
			file.setSize(Float.parseFloat(row[1]));
			ShareFileDao.getInstance(context).saveShareData(file);
		}
		FaceSharingHistoryPage page = Robolectric.buildActivity(FaceSharingHistoryPage.class).setup().get();
		ListView list = (ListView) page.findViewById(R.id.historyList);
		ListAdapter shown = listed(list);
		assertEquals(2, shown.getCount());
		// Newest first.
		assertEquals("Tom", ((ShareFileEntity) shown.getItem(0)).getGamename());
		TextView status = (TextView) page.findViewById(R.id.historyStatus);
		assertEquals("共2个文件，3.50M", status.getText().toString());

		// Clicking backButton clears the history, and the page then sets a new, empty adapter; the
		// next line waits for that replacement.
		page.findViewById(R.id.backButton).performClick();
		LocalNetwork.idleUntil(() -> list.getAdapter() != shown);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("共0个文件，0.00M", status.getText().toString());
	}

	@Test
	public void receivedListShowsTheApksInTheReceivingFolder() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "gamedogfile");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, "Tom.apk"));
		// The file is 1536 × 1024 bytes, and 1536 / 1024 gives the 1.5 MB size asserted below.
		out.write(new byte[1536 * 1024]);
		out.close();
		// A non-APK file is also in the folder, yet the page lists only Tom.apk, so the expected
		// count stays 1.
		new File(dir, "note.txt").createNewFile();
		FaceReceviceListPage page = Robolectric.buildActivity(FaceReceviceListPage.class).setup().get();
		ListAdapter shown = listed((ListView) page.findViewById(R.id.recent_image_grid));
		assertEquals(1, shown.getCount());
		ShareFileEntity file = (ShareFileEntity) shown.getItem(0);
		assertEquals("Tom", file.getGamename());
		assertEquals(1.5f, file.getSize(), 0.001f);
	}
}
