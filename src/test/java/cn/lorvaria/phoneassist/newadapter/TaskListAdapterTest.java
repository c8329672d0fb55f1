/*
 * Builds TaskListAdapter rows from TaskData parsed with Gson and checks the button label against
 * package installs, task records and download records, along with the gold and description texts.
 * Each task wraps one game whose nested task repeats the outer task fields. RowData stores
 * install, task and download state before the adapter is made. The last test scripts a refused
 * claim and checks that both the row and the stored task state stay ready for another claim.
 */
package cn.lorvaria.phoneassist.newadapter;

import static cn.lorvaria.phoneassist.newadapter.RowData.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import cn.lorvaria.download.DownloadManager;
import cn.lorvaria.download.DownloadService;
import cn.lorvaria.phoneassist.LocalNetwork;
import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.TaskData;
import cn.lorvaria.phoneassist.common.TaskStatusRecord;
import cn.lorvaria.phoneassist.database.TaskStatusStore;
import cn.lorvaria.phoneassist.sqlite.TaskDownloadDao;

import com.google.gson.Gson;
import com.lidroid.xutils.http.HttpHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The task list: one game per task, and what its button says for the game's install, download and
 * task state.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskListAdapterTest {
	private Context context;
	private ListView listView;
	private final List<TaskData> tasks = new ArrayList<TaskData>();

	@Before
	public void setUp() throws Exception {
		context = RowData.freshContext();
		// downPath is static and shared by every adapter instance, so each test points it at the
		// fresh application's apk directory.
		TaskListAdapter.downPath = RowData.apkDir(context);
		listView = new ListView(context);
	}

	/** A task as the task list request returns it, with its game. */
	private void task(int taskid, int did, String appkey) {
		// The same fields (bonus 20, playtime 2) serve both the task and its game's nested task,
		// so the row's gold text reads 20.
		String taskJson = "'taskid':" + taskid + ",'bonus':20,'playtime':2";
		tasks.add(new Gson().fromJson("{" + taskJson + ",'prize':'Q币','description':'试玩2分钟','appinfo':[{'did':"
				+ did + ",'title':'G" + did + "','appkey':'" + appkey + "','versioncode':1,'task':{" + taskJson
				+ "}}]}", TaskData.class));
	}

	private String label(TaskListAdapter adapter, int position) {
		return text(adapter.getView(position, null, listView), R.id.download_btn_xiazai);
	}

	@Test
	public void labelFollowsTheInstallAndTheStartedTask() throws Exception {
		task(601, 1, "com.example.a");
		task(602, 2, "com.example.b");
		task(603, 3, "com.example.c");
		RowData.install(context, "com.example.b", 1);
		RowData.install(context, "com.example.c", 1);
		// Only task 603 gets a record, with state 1. Task 602's game is installed but has no
		// record.
		RowData.storeTask(context, 603, "com.example.c", 1, 0, 2);
		TaskListAdapter adapter = new TaskListAdapter(context, tasks, listView);

		View notInstalled = adapter.getView(0, null, listView);
		assertEquals("下载", text(notInstalled, R.id.download_btn_xiazai));
		assertEquals("20", text(notInstalled, R.id.tv_gold));
		assertEquals("试玩2分钟", text(notInstalled, R.id.tv_task_des));
		// Installed before the task was taken: the game only opens.
		assertEquals("打开", label(adapter, 1));
		// Installed from the task's download: the trial can start, and the task is marked installed.
		assertEquals("体验", label(adapter, 2));
		// The record is read back from TaskDownloadDao after getView, so binding the row is what
		// writes the new state.
		assertEquals(4, TaskDownloadDao.getInstance(context).getTaskDownloadInfoByTaskid(603).getState());
	}

	@Test
	public void labelFollowsTheTaskState() throws Exception {
		task(611, 11, "com.example.t1");
		task(612, 12, "com.example.t2");
		task(613, 13, "com.example.t3");
		// With playtime 2: state 6 reads open, 60000 ms reads continue trial, and 120000 ms reads
		// claim.
		RowData.storeTask(context, 611, "com.example.t1", 6, 0, 2);
		RowData.storeTask(context, 612, "com.example.t2", 5, 60 * 1000, 2);
		RowData.storeTask(context, 613, "com.example.t3", 5, 2 * 60 * 1000, 2);
		TaskListAdapter adapter = new TaskListAdapter(context, tasks, listView);

		assertEquals("打开", label(adapter, 0));
		assertEquals("继续体验", label(adapter, 1));
		assertEquals("领取", label(adapter, 2));
	}

	@Test
	public void labelFollowsTheDownload() throws Exception {
		task(621, 21, "com.example.d1");
		task(622, 22, "com.example.d2");
		task(623, 23, "com.example.d3");
		// The records are stored as CANCELLED and switched by RowData.running once the manager
		// holds them. STARTED reads preparing (准备中) and LOADING reads downloading (下载中).
		RowData.storeDownload(context, 21, HttpHandler.State.CANCELLED, 0, 0);
		RowData.storeDownload(context, 22, HttpHandler.State.CANCELLED, 0, 0);
		RowData.storeDownload(context, 23, HttpHandler.State.SUCCESS, 4096, 4096);
		TaskListAdapter adapter = new TaskListAdapter(context, tasks, listView);
		DownloadManager manager = DownloadService.getDownloadManager(context);
		RowData.running(manager.getDownloadInfoByid(21), HttpHandler.State.STARTED);
		RowData.running(manager.getDownloadInfoByid(22), HttpHandler.State.LOADING);

		assertEquals("准备中", label(adapter, 0));
		assertEquals("下载中", label(adapter, 1));
		// The finished download's apk is gone: the record is dropped and the game offered again.
		assertEquals("下载", label(adapter, 2));
		assertNull(manager.getDownloadInfoByid(23));
	}

	@Test
	public void aClaimRefusedForAnUnmetConditionCanBeClaimedAgain() throws Exception {
		// setGold is answered with data false and errcode -6, which leads to the retry toast
		// checked below.
		LocalNetwork net = new LocalNetwork().answer("a=setGold", "{data:false,errcode:-6}");
		MainApplication.imageQueue = net.queue;
		context.getSharedPreferences("phoneassist", 0).edit().putInt("uid", 7).putInt("bindPhone", 1).commit();
		task(631, 31, "com.example.c1");
		// runTime of 3 minutes exceeds playtime 2, so the row starts at claim.
		RowData.storeTask(context, 631, "com.example.c1", 5, 3 * 60 * 1000, 2);
		TaskStatusStore.getInstance(context).save(new TaskStatusRecord(631, "com.example.c1", 0, 1, 1));
		Button button = (Button) new TaskListAdapter(context, tasks, listView).getView(0, null, listView)
				.findViewById(R.id.download_btn_xiazai);

		button.performClick();
		LocalNetwork.idleUntil(() -> "不符合领取条件,请重新尝试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("不符合领取条件,请重新尝试", ShadowToast.getTextOfLatestToast());
		// After the refusal the label is still claim and the record keeps state 5.
		assertEquals("领取", button.getText().toString());
		assertEquals(5, TaskDownloadDao.getInstance(context).getTaskDownloadInfoByTaskid(631).getState());
	}
}
