/*
 * Runs a keyword search against the list endpoint and shows matching items eight per page, with an
 * empty-result text when nothing comes back. The keyword arrives in the arguments or later through
 * search, is URL-encoded into encodedKeyword, and loadList sends it with the current page through
 * the base class's requestData. Responses return through onDataLoaded into GamejsonnopullData,
 * which fills dataList, decides whether the empty text shows and resets the loading flag;
 * onRequestError rolls the page back instead. Scrolling to the last row requests the next page
 * while hasNextPage and loading are both true.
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
import android.widget.TextView;
import android.widget.Toast;

import cn.lorvaria.download.DownloadManager;
import cn.lorvaria.download.DownloadService;
import cn.lorvaria.phoneassist.LorvaRiaAppDetailActivity;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.AppItemData;
import cn.lorvaria.phoneassist.common.DataTypeMap;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.newadapter.LorvaRiaTyGameListAdapter;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchAppFragment extends BaseFragment
{
	private int screenWidth;
	private ListView listView;
	private int classId;
	private View rootView;
	private View footerView;
	private LorvaRiaTyGameListAdapter adapter;
	private String keyword,encodedKeyword;
	private TextView emptyView;
	private DownloadManager downloadManager;
	private String channel;
	private boolean hasMore = true;
	/**
	 * list数据
	 */
	private List<AppItemData> dataList = new ArrayList<AppItemData>();
	private int page = 1;
	private boolean hasNextPage = true;
	private boolean loading = true;
	private RequestQueue volleyQueue;

	public SearchAppFragment()
	{
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		final WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		// Only the first pass reads the arguments, creates the download manager, a Volley request
		// queue and the footer, and starts page 1; later passes reuse rootView and just rebind the
		// list to a new adapter.
		if (rootView == null)
		{
			rootView = View.inflate(getActivity(), R.layout.lorvaria_fragment_gamelist, null);
			classId = getArguments().getInt("classid");
			Bundle bundle = getArguments();
			if (bundle != null) {
				keyword = bundle.getString("keyword");
				int pagetype = bundle.getInt("pageType");
				// The keyword is encoded only when pageType is 1; for any other value
				// encodedKeyword stays null until search sets it.
				if (pagetype == 1) {// 搜索
					try {
						encodedKeyword = URLEncoder.encode(keyword, "UTF-8");
					} catch (UnsupportedEncodingException e) {
					}
				}
			}
			downloadManager = DownloadService.getDownloadManager(getActivity().getApplicationContext());
			volleyQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
			footerView = inflater.inflate(R.layout.lorvaria_load_more, null);
			page = 1;
			setupViews();
			loadData();
			loadList(false);
		}
		else
		{
			setupViews();
			loadData();
		}
		final ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null)
		{
			parent.removeView(rootView);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		
		return rootView;
	}

	private void loadList(boolean showLoadMore)
	{
			emptyView.setVisibility(View.GONE);
			showLoading("", false);
			// A fresh load drops the footer; a load-more leaves the list's footers as they are.
			if (!showLoadMore)
			{
				listView.removeFooterView(footerView);
			}
			// The encoded form is what gets sent, so a new keyword takes effect only once it has
			// been re-encoded.
			requestData(NetAddress.getListGame(new String[][] { { "channel", channel }, { "keyword", encodedKeyword }, { "page", "" + page }, { "pagesize", "8" }, { "order", "weight" } }), showLoadMore);
	}

	// 把游戏转化为数据
	private void GamejsonnopullData(JSONObject data, boolean showLoadMore)
	{
		try
		{
			// "data" and "next" are read before errcode is checked. A body missing either goes
			// straight to the JSONException branch, which empties the list on a fresh load.
			String jsonString = data.getJSONArray("data").toString();
			Gson gson = new Gson();
			hasNextPage = data.getBoolean("next");
			if (!data.has("errcode"))
			{
				if (!showLoadMore)
				{
					dataList.clear();
					page = 1;
				}
				final List<AppItemData> datas = gson.fromJson(jsonString, new TypeToken<List<AppItemData>>()
				{
				}.getType());
				if (datas != null && datas.size() > 0)
				{
					dataList.addAll(datas);
					adapter.notifyDataSetChanged();
				}
				else
				{
					// An empty page shows the empty text only when nothing has loaded before; for
					// example, an empty page 2 after eight items keeps those items on screen.
					if (dataList.isEmpty())
					{
						emptyView.setVisibility(View.VISIBLE);
					}
					adapter.notifyDataSetChanged();
				}
				try
				{
					listView.removeFooterView(footerView);
				}
				catch (Exception e)
				{
				}
			}
			else
			{
				// A body with errcode keeps any earlier items but still shows the empty text.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				emptyView.setVisibility(View.VISIBLE);
			}
		}
		catch (final JSONException e)
		{
			e.printStackTrace();
			if (!showLoadMore)
			{
				dataList.clear();
			}
			if (dataList.isEmpty())
			{
				emptyView.setVisibility(View.VISIBLE);
			}
			adapter.notifyDataSetChanged();
		}
		finally
		{
			// Runs on every outcome, including the JSONException branch, so the next scroll can
			// request again.
			loading = true;
		}
	}

	@Override
	public void setupViews()
	{
		listView = (ListView) rootView.findViewById(R.id.lorvaria_ty_list_ty);
		emptyView = (TextView) rootView.findViewById(R.id.tv_search_none_result);
	}

	@Override
	public void loadData()
	{
		// On later passes the same listView already has an adapter, so the footer is not added a
		// second time.
		if (listView.getAdapter() == null)
		{
			listView.addFooterView(footerView);// FooterView须在setAdapter()之前添加
		}
		adapter = new LorvaRiaTyGameListAdapter(getActivity(), dataList, false,false, listView,screenWidth);
		DataTypeMap.adapterlist.add(adapter);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(scrollListener);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, int position, final long id)
			{
				final Intent intent = new Intent(getActivity(), LorvaRiaAppDetailActivity.class);
				final Bundle bundle = new Bundle();
				// Taps on rows at or past dataList.size(), such as the footer, open nothing.
				if (position >= dataList.size())
				{
					return;
				}
				bundle.putSerializable("data", (Serializable) dataList.get(position));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener()
	{

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			if (view.getLastVisiblePosition() == view.getCount() - 1 && hasNextPage && loading)
			{
				loading = false;
				page += 1;
				loadList(true);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
		}
	};

	@Override
	public void requestData(String url, boolean showLoadMore)
	{
		super.requestData(url, showLoadMore);
	}

	@Override
	public void onDataLoaded(String url, boolean showLoadMore)
	{
		JSONObject data = null;
		try
		{
			// The url parameter carries the response body here, and it must be a JSON object.
			// hideLoading runs whether or not it parses.
			data = new JSONObject(url);
		
			GamejsonnopullData(data, showLoadMore);
			hideLoading();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			// GamejsonnopullData is skipped when the body does not parse as an object, so loading
			// is reset here instead.
			loading = true;
			hideLoading();
		}
	}

	@Override
	public void onRequestError(VolleyError mError)
	{
		Toast.makeText(getActivity(), "数据访问有异常, 请稍后再试", Toast.LENGTH_LONG).show();
		// The page is rolled back for any failure past page 1, whether fresh or load-more: a
		// failed page 3 leaves page at 2, while page 1 stays 1.
		if (page > 1)
		{
			page -= 1;
		}
		loading = true;
		hideLoading();

	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Stops the request queue created on the first onCreateView, and only when the fragment
		// itself is destroyed, not when its view is torn down.
		if (volleyQueue != null)
		{
			volleyQueue.stop();
		}
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		try
		{
			// 保存下载信息
			if (adapter != null && downloadManager != null) {
				try {
					DataTypeMap.adapterlist.remove(adapter);
				} catch (Exception e) {
				}
				downloadManager.backupDownloadInfoList();
			}
		}
		catch (DbException e)
		{
			LogUtils.e(e.getMessage(), e);
		}
	}

	/**
	 * Needs onCreateView to have run, since it uses emptyView and listView. The list is not
	 * cleared here; the fresh-load response clears it and resets the page. If encoding throws, the
	 * previous encodedKeyword is sent.
	 */
	public void search(String etsearchinput) {
		keyword = etsearchinput;
		emptyView.setVisibility(View.GONE);
		page = 1;
		if (listView.getFooterViewsCount() > 0 && footerView != null) {
			listView.removeFooterView(footerView);
		}
		try {
			encodedKeyword = URLEncoder.encode(keyword, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		loadList(false);

	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Redraws the rows when the fragment becomes visible to the user; before the view exists,
		// adapter is null and nothing happens.
		if (isVisibleToUser) {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		MobclickAgent.onPageStart("LorvaRiaSearchAppFragment"); // 统计页面
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("LorvaRiaSearchAppFragment");
	}
}
