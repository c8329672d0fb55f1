/*
 * Tests GameDownedAdapter, the list of finished downloads, on an activity built by Robolectric.
 * setUp saves one successful DownloadInfo with did 9 through xUtils DbUtils, reads it back through
 * the DownloadManager and hands the adapter a list holding that object. The apk path is the file
 * name plus .apk, and each test decides whether that file exists. Tests then draw, recycle and
 * click rows, and check labels, started intents, deleted files and the manager's records.
 */
package cn.lorvaria.phoneassist.newadapter;

import static cn.lorvaria.phoneassist.newadapter.RowData.text;
import static cn.lorvaria.phoneassist.newadapter.RowData.visibility;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import cn.lorvaria.download.ContentDB;
import cn.lorvaria.download.DownloadInfo;
import cn.lorvaria.download.DownloadManager;
import cn.lorvaria.download.DownloadService;
import cn.lorvaria.phoneassist.DownloadManagerActivity;
import cn.lorvaria.phoneassist.LorvaRiaAppDetailActivity;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.AppItemData;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.http.HttpHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The finished downloads on the download page: each row offers to install its apk, and its menu
 * deletes the download or opens the game's detail.
 */
@RunWith(RobolectricTestRunner.class)
public class GameDownedAdapterTest {
	private FragmentActivity activity;
	private DownloadManager manager;
	/**
	 * The same list object goes to the adapter, so removals made by the adapter show up here, as
	 * the second test checks.
	 */
	private final List<DownloadInfo> list = new ArrayList<DownloadInfo>();
	private GameDownedAdapter adapter;
	private ListView listView;
	private File apk;

	@Before
	public void setUp() throws Exception {
		// The returned context is not used. Rows are built on the activity so that the intents
		// they start can be read from it.
		RowData.freshContext();
		activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		GameDownedAdapter.downPath = RowData.apkDir(activity);
		DownloadInfo done = new DownloadInfo();
		done.setDid(9);
		done.setAppid(90);
		done.setAppkey("com.example.star");
		done.setFileName("星际远征");
		done.setState(HttpHandler.State.SUCCESS);
		done.setFileLength(1048576);
		done.setProgress(1048576);
		done.setSize(1.0f);
		// The record is saved before the manager is fetched, so getDownloadInfoByid(9) below finds
		// it.
		DbUtils.create(activity, ContentDB.DNNAME).saveBindingId(done);
		// The file is not created here, so each test chooses whether the apk is present.
		apk = new File(GameDownedAdapter.downPath + "星际远征.apk");
		manager = DownloadService.getDownloadManager(activity);
		list.add(manager.getDownloadInfoByid(9));
		listView = new ListView(activity);
		adapter = new GameDownedAdapter(activity, list, listView);
	}

	@Test
	public void finishedRowOffersInstallAndItsMenu() throws Exception {
		apk.createNewFile();
		View row = adapter.getView(0, null, listView);
		assertEquals("星际远征", text(row, R.id.lorvaria_downing_appname));
		// Length and progress are both 1048576 bytes, so both sides of the size text read 1.0M.
		assertEquals("1.0M/1.0M", text(row, R.id.lorvaria_dowing_size));
		assertEquals("安装", text(row, R.id.download_btn_xiazai));
		assertEquals(View.GONE, visibility(row, R.id.menu_item));

		// The menu starts hidden and opens on show_menu. The detail item then carries the game's
		// appid 90 and appkey in an AppItemData.
		row.findViewById(R.id.show_menu).performClick();
		assertEquals(View.VISIBLE, visibility(row, R.id.menu_item));
		row.findViewById(R.id.menu_detail).performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(LorvaRiaAppDetailActivity.class.getName(), detail.getComponent().getClassName());
		AppItemData game = (AppItemData) detail.getSerializableExtra("data");
		assertEquals(90, game.getId());
		assertEquals("com.example.star", game.getAppkey());

		// Delete is expected to remove the apk, the row and the manager's record together.
		row.findViewById(R.id.menu_delete).performClick();
		assertFalse(apk.exists());
		assertEquals(0, adapter.getCount());
		assertNull(manager.getDownloadInfoByid(9));
	}

	@Test
	public void finishedRowWhoseApkIsGoneLeavesTheList() {
		// With no apk on disk, drawing the row alone is expected to drop it from the adapter, the
		// manager and the shared list.
		adapter.getView(0, null, listView);
		assertEquals(0, adapter.getCount());
		assertNull(manager.getDownloadInfoByid(9));
		assertTrue(list.isEmpty());
	}

	@Test
	public void finishedRowInstallsWithoutANetwork() throws Exception {
		apk.createNewFile();
		View row = adapter.getView(0, null, listView);
		// The network is cleared after the row is drawn, so installing an apk already on disk must
		// not need a connection. The installer intent is ACTION_VIEW on the apk path.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		row.findViewById(R.id.download_btn_xiazai).performClick();
		Intent installer = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals(apk.getAbsolutePath(), installer.getData().getPath());
	}

	@Test
	public void aFinishedDownloadDeletedOnTheDownloadPageLeavesItsList() throws Exception {
		apk.createNewFile();
		// The download page takes its folder from the static downloadDir, pointed here at the same
		// folder so it finds the apk.
		DownloadManagerActivity.downloadDir = GameDownedAdapter.downPath;
		DownloadManagerActivity page = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
		ListView sections = (ListView) page.findViewById(R.id.lorvaria_base_list);
		// Position 2 of the page's section list is taken to be the finished row. After it is
		// deleted, the list holds two rows.
		sections.getAdapter().getView(2, null, sections).findViewById(R.id.menu_delete).performClick();
		assertEquals(2, sections.getAdapter().getCount());
	}

	@Test
	public void aStoppedDownloadWhoseApkIsGoneLeavesTheListWhenTapped() {
		// Marking the shared info cancelled sends the tap down the stopped-download path with no
		// apk on disk.
		manager.getDownloadInfoByid(9).setState(HttpHandler.State.CANCELLED);
		adapter.getView(0, null, listView).findViewById(R.id.download_btn_xiazai).performClick();
		assertEquals(0, adapter.getCount());
		assertNull(manager.getDownloadInfoByid(9));
	}

	@Test
	public void aRowWhoseDownloadIsGoneKeepsItsGameAndButton() throws Exception {
		apk.createNewFile();
		View row = adapter.getView(0, null, listView);
		// The record is removed after the row is drawn. The rebound, clicked row must still show
		// the game name and the install label.
		manager.removeDownload(manager.getDownloadInfoByid(9));
		adapter.getView(0, row, listView).findViewById(R.id.download_btn_xiazai).performClick();
		assertEquals("星际远征", text(row, R.id.lorvaria_downing_appname));
		assertEquals("安装", text(row, R.id.download_btn_xiazai));
	}
}
