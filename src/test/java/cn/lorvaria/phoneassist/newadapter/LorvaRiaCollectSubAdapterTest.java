/*
 * Builds collection rows through LorvaRiaCollectSubAdapter.getView and reads back what each row
 * shows: the rank number, the first row's screenshot strip, and the download button's label. The
 * label follows the installed package version, the stored or running download record, and the
 * trial task record. Each test first fills the items list and puts installs, download records and
 * task records in place through RowData. It then builds the adapter and inflates rows with a null
 * convert view, so every row is made fresh. The claim test answers its request from a scripted
 * LocalNetwork and waits for the resulting toast before checking the row.
 */
package cn.lorvaria.phoneassist.newadapter;

import static cn.lorvaria.phoneassist.newadapter.RowData.text;
import static cn.lorvaria.phoneassist.newadapter.RowData.visibility;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.lorvaria.download.DownloadManager;
import cn.lorvaria.download.DownloadService;
import cn.lorvaria.phoneassist.ImagePreviewActivity;
import cn.lorvaria.phoneassist.LocalNetwork;
import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.AppItemData;
import cn.lorvaria.phoneassist.common.TaskStatusRecord;
import cn.lorvaria.phoneassist.database.TaskStatusStore;
import cn.lorvaria.phoneassist.newview.HorizontalListView;

import com.lidroid.xutils.http.HttpHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a game collection: the download button's label per install, download and task state,
 * the rank column, and the screenshot strip of the first row.
 */
@RunWith(RobolectricTestRunner.class)
public class LorvaRiaCollectSubAdapterTest {
	private Context context;
	private ListView listView;
	/**
	 * Every adapter a test builds shares this list. JUnit makes a new test instance per test, so
	 * the list starts empty each time.
	 */
	private final List<AppItemData> items = new ArrayList<AppItemData>();

	@Before
	public void setUp() throws Exception {
		context = RowData.freshContext();
		// The adapter's apk directory is a static field, so it is pointed at the new application's
		// files directory before each test. The download test creates G13.apk there.
		LorvaRiaCollectSubAdapter.downPath = RowData.apkDir(context);
		listView = new ListView(context);
	}

	/**
	 * The rank and strip test passes true for both flags, and the label tests pass false for both.
	 * Every test passes 720 as the last argument.
	 */
	private LorvaRiaCollectSubAdapter adapter(boolean firstShow, boolean showTop) {
		return new LorvaRiaCollectSubAdapter(context, items, firstShow, showTop, listView, 720);
	}

	/**
	 * Inflates a new row without a convert view and returns the download button's text.
	 */
	private String label(LorvaRiaCollectSubAdapter adapter, int position) {
		return text(adapter.getView(position, null, listView), R.id.download_btn_xiazai);
	}

	@Test
	public void firstRowShowsRankAndScreenshotsThatOpenThePreview() {
		items.add(RowData.app("{'did':1,'title':'A','appkey':'com.example.a','versioncode':3,"
				+ "'imgurls':['http://127.0.0.1:1/a1.jpg','http://127.0.0.1:1/a2.jpg']}"));
		items.add(RowData.app("{'did':2,'title':'B','appkey':'com.example.b','versioncode':3,"
				+ "'imgurls':['http://127.0.0.1:1/b1.jpg']}"));
		LorvaRiaCollectSubAdapter adapter = adapter(true, true);

		View first = adapter.getView(0, null, listView);
		assertEquals("1", text(first, R.id.top_txt));
		// The first row's strip is visible, with one entry per screenshot URL of item 0. The
		// second row shows rank 2, but its strip is gone.
		HorizontalListView strip = (HorizontalListView) first.findViewById(R.id.horizeon_list);
		assertEquals(View.VISIBLE, strip.getVisibility());
		assertEquals(2, strip.getAdapter().getCount());
		View second = adapter.getView(1, null, listView);
		assertEquals("2", text(second, R.id.top_txt));
		assertEquals(View.GONE, visibility(second, R.id.horizeon_list));

		// Taps the second screenshot (position 1). The preview gets item 0's whole URL array, and
		// the expected position extra is 0, not the tapped index; the default of -9 can never
		// pass.
		strip.performItemClick(null, 1, 1);
		Intent preview = shadowOf((Application) context).getNextStartedActivity();
		assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
		assertArrayEquals(items.get(0).getImgurls(), preview.getStringArrayExtra("imgurls"));
		assertEquals(0, preview.getIntExtra("position", -9));
	}

	@Test
	public void labelFollowsTheInstalledVersion() {
		items.add(RowData.app("{'did':1,'title':'A','appkey':'com.example.a','versioncode':3}"));
		items.add(RowData.app("{'did':2,'title':'B','appkey':'com.example.b','versioncode':3}"));
		items.add(RowData.app("{'did':3,'title':'C','appkey':'com.example.c','versioncode':3}"));
		RowData.install(context, "com.example.b", 3);
		RowData.install(context, "com.example.c", 2);
		LorvaRiaCollectSubAdapter adapter = adapter(false, false);

		// Not installed reads download (下载). Installed version 3, equal to the item's versioncode
		// 3, reads open (打开). Installed version 2, below 3, reads update (更新).
		assertEquals("下载", label(adapter, 0));
		assertEquals("打开", label(adapter, 1));
		assertEquals("更新", label(adapter, 2));
	}

	@Test
	public void labelFollowsTheDownload() throws Exception {
		for (int did = 11; did <= 15; did++) {
			items.add(RowData.app("{'did':" + did + ",'title':'G" + did + "','appkey':'com.example.g" + did
					+ "','versioncode':1}"));
		}
		// One record per row: did 11 failed at 1024 of 4096 bytes, 12 finished, and 13 paused at
		// 1024 of 4096. Records 14 and 15 are empty and are made running below.
		RowData.storeDownload(context, 11, HttpHandler.State.FAILURE, 4096, 1024);
		RowData.storeDownload(context, 12, HttpHandler.State.SUCCESS, 4096, 4096);
		RowData.storeDownload(context, 13, HttpHandler.State.CANCELLED, 4096, 1024);
		// The apk name is the item title plus .apk. With G13.apk present the paused did 13 reads
		// continue, while did 12 has no apk file.
		new File(LorvaRiaCollectSubAdapter.downPath + "G13.apk").createNewFile();
		RowData.storeDownload(context, 14, HttpHandler.State.CANCELLED, 0, 0);
		RowData.storeDownload(context, 15, HttpHandler.State.CANCELLED, 0, 0);
		LorvaRiaCollectSubAdapter adapter = adapter(false, false);
		DownloadManager manager = DownloadService.getDownloadManager(context);
		// Two downloads that are running right now: one queued, one receiving data.
		RowData.running(manager.getDownloadInfoByid(14), HttpHandler.State.WAITING);
		RowData.running(manager.getDownloadInfoByid(15), HttpHandler.State.LOADING);

		// A failed download with some progress reads continue (继续) and keeps its progress bar
		// visible.
		View failed = adapter.getView(0, null, listView);
		assertEquals("继续", text(failed, R.id.download_btn_xiazai));
		assertEquals(View.VISIBLE, visibility(failed, R.id.progress_bar));
		// A finished download whose apk is gone is dropped and offered again.
		assertEquals("下载", label(adapter, 1));
		assertNull(manager.getDownloadInfoByid(12));
		assertEquals("继续", label(adapter, 2));
		// A waiting record reads wait (等待). A loading record reads pause (暂停) and hides the app
		// info line.
		assertEquals("等待", label(adapter, 3));
		View loading = adapter.getView(4, null, listView);
		assertEquals("暂停", text(loading, R.id.download_btn_xiazai));
		assertEquals(View.GONE, visibility(loading, R.id.lin_app_info));
	}

	@Test
	public void taskRowsFollowTheTaskRecord() throws Exception {
		// Every item gets a task with bonus 10 and playtime 0, and the taskid is formatted in per
		// row.
		String task = ",'versioncode':1,'task':{'taskid':%d,'bonus':10,'playtime':0}}";
		items.add(RowData.app("{'did':21,'title':'T1','appkey':'com.example.t1'" + String.format(task, 501)));
		items.add(RowData.app("{'did':22,'title':'T2','appkey':'com.example.t2'" + String.format(task, 502)));
		items.add(RowData.app("{'did':23,'title':'T3','appkey':'com.example.t3'" + String.format(task, 503)));
		items.add(RowData.app("{'did':24,'title':'T4','appkey':'com.example.t4'" + String.format(task, 504)));
		// State 6 marks task 501 finished, so its row reads open and shows the task text with 1
		// minute and 10 coins.
		RowData.storeTask(context, 501, "com.example.t1", 6, 0, 0);
		// A play time of 0 counts as one minute.
		RowData.storeTask(context, 502, "com.example.t2", 5, 60 * 1000, 0);
		// Record 503 has state 3 and its game is installed, which gives the try label (体验).
		RowData.storeTask(context, 503, "com.example.t3", 3, 0, 0);
		RowData.install(context, "com.example.t3", 1);
		RowData.install(context, "com.example.t4", 1);
		LorvaRiaCollectSubAdapter adapter = adapter(false, false);

		View finished = adapter.getView(0, null, listView);
		assertEquals("打开", text(finished, R.id.download_btn_xiazai));
		assertEquals("下载试玩1分钟领10金币，可兑换Q币等奖品", text(finished, R.id.mark_txt));
		assertEquals("领取", label(adapter, 1));
		assertEquals("体验", label(adapter, 2));
		// Installed, but the task was never started from here: the game only opens.
		assertEquals("打开", label(adapter, 3));
	}

	@Test
	public void aClaimAnswerBringsTheButtonBack() throws Exception {
		// The claim request a=setGold is answered with data true through the queue set in
		// MainApplication.imageQueue. A user id and the bound-phone flag are stored in the
		// phoneassist preferences before the tap.
		MainApplication.imageQueue = new LocalNetwork().answer("a=setGold", "{data:true}").queue;
		context.getSharedPreferences("phoneassist", 0).edit().putInt("uid", 7).putInt("bindPhone", 1).commit();
		items.add(RowData.app("{'did':21,'title':'T1','appkey':'com.example.t1','versioncode':1,"
				+ "'task':{'taskid':501,'bonus':10,'playtime':1}}"));
		RowData.storeTask(context, 501, "com.example.t1", 5, 60 * 1000, 1);
		TaskStatusStore.getInstance(context).save(new TaskStatusRecord(501, "com.example.t1", 0, 1, 1));
		View row = adapter(false, false).getView(0, null, listView);
		// Right after the tap, the button is hidden while the claim is under way.
		row.findViewById(R.id.download_btn_xiazai).performClick();
		assertEquals(View.GONE, visibility(row, R.id.download_btn_xiazai));
		// Waits for the success toast carrying the 10-coin bonus. The row then shows the button
		// again, hides processBar and reads open.
		LocalNetwork.idleUntil(() -> "任务完成，获取10金币".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, visibility(row, R.id.download_btn_xiazai));
		assertEquals(View.GONE, visibility(row, R.id.processBar));
		assertEquals("打开", text(row, R.id.download_btn_xiazai));
	}
}
