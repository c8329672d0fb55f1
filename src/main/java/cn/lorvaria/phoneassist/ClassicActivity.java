package cn.lorvaria.phoneassist;

import android.app.Activity;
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
import cn.lorvaria.phoneassist.net.ResponseCallback;
import cn.lorvaria.phoneassist.task.ResponseTask;

import com.android.volley.RequestQueue;
import com.lorvaria.marketminiserver.DaemonServiceServer;

import java.util.ArrayList;
import java.util.List;

/**
 * Featured game list for the "youxi" channel, ordered by "weight" with 30 entries per request.
 */
public class ClassicActivity extends Activity {

	RelativeLayout contentLayout;
	private TextView titleView;
	List<AppListItemData> gameList;
	private ImageView backButton, menuButton;
	ProgressBar progressBar;
	View footerView, loadingView;
	private LayoutInflater inflater;
	public static AppListAdapter adapter;
	RequestQueue requestQueue;
	ImageView footerCloseButton;
	public static Handler uiHandler = new ClassicHandler(Looper.getMainLooper());
	static ListView listView;
	int pageNumber = 1;
	boolean hasMore = true;
	Handler handler;
	boolean isLoading = false;
	int missionCount = 0;
	int lastMissionCount = 0;
	int downloadCount = 0;
	/**
	 * onCreate overwrites this with the real count, so the first sync compares against the state
	 * at launch.
	 */
	int lastDownloadCount = 1;

	/**
	 * Above API level 13 the list goes through the shared Volley queue; older versions load it on
	 * a plain thread.
	 */
	final void loadList() {
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
			String url = buildListUrl();
			requestQueue.add(new ClassicListRequest(this, url,
					new ClassicResponseListener(this), new ClassicErrorListener(this)));
		} else {
			new ClassicLoadThread(this).start();
		}
	}

	/**
	 * Takes no page argument, so every call builds the same URL.
	 */
	final static String buildListUrl() {
		return NetAddress.getListGame(new String[][] { { "order", "weight" },
				{ "channel", "youxi" }, { "pageSize", "30" } });
	}

	/**
	 * Posts the list update task to the handler bound to the main looper.
	 */
	static void postListUpdate(ClassicActivity activity) {
		Message message = Message.obtain();
		message.obj = new ClassicListUpdateTask(activity);
		activity.handler.sendMessage(message);
	}

	/**
	 * The callback and the activity are passed to ResponseTask as its execute parameters.
	 */
	static void loadWithCallback(ClassicActivity activity, ResponseCallback callback) {
		new ResponseTask().execute(callback, activity);
	}

	// Copies the stored download states onto the list items and refreshes the adapter when anything changed.
	static void syncMissionStates(ClassicActivity activity, List list, ArrayAdapter adapter) {
		try {
			// Empty lists, or lists whose first item has no name, are skipped.
			if (list != null && list.size() > 0
					&& ((AppListItemData) list.get(0)).getName() != null) {
				List<DownMissonData> downloadList = new ArrayList<DownMissonData>();
				downloadList = DownloadDb.getInstance(activity).getDownloadList();
				activity.downloadCount = downloadList.size();
				boolean changed = false;
				// Items with no download entry show as not downloaded; the passes below set the
				// others.
				for (int j = 0; j < list.size(); j++) {
					if (((AppListItemData) list.get(j)).getState() != 0) {
						((AppListItemData) list.get(j)).setState(0);
						changed = true;
					}
				}
				for (int i = 0; i < downloadList.size(); i++) {
					DownMissonData mission = downloadList.get(i);
					LogUtil.logDebugAt("name of mList1:" + mission.getName());
					for (int j = 0; j < list.size(); j++) {
						AppListItemData item = (AppListItemData) list.get(j);
						if (mission.getId() == item.getId()) {
							LogUtil.logDebugAt("name of appItemList1:" + item.getName());
							// First pass maps download states onto item states: 0 to 0, 1 to 4, 3
							// to 7.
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
				// Second pass copies mission states as they are and overrides the first pass for
				// shared ids.
				missionList = DownloadDb.getInstance(activity).getMissionList();
				int size = list.size();
				int missionSize = activity.missionCount = missionList.size();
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
				if (activity.missionCount != activity.lastMissionCount) {
					activity.lastMissionCount = activity.missionCount;
					changed = true;
				}
				if (activity.downloadCount != activity.lastDownloadCount) {
					activity.lastDownloadCount = activity.downloadCount;
					changed = true;
				}
				if (changed) {
					Message message = Message.obtain();
					message.obj = new ClassicNotifyTask(activity, adapter);
					activity.handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			// Any exception during the sync posts the error task instead of the notify task.
			Message message = Message.obtain();
			message.obj = new ClassicErrorTask(activity, adapter);
			activity.handler.sendMessage(message);
		}
	}

	/**
	 * Inflates the footer only once; later calls reuse it, so its click listener is never set
	 * twice.
	 */
	static void ensureFooterView(ClassicActivity activity) {
		if (activity.footerView == null) {
			activity.footerView = activity.getLayoutInflater().inflate(R.layout.broken_network_view, null);
			activity.footerCloseButton = (ImageView) activity.footerView.findViewById(R.id.broken_net_refresh);
			activity.footerCloseButton.setOnClickListener(new ClassicFooterClickListener(activity));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classic_activity);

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
		inflater = getLayoutInflater();
		// Inflated with no parent, so it stays detached until something adds it.
		loadingView = inflater.inflate(R.layout.loading_foot, null);
		contentLayout = (RelativeLayout) findViewById(R.id.frameLayout1);
		titleView = (TextView) findViewById(R.id.classic_title);
		backButton = (ImageView) findViewById(R.id.btn_back);
		menuButton = (ImageView) findViewById(R.id.btn_manage);
		listView = (ListView) findViewById(R.id.classic_list);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		titleView.setText("精选");
		listView.setFadingEdgeLength(0);
		listView.setVisibility(View.GONE);
		listView.setOnScrollListener(scrollListener);

		menuButton.setOnClickListener(new ClassicManageClickListener(this));

		backButton.setOnClickListener(new ClassicBackClickListener(this));
		loadList();
	}

	@Override
	protected void onPause() {
		super.onPause();
		DaemonServiceServer.serviceClass = ChineseGame.class;
		com.umeng.analytics.MobclickAgent.onPageEnd("ClassicActivity");	
		com.umeng.analytics.MobclickAgent.onPause(this);	
	}

	@Override
	protected void onResume() {
		super.onResume();

		MainApplication.currentPage = "ClassicActivity";
		
		// The state sync reads DownloadDb, so it runs off the UI thread.
		new Thread(new ClassicStateRunnable(this)).start();
		com.umeng.analytics.MobclickAgent.onPageStart("ClassicActivity");	
		com.umeng.analytics.MobclickAgent.onResume(this);	
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Drops queued requests tagged with this activity once it stops.
		requestQueue.cancelAll(this);

	}

	/**
	 * Field initializers run at construction, so these callbacks already exist when onCreate runs.
	 */
	final ResponseCallback downloadListener = new ClassicDownloadCallback(this);

	final ResponseCallback adapterListener = new ClassicAdapterCallback(this);

	private final AbsListView.OnScrollListener scrollListener = new ClassicScrollListener(this);
}
