/*
 * Draws GameDetailLeisiAdapter rows through Robolectric and reads back the download button's text
 * after each state is set up. The states are installed packages, stored downloads with their apk
 * files, download records switched to running states, and trial task records. The last two tests
 * wire a LocalNetwork that answers the coin-claim request, click the button and wait for the
 * resulting toast. They then check the task state kept by TaskDownloadDao.
 */
package cn.lorvaria.phoneassist.newadapter;

import static cn.lorvaria.phoneassist.newadapter.RowData.text;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import cn.lorvaria.download.DownloadManager;
import cn.lorvaria.download.DownloadService;
import cn.lorvaria.phoneassist.LocalNetwork;
import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.AppItemData;
import cn.lorvaria.phoneassist.common.TaskStatusRecord;
import cn.lorvaria.phoneassist.database.TaskStatusStore;
import cn.lorvaria.phoneassist.sqlite.TaskDownloadDao;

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
 * The related games on a game's detail page: what each one's download button says for its install,
 * download and task state.
 */
@RunWith(RobolectricTestRunner.class)
public class GameDetailLeisiAdapterTest {
	private Context context;
	private ListView listView;
	/**
	 * JUnit builds a new test instance per test, so this list starts empty, and each test fills it
	 * before building the adapter.
	 */
	private final List<AppItemData> items = new ArrayList<AppItemData>();

	@Before
	public void setUp() throws Exception {
		context = RowData.freshContext();
		// downPath is static, so it is reset per test to this context's apk folder. The second
		// test creates its <title>.apk files under it.
		GameDetailLeisiAdapter.downPath = RowData.apkDir(context);
		listView = new ListView(context);
	}

	/**
	 * Builds a fresh row for the position with no recycled view and reads the download button's
	 * text.
	 */
	private String label(GameDetailLeisiAdapter adapter, int position) {
		return text(adapter.getView(position, null, listView), R.id.download_btn_xiazai);
	}

	@Test
	public void labelFollowsTheInstalledVersion() {
		items.add(RowData.app("{'did':1,'title':'A','appkey':'com.example.a','versioncode':3}"));
		items.add(RowData.app("{'did':2,'title':'B','appkey':'com.example.b','versioncode':3}"));
		items.add(RowData.app("{'did':3,'title':'C','appkey':'com.example.c','versioncode':3}"));
		// B is installed at its listed versioncode 3, C at the older 2, and A not at all, so the
		// three labels differ only by installed version.
		RowData.install(context, "com.example.b", 3);
		RowData.install(context, "com.example.c", 2);
		GameDetailLeisiAdapter adapter = new GameDetailLeisiAdapter(context, items);

		assertEquals("下载", label(adapter, 0));
		assertEquals("A", text(adapter.getView(0, null, listView), R.id.lorvaria_tyadapter_appname));
		assertEquals("打开", label(adapter, 1));
		assertEquals("更新", label(adapter, 2));
	}

	@Test
	public void labelFollowsTheDownload() throws Exception {
		for (int did = 11; did <= 14; did++) {
			items.add(RowData.app("{'did':" + did + ",'title':'G" + did + "','appkey':'com.example.g" + did
					+ "','versioncode':1}"));
		}
		// Game 11 is cancelled part way with its apk present. Game 12 is finished with its apk.
		// Games 13 and 14 have nothing downloaded and are marked running below.
		RowData.storeDownload(context, 11, HttpHandler.State.CANCELLED, 4096, 1024);
		new File(GameDetailLeisiAdapter.downPath + "G11.apk").createNewFile();
		RowData.storeDownload(context, 12, HttpHandler.State.SUCCESS, 4096, 4096);
		new File(GameDetailLeisiAdapter.downPath + "G12.apk").createNewFile();
		RowData.storeDownload(context, 13, HttpHandler.State.CANCELLED, 0, 0);
		RowData.storeDownload(context, 14, HttpHandler.State.CANCELLED, 0, 0);
		GameDetailLeisiAdapter adapter = new GameDetailLeisiAdapter(context, items);
		// The running states are set after the adapter is built, on the manager's own info
		// objects. The expected labels therefore rely on getView reading the state when each row
		// is drawn.
		DownloadManager manager = DownloadService.getDownloadManager(context);
		RowData.running(manager.getDownloadInfoByid(13), HttpHandler.State.STARTED);
		RowData.running(manager.getDownloadInfoByid(14), HttpHandler.State.LOADING);

		assertEquals("继续", label(adapter, 0));
		assertEquals("安装", label(adapter, 1));
		assertEquals("准备", label(adapter, 2));
		assertEquals("暂停", label(adapter, 3));
	}

	@Test
	public void taskRowsFollowTheTaskRecord() throws Exception {
		// JSON tail shared by the three games: versioncode 1 and a task with bonus 10 and playtime
		// 3, closing the object. Only the taskid varies.
		String task = ",'versioncode':1,'task':{'taskid':%d,'bonus':10,'playtime':3}}";
		items.add(RowData.app("{'did':21,'title':'T1','appkey':'com.example.t1'" + String.format(task, 501)));
		items.add(RowData.app("{'did':22,'title':'T2','appkey':'com.example.t2'" + String.format(task, 502)));
		items.add(RowData.app("{'did':23,'title':'T3','appkey':'com.example.t3'" + String.format(task, 503)));
		// The three records differ in stored state (6, 5, 1) and in the millisecond value, which
		// is two minutes for T2. Only T3 is also installed.
		RowData.storeTask(context, 501, "com.example.t1", 6, 0, 3);
		RowData.storeTask(context, 502, "com.example.t2", 5, 2 * 60 * 1000, 3);
		RowData.storeTask(context, 503, "com.example.t3", 1, 0, 3);
		RowData.install(context, "com.example.t3", 1);
		GameDetailLeisiAdapter adapter = new GameDetailLeisiAdapter(context, items);

		assertEquals("打开", label(adapter, 0));
		assertEquals("继续体验", label(adapter, 1));
		assertEquals("体验", label(adapter, 2));
	}

	/**
	 * A logged-in user whose trial of each game has run its play time, its opening reported, and
	 * the server answering the coin claim with the given body.
	 */
	private GameDetailLeisiAdapter playedTrials(String claimAnswer, int... taskids) throws Exception {
		// Requests whose URL contains a=setGold get claimAnswer. imageQueue is swapped for the
		// local queue so requests sent on it are answered here.
		LocalNetwork net = new LocalNetwork().answer("a=setGold", claimAnswer);
		MainApplication.imageQueue = net.queue;
		// A uid of 7 and bindPhone 1 in the phoneassist preferences make up the logged-in,
		// phone-bound user.
		context.getSharedPreferences("phoneassist", 0).edit().putInt("uid", 7).putInt("bindPhone", 1).commit();
		for (int taskid : taskids) {
			String game = "com.example.t" + taskid;
			items.add(RowData.app("{'did':" + taskid + ",'title':'T" + taskid + "','appkey':'" + game
					+ "','versioncode':1,'task':{'taskid':" + taskid + ",'bonus':10,'playtime':2}}"));
			// Each trial is stored in state 5 with three minutes played against a two-minute play
			// time. The record's opening is also marked reported, so the row offers the claim.
			RowData.storeTask(context, taskid, game, 5, 3 * 60 * 1000, 2);
			TaskStatusStore.getInstance(context).save(new TaskStatusRecord(taskid, game, 0, 1, 1));
		}
		return new GameDetailLeisiAdapter(context, items);
	}

	@Test
	public void aClaimAnsweredAfterItsRowShowsAnotherGameFinishesTheClaimedTask() throws Exception {
		GameDetailLeisiAdapter adapter = playedTrials("{data:true}", 501, 502);
		View row = adapter.getView(0, null, listView);
		// Clicking sends the claim for task 501. The same row view is then rebound to position 1
		// before the answer arrives, so the answer must be applied to the task that was clicked,
		// not to the game the view now shows.
		row.findViewById(R.id.download_btn_xiazai).performClick();
		// The list scrolls before the answer comes: the row now shows the second game.
		adapter.getView(1, row, listView);
		LocalNetwork.idleUntil(() -> "任务完成，获取10金币".equals(ShadowToast.getTextOfLatestToast()));
		// Task 501 moves to state 6 while 502 stays at 5, and the row, now showing 502, still
		// offers its claim label.
		assertEquals(6, TaskDownloadDao.getInstance(context).getTaskDownloadInfoByTaskid(501).getState());
		assertEquals(5, TaskDownloadDao.getInstance(context).getTaskDownloadInfoByTaskid(502).getState());
		assertEquals("领取", text(row, R.id.download_btn_xiazai));
	}

	@Test
	public void aClaimRefusedToBeTriedAgainKeepsTheTrial() throws Exception {
		// A false answer with errcode -6 is expected to bring the retry toast, leave the claim
		// label on the button and keep task 501 at state 5.
		GameDetailLeisiAdapter adapter = playedTrials("{data:false,errcode:-6}", 501);
		View row = adapter.getView(0, null, listView);
		row.findViewById(R.id.download_btn_xiazai).performClick();
		LocalNetwork.idleUntil(() -> "不符合领取条件,请重新尝试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("领取", text(row, R.id.download_btn_xiazai));
		assertEquals(5, TaskDownloadDao.getInstance(context).getTaskDownloadInfoByTaskid(501).getState());
	}
}
