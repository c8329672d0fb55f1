/*
 * Drives DownloadManager against a new ApkTestServer for each test. It checks the callback order,
 * the bytes written, the in-memory DownloadInfo, and what a newly built DownloadManager reads back
 * from the database. Callbacks are waited for with await, which idles the Robolectric main looper.
 * Tests that call server.hold() act while exactly HALF bytes are on disk, then release the server
 * so the download can end. The shared manager comes from DownloadService, and the tests treat new
 * DownloadManager(context) as a restart.
 */
package cn.lorvaria.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import cn.lorvaria.phoneassist.common.AppItemData;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler.State;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The download manager as the pages use it, against an HTTP server on 127.0.0.1 that serves a
 * 64 KB apk (with Range requests) and, when asked to, stalls after 16 KB until released.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
	private static final int HALF = ApkTestServer.HALF;
	private ApkTestServer server;
	private String url;
	private Context context;
	private File target;

	@Before
	public void setUp() throws IOException {
		// A fixed seed gives the same 64 KB body on each run; tests compare the file to it byte by
		// byte.
		server = new ApkTestServer(7);
		// An empty path gives the base address; tests append /game.apk or /missing.apk to it.
		url = server.url("");
		context = RuntimeEnvironment.getApplication();
		target = new File(context.getFilesDir(), "gamed/Game.apk");
	}

	@After
	public void tearDown() {
		server.close();
	}

	/**
	 * The did given here matches the id passed to addNewDownload; the appkey is checked later on
	 * the DownloadInfo.
	 */
	private static AppItemData app(int did) {
		AppItemData app = new AppItemData();
		app.setDid(did);
		app.setTitle("Game");
		app.setAppkey("com.example.game");
		return app;
	}

	/** Runs the main looper until the condition holds (at most 10 s). */
	private static void await(Condition condition) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.holds()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			// Runs what has been posted to the main looper, so callbacks queued there reach
			// Events; the sleep gives the transfer time to go on.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private interface Condition {
		boolean holds() throws Exception;
	}

	/**
	 * Records each callback as a string, in the order they arrive; the fields are written by the
	 * callbacks and polled by await conditions.
	 */
	private static class Events extends RequestCallBack<File> {
		final List<String> events = new CopyOnWriteArrayList<String>();
		volatile File result;
		volatile HttpException error;

		@Override
		public void onStart() {
			events.add("start");
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			events.add("loading " + current + "/" + total);
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			result = responseInfo.result;
			events.add("success");
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			this.error = error;
			events.add("failure");
		}

		@Override
		public void onCancelled() {
			events.add("cancelled");
		}

		boolean ended() {
			return events.contains("success") || events.contains("failure") || events.contains("cancelled");
		}
	}

	@Test
	public void downloadIsWrittenAndStoredAsSuccess() throws Exception {
		DownloadManager manager = DownloadService.getDownloadManager(context);
		assertSame(manager, DownloadService.getDownloadManager(context));
		Events events = new Events();

		manager.addNewDownload(url + "/game.apk", "Game", target.getPath(), true, false, events, 7, app(7));
		DownloadInfo info = manager.getDownloadInfoByid(7);
		// The handler exists as soon as addNewDownload returns, before any looper run.
		assertNotNull(info.getHandler());
		await(events::ended);

		assertEquals("start", events.events.get(0));
		// 64 * 1024 = 65536, so the last progress report before success covers the whole file.
		assertEquals("loading 65536/65536", events.events.get(events.events.size() - 2));
		assertEquals("success", events.events.get(events.events.size() - 1));
		assertEquals(target, events.result);
		assertArrayEquals(server.body, Files.readAllBytes(target.toPath()));
		assertEquals(State.SUCCESS, info.getState());
		assertEquals(65536, info.getFileLength());
		assertEquals("com.example.game", info.getAppkey());
		assertTrue(manager.getDowningList().isEmpty());

		// A second manager reads the stored row, which shows that the finished state and progress
		// were written to the database.
		DownloadInfo stored = new DownloadManager(context).getDownloadInfoByid(7);
		assertEquals(State.SUCCESS, stored.getState());
		assertEquals(65536, stored.getProgress());
		assertEquals(target.getPath(), stored.getFileSavePath());
	}

	@Test
	public void pausedDownloadIsReadBackAfterRestartAndResumesFromThePartialFile() throws Exception {
		// Held before the request, so the response stops after 16384 bytes and target reaches
		// exactly HALF.
		server.hold();
		DownloadManager manager = DownloadService.getDownloadManager(context);
		Events first = new Events();
		manager.addNewDownload(url + "/game.apk", "Game", target.getPath(), true, false, first, 7, app(7));
		await(() -> target.length() == HALF);

		DownloadInfo info = manager.getDownloadInfoByid(7);
		manager.stopDownload(info);
		// The state turns CANCELLED at once, while the server is still stalled.
		assertEquals(State.CANCELLED, info.getState());
		// Only once the server is released can the stalled response end, letting the callback
		// report cancelled.
		server.release();
		await(first::ended);
		assertEquals("cancelled", first.events.get(first.events.size() - 1));
		assertEquals(HALF, target.length());

		DownloadManager restarted = new DownloadManager(context);
		DownloadInfo stored = restarted.getDownloadInfoByid(7);
		assertEquals(State.CANCELLED, stored.getState());
		// A paused download still counts in the new manager's downing list.
		assertEquals(1, restarted.getDowningList().size());

		Events second = new Events();
		restarted.resumeDownload(stored, second);
		await(second::ended);
		assertEquals("success", second.events.get(second.events.size() - 1));
		// Index 0 is the first request, stored as "null" because it had no Range header. The
		// resume asks from byte 16384, and the server answers 206 with the last 49152 bytes.
		assertEquals("bytes=" + HALF + "-", server.ranges.get(1));
		assertArrayEquals(server.body, Files.readAllBytes(target.toPath()));
		assertEquals(State.SUCCESS, stored.getState());
	}

	@Test
	public void downloadCutOffByTheEndOfTheProcessIsReadBackAsPaused() throws Exception {
		// A LOADING row written straight to the store, as a process that ended in mid-download
		// would leave it.
		DownloadInfo running = new DownloadInfo();
		running.setDid(9);
		running.setState(State.LOADING);
		DbUtils.create(context, ContentDB.DNNAME).saveBindingId(running);

		// A new manager reads such a row back as CANCELLED, the same state a paused download has.
		assertEquals(State.CANCELLED, new DownloadManager(context).getDownloadInfoByid(9).getState());
	}

	@Test
	public void removedDownloadStopsAndLeavesTheStore() throws Exception {
		server.hold();
		DownloadManager manager = DownloadService.getDownloadManager(context);
		Events events = new Events();
		manager.addNewDownload(url + "/game.apk", "Game", target.getPath(), true, false, events, 7, app(7));
		await(() -> target.length() == HALF);

		manager.removeDownload(manager.getDownloadInfoByid(7));
		// Removal drops the entry at once, while the server is still stalled.
		assertNull(manager.getDownloadInfoByid(7));
		server.release();
		await(events::ended);
		assertEquals("cancelled", events.events.get(events.events.size() - 1));
		assertNull(new DownloadManager(context).getDownloadInfoByid(7));
	}

	@Test
	public void eventsGoToTheCallbackSetOnTheDelegatingCallBack() throws Exception {
		DownloadManager manager = DownloadService.getDownloadManager(context);
		Events page = new Events();
		// This callback is not looked at again; the handler holds a DelegatingCallBack instead.
		manager.addNewDownload(url + "/game.apk", "Game", target.getPath(), true, false, new Events(), 7, app(7));

		RequestCallBack<File> held = manager.getDownloadInfoByid(7).getHandler().getRequestCallBack();
		DownloadManager.DelegatingCallBack delegating = (DownloadManager.DelegatingCallBack) held;
		// From here on events go to page, and the user tag set on the held callback is expected to
		// show on page as well.
		delegating.setCallBack(page);
		held.setUserTag("row 3");
		await(page::ended);

		assertEquals("success", page.events.get(page.events.size() - 1));
		assertEquals("row 3", page.getUserTag());
	}

	@Test
	public void httpErrorEndsAsFailureWithTheStatusCode() throws Exception {
		DownloadManager manager = DownloadService.getDownloadManager(context);
		Events events = new Events();
		manager.addNewDownload(url + "/missing.apk", "Game", target.getPath(), true, false, events, 7, app(7));
		await(events::ended);

		// The server's 404 becomes the HttpException's code.
		assertEquals(404, events.error.getExceptionCode());
		assertEquals(State.FAILURE, manager.getDownloadInfoByid(7).getState());
		// The failure is stored too, as the fresh manager shows.
		assertEquals(State.FAILURE, new DownloadManager(context).getDownloadInfoByid(7).getState());
	}
}
