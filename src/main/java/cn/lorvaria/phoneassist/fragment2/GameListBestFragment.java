/*
 * Shows a paged list of items from the "youxi" channel ordered by weight, eight per request, and
 * opens a detail screen for the tapped item. onCreateView builds the view once and reuses it
 * afterwards. loadList sends a request through the base class, and the result comes back into
 * onDataLoaded or onRequestError. Paging runs on the scroll listener, the page counter, the
 * loading flag and the footer view: a footer is attached while a next page is in flight, and
 * whether it is still attached afterwards decides if the page counter is rolled back.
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

public class GameListBestFragment extends BaseFragment {
	private View rootView;
	private ListView listView;
	private boolean canLoadMore = true;
	public LorvaRiaTyGameListAdapter adapter;
	private DownloadManager downloadManager;
	/**
	 * 分页加载的FooterView
	 */
	private View loadMoreView;
	private View errorView;
	private List<AppItemData> dataList = new ArrayList<AppItemData>();
	private int page = 1;
	private boolean hasNextPage = true;
	/**
	 * True when no page request is in flight; the scroll listener clears it before asking for a
	 * page, and each response or error path sets it back.
	 */
	private boolean loading = true;
	private int screenWidth;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		WindowManager wm = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();

		// rootView is kept across view recreation, so only the first pass inflates, fetches the
		// download manager and starts page 1; later passes rebind and build a fresh adapter over
		// the same dataList.
		if (rootView == null) {
			rootView = View.inflate(getActivity(),
					R.layout.lorvaria_fragment_gamelist, null);
			downloadManager = DownloadService
					.getDownloadManager(getActivity().getApplicationContext());
			loadMoreView = inflater.inflate(R.layout.lorvaria_load_more, null);
			page = 1;
			// setupViews must run before loadData and loadList, which both use listView, and
			// loadList also uses errorView.
			setupViews();

			loadData();
			showLoading("", false);
			loadList(false);
		} else {
			setupViews();
			loadData();
		}
		// A reused rootView may still be attached to the previous container, and a View can have
		// only one parent, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	private void loadList(boolean showLoadMore) {
		// Offline, nothing is requested: the list is hidden and the error view becomes a retry
		// button that reloads from page 1.
		if (HttpUtils.isNetworkAvailable(getActivity())) {
			if (showLoadMore) {
				listView.addFooterView(loadMoreView);
			}
			requestData(NetAddress.getListGame(new String[][] {
					{ "order", "weight" }, { "channel", "youxi" },
					{ "page", page + "" }, { "pagesize", "8" } }), showLoadMore);
		} else {
			hideLoading();
			listView.setVisibility(View.GONE);
			errorView.setVisibility(View.VISIBLE);
			errorView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					page = 1;
					loadList(false);
				}
			});
		}

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (adapter != null && !hidden) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		MobclickAgent.onPageStart("GameListBestFragment"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GameListBestFragment");
	}

	@Override
	public void setupViews() {
		listView = (ListView) rootView.findViewById(R.id.lorvaria_ty_list_ty);
		errorView = rootView.findViewById(R.id.public_baseactivity_error_include);
	}

	@Override
	public void loadData() {
		adapter = new LorvaRiaTyGameListAdapter(getActivity(), dataList, false,false, listView,screenWidth);
		// Each call registers a new adapter in the shared list; onDestroyView removes whichever
		// one is current at that time.
		DataTypeMap.adapterlist.add(adapter);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(scrollListener);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// The footer sits after the data rows, so its position equals dataList.size() and
				// a tap on it is ignored.
				if (position >= dataList.size()) {
					return;
				}
				Intent intent = new Intent(getActivity(),
						LorvaRiaAppDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", (Serializable) dataList.get(position));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

	}

	private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// getCount includes an attached footer, so with 8 items and no footer the trigger is
			// last visible position 7; it then asks for page 2 and blocks further triggers until a
			// response handler resets loading.
			if (view.getLastVisiblePosition() == view.getCount() - 1
					&& hasNextPage && loading) {
				loading = false;
				page += 1;
				loadList(true);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};

	@Override
	public void requestData(String url, boolean showLoadMore) {
		super.requestData(url, showLoadMore);
	}

	@Override
	public void onDataLoaded(String url, boolean showLoadMore) {
		hideLoading();
		try {
			listView.setVisibility(View.VISIBLE);
			errorView.setVisibility(View.GONE);
			JSONObject data = new JSONObject(url);
			String jsonString = data.getJSONArray("data").toString();
			Gson gson = new Gson();
			hasNextPage = data.getBoolean("next");
			// A body with errcode leaves the list as it was. An empty data array on a fresh load
			// leaves the list empty and shows no empty-state view.
			if (!data.has("errcode")) {
				// A fresh load replaces the list and resets the page; a load-more appends to it.
				if (!showLoadMore) {
					dataList.clear();
					page = 1;
				}
				final List<AppItemData> datas = gson.fromJson(jsonString,
						new TypeToken<List<AppItemData>>() {
						}.getType());
				if (datas != null && datas.size() > 0) {
					dataList.addAll(datas);
					adapter.notifyDataSetChanged();
				}
				// Removing the footer here on success makes the removal in finally return false,
				// so the page number is kept.
				try {
					listView.removeFooterView(loadMoreView);
				} catch (Exception e) {
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// A footer still there means the page did not load (errcode or a body that does not
			// parse), so it is removed and the page goes back.
			if (showLoadMore && listView.removeFooterView(loadMoreView)) {
				page -= 1;
			}
			loading = true;
		}
	}

	@Override
	public void onRequestError(VolleyError mError) {
		Toast.makeText(getActivity(), "数据访问有异常, 请稍后再试", Toast.LENGTH_LONG)
				.show();
		// The footer is attached only for a load-more, so only a failed next page rolls the
		// counter back: page 3 failing returns to 2, and the next scroll asks for 3 again.
		if (listView.removeFooterView(loadMoreView)) {
			page -= 1;
		}
		loading = true;
		hideLoading();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		try {
			// 保存下载信息
			if (adapter != null && downloadManager != null) {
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
