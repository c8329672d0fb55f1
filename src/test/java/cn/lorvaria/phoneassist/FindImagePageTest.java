/*
 * Checks the screenshot browser. Two PNGs with the same modification time are written into the
 * screenshot folder. The page groups them under one day row whose grid holds both pictures.
 * Tapping a picture opens the large view with the whole set. The edit, select and delete buttons,
 * followed by a confirmation, remove both files and show the empty-result view.
 */
package cn.lorvaria.phoneassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.phoneassist.common.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDateTime;
import java.time.ZoneId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The screenshots on the device grouped by day, opened large, and deleted. */
@RunWith(RobolectricTestRunner.class)
public class FindImagePageTest {

	/**
	 * Writes a 40 × 40 PNG into the folder the page scans, then sets a fixed modification time, so
	 * the page's grouping by day is predictable.
	 */
	private static File screenshot(String name) throws Exception {
		File dir = new File(FileUtils.SCREENSHOT_SAVEPATH);
		dir.mkdirs();
		File file = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Both files get the same modification time, so they fall into a single day group.
		file.setLastModified(LocalDateTime.of(2024, 3, 5, 12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
		return file;
	}

	@Test
	public void screenshotsGroupedByDayOpenLargeAndDelete() throws Exception {
		File first = screenshot("a.png");
		File second = screenshot("b.png");
		FindImagePage page = Robolectric.buildActivity(FindImagePage.class).setup().get();
		ListView list = page.findViewById(R.id.lv_image);
		LocalNetwork.idleUntil(() -> list.getAdapter() != null);

		assertEquals(1, list.getAdapter().getCount());
		View day = list.getAdapter().getView(0, null, list);
		// The day header splits the date in two: the day number in one view and the year-month in
		// another.
		assertEquals("05", ((TextView) day.findViewById(R.id.date)).getText().toString());
		assertEquals("2024-03", ((TextView) day.findViewById(R.id.date_year_month)).getText().toString());
		GridView grid = day.findViewById(R.id.mGrid);
		assertEquals(2, grid.getAdapter().getCount());

		// Tapping the first picture starts the large view, which receives both pictures of the
		// group.
		grid.performItemClick(null, 0, 0);
		Intent large = shadowOf(page).getNextStartedActivity();
		assertEquals(FindImageBigPage.class.getName(), large.getComponent().getClassName());
		FindImageBigPage big = Robolectric.buildActivity(FindImageBigPage.class, large).setup().get();
		assertEquals(2, ((Gallery) big.findViewById(R.id.bigpic_ga)).getAdapter().getCount());

		// The three clicks that follow lead to a confirmation dialog; only its positive button
		// deletes the files.
		page.findViewById(R.id.btn_facesharing_bigimg_modity).performClick();
		page.findViewById(R.id.btn_facesharing_bigimg_select).performClick();
		page.findViewById(R.id.btn_image_delete).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the deletion finish and the page show its empty-result layout before the checks.
		shadowOf(android.os.Looper.getMainLooper()).idle();

		assertFalse(first.exists());
		assertFalse(second.exists());
		assertEquals(View.VISIBLE, page.findViewById(R.id.findimage_none_result_layout).getVisibility());
	}
}
