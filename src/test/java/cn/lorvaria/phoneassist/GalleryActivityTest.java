/*
 * Checks the large screenshot gallery. The pictures are handed over through static state on
 * DetailFragment, and the position extra selects which one shows first. A tap on a picture reveals
 * the bottom bar. The download button saves the shown bitmap as a PNG in the screenshot folder.
 * The back button closes the page.
 */
package cn.lorvaria.phoneassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

import cn.lorvaria.phoneassist.common.FileUtils;
import cn.lorvaria.phoneassist.fragment.DetailFragment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The detail page's screenshots shown large at the position asked for, the bar on a tap, and the one shown saved. */
@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

	@Test
	public void showsPicturesAtPositionAndSavesTheOneShown() {
		Bitmap first = Bitmap.createBitmap(20, 40, Bitmap.Config.ARGB_8888);
		Bitmap second = Bitmap.createBitmap(30, 50, Bitmap.Config.ARGB_8888);
		// URLs and bitmaps are paired by index; the gallery shows these bitmaps directly, without
		// loading the URLs.
		DetailFragment.setImages(new String[] { "http://localhost/img/a.jpg", "http://localhost/img/b.jpg" },
				new Bitmap[] { first, second });
		// Position 1 is the second picture, the 30 × 50 bitmap.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class).putExtra("position", 1);
		GalleryActivity page = Robolectric.buildActivity(GalleryActivity.class, intent).setup().visible().get();
		shadowOf(android.os.Looper.getMainLooper()).idle();

		Gallery gallery = page.findViewById(R.id.gallery_image);
		assertEquals(2, gallery.getAdapter().getCount());
		assertEquals(1, gallery.getSelectedItemPosition());
		ImageView shown = (ImageView) gallery.getAdapter().getView(1, null, gallery);
		// The view at position 1 holds the very bitmap object that was handed in, not a copy.
		assertSame(second, ((BitmapDrawable) shown.getDrawable()).getBitmap());
		// The page shows one dot per picture, so two pictures give two dots.
		assertEquals(2, ((android.view.ViewGroup) page.findViewById(R.id.gallery_bottom_dots)).getChildCount());

		View bar = page.findViewById(R.id.gallery_bottom_layout);
		assertEquals(View.GONE, bar.getVisibility());
		// The bar starts hidden and appears after a tap on a picture.
		gallery.performItemClick(null, 1, 1);
		assertEquals(View.VISIBLE, bar.getVisibility());

		page.findViewById(R.id.gallery_download).performClick();
		// The file is named from the shown picture's URL: b.jpg is saved as b.png.
		File saved = new File(FileUtils.SCREENSHOT_SAVEPATH, "b.png");
		assertTrue(saved.exists());
		// A width of 30 shows that the second, shown bitmap was saved, not the first.
		assertEquals(30, BitmapFactory.decodeFile(saved.getPath()).getWidth());

		page.findViewById(R.id.back_gallery).performClick();
		assertTrue(page.isFinishing());
	}
}
