/*
 * Shows a paged list of collected entries from one endpoint. Each onCreateView inflates a new
 * view, binds a new adapter over the retained collectList and requests a first page. onDataLoaded
 * either replaces the list or appends to it. A scroll-state change that finds the last row visible
 * requests the next page, and canLoadMore blocks a second request until the current one finishes
 * or fails.
 */
package cn.lorvaria.phoneassist.fragment2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.common.NewCollectitemData;
import cn.lorvaria.phoneassist.newadapter.LorvaRiaCollectAdapter;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏界面对应的Fragment
 */
public class CollectFragment extends BaseFragment implements View.OnClickListener {
	private ListView listView;
	private View footerView;
	private LorvaRiaCollectAdapter adapter;
	private View rootView;
	private boolean hasMore = true;
	/**
	 * Closed by the scroll listener and reopened in onDataLoaded's finally block and in
	 * onRequestError.
	 */
	private boolean canLoadMore = true;
	private int pageIndex = 1;
	private List<NewCollectitemData> collectList = new ArrayList<NewCollectitemData>();
	// 滚动到底部时加载下一页
	private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Checked on every scroll-state change, not only idle ones; canLoadMore keeps repeated
			// events from overlapping.
			if (view.getLastVisiblePosition() == view.getCount() - 1 && hasMore && canLoadMore) {
				canLoadMore = false;
				pageIndex++;
				loadPage(true);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated fresh each time, with no reuse of an earlier view.
		rootView = View.inflate(getActivity(),
				R.layout.lorvaria_fragment_basegamelist, null);

		setupViews();
		// loadData sets the adapter, so it must run before loadPage delivers any data.
		loadData();
		loadPage(false);
		return rootView;

	}

	private void loadPage(boolean isLoadMore) {
		showLoading("", false);
		if (isLoadMore) {
			listView.addFooterView(footerView);
		}
		// The page is appended as "&page=N" to the endpoint address.
		requestData(NetAddress.getZhunJi() + "&page=" + pageIndex, isLoadMore);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 友盟统计
		MobclickAgent.onPageStart("LorvaRiaCollectActivity");
	}

	@Override
	public void onPause() {
		super.onPause();
		// 友盟统计
		MobclickAgent.onPageEnd("LorvaRiaCollectActivity");
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void setupViews() {
		listView = (ListView) rootView.findViewById(R.id.lorvaria_base_list);

	}

	@Override
	public void loadData() {
		adapter = new LorvaRiaCollectAdapter(getActivity(), collectList, listView);
		listView.setAdapter(adapter);
	}

	@Override
	public void requestData(String url, boolean isLoadMore) {

		super.requestData(url, isLoadMore);
	}

	@Override
	public void onDataLoaded(String json, boolean isLoadMore) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			// Expects {"data":[...]}; a missing array throws JSONException before the errcode
			// check, and the finally block still cleans up.
			JSONArray array = jsonObject.getJSONArray("data");
			String newsArray = array.toString();
			Gson gson = new Gson();
			if (!jsonObject.has("errcode")) {
				// A refresh clears the list and resets the page counter before new items are
				// added.
				if (!isLoadMore) {
					collectList.clear();
					pageIndex = 1;
				}
				List<NewCollectitemData> mNewDatalist = gson.fromJson(newsArray,
						new TypeToken<List<NewCollectitemData>>() {
						}.getType());
				if (mNewDatalist != null && mNewDatalist.size() > 0) {
					collectList.addAll(mNewDatalist);
					adapter.notifyDataSetChanged();
				}else {
					// An empty page shows a toast instead of changing the list.
					ToastUtils.show(getActivity(), "没有更多了");
				}

			try {
				listView.removeFooterView(footerView);
			} catch (Exception e) {
			}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			canLoadMore = true;
			hideLoading();
		}
	}

	@Override
	public void onRequestError(VolleyError error) {
		// A failed request shows a long toast, reopens paging and hides the loading view.
		Toast.makeText(getActivity(), "数据访问有异常, 请稍后再试",
				Toast.LENGTH_LONG).show();
		canLoadMore = true;
		hideLoading();
	}

}
