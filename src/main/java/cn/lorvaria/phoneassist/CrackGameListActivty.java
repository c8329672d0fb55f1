/*
 * Shows a paged game list fetched from the server and keeps each entry's download state in step
 * with the local download database. onCreate seeds the task counters from DownloadDb, wires the
 * views and calls loadList. loadList uses the shared Volley queue on newer Android versions and a
 * ListLoaderThread otherwise, and both build the request from the current page field. Each
 * onResume starts a ListRefreshThread. updateItemStates rewrites item states and posts a
 * StateChangedTask or StateErrorTask to the instance handler, which runs on the main looper.
 * Volley requests tagged with the activity are cancelled in onStop.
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

import cn.lorvaria.phoneassist.adapter.AppListAdapter;
import cn.lorvaria.phoneassist.common.AppListItemData;
import cn.lorvaria.phoneassist.common.DownMissonData;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.db.DownloadDb;
import cn.lorvaria.phoneassist.gametools.LogUtil;
import cn.lorvaria.phoneassist.gametools.TaskHandler;
import cn.lorvaria.phoneassist.net.DownloadStarter;
import cn.lorvaria.phoneassist.net.ResponseCallback;

import com.android.volley.RequestQueue;
import com.lorvaria.marketminiserver.DaemonServiceServer;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 破解游戏活动
 */
public class CrackGameListActivty extends Activity {

	/**
	 * Shared across instances: listView is reassigned on every onCreate, so it points at the list
	 * of the most recently created activity.
	 */
	public static AppListAdapter adapter;
	int page = 1;
	boolean hasMore = true;
	boolean loading = false;
	static ListView listView;
	List<AppListItemData> gameList;
	/**
	 * Built once when the class loads and bound to the main looper; it is separate from the
	 * per-instance handler created in onCreate.
	 */
	public static Handler mainHandler = new MainLooperHandler(Looper.getMainLooper());
	RelativeLayout loadingLayout;
	ProgressBar progressBar;
	Handler handler;
	RequestQueue requestQueue;
	private LayoutInflater inflater;
	View headerView;// listView头部视图
	View moreView;// listView底部加载更多视图
	ImageView moreButton;

	/**
	 * downloadCount and taskCount hold the sizes of DownloadDb's mission list and download list at
	 * the latest check. The last* fields keep the values last compared, so a count change on its
	 * own marks the list as changed. lastTaskCount starts at 1, but onCreate overwrites both last*
	 * values.
	 */
	int downloadCount = 0;
	int lastDownloadCount = 0;
	int taskCount = 0;
	int lastTaskCount = 1;

	private ImageView backButton;
	private ImageView refreshButton;

	final ResponseCallback itemCallback = new ListItemCallback(this);

	final ResponseCallback pageCallback = new ListPageCallback(this);

	/**
	 * Wraps a ListUpdateTask in a pooled Message and sends it to the instance handler, which runs
	 * on the main looper. That handler is only set in onCreate, so this must not be called before
	 * then.
	 */
	static void postListUpdate(CrackGameListActivty activity) {
		Message message = Message.obtain();
		message.obj = new ListUpdateTask(activity);
		activity.handler.sendMessage(message);
	}

	/**
	 * Asks DownloadStarter for the page held in page, using the same parameters as buildListUrl.
	 * The caller chooses which callback, itemCallback or pageCallback, receives the response.
	 */
	static void requestPage(CrackGameListActivty activity, ResponseCallback callback) {
		new DownloadStarter().requestGameList(new String[][] { { "typeid", "6455" }, { "page", activity.page + "" }, },
				callback, activity);
	}

	/**
	 * 按下载库中的任务状态更新列表项状态，有变化时通知适配器
	 */
	static void updateItemStates(CrackGameListActivty activity, List<AppListItemData> items, ArrayAdapter adapter) {
		// Works only when items has at least one entry and the first one has a name; otherwise
		// it returns without posting anything. Any exception posts a StateErrorTask instead of a
		// StateChangedTask.
		try {
			if (items != null && items.size() > 0 && items.get(0).getName() != null) {
				List<DownMissonData> tempTasks = new ArrayList<DownMissonData>();
				// getInstance is called with the activity before each static read, and its return
				// value is not kept.
				DownloadDb.getInstance(activity);
				tempTasks = DownloadDb.getDownloadList();
				activity.taskCount = tempTasks.size();
				boolean changed = false;
				// Items with no download entry show as not downloaded; the passes below set the
				// others.
				for (int j = 0; j < items.size(); j++) {
					// Because this reset sets changed, any item that arrives with a non-zero state
					// makes the call post an update, even if the item ends up back at the same
					// state.
					if (items.get(j).getState() != 0) {
						items.get(j).setState(0);
						changed = true;
					}
				}
				// Maps download-list states to item states by id: 0 stays 0, 1 becomes 4 and 3
				// becomes 7. Any other state leaves the item at the 0 set above, and every item
				// sharing the id is updated.
				for (int i = 0; i < tempTasks.size(); i++) {
					LogUtil.logDebugAt("name of mList1:" + tempTasks.get(i).getName());
					for (int j = 0; j < items.size(); j++) {
						if (tempTasks.get(i).getId() == items.get(j).getId()) {
							LogUtil.logDebugAt("name of appItemList1:" + items.get(j).getName());
							if (tempTasks.get(i).getState() == 0) {
								if (items.get(j).getState() != 0) {
									items.get(j).setState(0);
									changed = true;
								}
							} else if (tempTasks.get(i).getState() == 1) {
								if (items.get(j).getState() != 4) {
									items.get(j).setState(4);
									changed = true;
								}
							} else if (tempTasks.get(i).getState() == 3 && items.get(j).getState() != 7) {
								items.get(j).setState(7);
								changed = true;
							}
						}
					}
				}
				List<DownMissonData> entries = new ArrayList<DownMissonData>();
				DownloadDb.getInstance(activity);
				entries = DownloadDb.getMissionList();
				int size = items.size();
				// entryCount and downloadCount both receive the mission list size.
				int entryCount = activity.downloadCount = entries.size();
				// Mission-list entries override the mapping above, because the item takes the
				// entry's state as it is. If several entries share an id, the last one in the list
				// decides.
				for (int j = 0; j < size; j++) {
					for (int k = 0; k < entryCount; k++) {
						LogUtil.logDebugAt("name of mList2:" + entries.get(k).getName());
						if (entries.get(k).getId() == items.get(j).getId()) {
							LogUtil.logDebugAt("name of appItemList2:" + items.get(j).getName());
							if (items.get(j).getState() != entries.get(k).getState()) {
								changed = true;
							}
							items.get(j).setState(entries.get(k).getState());
						}
					}
				}
				// Count changes alone also trigger a redraw. For example, with lastTaskCount 1 and
				// two download tasks, taskCount is 2, lastTaskCount becomes 2 and changed is true;
				// a later call that still finds two tasks adds nothing here.
				if (activity.downloadCount != activity.lastDownloadCount) {
					activity.lastDownloadCount = activity.downloadCount;
					changed = true;
				}
				if (activity.taskCount != activity.lastTaskCount) {
					activity.lastTaskCount = activity.taskCount;
					changed = true;
				}
				if (changed) {
					Message message = Message.obtain();
					message.obj = new StateChangedTask(activity, adapter);
					activity.handler.sendMessage(message);
				}
				return;
			}
		} catch (Exception e) {
			Message message = Message.obtain();
			message.obj = new StateErrorTask(activity, adapter);
			activity.handler.sendMessage(message);
		}
	}

	/**
	 * SDK_INT above HONEYCOMB_MR2 means API level 14 or newer, which goes through the Volley queue
	 * with success and error callbacks. Older versions load on a ListLoaderThread. Both paths read
	 * the current page field, so page must be set before this call.
	 */
	final void loadList() {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
			final String url = buildListUrl();
			ListRequest newsRequest = new ListRequest(this, url, new ListSuccessCallback(this), new ListErrorCallback(this));
			requestQueue.add(newsRequest);
		} else {
			new ListLoaderThread(this).start();
		}

	}

	final String buildListUrl() {
		return NetAddress.getListGame(new String[][] { { "typeid", "6455" }, { "page", page + "" }, });
	}

	/**
	 * Inflates the footer view and hooks up its refresh button only on the first call; later calls
	 * keep the existing view.
	 */
	static void initMoreView(CrackGameListActivty activity) {
		if (activity.moreView == null) {
			activity.moreView = activity.getLayoutInflater().inflate(R.layout.broken_network_view, null);
			activity.moreButton = (ImageView) activity.moreView.findViewById(R.id.broken_net_refresh);
			activity.moreButton.setOnClickListener(new MoreClickListener(activity));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cracklist);
		List<DownMissonData> entries = new ArrayList<DownMissonData>();
		DownloadDb.getInstance(this);
		entries = DownloadDb.getMissionList();
		// Making each last* value equal to its count means the first updateItemStates only reports
		// a count change if the database changed after this point.
		downloadCount = entries.size();
		lastDownloadCount = downloadCount;
		List<DownMissonData> tempTasks = new ArrayList<DownMissonData>();
		DownloadDb.getInstance(this);
		tempTasks = DownloadDb.getDownloadList();
		taskCount = tempTasks.size();
		lastTaskCount = taskCount;
		requestQueue = MainApplication.requestQueue;
		handler = new TaskHandler(Looper.getMainLooper());
		inflater = getLayoutInflater();
		headerView = inflater.inflate(R.layout.line_header, null);
		loadingLayout = (RelativeLayout) findViewById(R.id.cracklist_loading);
		backButton = (ImageView) findViewById(R.id.backIcon);
		refreshButton = (ImageView) findViewById(R.id.backRefresh);
		listView = (ListView) findViewById(R.id.cracklist_list);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		listView.setFadingEdgeLength(0);
		listView.setVisibility(View.GONE);
		// scrollListener is set by a field initializer, so it already exists when onCreate runs,
		// even though it is declared further down.
		listView.setOnScrollListener(scrollListener);
		refreshButton.setOnClickListener(new RefreshClickListener(this));
		backButton.setOnClickListener(new BackClickListener(this));
		this.loadList();
	}

	@Override
	protected void onPause() {
		super.onPause();
		DaemonServiceServer.serviceClass = ChineseGame.class;
		MobclickAgent.onPageEnd("CrackGameListActivty");
		MobclickAgent.onPause(this);
	}

	/**
	 * 滚动事件监听
	 */
	private final AbsListView.OnScrollListener scrollListener = new ListScrollListener(this);

	@Override
	protected void onResume() {
		super.onResume();
		MainApplication.currentPage = "CrackGameListActivty";
		new Thread(new ListRefreshThread(this)).start();
		MobclickAgent.onPageStart("CrackGameListActivty");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Drops Volley requests queued with this activity as their tag, so their responses are not
		// delivered after the screen stops.
		requestQueue.cancelAll(this);
	}
}
