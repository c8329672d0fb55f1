/*
 * Shows a list of must-play games and keeps each item's download state in step with the download
 * store. The list is fetched on creation, through the shared request queue on newer API levels or
 * a background thread on older ones. syncDownloadStates compares items against completed and
 * in-progress downloads and posts a refresh task to workHandler only when an item state or a
 * mission count changed. The downloading and downloaded counts, with their last-seen copies, carry
 * state between calls.
 */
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
import cn.lorvaria.phoneassist.net.DownloadStarter;
import cn.lorvaria.phoneassist.net.ResponseCallback;

import com.android.volley.RequestQueue;
import com.lorvaria.marketminiserver.DaemonServiceServer;

import java.util.ArrayList;
import java.util.List;

public class NecessaryGameActivity extends Activity
{
	RelativeLayout  container;
	/**
	 * Created once on the main looper when the class loads, and shared by every instance.
	 */
	public static Handler uiHandler = new NecessaryListHandler(Looper.getMainLooper());
	Handler workHandler;
	private ImageView backButton;
	private ImageView homeButton;
	private LayoutInflater inflater;
	private TextView titleView;
	View footerView;
	View emptyView;
	List<AppListItemData> gameList;
	RequestQueue requestQueue;
	int pageNumber = 1;
	boolean hasMore = true;
	boolean loading = false;
	/**
	 * Counts read from the download store; the last* copies hold the values from the previous
	 * sync, so a change in either count forces a refresh.
	 */
	int downloadingCount = 0;
	int lastDownloadingCount = 0;
	int downloadedCount = 0;
	int lastDownloadedCount = 1;
	static ListView listView;
	public static AppListAdapter adapter;
	ImageView moreButton;
	ProgressBar progressBar;

	final ResponseCallback loadCallback = new NecessaryLoadCallback(this);

	private final AbsListView.OnScrollListener scrollListener = new NecessaryScrollListener(this);

	final ResponseCallback stateCallback = new NecessaryStateCallback(this);

	static void sendUpdateMessage(NecessaryGameActivity activity)
	{
		Message message = Message.obtain();
		message.obj = new NecessaryUpdateTask(activity);
		activity.workHandler.sendMessage(message);
	}

	static void requestGameList(NecessaryGameActivity activity, ResponseCallback callback)
	{
		new DownloadStarter().loadNecessaryList(callback, activity);
	}

	// 根据下载任务同步列表项的状态，有变化时刷新列表
	static void syncDownloadStates(NecessaryGameActivity activity, List<AppListItemData> list, ArrayAdapter adapter)
	{
		try
		{
			// An empty list or a null first name is left as it is, and no
			// message is sent.
			if (list != null && list.size() > 0 && list.get(0).getName() != null)
			{
				new ArrayList<DownMissonData>();
				DownloadDb.getInstance(activity);
				// Completed missions are read first, and their count is kept for the refresh check
				// below.
				List<DownMissonData> completedMissions = DownloadDb.getDownloadList();
				activity.downloadedCount = completedMissions.size();
				boolean changed = false;
				// Items with no download entry show as not downloaded; the passes below set the
				// others.
				for (int j = 0; j < list.size(); j++)
				{
					// Any item not already 0 marks changed here, so a refresh is posted on every
					// call while any item has a non-zero state.
					if (list.get(j).getState() != 0)
					{
						list.get(j).setState(0);
						changed = true;
					}
				}
				for (int i = 0; i < completedMissions.size(); i++)
				{
					DownMissonData mission = completedMissions.get(i);
					LogUtil.logDebugAt("name of mList1:" + mission.getName());
					for (int j = 0; j < list.size(); j++)
					{
						AppListItemData item = list.get(j);
						if (mission.getId() == item.getId())
						{
							LogUtil.logDebugAt("name of appItemList1:" + item.getName());
							// Completed mission states map to item states: 0 stays 0, 1 becomes 4,
							// 3 becomes 7; any other state leaves the item at 0.
							if (mission.getState() == 0)
							{
								if (item.getState() != 0)
								{
									item.setState(0);
									changed = true;
								}
							}
							else if (mission.getState() == 1)
							{
								if (item.getState() != 4)
								{
									item.setState(4);
									changed = true;
								}
							}
							else if (mission.getState() == 3 && item.getState() != 7)
							{
								item.setState(7);
								changed = true;
							}
						}
					}
				}
				new ArrayList<DownMissonData>();
				DownloadDb.getInstance(activity);
				// In-progress missions are applied after completed ones and copy their state
				// unchanged, so an id found in both ends with the in-progress state, e.g.
				// completed 1 then in-progress 2 leaves 2.
				List<DownMissonData> downloadingMissions = DownloadDb.getMissionList();
				int size = list.size();
				int missionCount = activity.downloadingCount = downloadingMissions.size();
				for (int i = 0; i < size; i++)
				{
					AppListItemData item = list.get(i);
					for (int j = 0; j < missionCount; j++)
					{
						DownMissonData mission = downloadingMissions.get(j);
						LogUtil.logDebugAt("name of mList2:" + mission.getName());
						if (mission.getId() == item.getId())
						{
							LogUtil.logDebugAt("name of appItemList2:" + item.getName());
							if (item.getState() != mission.getState())
							{
								changed = true;
							}
							item.setState(mission.getState());
						}
					}
				}
				// A count that moved since the last sync forces a refresh even when no item
				// changed, e.g. one download finishing lowers downloadingCount by one.
				if (activity.downloadingCount != activity.lastDownloadingCount)
				{
					activity.lastDownloadingCount = activity.downloadingCount;
					changed = true;
				}
				if (activity.downloadedCount != activity.lastDownloadedCount)
				{
					activity.lastDownloadedCount = activity.downloadedCount;
					changed = true;
				}
				if (changed)
				{
					Message message = Message.obtain();
					message.obj = new NecessaryRefreshTask(activity, adapter);
					activity.workHandler.sendMessage(message);
				}
				return;
			}
		}
		catch (Exception e)
		{
			// Any exception in the passes above posts NecessaryFailTask with the same adapter
			// instead of a refresh.
			Message message = Message.obtain();
			message.obj = new NecessaryFailTask(activity, adapter);
			activity.workHandler.sendMessage(message);
		}
	}

	static String getGameListUrl()
	{
		return NetAddress.getNecessaryListGameUrl();
	}

	final void loadGameList()
	{
		// Above HONEYCOMB_MR2 (API 13) the request goes through the shared queue; older versions
		// load on a new thread.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB_MR2)
		{
			this.requestQueue.add(new NecessaryListRequest(this, NetAddress.getNecessaryListGameUrl(), new NecessaryResponseListener(this), new NecessaryErrorListener(this)));
		}
		else
		{
			new NecessaryLoadThread(this).start();
		}
	}

	static void initFooterView(NecessaryGameActivity activity)
	{
		// The footer is inflated once and reused; later calls keep the same view and click
		// listener.
		if (activity.footerView == null)
		{
			activity.footerView = activity.getLayoutInflater().inflate(R.layout.broken_network_view, null);
			activity.moreButton = (ImageView) activity.footerView.findViewById(R.id.broken_net_refresh);
			activity.moreButton.setOnClickListener(new NecessaryFooterClickListener(activity));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_list_layout);

		new ArrayList<DownMissonData>();
		DownloadDb.getInstance(this);
		// The last-seen counts start equal to the current ones, so the first sync refreshes only
		// if an item state or a count has changed since.
		this.downloadingCount = DownloadDb.getMissionList().size();
		this.lastDownloadingCount = this.downloadingCount;
		new ArrayList<DownMissonData>();
		DownloadDb.getInstance(this);
		this.downloadedCount = DownloadDb.getDownloadList().size();
		this.lastDownloadedCount = this.downloadedCount;

		requestQueue = MainApplication.requestQueue;
		workHandler = new TaskHandler(Looper.getMainLooper());
		inflater = this.getLayoutInflater();
		emptyView = inflater.inflate(R.layout.loading_view_layout, null);

		container = (RelativeLayout) findViewById(R.id.gift_list_container);
		titleView = (TextView) findViewById(R.id.toolbar_title);
		backButton = (ImageView) findViewById(R.id.toolbar_left_button);
		homeButton = (ImageView) findViewById(R.id.toolbar_home_button);

		listView = (ListView) findViewById(R.id.gift_list_view);
		progressBar = (ProgressBar) findViewById(R.id.loading);

		titleView.setText("必玩");
		listView.setFadingEdgeLength(0);
		// The list starts hidden; onCreate does not show it.
		listView.setVisibility(View.GONE);
		listView.setOnScrollListener(scrollListener);

		homeButton.setOnClickListener(new NecessaryHomeClickListener(this));
		backButton.setOnClickListener(new NecessaryBackClickListener(this));

		this.loadGameList();

	}

	@Override
	protected void onPause()
	{
		super.onPause();
		DaemonServiceServer.serviceClass = ChineseGame.class;
		com.umeng.analytics.MobclickAgent.onPageEnd("NecessaryGameActivity");
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MainApplication.currentPage = "NecessaryGameActivity";

		// A new thread runs the resume task on every resume, off the UI thread.
		new Thread(new NecessaryResumeTask(this)).start();
		
		com.umeng.analytics.MobclickAgent.onPageStart("NecessaryGameActivity");
		com.umeng.analytics.MobclickAgent.onResume(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Cancels queued requests whose tag is this activity.
		this.requestQueue.cancelAll(this);
	}

}
