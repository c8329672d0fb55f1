/*
 * Shows a paged list of new games and keeps each row's download state in step with the local
 * download database. onCreate records the starting sizes of the two download lists, wires the
 * views and requests the first page. On API levels above 18 that request goes through Volley;
 * below that it runs on a plain thread. Each onResume starts a background sync that rewrites row
 * states from the database and, only when something changed, posts a refresh task to uiHandler so
 * the adapter is touched on the main looper. onStop cancels queued requests tagged with this
 * activity.
 */
package cn.lorvaria.phoneassist;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorvaria.phoneassist.adapter.AppListAdapter;
import cn.lorvaria.phoneassist.common.AppListItemData;
import cn.lorvaria.phoneassist.common.DownMissonData;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.db.DownloadDb;
import cn.lorvaria.phoneassist.gametools.LogUtil;
import cn.lorvaria.phoneassist.gametools.TaskHandler;
import cn.lorvaria.phoneassist.task.CallbackTask;
import cn.lorvaria.phoneassist.net.ResponseCallback;

import com.android.volley.RequestQueue;
import com.lorvaria.marketminiserver.DaemonServiceServer;

import java.util.ArrayList;
import java.util.List;

public class NewGameActivity extends Activity {
	private TextView titleView;

	private ImageView backButton;

	private ImageView refreshButton;

	/**
	 * Shared handler bound to the main looper, reachable from other classes without an instance of
	 * this activity.
	 */
	public static Handler mainHandler = new GameMainHandler(Looper.getMainLooper());


	RelativeLayout listLayout;

	Handler uiHandler;

	List<AppListItemData> appItems;
	public static AppListAdapter gameAdapter;
	static ListView gameList;
	View emptyView; // 没有数据时显示的布局
	View footerView; // 加载更多时显示的布局
	int pageIndex = 1; // 请求新游的页码
	boolean loadingEnabled = true; // 控制是否还能加载更多的
	/**
	 * 是否正在加载
	 */
	boolean loading = false;

	ImageView footerButton;
	/**
	 * pendingCount is the size of the mission list at the latest sync and lastPendingCount the
	 * size before it; a difference alone forces an adapter refresh even when no row state changed.
	 */
	int pendingCount = 0;
	int lastPendingCount = 0;

	/**
	 * Same pair for the download list; onCreate sets both to the current size, so the first sync
	 * refreshes only if that list has grown or shrunk since then.
	 */
	int taskCount = 0;
	int lastTaskCount = 1;

	private LayoutInflater inflater;

	ProgressBar progressBar;
	final ResponseCallback stateCallback = new GameStateCallback(this);

	/**
	 * Both branches start the first-page request, and the choice rests only on SDK level: API 18
	 * and lower use LoadGameThread instead of the shared Volley queue.
	 */
	final void loadGameList() {

		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
			requestQueue.add(new GameListRequest(this, buildGameListUrl(),
					new GameListSuccess(this), new GameListError(this)));

		} else {
			new LoadGameThread(this).start();
		}

	}

	private final AbsListView.OnScrollListener scrollListener = new GameScrollListener(this);

	final ResponseCallback installCallback = new GameInstallCallback(this);
	RequestQueue requestQueue;

	/**
	 * Wraps a GameListTask in a Message so the list update runs on uiHandler's main looper rather
	 * than on the calling thread.
	 */
	static void sendListMessage(NewGameActivity activity) {
		Message message = Message.obtain();
		message.obj = new GameListTask(activity);
		activity.uiHandler.sendMessage(message);
	}

	static void runCallback(NewGameActivity activity, ResponseCallback callback) {
		new CallbackTask().run(callback, activity);
	}

	/**
	 * 用下载记录同步列表中各应用的状态，有变化时通知刷新
	 */
	static void syncAppStates(NewGameActivity activity, List list,
			ArrayAdapter adapter) {
		try {
			// Runs only when the list holds at least one item and the first has a name; an empty
			// list is left as it is and no refresh is sent.
			if (list != null && list.size() > 0
					&& ((AppListItemData) list.get(0)).getName() != null) {
				new ArrayList<DownMissonData>();
				DownloadDb.getInstance(activity);
				// taskCount is refreshed from this list on every sync and compared with
				// lastTaskCount near the end.
				List missions = DownloadDb.getDownloadList();
				activity.taskCount = missions.size();
				int changed = 0;
				// Items with no download entry show as not downloaded; the two passes below set
				// the others.
				for (int j = 0; j < list.size(); j++) {
					if (((AppListItemData) list.get(j)).getState() != 0) {
						((AppListItemData) list.get(j)).setState(0);
						changed = 1;
					}
				}
				// First pass over the download list: state 0 keeps the row at 0, 1 becomes 4, 3
				// becomes 7, and any other state leaves the 0 set above; e.g. a matching entry
				// with state 1 on a row showing 0 sets it to 4 and marks changed.
				for (int i = 0; i < missions.size(); i++) {
					LogUtil.logDebugAt("name of mList1:"
							+ ((DownMissonData) missions.get(i)).getName());
					for (int j = 0; j < list.size(); j++) {
						if (((DownMissonData) missions.get(i)).getId() == ((AppListItemData) list.get(j)).getId()) {
							LogUtil.logDebugAt("name of appItemList1:"
									+ ((AppListItemData) list.get(j)).getName());
							if (((DownMissonData) missions.get(i)).getState() == 0) {
								if (((AppListItemData) list.get(j)).getState() != 0) {
									((AppListItemData) list.get(j)).setState(0);
									changed = 1;
								}
							} else if (((DownMissonData) missions.get(i)).getState() == 1) {
								if (((AppListItemData) list.get(j)).getState() != 4) {
									((AppListItemData) list.get(j)).setState(4);
									changed = 1;
								}
							} else if (((DownMissonData) missions.get(i)).getState() == 3
									&& ((AppListItemData) list.get(j)).getState() != 7) {
								((AppListItemData) list.get(j)).setState(7);
								changed = 1;
							}
						}
					}
				}
				new ArrayList<DownMissonData>();
				DownloadDb.getInstance(activity);
				// Second pass copies each matching mission entry's state onto the row unchanged,
				// and since it runs after the first pass it wins: a row set to 4 above that also
				// has a mission entry with state 2 ends at 2.
				List states = DownloadDb.getMissionList();
				int size = list.size();
				int stateCount = activity.pendingCount = states.size();
				for (int i = 0; i < size; i++) {
					for (int j = 0; j < stateCount; j++) {
						LogUtil.logDebugAt("name of mList2:"
								+ ((DownMissonData) states.get(j)).getName());
						if (((DownMissonData) states.get(j)).getId() == ((AppListItemData) list.get(i)).getId()) {
							LogUtil.logDebugAt("name of appItemList2:"
									+ ((AppListItemData) list.get(i)).getName());
							// changed only moves from 0 to 1 here; an equal state keeps whatever
							// the earlier steps decided.
							changed = ((AppListItemData) list.get(i)).getState()
									!= ((DownMissonData) states.get(j)).getState() ? 1 : changed;
							((AppListItemData) list.get(i)).setState(((DownMissonData) states.get(j)).getState());
						}
					}
				}
				// A size change in either list counts as a change even if every matching row
				// already held the right state.
				if (activity.pendingCount != activity.lastPendingCount) {
					activity.lastPendingCount = activity.pendingCount;
					changed = 1;
				}
				if (activity.taskCount != activity.lastTaskCount) {
					activity.lastTaskCount = activity.taskCount;
					changed = 1;
				}
				// The refresh is posted only when something changed, so a resume with nothing new
				// does not redraw the list.
				if (changed != 0) {
					Message message = Message.obtain();
					message.obj = new AdapterRefreshTask(activity, adapter);
					activity.uiHandler.sendMessage(message);
				}
				return;
			}
		} catch (Exception e) {
			// Any exception during the sync, such as a failed cast on a list element, ends the
			// pass and posts an AdapterErrorTask instead of a refresh; states already written stay
			// as they are.
			Message message = Message.obtain();
			message.obj = new AdapterErrorTask(activity, adapter);
			activity.uiHandler.sendMessage(message);
		}
	}

	/**
	 * Asks NetAddress for the game list URL with two key/value pairs: channel and a page size of
	 * 30.
	 */
	static String buildGameListUrl() {
		return NetAddress
				.getListGame(new String[][] { new String[] { "channel", "youxi" },
						new String[] { "pageSize", "30" } });
	}

	/**
	 * Inflates the footer only once; later calls reuse the existing view and its click listener.
	 */
	static void initFooterView(NewGameActivity activity) {
		if (activity.footerView == null) {
			activity.footerView = activity.getLayoutInflater().inflate(R.layout.broken_network_view, null);
			activity.footerButton = (ImageView) activity.footerView.findViewById(R.id.broken_net_refresh);
			activity.footerButton.setOnClickListener(new GameFooterClick(activity));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_list);
		// Each count is seeded together with its last value so the first sync does not treat the
		// starting sizes as a change.
		new ArrayList<DownMissonData>();
		DownloadDb.getInstance(this);
		pendingCount = DownloadDb.getMissionList().size();
		lastPendingCount = pendingCount;
		new ArrayList<DownMissonData>();
		DownloadDb.getInstance(this);
		taskCount = DownloadDb.getDownloadList().size();
		lastTaskCount = taskCount;
		// requestQueue must be set before loadGameList at the end of onCreate, because the Volley
		// branch adds to it.
		requestQueue = MainApplication.requestQueue;
		uiHandler = new TaskHandler(Looper.getMainLooper());
		inflater = getLayoutInflater();
		emptyView = inflater.inflate(R.layout.list_empty, null);
		initViews();

		loadGameList();

	}

	private void initViews() {

		listLayout = (RelativeLayout) findViewById(R.id.layoutlsit);
		titleView = (TextView) findViewById(R.id.text_title);
		backButton = (ImageView) findViewById(R.id.ic_back);
		refreshButton = (ImageView) findViewById(R.id.ic_more);
		gameList = (ListView) findViewById(R.id.listviewlist);
		progressBar = (ProgressBar) findViewById(R.id.progressBar_ing);

		titleView.setText("最新");
		gameList.setFadingEdgeLength(0);	
		gameList.setVisibility(View.GONE);
		gameList.setOnScrollListener(scrollListener);

		refreshButton.setOnClickListener(new GameRefreshClick(this));

		backButton.setOnClickListener(new GameBackClick(this));


	}

	@Override
	protected void onPause() {
		super.onPause();
		// While paused, the daemon service class is pointed at ChineseGame.
		DaemonServiceServer.serviceClass = ChineseGame.class;
		com.umeng.analytics.MobclickAgent.onPageEnd("NecessaryGameActivity");
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MainApplication.currentPage = "NewGameActivity";

		// The sync reads the database off the main thread; its UI updates come back as messages
		// through uiHandler.
		new Thread(new SyncStatesRunnable(this)).start();// 每次产生前台事件后，都同步一次app的状态
		com.umeng.analytics.MobclickAgent.onPageStart("NecessaryGameActivity");
		com.umeng.analytics.MobclickAgent.onResume(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Removes any request in the shared queue whose tag is this activity, so no list response
		// is handled after the screen stops.
		requestQueue.cancelAll(this);
	}
}
