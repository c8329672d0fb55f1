/*
 * Shows a paged list of games for one category and opens a detail screen when a row is tapped. The
 * first view creation reads the arguments and requests page 1. Scrolling to the end increments
 * page and calls loadPage(true), which adds a footer row and passes the address to the base
 * class's requestData. Replies arrive in onDataLoaded or onRequestError, which append rows, remove
 * the footer and roll page back on failure. The isLoading flag is shared by the scroll listener
 * and both callbacks, and it allows only one next-page request at a time.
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

public class GameClassDetailFragment extends BaseFragment {

	private DownloadManager downloadManager;


	/**
	 * When true, loadPage builds its address by hand with classId as newshuxing, instead of using
	 * NetAddress.
	 */
	private boolean urlChange;
	private View rootView;
	private ListView listView;
	private List<AppItemData> gameList = new ArrayList<AppItemData>();
	private LorvaRiaTyGameListAdapter adapter;
	private int classId;
	private boolean firstLoad = true;
	private boolean isSoft;
	private int screenWidth;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		
		// The root view survives view recreation, so the arguments are read and page 1 is
		// requested only once; later calls just rebind the list to the existing rows.
		if (rootView == null) {
			rootView = View.inflate(getActivity(), R.layout.lorvaria_fragment_gamelist, null);
			classId = getArguments().getInt("classid");
			isSoft = getArguments().getBoolean("issoft");
			urlChange = getArguments().getBoolean("urlchange");
			downloadManager = DownloadService.getDownloadManager(getActivity().getApplicationContext());
			
			footerView = inflater.inflate(R.layout.lorvaria_load_more, null);
			
			page = 1;
			
			setupViews();
			loadData();
			// The first page gets no footer, and isLoading stays true, so a failure here leaves
			// page at 1.
			loadPage(false);
		} else {
			setupViews();
			loadData();
		}
		
		// A reused root view may still sit in its old parent; removing it lets the framework
		// attach it again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		if(adapter!=null) {
			adapter.notifyDataSetChanged();
		}
		
		return rootView;
	}
	
	
	/**
	 * True means no next-page request is in flight; the scroll listener clears it and every reply
	 * path sets it back.
	 */
	private boolean isLoading = true;
	private View footerView;
	private int page = 1;

	/**
	 * load is true only for next-page requests: it adds the footer and makes the reply append rows
	 * rather than replace them. Page size is fixed at 8.
	 */
	private void loadPage(boolean load) {
		if(load) {
			listView.addFooterView(footerView);
		}
		String url = null;
		if(!urlChange) {
			url = NetAddress.getListGame(new String[][]{
					{"type",classId+""},
					{"page",page+""},
					{"pagesize","8"}
			});
		} else {
			url = "http://api.example/index.php?m=Android&a=lists&newshuxing="+classId+"&page="+page+"&pagesize=8";
		}
		requestData(url, load);
	}
	

	@Override
	public void setupViews() {
		listView = (ListView) rootView.findViewById(R.id.lorvaria_ty_list_ty);
	}

	@Override
	public void loadData() {
		// Each call makes a new adapter over the same gameList and adds it to the shared
		// DataTypeMap.adapterlist; onDestroyView removes the current one.
		adapter = new LorvaRiaTyGameListAdapter(getActivity(), gameList,false,false,listView,screenWidth);
		
		DataTypeMap.adapterlist.add(adapter);
		listView.setAdapter(adapter);
		
		listView.setOnScrollListener(scrollListener);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// Positions past the data belong to the footer row, which has no item.
				if (pos >= gameList.size()) {
					return;
				}
				Intent intent = new Intent(getActivity(), LorvaRiaAppDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", (Serializable) gameList.get(pos));
				bundle.putBoolean("issoft", isSoft);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	private boolean hasNext = true;

	private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// load the next page once the end of the list is reached
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				if (hasNext) {
					if (!isLoading)
						return;
					isLoading = false;
					page += 1;
					loadPage(true);
				}
			}
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		}
	};
	
	
	@Override
	public void requestData(String url, boolean loadMore) {
		super.requestData(url, loadMore);
	}
	
	
	@Override
	public void onDataLoaded(String response, boolean loadMore) {
		try {
			JSONObject json = new JSONObject(response);
			String data = json.getJSONArray("data").toString();
			Gson gson = new Gson();
			// This is read before the errcode check, so even an error reply can stop further
			// paging.
			hasNext = json.getBoolean("next");
			if (!json.has("errcode")) {
				if (!loadMore) {
					gameList.clear();
					page = 1;
				}
				List<AppItemData> pageGames = gson.fromJson(data,new TypeToken<List<AppItemData>>() {
						}.getType());
				if (pageGames != null && pageGames.size() > 0) {
					gameList.addAll(pageGames);
					adapter.notifyDataSetChanged();
					
				}
				try {
					listView.removeFooterView(footerView);
				} catch (Exception e) {
				}
			} else if (loadMore) {
				// Undo the increment so the next scroll asks for the same page again. Example:
				// page 2 fails, page returns to 1, and the next scroll requests 2.
				page -= 1;
				listView.removeFooterView(footerView);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if (loadMore) {
				page -= 1;
				listView.removeFooterView(footerView);
			}
		}finally {
			isLoading = true;
		}
	}
	@Override
	public void onRequestError(VolleyError error) {
		try {
			Toast.makeText(getActivity(), "数据访问有异常, 请稍后再试", Toast.LENGTH_LONG).show();
		} catch (Exception e) {
		}
		// Only a next-page request clears isLoading, so only that case rolls page back and drops
		// the footer.
		if (!isLoading) {
			page -= 1;
			listView.removeFooterView(footerView);
		}
		isLoading = true;
	}
	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		try {
			if(adapter!=null && downloadManager != null) {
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
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("LorvaRiaGameClassDetailFragment");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("LorvaRiaGameClassDetailFragment"); 
	}
	

}
