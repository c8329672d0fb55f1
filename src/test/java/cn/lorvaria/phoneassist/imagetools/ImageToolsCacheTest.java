/*
 * Tests the two image caches. DrawableMemoryCache is checked for an LRU map whose evicted entries
 * stay reachable through a tier shared by all instances. ImageFileCache is checked for trimming
 * its oldest files on external storage when free space is nearly gone.
 */
package cn.lorvaria.phoneassist.imagetools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageToolsCacheTest {

	@Test
	public void drawablesPushedOutOfTheLruStayReachableThroughTheSoftTier() {
		DrawableMemoryCache cache = new DrawableMemoryCache();
		// Kept to compare identity: assertSame expects the very same object back, not an equal
		// one.
		Drawable first = new ColorDrawable(1);
		cache.put("k0", first);
		for (int i = 1; i <= 30; i++) {
			cache.put("k" + i, new ColorDrawable(i));
		}
		// 31 entries: k0 has left the LRU map; the soft tier is shared by all instances.
		assertSame(first, new DrawableMemoryCache().get("k0"));
	}

	@Test
	public void lowFreeSpaceTrimsTheOldestCacheFiles() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File sd = Environment.getExternalStorageDirectory();
		// Registers the storage root with 1000 blocks, 1 free and 1 available, so free space looks
		// nearly exhausted when ImageFileCache checks it.
		ShadowStatFs.registerStats(sd, 1000, 1, 1);
		File dir = new File(sd, "phoneassist/icon");
		assertTrue(dir.mkdirs());
		for (int i = 0; i < 12; i++) {
			File f = new File(dir, "img" + i + ".png.cach");
			f.createNewFile();
			// Modification times rise one second per index, so img0 is the oldest file and img11
			// the newest.
			f.setLastModified(1000000000000L + i * 1000L);
		}

		// Only the constructor runs, and the trim is expected to happen during it.
		new ImageFileCache();

		// (int) (0.4 * 12 + 1) = 5 oldest files go.
		List<String> left = new ArrayList<String>(Arrays.asList(dir.list()));
		assertEquals(7, left.size());
		for (int i = 5; i < 12; i++) {
			assertTrue(left.contains("img" + i + ".png.cach"));
		}
	}
}
