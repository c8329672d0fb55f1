/*
 * Drives LorvaRiaTyGameListAdapter rows and checks the single button's label and the progress
 * layout against installed versions, download records and task records. One test runs a real
 * download from ApkTestServer: the first tap starts it, a second pauses it, and a third resumes it
 * to completion. After that the installer is started and the row reads install. Between taps,
 * await polls the download manager while idling the main looper, and click waits past the button's
 * repeat guard, so taps and state checks alternate in a fixed order. The last test hosts the list
 * in an activity so it can tap a row the ListView laid out itself.
 */
package cn.lorvaria.phoneassist.newadapter;

import static cn.lorvaria.phoneassist.newadapter.RowData.text;
import static cn.lorvaria.phoneassist.newadapter.RowData.visibility;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import cn.lorvaria.download.ApkTestServer;
import cn.lorvaria.download.DownloadInfo;
import cn.lorvaria.download.DownloadManager;
import cn.lorvaria.download.DownloadService;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.AppItemData;

import com.lidroid.xutils.http.HttpHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The game list rows: the one button per row and what it says for the game's install, download and
 * task state.
 */
@RunWith(RobolectricTestRunner.class)
public class LorvaRiaTyGameListAdapterTest {
	private ApkTestServer server;
	private Context context;
	private ListView listView;
	private final List<AppItemData> items = new ArrayList<AppItemData>();

	@Before
	public void setUp() throws Exception {
		context = RowData.freshContext();
		// downPath is static, so each test points it at the fresh application's apk directory
		// before any adapter is built.
		LorvaRiaTyGameListAdapter.downPath = RowData.apkDir(context);
		listView = new ListView(context);
		// Built with 3 as its argument and closed after every test. Between hold and release the
		// download can be seen mid-transfer.
		server = new ApkTestServer(3);
	}

	@After
	public void tearDown() {
		server.close();
	}

	/**
	 * Every test here builds the adapter with both flags false and 720.
	 */
	private LorvaRiaTyGameListAdapter adapter() {
		return new LorvaRiaTyGameListAdapter(context, items, false, false, listView, 720);
	}

	/**
	 * Polls the condition every 10 ms and idles the main looper each round so posted callbacks
	 * run. It fails with "timed out" once 10 seconds pass, and the closing idle flushes work
	 * posted by the step that made the condition true.
	 */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sleeps before every tap, even the first, so taps in one test are always spaced beyond the
	 * repeat window.
	 */
	private static void click(View row) throws InterruptedException {
		// The button ignores a second tap within half a second.
		Thread.sleep(600);
		row.findViewById(R.id.download_btn_xiazai).performClick();
	}

	@Test
	public void buttonDownloadsPausesResumesAndOpensTheInstaller() throws Exception {
		items.add(RowData.app("{'id':1,'did':7,'title':'Game','appkey':'com.example.game','versioncode':3,"
				+ "'wlink':'" + server.url("/game.apk") + "'}"));
		LorvaRiaTyGameListAdapter adapter = adapter();
		View row = adapter.getView(0, null, listView);
		assertEquals("下载", text(row, R.id.download_btn_xiazai));
		// With no record, the row reads download and the progress layout is gone.
		assertEquals(View.GONE, visibility(row, R.id.progress_layout));

		server.hold();
		click(row);
		final DownloadManager manager = DownloadService.getDownloadManager(context);
		// The download is keyed by the item's did 7. The wait needs LOADING and progress above
		// zero, so the pause tap lands on a download that is actually receiving data.
		await(() -> {
			DownloadInfo info = manager.getDownloadInfoByid(7);
			return info != null && info.getState() == HttpHandler.State.LOADING && info.getProgress() > 0;
		});
		// Passing the old row as the convert view rebinds it with the current record.
		row = adapter.getView(0, row, listView);
		assertEquals("暂停", text(row, R.id.download_btn_xiazai));
		assertEquals(View.VISIBLE, visibility(row, R.id.progress_layout));

		click(row);
		// The server is released after the pause tap, and the record settles in CANCELLED, which
		// the row shows as continue.
		server.release();
		await(() -> manager.getDownloadInfoByid(7).getState() == HttpHandler.State.CANCELLED);
		row = adapter.getView(0, row, listView);
		assertEquals("继续", text(row, R.id.download_btn_xiazai));

		click(row);
		await(() -> manager.getDownloadInfoByid(7).getState() == HttpHandler.State.SUCCESS);
		// The saved file is downPath plus the title Game and .apk, and its bytes must equal the
		// server body.
		File file = new File(LorvaRiaTyGameListAdapter.downPath + "Game.apk");
		assertArrayEquals(server.body, Files.readAllBytes(file.toPath()));
		// Finishing the download starts an ACTION_VIEW intent whose data path is the saved file.
		// The row then reads install (安装).
		Intent installer = shadowOf((Application) context).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(file.getAbsolutePath(), installer.getData().getPath());
		row = adapter.getView(0, row, listView);
		assertEquals("安装", text(row, R.id.download_btn_xiazai));
	}

	@Test
	public void labelFollowsTheInstalledVersion() {
		items.add(RowData.app("{'did':1,'title':'A','appkey':'com.example.a','versioncode':3}"));
		items.add(RowData.app("{'did':2,'title':'B','appkey':'com.example.b','versioncode':3}"));
		items.add(RowData.app("{'did':3,'title':'C','appkey':'com.example.c','versioncode':3}"));
		RowData.install(context, "com.example.b", 3);
		RowData.install(context, "com.example.c", 2);
		LorvaRiaTyGameListAdapter adapter = adapter();

		// Same rule as the collection rows: not installed reads download, version 3 reads open,
		// and version 2 reads update.
		assertEquals("下载", text(adapter.getView(0, null, listView), R.id.download_btn_xiazai));
		assertEquals("打开", text(adapter.getView(1, null, listView), R.id.download_btn_xiazai));
		assertEquals("更新", text(adapter.getView(2, null, listView), R.id.download_btn_xiazai));
	}

	@Test
	public void labelFollowsTheStoredDownload() throws Exception {
		for (int did = 11; did <= 15; did++) {
			items.add(RowData.app("{'did':" + did + ",'title':'G" + did + "','appkey':'com.example.g" + did
					+ "','versioncode':1}"));
		}
		// did 11 failed, 12 finished with G12.apk present, 13 finished without an apk, 14 paused
		// at 1024 of 4096 without an apk, and 15 waiting.
		RowData.storeDownload(context, 11, HttpHandler.State.FAILURE, 4096, 1024);
		RowData.storeDownload(context, 12, HttpHandler.State.SUCCESS, 4096, 4096);
		new File(LorvaRiaTyGameListAdapter.downPath + "G12.apk").createNewFile();
		RowData.storeDownload(context, 13, HttpHandler.State.SUCCESS, 4096, 4096);
		RowData.storeDownload(context, 14, HttpHandler.State.CANCELLED, 4096, 1024);
		RowData.storeDownload(context, 15, HttpHandler.State.WAITING, 0, 0);
		LorvaRiaTyGameListAdapter adapter = adapter();
		DownloadManager manager = DownloadService.getDownloadManager(context);
		// A queued download that has not started yet.
		RowData.running(manager.getDownloadInfoByid(15), HttpHandler.State.WAITING);

		View failed = adapter.getView(0, null, listView);
		assertEquals("继续", text(failed, R.id.download_btn_xiazai));
		assertEquals(View.VISIBLE, visibility(failed, R.id.progress_layout));
		// A finished download whose apk exists reads install.
		assertEquals("安装", text(adapter.getView(1, null, listView), R.id.download_btn_xiazai));
		// A finished download whose apk is gone is dropped and offered again.
		assertEquals("下载", text(adapter.getView(2, null, listView), R.id.download_btn_xiazai));
		assertNull(manager.getDownloadInfoByid(13));
		// This paused record has no apk file, so the row offers download again and hides the
		// progress layout instead of offering continue.
		View pausedWithoutApk = adapter.getView(3, null, listView);
		assertEquals("下载", text(pausedWithoutApk, R.id.download_btn_xiazai));
		assertEquals(View.GONE, visibility(pausedWithoutApk, R.id.progress_layout));
		assertEquals("等待", text(adapter.getView(4, null, listView), R.id.download_btn_xiazai));
	}

	@Test
	public void taskRowsFollowTheTaskRecord() throws Exception {
		// Every task needs 2 minutes of play. runTime is in ms, so 60000 (1 minute) falls short
		// and reads continue trial (继续体验), while 120000 (2 minutes) reaches it and reads claim
		// (领取).
		String task = ",'versioncode':1,'task':{'taskid':%d,'bonus':10,'playtime':2}}";
		items.add(RowData.app("{'did':21,'title':'T1','appkey':'com.example.t1'" + String.format(task, 501)));
		items.add(RowData.app("{'did':22,'title':'T2','appkey':'com.example.t2'" + String.format(task, 502)));
		items.add(RowData.app("{'did':23,'title':'T3','appkey':'com.example.t3'" + String.format(task, 503)));
		items.add(RowData.app("{'did':24,'title':'T4','appkey':'com.example.t4'" + String.format(task, 504)));
		RowData.storeTask(context, 501, "com.example.t1", 6, 0, 2);
		RowData.storeTask(context, 502, "com.example.t2", 5, 60 * 1000, 2);
		RowData.storeTask(context, 503, "com.example.t3", 5, 2 * 60 * 1000, 2);
		RowData.storeTask(context, 504, "com.example.t4", 3, 0, 2);
		RowData.install(context, "com.example.t4", 1);
		LorvaRiaTyGameListAdapter adapter = adapter();

		View finished = adapter.getView(0, null, listView);
		assertEquals("打开", text(finished, R.id.download_btn_xiazai));
		// The finished task keeps its mark line visible, with the playtime 2 and bonus 10 from the
		// item.
		assertEquals(View.VISIBLE, visibility(finished, R.id.lin_mark));
		assertEquals("下载试玩2分钟送10金币，可兑换Q币等奖品", text(finished, R.id.mark_txt));
		assertEquals("继续体验", text(adapter.getView(1, null, listView), R.id.download_btn_xiazai));
		assertEquals("领取", text(adapter.getView(2, null, listView), R.id.download_btn_xiazai));
		// The state-3 record on an installed game reads try.
		assertEquals("体验", text(adapter.getView(3, null, listView), R.id.download_btn_xiazai));
	}

	/**
	 * Measures and lays out the window at exactly 480 by 800 so the ListView creates child rows
	 * that getChildAt can return.
	 */
	private static void layOut(View screen) {
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
	}

	@Test
	public void aFinishedTaskWhoseGameWasUninstalledDownloadsOnTheNextTap() throws Exception {
		items.add(RowData.app("{'did':21,'title':'T1','appkey':'com.example.t1','versioncode':1,'wlink':'"
				+ server.url("/game.apk") + "','task':{'taskid':501,'bonus':10,'playtime':2}}"));
		// The task is finished (state 6), but com.example.t1 is never installed.
		RowData.storeTask(context, 501, "com.example.t1", 6, 0, 2);
		// The list lives in a real activity window here, so the taps reach rows the ListView made
		// itself.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ListView list = new ListView(host);
		host.setContentView(list);
		list.setAdapter(new LorvaRiaTyGameListAdapter(context, items, false, false, list, 720));
		layOut(host.getWindow().getDecorView());
		click(list.getChildAt(0));
		// The first tap on the finished task only toasts that the game was uninstalled.
		assertEquals("游戏已卸载，请重新下载！", ShadowToast.getTextOfLatestToast());

		// Lays out again before the second tap, which must create a download record under did 21.
		layOut(host.getWindow().getDecorView());
		click(list.getChildAt(0));
		DownloadManager manager = DownloadService.getDownloadManager(context);
		await(() -> manager.getDownloadInfoByid(21) != null);
	}
}
