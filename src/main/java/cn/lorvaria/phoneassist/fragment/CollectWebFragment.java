/*
 * Lists the favorites returned by getFavoritesType1 in a swipe list view, falling back to an
 * empty-state layout. onCreateView inflates the layout, configures the swipe list and starts one
 * load on a worker thread. The result is applied through a Task sent to a handler on the main
 * looper. A swipe dismissal removes rows from the same list the adapter was built with, then
 * refreshes the adapter. Items are loaded once per created view; onResume only reports the page
 * start.
 */
package cn.lorvaria.phoneassist.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.adapter.SwipeAppListAdapter;
import cn.lorvaria.phoneassist.common.AppListItemData;
import cn.lorvaria.phoneassist.database.FavoriteStore;
import cn.lorvaria.phoneassist.gametools.TaskHandler;
import cn.lorvaria.phoneassist.gametools.TaskHandler.Task;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 收藏网页
 */
public class CollectWebFragment extends Fragment {

	private static final String TAG = "CollectWebFragment_SwipeListView";

	/**
	 * The root view of fragment
	 */
	private View rootView;

	/**
	 * 收藏网页列表管理相关
	 */
	private FavoriteStore dataManager;
	private SwipeAppListAdapter adapter;
	private SwipeListView swipeListView;
	private RelativeLayout emptyLayout;
	private List<AppListItemData> itemList;
	private ProgressBar progressBar;

	private Handler uiHandler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_collect_web, container,
				false);
		uiHandler = new TaskHandler(Looper.getMainLooper());
		dataManager = FavoriteStore.getInstance(getActivity());
		initViews();
		loadItems();
		return rootView;
	}

	private void initViews() {
		emptyLayout = (RelativeLayout) rootView
				.findViewById(R.id.myweb_none_result_layout);
		progressBar = (ProgressBar) rootView.findViewById(R.id.progress_myweb);
		swipeListView = (SwipeListView) rootView
				.findViewById(R.id.listview_collectweb);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		// Integer division keeps this in whole pixels: on a 1080-pixel-wide screen the left offset
		// is 1080 - 270 = 810.
		swipeListView.setOffsetLeft(screenWidth - screenWidth / 4);
		swipeListView.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onClickFrontView(int position) {
			}

			@Override
			public void onClickBackView(int i) {
			}

			@Override
			public void onListChanged() {
			}

			@Override
			public void onChoiceStarted() {
			}

			@Override
			public void onChoiceChanged(int position, boolean selected) {
			}

			@Override
			public void onStartOpen(int position, int x, boolean toRight) {

			}

			@Override
			public void onChoiceEnded() {
			}

			@Override
			public void onOpened(int position, boolean toRight) {
			}

			@Override
			public void onFirstListItem() {

			}

			@Override
			public void onLastListItem() {
			}

			@Override
			public void onClosed(int position, boolean selected) {
			}

			// The loop removes in array order, which keeps the lower indices valid only when the
			// positions run from high to low; with {4, 1}, row 4 goes first and row 1 is still row
			// 1.
			@Override
			public void onDismiss(int[] reverseSortedPositions) {
				for (int position : reverseSortedPositions) {
					itemList.remove(position);
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onStartClose(int position, boolean selected) {
			}

			@Override
			public void onMove(int position, float fa) {
			}
		});
	}

	/**
	 * Load collected items
	 */
	public void loadItems() {
		new Thread() {
			@Override
			public void run() {
				// Assigned directly on the worker thread; exec then reads the same field on the
				// main looper.
				itemList = dataManager.getFavoritesType1();
				Message msg = Message.obtain();
				msg.obj = new Task() {
					@Override
					public void exec() {
						try {

							// On an empty or null result no adapter is set, so the swipe list has
							// no rows and only the empty layout is made visible.
							if (itemList == null || itemList.size() == 0) {
								emptyLayout.setVisibility(View.VISIBLE);
							} else {
								emptyLayout.setVisibility(View.GONE);
								adapter = new SwipeAppListAdapter(getActivity(),
										itemList, swipeListView);
								swipeListView.setAdapter(adapter);
							}
							// Runs after either branch, so the spinner disappears once the load
							// has finished, unless an exception skipped it.
							progressBar.setVisibility(View.GONE);
						} catch (Exception e) {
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
		// There is no reload here, unlike the game list; changes made elsewhere appear only after
		// the view is created again.
		MobclickAgent.onPageStart("CollectWebFragment");

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CollectWebFragment");
	}
}
