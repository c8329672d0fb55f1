/*
 * Lists one channel's apps ordered by weight, eight per page, adding pages as the user reaches the
 * bottom and opening the detail activity for a tapped row. onCreateView inflates the layout and
 * requests page 1 once per instance; later calls return the cached view. The scroll listener
 * raises page and calls loadPage, which sends the request through requestData or shows the error
 * view when offline. onDataLoaded and onRequestError then settle page, hasNext and canLoadMore.
 * The adapter stays in DataTypeMap.adapterlist from its creation until onDestroyView.
 */
package cn.lorvaria.phoneassist.fragment2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.lorvaria.download.DownloadManager;
import cn.lorvaria.download.DownloadService;
import cn.lorvaria.phoneassist.LorvaRiaAppDetailActivity;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.AppItemData;
import cn.lorvaria.phoneassist.common.DataTypeMap;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.gametools.HttpUtils;
import cn.lorvaria.phoneassist.newadapter.LorvaRiaTyGameListAdapter;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GameListFragment2 extends BaseFragment {

	private int screenWidth;
	private View footerView;

	private DownloadManager downloadManager;
	private View rootView;

	private String channel;
	private View errorView;
	private boolean isSoftware;

	private List<AppItemData> dataList = new ArrayList<AppItemData>();
	public LorvaRiaTyGameListAdapter adapter;
	/**
	 * Last page requested, starting at 1; raised before a scroll request and lowered again if that
	 * page fails.
	 */
	private int page = 1;
	private boolean hasNext = true;
	private ListView listView;
	private boolean ready=true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		screenWidth = ((WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();

		// Taken from the activity context on every call, then replaced with the
		// application-context manager when the view is first built.
		downloadManager = DownloadService.getDownloadManager(getActivity());
		if (rootView == null) {
			rootView = View.inflate(getActivity(),
					R.layout.lorvaria_fragment_gamelist, null);

			downloadManager = DownloadService
					.getDownloadManager(getActivity().getApplicationContext());

			// getArguments() is used without a null check, so "type" and "issoft" must be
			// supplied.
			channel = getArguments().getString("type");
			isSoftware = getArguments().getBoolean("issoft");

			footerView = inflater.inflate(R.layout.lorvaria_load_more, null);

			page = 1;

			// 初始化布局视图
			setupViews();

			// 绑定数据并处理事件
			loadData();

			showLoading("", false);
			loadPage(false);
		} else if (adapter != null && !DataTypeMap.adapterlist.contains(adapter)) {
			DataTypeMap.adapterlist.add(adapter);
		}
		// The cached view may still belong to its old container; a View with a parent cannot be
		// added again, so it is detached first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		MobclickAgent.onPageStart("GameListTopFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GameListTopFragment");
	}

	/**
	 * append is final so the offline retry listener below can capture it.
	 */
	private void loadPage(final boolean append) {

		// When offline, the list is hidden and tapping the error view retries the current page
		// the same way it was requested.
		if (HttpUtils.isNetworkAvailable(getActivity())) {
			// Only appended pages get a footer; a first-page load leaves none to remove.
			if (append) {
				listView.addFooterView(footerView);
			}

			// Order is "weight", page size 8, channel from the "type" argument.
			String url = NetAddress.getListGame(new String[][] {
					{ "channel", channel }, { "order", "weight" }, { "page", page + "" },{ "pagesize", "8" } });

			requestData(url, append);
		} else {
			hideLoading();
			listView.setVisibility(View.GONE);
			errorView.setVisibility(View.VISIBLE);

			// Retry repeats the failed call's mode: an offline scroll to page 4 retries page 4 as
			// an append, and an offline first load retries page 1 and replaces the list.
			errorView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadPage(append);
				}
			});
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden && adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void setupViews() {
		
		listView = (ListView) rootView.findViewById(R.id.lorvaria_ty_list_ty);
		errorView = rootView
				.findViewById(R.id.public_baseactivity_error_include);
	}

	@Override
	public void loadData() {

		// Built after setupViews because it needs listView; it reads dataList directly.
		adapter = new LorvaRiaTyGameListAdapter(getActivity(),
				dataList, false, false, listView, screenWidth);
		DataTypeMap.adapterlist.add(adapter);

		listView.setAdapter(adapter);

		listView.setOnScrollListener(scrollListener);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The footer row follows the data, so its position equals dataList.size(): with 16
				// rows, a tap at 16 is ignored.
				if (position >= dataList.size()) {
					return;
				}
				Intent intent = new Intent(getActivity(),
						LorvaRiaAppDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", (Serializable) dataList.get(position));
				bundle.putBoolean("issoft", isSoftware);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	/**
	 * False from the scroll listener's request until either callback runs, so only one appended
	 * page is in flight.
	 */
	private boolean canLoadMore = true;

	@Override
	public void onDataLoaded(String response, boolean append) {
		hideLoading();
		Gson gson = new Gson();
		try {
			// Any response, even an error one, hides the offline error view.
			listView.setVisibility(View.VISIBLE);
			errorView.setVisibility(View.GONE);

			JSONObject json = new JSONObject(response);
			String data = json.getJSONArray("data").toString();

			// Updated before the errcode check; a body without "next" throws JSONException into
			// the catch.
			hasNext = json.getBoolean("next");
			if (!json.has("errcode")) {
				List<AppItemData> list;
				// A first-page load discards old rows and resets page to 1.
				if (!append) {
					dataList.clear();
					page = 1;
				}
				list = gson.fromJson(data,
						new TypeToken<List<AppItemData>>() {
						}.getType());
				if (list != null && list.size() > 0) {
					dataList.addAll(list);
					adapter.notifyDataSetChanged();
				}

				// Removing the footer on success makes the finally removal return false, so page
				// is not stepped back.
				try {
					listView.removeFooterView(footerView);
				} catch (Exception e) {
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// A footer still there means the page did not load (errcode or a body that does not
			// parse), so it is removed and the page goes back.
			if (append && listView.removeFooterView(footerView)) {
				page = page - 1;
			}
			canLoadMore = true;
		}

	}

	@Override
	public void onRequestError(VolleyError error) {
		hideLoading();
		Toast.makeText(getActivity(), "数据访问有异常, 请稍后再试", Toast.LENGTH_LONG)
				.show();
		// Example: page went from 5 to 6 for the request, the footer is still there, so page
		// returns to 5 and the next bottom scroll asks for 6 again.
		if (listView.removeFooterView(footerView)) {
			page = page - 1;
		}
		canLoadMore = true;
	}

	private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
			// The last row must be visible. page < 10 stops after page 10, capping the list at 80
			// rows of 8.
			if (view.getLastVisiblePosition() == view.getCount() - 1
					&& hasNext && page < 10 && canLoadMore) {

				canLoadMore = false;
				page = page + 1;
				loadPage(true);
			}
			
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			
		}
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		try {
			if (adapter!=null &&  downloadManager!=null) {
				try {
					DataTypeMap.adapterlist.remove(adapter);
				} catch (Exception e) {

				}
				downloadManager.backupDownloadInfoList();
			}
		} catch (DbException e) {
			LogUtils.e(e.getMessage(), e);
		}
	}
}
