/*
 * Runs the game detail page and the download manager under Robolectric, with an ApkTestServer
 * serving the apk bytes and a LocalProxy answering the page's JSON requests. setUp starts both and
 * points the static download folder of five classes at one directory, so the page, the button
 * controller, the manager and both list adapters meet the same apk file. tearDown closes both,
 * which also puts back the process's previous ProxySelector. Downloads and Volley answer on other
 * threads, so each step waits with LocalNetwork.idleUntil before it asserts.
 */
package cn.lorvaria.phoneassist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.download.ApkTestServer;
import cn.lorvaria.download.DownloadButtonController;
import cn.lorvaria.download.DownloadInfo;
import cn.lorvaria.download.DownloadService;
import cn.lorvaria.phoneassist.common.AppItemData;
import cn.lorvaria.phoneassist.newadapter.GameDownedAdapter;
import cn.lorvaria.phoneassist.newadapter.GameDowningAdapter;

import com.lidroid.xutils.http.HttpHandler.State;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * A game's detail page downloads its apk from an HTTP server on 127.0.0.1 (which stalls after
 * 16 KB until released); the download manager lists it, pauses and resumes it.
 */
@RunWith(RobolectricTestRunner.class)
public class LorvaRiaAppDetailActivityTest {
	/**
	 * Byte count the held server sends before it stalls; a file of exactly this length shows the
	 * download has started and is stuck mid-file, not finished.
	 */
	private static final int HALF = ApkTestServer.HALF;
	private ApkTestServer server;
	private LocalProxy proxy;
	private File dir;

	@Before
	public void setUp() throws IOException {
		server = new ApkTestServer(5);
		// Held before any request is made, so every download stops at HALF bytes and stays in
		// progress until release() is called.
		server.hold();
		// Answers are matched by substring in the order added. "a=view" returns the description
		// the first test waits for, and both list endpoints return empty data, so their sections
		// load with no rows.
		proxy = new LocalProxy()
				.answer("a=view", "{\"aid\":\"5\",\"title\":\"星河传说\",\"description\":\"一款动作游戏\",\"imgurls\":[],"
						+ "\"pubdate\":\"1500000000\",\"kacount\":0,\"url\":\"http://www.appstore.example/5.html\"}")
				.answer("m=Article&a=lists", "{\"data\":[]}")
				.answer("m=Android&a=lists", "{\"data\":[]}");
		dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gamed");
		dir.mkdirs();
		String path = dir.getPath() + "/";
		// All five static folders get the same path, ending in a slash, and the tests look for the
		// apk at dir/星河传说.apk.
		LorvaRiaAppDetailActivity.downloadDir = path;
		DownloadButtonController.downloadDir = path;
		DownloadManagerActivity.downloadDir = path;
		GameDowningAdapter.downPath = path;
		GameDownedAdapter.downPath = path;
	}

	@After
	public void tearDown() {
		// Closing the proxy first restores the ProxySelector it replaced, so later tests connect
		// directly again.
		proxy.close();
		server.close();
	}

	@Test
	public void theDownloadStartedOnTheDetailPageIsListedPausedAndResumed() throws Exception {
		AppItemData game = new AppItemData();
		game.setId(5);
		game.setDid(7);
		game.setTitle("星河传说");
		game.setAppkey("com.example.xinghe");
		game.setSize(0.06f);
		// did 7 is the id the manager's DownloadInfo is looked up by below, and the link points at
		// the held server.
		game.setWlink(server.url("/game.apk"));
		Intent open = new Intent().putExtra("data", game);
		ActivityController<LorvaRiaAppDetailActivity> controller = Robolectric.buildActivity(LorvaRiaAppDetailActivity.class, open).setup();
		LorvaRiaAppDetailActivity detail = controller.get();
		assertEquals("星河传说", ((TextView) detail.findViewById(R.id.title_text)).getText().toString());
		TextView description = (TextView) detail.findViewById(R.id.desc);
		// The title comes from the intent and is set at once; the description appears only after
		// the a=view answer has been delivered.
		LocalNetwork.idleUntil(() -> "一款动作游戏".equals(description.getText().toString()));
		assertEquals("一款动作游戏", description.getText().toString());

		Button big = (Button) detail.findViewById(R.id.bigdown);
		assertEquals("下载", big.getText().toString());
		big.performClick();
		File apk = new File(dir, "星河传说.apk");
		// The file reaching HALF bytes shows the apk request reached the server; the small button
		// then switches to 暂停 while the download stays in progress.
		LocalNetwork.idleUntil(() -> apk.length() == HALF);
		Button small = (Button) detail.findViewById(R.id.download_btn_xiazai);
		LocalNetwork.idleUntil(() -> "暂停".equals(small.getText().toString()));
		assertEquals("暂停", small.getText().toString());

		detail.findViewById(R.id.base_search).performClick();
		// Under Robolectric the click only records the started intent, so the manager is built
		// from that intent by hand.
		Intent manage = shadowOf(detail).getNextStartedActivity();
		assertEquals(DownloadManagerActivity.class.getName(), manage.getComponent().getClassName());
		DownloadManagerActivity manager = Robolectric.buildActivity(DownloadManagerActivity.class, manage).setup().get();
		ListView list = (ListView) manager.findViewById(R.id.lorvaria_base_list);
		ListAdapter sections = list.getAdapter();
		// Three entries, with the 正在下载 header at position 0 and the game's row at position 1.
		assertEquals(3, sections.getCount());
		assertEquals("正在下载", ((TextView) sections.getView(0, null, list).findViewById(R.id.text)).getText().toString());
		View row = sections.getView(1, null, list);
		assertEquals("星河传说", ((TextView) row.findViewById(R.id.lorvaria_downing_appname)).getText().toString());
		Button rowButton = (Button) row.findViewById(R.id.download_btn_xiazai);
		assertEquals("暂停", rowButton.getText().toString());

		rowButton.performClick();
		// A pause shows in the xUtils handler as CANCELLED; this same DownloadInfo is the one the
		// wait below polls.
		DownloadInfo info = DownloadService.getDownloadManager(manager).getDownloadInfoByid(7);
		assertEquals(State.CANCELLED, info.getState());
		// Released while the download is paused, so the resumed request is not stalled at HALF
		// bytes.
		server.release();
		// Passing the old row as the convert view rebinds it in place, so rowButton, a child of
		// row, shows the new 继续 text.
		row = sections.getView(1, row, list);
		assertEquals("继续", rowButton.getText().toString());

		rowButton.performClick();
		LocalNetwork.idleUntil(() -> info.getState() == State.SUCCESS);
		assertEquals(State.SUCCESS, info.getState());
		assertArrayEquals(server.body, Files.readAllBytes(apk.toPath()));
		Intent install = shadowOf(manager).getNextStartedActivity();
		assertNotNull(install);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertTrue(install.getData().getPath().endsWith("星河传说.apk"));
		controller.destroy();
	}

	@Test
	public void aDownloadFinishingAfterTheManagerIsOpenedAgainLeavesTheNewList() throws Exception {
		AppItemData game = new AppItemData();
		game.setDid(8);
		game.setAppkey("com.example.xinghe");
		File apk = new File(dir, "星河传说.apk");
		// Started directly through the shared download manager with id 8, so no detail page is
		// involved; the file stops at HALF bytes.
		DownloadService.getDownloadManager(RuntimeEnvironment.getApplication()).addNewDownload(server.url("/game.apk"),
				"星河传说", apk.getPath(), true, false, null, 8, game);
		LocalNetwork.idleUntil(() -> apk.length() == HALF);
		// The manager is opened, left and opened again while the download runs.
		ActivityController<DownloadManagerActivity> first = Robolectric.buildActivity(DownloadManagerActivity.class).setup();
		ListView firstList = (ListView) first.get().findViewById(R.id.lorvaria_base_list);
		// Binding row 1 gives the first manager a row for the running download before that manager
		// is destroyed.
		firstList.getAdapter().getView(1, null, firstList);
		first.pause().stop().destroy();
		DownloadManagerActivity again = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
		ListView list = (ListView) again.findViewById(R.id.lorvaria_base_list);
		ListAdapter sections = list.getAdapter();
		sections.getView(1, null, list);
		assertEquals(3, sections.getCount());

		server.release();
		DownloadInfo info = DownloadService.getDownloadManager(again).getDownloadInfoByid(8);
		LocalNetwork.idleUntil(() -> info.getState() == State.SUCCESS);
		// The count is read from the second manager's adapter, and the finished download leaves it
		// with 2 entries instead of 3.
		assertEquals(2, sections.getCount());
	}

	@Test
	public void aDetailPageLeftWhileAnotherIsOpenUnregistersItsOwnReceiver() {
		AppItemData game = new AppItemData();
		game.setId(5);
		game.setAppkey("com.example.xinghe");
		Intent open = new Intent().putExtra("data", game);
		ActivityController<LorvaRiaAppDetailActivity> first = Robolectric.buildActivity(LorvaRiaAppDetailActivity.class, open).setup();
		LorvaRiaAppDetailActivity second = Robolectric.buildActivity(LorvaRiaAppDetailActivity.class, open).setup().get();
		first.pause().stop().destroy();
		// Only TaskRefreshReceiver instances are kept from the registered receivers, so other
		// receivers do not affect the check; once the first page is destroyed, the second page's
		// receiver must be the only one left.
		assertEquals(Collections.singletonList(second.taskRefreshReceiver), shadowOf(RuntimeEnvironment.getApplication())
				.getRegisteredReceivers().stream().map(r -> r.broadcastReceiver)
				.filter(r -> r instanceof LorvaRiaAppDetailActivity.TaskRefreshReceiver).collect(Collectors.toList()));
	}
}
