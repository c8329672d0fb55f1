/*
 * Exercises the forum posting page against the local AppServer, with a user signed in through the
 * "phoneassist" prefs. The first test writes a real PNG to external storage and serves it through
 * a fake media provider. It walks the album pages to select that picture, posts, and reads the
 * thread back from the server's JSON API to check the new floor. SelectedImages is static state
 * shared by the posting and picker pages, so setup clears its paths, bitmaps and loaded count
 * before each test. The other tests check that a missing picture is dropped and that an empty post
 * sends nothing.
 */
package cn.lorvaria.phoneassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;

import cn.lorvaria.phoneassist.gametools.MediaLibraryReaderTest;
import cn.lorvaria.phoneassist.gametools.SelectedImages;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/** A forum post with text, an emoji and a picture from the device's media store; an empty post is refused. */
@RunWith(RobolectricTestRunner.class)
public class BbsFatiePageTest {

	/**
	 * Static because Robolectric, not the test, creates the provider, which reads the path from
	 * here. It must be set before the picker first queries the provider.
	 */
	static File picture;

	/** The device's media store: one picture in the folder "Camera". */
	public static class OnePictureProvider extends MediaLibraryReaderTest.FakeMediaProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { "_id", "_data", "bucket_display_name" });
			c.addRow(new Object[] { 7, picture.getAbsolutePath(), "Camera" });
			return c;
		}
	}

	@Before
	public void signedIn() {
		AppServer.start();
		SelectedImages.paths.clear();
		SelectedImages.bitmaps.clear();
		SelectedImages.loadedCount = 0;
		// User 1001 named "demo" is signed in; the posted reply's author is later expected to be
		// "demo".
		RuntimeEnvironment.getApplication().getSharedPreferences("phoneassist", 0).edit()
				.putInt("uid", 1001).putString("userName", "demo").commit();
	}

	/**
	 * The "\\A" delimiter makes Scanner return the whole response body as one token. The "data"
	 * array of floors is parsed from that token. An empty body makes next throw
	 * NoSuchElementException.
	 */
	private static JSONArray floors(int tid) throws Exception {
		try (InputStream in = new URL("http://bbs.appportal.example/api/zhushouapi.php?tid=" + tid).openStream()) {
			return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("data");
		}
	}

	/**
	 * setup takes the page through create, start and resume, with tid naming the thread.
	 */
	private static ActivityController<BbsFatiePage> open(int tid) {
		return Robolectric.buildActivity(BbsFatiePage.class, new Intent().putExtra("tid", tid)).setup();
	}

	@Test
	public void postWithEmojiAndPictureIsKeptByTheServer() throws Exception {
		// A 60×40 PNG at DCIM/Camera/shot.png. mkdirs is needed because these folders do not exist
		// on fresh storage.
		picture = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/shot.png");
		picture.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Registered under the authority "media", so the picker's queries reach
		// OnePictureProvider.
		Robolectric.setupContentProvider(OnePictureProvider.class, "media");
		ActivityController<BbsFatiePage> controller = open(1);
		BbsFatiePage page = controller.get();
		GridView emoji = page.findViewById(R.id.gv_emoji);
		// The emoji grid's adapter is not set at creation, so clicking a cell waits until it is.
		LocalNetwork.idleUntil(() -> emoji.getAdapter() != null);

		EditText content = page.findViewById(R.id.et_bbs_message);
		content.setText("闪退了");
		// The cursor goes to the end, so the emoji code lands after the text, as the next
		// assertion expects.
		content.setSelection(content.length());
		page.findViewById(R.id.iv_addtiezi_rmoji).performClick();
		emoji.performItemClick(null, 0, 0);
		assertEquals("闪退了[:smile:]", content.getText().toString());

		// The picture: the add cell, the popup's album button, the folder, the picture, done.
		page.findViewById(R.id.iv_addtiezi_pic).performClick();
		((GridView) page.findViewById(R.id.noScrollgridview)).performItemClick(null, 0, 0);
		// The latest popup is the one opened by clicking the grid's add cell.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		GalleryPicPage folders = Robolectric.buildActivity(GalleryPicPage.class,
				shadowOf(page).getNextStartedActivity()).setup().get();
		GridView folderGrid = folders.findViewById(R.id.gridview);
		// A single folder, coming from the provider's single row in bucket "Camera".
		assertEquals(1, folderGrid.getAdapter().getCount());
		folderGrid.performItemClick(null, 0, 0);
		ImageGridPage pictures = Robolectric.buildActivity(ImageGridPage.class,
				shadowOf(folders).getNextStartedActivity()).setup().get();
		GridView grid = pictures.findViewById(R.id.gridview);
		// getView builds the first cell, and clicking its image selects the picture. Pressing bt
		// then confirms the selection into SelectedImages.paths.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.image).performClick();
		pictures.findViewById(R.id.bt).performClick();
		assertEquals(picture.getAbsolutePath(), SelectedImages.paths.get(0));

		// The posting page is cycled through stop, restart and resume so it picks up the new
		// selection. The test then waits until exactly one bitmap is loaded before posting.
		controller.pause().stop().restart().start().resume();
		LocalNetwork.idleUntil(() -> SelectedImages.bitmaps.size() == 1);
		page.findViewById(R.id.btn_fatie).performClick();
		// A successful post finishes the page, which is the signal that sending is done.
		LocalNetwork.idleUntil(page::isFinishing);
		assertTrue(page.isFinishing());
		assertEquals("回复成功", ShadowToast.getTextOfLatestToast());

		JSONArray floors = floors(1);
		// The new reply is expected to be the thread's last floor.
		JSONObject reply = floors.getJSONObject(floors.length() - 1);
		assertEquals("闪退了[:smile:]", reply.getString("message"));
		assertEquals("demo", reply.getString("author"));
		assertTrue(reply.getJSONArray("imageids").getString(0).endsWith("/shot.png"));
		// The shared selection is emptied once the post succeeds.
		assertTrue(SelectedImages.paths.isEmpty());
	}

	@Test
	public void aPictureThatIsGoneIsDroppedFromThePost() throws Exception {
		File gone = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/gone.png");
		// The path of a file that is never created.
		SelectedImages.paths.add(gone.getAbsolutePath());
		open(2);
		// Opening the page is enough for it to drop the missing path. The test waits for that,
		// then checks that both lists are empty.
		LocalNetwork.idleUntil(SelectedImages.paths::isEmpty);
		assertTrue(SelectedImages.paths.isEmpty());
		assertTrue(SelectedImages.bitmaps.isEmpty());
	}

	@Test
	public void emptyPostIsRefusedAndNothingIsSent() throws Exception {
		// The floor count is read from the server before the attempt and compared after it.
		int before = floors(2).length();
		BbsFatiePage page = open(2).get();
		page.findViewById(R.id.btn_fatie).performClick();
		// One idle of the main looper suffices here, with no wait for the network, since nothing
		// should be sent.
		shadowOf(android.os.Looper.getMainLooper()).idle();

		assertEquals("请输入内容!", ShadowToast.getTextOfLatestToast());
		assertFalse(page.isFinishing());
		assertEquals(before, floors(2).length());
	}
}
