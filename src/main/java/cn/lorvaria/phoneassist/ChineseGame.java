package cn.lorvaria.phoneassist;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import cn.lorvaria.phoneassist.adapter.AppListAdapter;
import cn.lorvaria.phoneassist.common.AppListItemData;
import cn.lorvaria.phoneassist.common.DownMissonData;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.db.DownloadDb;
import cn.lorvaria.phoneassist.gametools.LogUtil;
import cn.lorvaria.phoneassist.gametools.TaskHandler;

import com.android.volley.RequestQueue;
import com.lorvaria.marketminiserver.DaemonServiceServer;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged game list for the "youxi" channel with "language" 133, starting at page 1. More is loaded
 * when the list is scrolled to its end.
 */
public class ChineseGame extends Activity implements AbsListView.OnScrollListener {
	List<AppListItemData> gameList;
	public static AppListAdapter adapter;
	static ListView listView;
	RequestQueue requestQueue;
	/**
	 * The adapter, list view and handler are static and outlive any one instance; onDestroy nulls
	 * the adapter and the list view.
	 */
	public static Handler uiHandler = new ChineseGameHandler(Looper.getMainLooper());

	int pageNumber = 1;
	private ImageView backButton, menuButton;
	boolean hasMore = true;
	Handler handler;
	boolean canLoadMore = true;
	int missionCount = 0;
	int lastMissionCount = 0;
	int downloadCount = 0;
	/**
	 * onCreate overwrites this with the real count, so the first sync flags a change only if the
	 * count actually differs.
	 */
	int lastDownloadCount = 1;
	public static boolean isActive = false;
	ProgressBar progressBar;

	// Copies the stored download states onto the list items and refreshes the adapter when anything changed.
	static void syncMissionStates(ChineseGame game, List list, ArrayAdapter adapter) {
		try {
			// Empty lists, or lists whose first item has no name, are left untouched.
			if (list != null && list.size() > 0
					&& ((AppListItemData) list.get(0)).getName() != null) {
				List<DownMissonData> downloadList = new ArrayList<DownMissonData>();
				downloadList = DownloadDb.getInstance(game).getDownloadList();
				game.downloadCount = downloadList.size();
				boolean changed = false;
				// Items with no download entry show as not downloaded; the passes below set the
				// others.
				for (int j = 0; j < list.size(); j++) {
					if (((AppListItemData) list.get(j)).getState() != 0) {
						((AppListItemData) list.get(j)).setState(0);
						changed = true;
					}
				}
				// First pass maps download states onto item states: 0 to 0, 1 to 4, 3 to 7.
				for (int i = 0; i < downloadList.size(); i++) {
					DownMissonData mission = downloadList.get(i);
					for (int j = 0; j < list.size(); j++) {
						AppListItemData item = (AppListItemData) list.get(j);
						if (mission.getId() == item.getId()) {
							if (mission.getState() == 0) {
								if (item.getState() != 0) {
									item.setState(0);
									changed = true;
								}
							} else if (mission.getState() == 1) {
								if (item.getState() != 4) {
									item.setState(4);
									changed = true;
								}
							} else if (mission.getState() == 3 && item.getState() != 7) {
								item.setState(7);
								changed = true;
							}
						}
					}
				}

				List<DownMissonData> missionList = new ArrayList<DownMissonData>();
				// The second pass copies mission states as they are. It runs after the first, so
				// it wins for ids found in both lists.
				missionList = DownloadDb.getInstance(game).getMissionList();
				int size = list.size();
				int missionSize = game.missionCount = missionList.size();
				for (int i = 0; i < size; i++) {
					AppListItemData item = (AppListItemData) list.get(i);
					for (int j = 0; j < missionSize; j++) {
						DownMissonData mission = missionList.get(j);
						LogUtil.logDebugAt("name of mList2:" + mission.getName());
						if (mission.getId() == item.getId()) {
							LogUtil.logDebugAt("name of appItemList2:" + item.getName());
							if (item.getState() != mission.getState()) {
								changed = true;
							}
							item.setState(mission.getState());
						}
					}
				}
				// A change in either count forces a refresh even when no item state moved.
				if (game.missionCount != game.lastMissionCount) {
					game.lastMissionCount = game.missionCount;
					changed = true;
				}
				if (game.downloadCount != game.lastDownloadCount) {
					game.lastDownloadCount = game.downloadCount;
					changed = true;
				}
				if (changed) {
					Message message = Message.obtain();
					message.obj = new ChineseGameNotifyTask(game, adapter);
					game.handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			// Any exception during the sync posts the error task instead of the notify task.
			Message message = Message.obtain();
			message.obj = new ChineseGameErrorTask(game, adapter);
			game.handler.sendMessage(message);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_chinegame);

		List<DownMissonData> missonList = new ArrayList<DownMissonData>();
		missonList = DownloadDb.getInstance(this).getMissionList();
		missionCount = missonList.size();
		lastMissionCount = missionCount;

		List<DownMissonData> downloadList = new ArrayList<DownMissonData>();
		downloadList = DownloadDb.getInstance(this).getDownloadList();
		downloadCount = downloadList.size();
		lastDownloadCount = downloadCount;

		requestQueue = MainApplication.requestQueue;
		handler = new TaskHandler(Looper.getMainLooper());
		backButton = (ImageView) findViewById(R.id.btn_back);
		menuButton = (ImageView) findViewById(R.id.btn_manage);
		listView = (ListView) findViewById(R.id.chinegame_list);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		listView.setFadingEdgeLength(0);
		listView.setVisibility(View.GONE);

		menuButton.setOnClickListener(new ChineseGameManageClickListener(this));

		backButton.setOnClickListener(new ChineseGameBackClickListener(this));

		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {

			String url = NetAddress.getListGame(new String[][] {
					{ "language", "133" }, { "channel", "youxi" },
					{ "page", new StringBuilder(String.valueOf(pageNumber)).toString() } });
			com.android.volley.toolbox.StringRequest request = new ChineseGameListRequest(this, url,
					new ChineseGameResponseListener(this),
					new ChineseGameErrorListener(this));
			request.setShouldCache(true);
			requestQueue.add(request);
		} else {
			new ChineseGameLoadThread(this)
					.start();
		}
		listView.setOnScrollListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static adapter and list view so they no longer refer to this activity after destroy.
		adapter = null;
		listView = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		DaemonServiceServer.serviceClass = ChineseGame.class;
		com.umeng.analytics.MobclickAgent.onPageEnd("ChineseGame");	
		com.umeng.analytics.MobclickAgent.onPause(this);	
	}

	@Override
	protected void onResume() {
		super.onResume();

		MainApplication.currentPage = "ChineseGame";
		// isActive stays true from onResume until onStop.
		isActive = true;
		
		// The state sync reads DownloadDb, so it runs off the UI thread.
		new Thread(new ChineseGameStateRunnable(this)).start();
		com.umeng.analytics.MobclickAgent.onPageStart("ChineseGame");	
		com.umeng.analytics.MobclickAgent.onResume(this);	
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// Fires on any scroll state change, including idle, once the last row is visible and both
		// flags allow another page.
		if (view.getLastVisiblePosition() == view.getCount() - 1 && canLoadMore && hasMore) {
			new ChineseGameLoadMoreThread(this).start();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		requestQueue.cancelAll(this);

		isActive = false;
	}

}
