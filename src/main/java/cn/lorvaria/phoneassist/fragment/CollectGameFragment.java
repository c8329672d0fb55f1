/*
 * Shows the games held by the download manager as a list, or an empty-state layout when there are
 * none. onCreateView inflates the layout, looks up the views and starts a load, and onResume
 * starts another, so the list is read again each time the page comes back into view. Each load
 * reads the data on a new worker thread and sends a Task to a handler on the main looper, which
 * swaps the progress bar for the list or the empty layout. Tapping a row opens the detail screen
 * with that row's item.
 */
package cn.lorvaria.phoneassist.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.lorvaria.download.DownloadManager;
import cn.lorvaria.download.DownloadService;
import cn.lorvaria.phoneassist.LorvaRiaAppDetailActivity;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.AppItemData;
import cn.lorvaria.phoneassist.gametools.TaskHandler;
import cn.lorvaria.phoneassist.gametools.TaskHandler.Task;
import cn.lorvaria.phoneassist.newadapter.LorvaRiaTyGameListAdapter;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class CollectGameFragment extends Fragment {

	private static final String TAG = "CollectGameFragment_SwipeListView";

	/**
	 * The root view of fragment
	 */
	private View rootView;

	private DownloadManager downloadManager;

	/**
	 * 下载管理相关
	 */
	private LorvaRiaTyGameListAdapter adapter;
	private RelativeLayout emptyLayout;
	private List<AppItemData> itemList;
	private ProgressBar progressBar;
	private ListView listView;
	private Handler uiHandler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_collect_game, container,
				false);
		// Handler on the main looper; background loads send their view updates to it as a Task in
		// msg.obj.
		uiHandler =  new TaskHandler(Looper.getMainLooper());
		downloadManager = DownloadService.getDownloadManager(getActivity());
		initViews();
		loadGames();
		return rootView;
	}

	private void initViews() {
		emptyLayout = (RelativeLayout) rootView
				.findViewById(R.id.collectgame_none_result_layout);
		progressBar = (ProgressBar) rootView
				.findViewById(R.id.progress_collectgame);
		listView = (ListView) rootView
				.findViewById(R.id.collectgame_list_view);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

		int screenWidth = dm.widthPixels;

	}

	/**
	 * Load game data
	 */
	public void loadGames() {
		new Thread() {
			@Override
			public void run() {
				// Read off the main thread into a final local; itemList itself is only replaced
				// inside exec, once the Task reaches the handler.
				final List<AppItemData> data = downloadManager.getAlllistdata();
				Message msg = Message.obtain();
				msg.obj = new Task() {

					@Override
					public void exec() {
						try {
							itemList = data;
							// The spinner is hidden before branching, so it goes away whether the
							// result is empty or not.
							progressBar.setVisibility(View.GONE);
							if (itemList == null || itemList.size() == 0) {
								emptyLayout.setVisibility(View.VISIBLE);
								listView.setVisibility(View.GONE);
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
							} else {
								emptyLayout.setVisibility(View.GONE);
								listView.setVisibility(View.VISIBLE);
								final List<AppItemData> shown = itemList;
								adapter = new LorvaRiaTyGameListAdapter(
										getActivity(), itemList, false, false,
										listView, 0);
								listView.setAdapter(adapter);

								// The click handler reads the list given to this adapter, so it
								// matches the rows that are shown.
								listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										Intent intent = new Intent(
												getActivity(),
												LorvaRiaAppDetailActivity.class);
										Bundle bundle = new Bundle();
										AppItemData item = shown
												.get(position);
										// The aid value is copied into id on the shown item before
										// it is serialized, and issoft is false for this game
										// list.
										item.setId(item.getAid());
										bundle.putSerializable("data", item);
										bundle.putBoolean("issoft", false);
										intent.putExtras(bundle);
										startActivity(intent);
									}
								});
							}
						} catch (Exception e) {
							// A failure here is only logged; views already changed above keep
							// their new visibility.
							e.printStackTrace();
						}

					}
				};
				uiHandler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void onResume() {
		super.onResume();
		// This runs after the load started in onCreateView, so the first display starts two loads,
		// and each non-empty result builds a new adapter.
		loadGames();
		MobclickAgent.onPageStart("CollectGameFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CollectGameFragment");
	}

}
