/*
 * Exercises MediaLibraryReader by registering a content provider under the "media" authority that
 * answers every query with fixed rows. The tests then check three things: how the reader splits
 * images into album and non-album lists, how it drops images whose names the PC already holds, and
 * how audio length and added date come out in the JSON sent over the PC link. Each Robolectric
 * test registers its provider before building the reader, so the reader's queries reach these
 * rows.
 */
package cn.lorvaria.phoneassist.gametools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import cn.lorvaria.phoneassist.common.ImageInfo;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MediaLibraryReaderTest {

	/**
	 * Answers every query with the same three image rows, whatever the uri, projection, selection
	 * or order. The write methods return null or zero and are not exercised by these tests.
	 */
	public static class FakeMediaProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The three rows cover a DCIM path that also contains "wallpaper", a camera path and a
			// download path. The first test expects them to land in non-album, album and non-album
			// in that order. Every date_added is 0.
			MatrixCursor c = new MatrixCursor(new String[] { "_id", "_display_name", "_data", "_size", "date_added" });
			c.addRow(new Object[] { 1, "wall.jpeg", "/sdcard/wallpaper/DCIM/wall.jpeg", 2048, 0 });
			c.addRow(new Object[] { 2, "photo.jpeg", "/sdcard/DCIM/Camera/photo.jpeg", 3 * 1024 * 1024, 0 });
			c.addRow(new Object[] { 3, "other.jpeg", "/sdcard/Download/other.jpeg", 100, 0 });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Inherits the do-nothing writes and replaces the query with one audio row. Its duration of
	 * 65000 ms is 65 s, which is 1 min 5 s, and the last test expects that as 00:01:05.
	 */
	public static class FakeAudioProvider extends FakeMediaProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { "_id", "title", "album", "artist", "_data", "duration", "_size", "date_added" });
			// 65 s long, added at 2023-11-14 12:00:00 UTC (seconds since the epoch).
			c.addRow(new Object[] { 1, "song", "album", "artist", "/sdcard/Music/song.mp3", 65000, 4096, 1699963200L });
			return c;
		}
	}

	/**
	 * Flattens images to their titles, so a list's order and contents can be compared as one
	 * string such as [wall.jpeg, other.jpeg].
	 */
	private static List<String> titles(List<ImageInfo> list) {
		List<String> titles = new ArrayList<String>();
		for (ImageInfo info : list) {
			titles.add(info.getTitle());
		}
		return titles;
	}

	@Test
	public void imagesSplitIntoAlbumAndOthersAndKnownNamesAreDropped() {
		// Registering under the MediaStore authority "media" routes the reader's media queries to
		// FakeMediaProvider for this test.
		Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
		MediaLibraryReader reader = new MediaLibraryReader(RuntimeEnvironment.getApplication());

		// A wallpaper path counts as wallpaper even under DCIM.
		List<ImageInfo> album = reader.getAlbumImageList();
		assertEquals(1, album.size());
		assertEquals("photo.jpeg", album.get(0).getTitle());
		List<ImageInfo> others = reader.getNonAlbumImageList();
		// Non-album images keep the provider's row order, wall before other.
		assertEquals("[wall.jpeg, other.jpeg]", titles(others).toString());

		// The PC already holds "other": matched on the title minus its extension.
		List<ImageInfo> left = reader.removeMatchingImages(new String[] { "other.png" }, others);
		assertEquals("[wall.jpeg]", titles(left).toString());
	}

	@Test
	public void shortTitlesAndOtherExtensionsAreMatchedOnTheWholeName() {
		List<ImageInfo> list = new ArrayList<ImageInfo>();
		for (String title : new String[] { "a.png", "IMG_12.jpg", "pic" }) {
			ImageInfo info = new ImageInfo();
			info.setTitle(title);
			list.add(info);
		}
		// No provider is needed here: the reader only filters a list built by hand.
		List<ImageInfo> left = new MediaLibraryReader(RuntimeEnvironment.getApplication())
				.removeMatchingImages(new String[] { "IMG_13.jpg" }, list);
		// All three titles survive against IMG_13.jpg, in their input order.
		assertEquals("[a.png, IMG_12.jpg, pic]", titles(left).toString());
	}

	@Test
	public void audioShowsItsRealLengthAndAddedDate() {
		// The default zone is kept so the finally block can restore it for later tests in the same
		// JVM.
		TimeZone zone = TimeZone.getDefault();
		// UTC makes the date_added seconds format as the UTC calendar day.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		try {
			Robolectric.setupContentProvider(FakeAudioProvider.class, "media");
			// As the PC link sends it.
			String song = new Gson().toJson(new MediaLibraryReader(RuntimeEnvironment.getApplication()).getAudioList());
			// Gson writes fields by name, so these checks pin the JSON keys time and addtime along
			// with their formats: hours:minutes:seconds and year-month-day.
			assertTrue(song, song.contains("\"time\":\"00:01:05\""));
			assertTrue(song, song.contains("\"addtime\":\"2023-11-14\""));
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
