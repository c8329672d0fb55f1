/*
 * Shows keyword search results for apps as a paged list and opens a detail screen when a row is
 * tapped. On first creation it reads the fragment arguments, URL-encodes the keyword when pageType
 * is 1, makes its own Volley queue and requests page 1. Later onCreateView calls reuse the
 * inflated view and rebind a new adapter over the same list_data. intNetData builds the query
 * through NetAddress.getListGame and setAdapter turns the JSON "data" array into AppItemData with
 * Gson, appending for scroll pages and clearing the list for a fresh search. setParams restarts
 * the search with a new keyword. The `loading` flag keeps scroll requests from overlapping. Each
 * adapter is registered in DataTypeMap.adapterlist while its view lives.
 */
package cn.lorvaria.phoneassist.newfragment;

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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LorvaRiaSearchAppFragment extends BaseFragment {
	private ListView game_ty_list;
	private LorvaRiaTyGameListAdapter game_list_adapter;
	private RequestQueue mQueue;
	private DownloadManager downloadManager;
	/**
	 * URL-encoded form sent as the "keyword" parameter; keyword keeps the raw text.
	 */
	private String keywordEncode;
	private String channel;
	private int classid;
	private String keyword;
	/**
	 * Display width in pixels, passed to each adapter that is built.
	 */
	private int width;
	private View gamelist,loadMoreView;
	private boolean isInit = true;
	/**
	 * One list shared by every adapter that loadlisten creates, so rebuilding the view keeps the
	 * rows already loaded.
	 */
	private List<AppItemData> list_data = new ArrayList<AppItemData>();
	private int pageNumber = 1;
	private boolean isHaveNextPage = true;
	/**
	 * True means no page request is pending; the scroll listener needs it true, sets it false
	 * before a next-page request, and setAdapter's finally block or the error listener sets it
	 * true again.
	 */
	private boolean loading = true;
	private TextView tv_no_result;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
    	width = wm.getDefaultDisplay().getWidth();
    	// Only the first call parses the arguments, creates the download manager and queue, and
    	// sends the first request; later calls rebind views and listeners on the kept view.
    	if (gamelist==null) {
    		gamelist = View.inflate(getActivity(), R.layout.lorvaria_fragment_gamelist, null);
        	classid = getArguments().getInt("classid");
        	Bundle bundle = getArguments();
    		if (null!=bundle) {
    			keyword = bundle.getString("keyword");
    			int pageType = bundle.getInt("pageType");
    			// With any other pageType, keywordEncode stays null until setParams supplies a
    			// keyword.
    			if(pageType==1){
    				initEncode(keyword);
    			}
    		}
    		downloadManager = DownloadService.getDownloadManager(getActivity().getApplicationContext());
    		mQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
    		loadMoreView = inflater.inflate(R.layout.lorvaria_load_more, null);
        	pageNumber = 1;
    		loadview();
    		loadlisten();
    		intNetData(false);
		}else {
			loadview();
			loadlisten();
		}
		ViewGroup parent = (ViewGroup) gamelist.getParent();
		if (parent != null) {
			parent.removeView(gamelist);
		}
		// Rows are refreshed on reuse, since their display can depend on download state that
		// changed while the view was away.
		if (game_list_adapter!=null) {
			game_list_adapter.notifyDataSetChanged();
		}
		return gamelist;
	}
	/**
	 * 初始化控件
	 */
	private void loadview() {
		game_ty_list = (ListView) gamelist.findViewById(R.id.lorvaria_ty_list_ty);
		tv_no_result = (TextView) gamelist.findViewById(R.id.tv_search_none_result);
	}
	/**
	 * 监听
	 */
	private void loadlisten() {
		// The ListView is the same object when the view is reused, so a non-null adapter means the
		// footer was already added; on first setup it is added before setAdapter, as older
		// ListView versions require.
		if (game_ty_list.getAdapter() == null) {
			game_ty_list.addFooterView(loadMoreView);
		}
		game_list_adapter = new LorvaRiaTyGameListAdapter(getActivity(), list_data,false,false,game_ty_list,width);
		// Added on every onCreateView and removed in the matching onDestroyView, so only live
		// adapters stay in the shared list.
		DataTypeMap.adapterlist.add(game_list_adapter);
		game_ty_list.setAdapter(game_list_adapter);
		game_ty_list.setOnScrollListener(scrollListener);
		game_ty_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions equal list indexes because no header is added; with 8 rows the footer
				// sits at position 8 and is ignored here.
				if (position < 0 || position >= list_data.size()) {
					return;
				}
				Intent intent = new Intent(getActivity(),
						LorvaRiaAppDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", (Serializable)list_data.get(position));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
	/**
	 * 当滑动到最下面且还有数据时，读取下一页网络数据
	 */
	private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Same end-of-list test as a page request trigger: count includes the footer, and
			// loading must be true so only one request is pending.
			if (view.getLastVisiblePosition() == view.getCount() - 1&& isHaveNextPage&& loading== true) {
				loading = false;
				pageNumber++;
				intNetData(true);
			}
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};
	/**
	 * 从网络获取数据
	 */
	private void intNetData(final boolean isscrolltobottom) {
		tv_no_result.setVisibility(View.GONE);
		showProgressDialog();
		// A fresh search drops the footer first; scroll requests leave it in place.
		if (!isscrolltobottom) {
			game_ty_list.removeFooterView(loadMoreView);
		}
		// Requests 8 items per page ordered by weight; for the second page the page pair is
		// {"page","2"}.
		String url = NetAddress.getListGame(new String[][]{{"channel",channel},{"keyword",keywordEncode},{"page",pageNumber+""},{"pagesize","8"},{"order","weight"}});
		JsonObjectRequest jRequest = new JsonObjectRequest(url, null,new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				setAdapter(response,isscrolltobottom);
				hideProgerssDialog();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(getActivity(), "数据访问有异常, 请稍后再试",Toast.LENGTH_LONG).show();
				// A failed scroll request undoes its increment, so after page 3 fails pageNumber
				// is back to 2 and the next scroll asks for page 3 again.
				if (isscrolltobottom) {
					pageNumber--;
				}
				loading = true;
				hideProgerssDialog();
			}
		}){
			private final RetryPolicy retryPolicy = new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

			@Override
			public com.android.volley.RetryPolicy getRetryPolicy() {
				// The timeout is 5000 ms with one retry and a backoff multiplier of 1.0, so the
				// retry gets 10000 ms.
				return retryPolicy;
			};
		};
		jRequest.setShouldCache(true);
		mQueue.add(jRequest);
	}
	/**
	 * 设置数据值
	 * 
	 * @param response
	 */
	private void setAdapter(JSONObject response,boolean isscrolltobottom) {
		try {
			// Both "data" and "next" must be present, since they are read before errcode is
			// checked; if either is missing, the JSONException path clears the list.
			JSONArray array = response.getJSONArray("data");
			String jsonData = array.toString();
			Gson gson = new Gson();
			isHaveNextPage = response.getBoolean("next");
			// Any response with an "errcode" key counts as an error, whatever its value.
			if (!response.has("errcode")) {
				// A fresh search replaces earlier results instead of appending to them.
				if (!isscrolltobottom) {
					list_data.clear();
					pageNumber = 1;
				}
				List<AppItemData> list = gson.fromJson(jsonData,new TypeToken<List<AppItemData>>() {}.getType());
				if (list != null && list.size() > 0) {
					list_data.addAll(list);
					game_list_adapter.notifyDataSetChanged();
				} else {
					// An empty page shows the no-result text only when nothing has been loaded at
					// all, so an empty later page keeps the rows already shown.
					if (list_data.isEmpty()) {
						tv_no_result.setVisibility(View.VISIBLE);
					}
					game_list_adapter.notifyDataSetChanged();
				}
				try {
					// The footer is removed after every parsed page, and any exception from that
					// removal is ignored.
					game_ty_list.removeFooterView(loadMoreView);
				} catch (Exception e) {
				}
			} else {
				if (null != game_list_adapter) {
					game_list_adapter.notifyDataSetChanged();
				}
				tv_no_result.setVisibility(View.VISIBLE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			list_data.clear();
			tv_no_result.setVisibility(View.VISIBLE);
			game_list_adapter.notifyDataSetChanged();
		} finally {
			// Runs on every path through this method, so the scroll listener can always send its
			// next request afterwards.
			loading = true;
		}
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		try {
			// Runs only when both exist; unregistering keeps the shared adapter list from
			// notifying an adapter whose view is gone, and a DbException from the backup is
			// logged.
			if (null != game_list_adapter && null != downloadManager) {
				try {
					DataTypeMap.adapterlist.remove(game_list_adapter);
				} catch (Exception e) {
				}
				downloadManager.backupDownloadInfoList();
			}
		} catch (DbException e) {
			LogUtils.e(e.getMessage(), e);
		}
	}
	
	/**
	 * 初始化字符转译
	 * 
	 * @param content
	 */
	private void initEncode(String content) {
		try {
			// Spaces become "+" and non-ASCII text becomes %XX UTF-8 bytes, so "a b" is sent as
			// "a+b"; UTF-8 is a charset every Java platform must support.
			keywordEncode = URLEncoder.encode(content, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
	}
	/**
	 * Needs the view to exist, since it touches tv_no_result and game_ty_list; it resets to page 1
	 * and loads with isscrolltobottom false, so the list is replaced once the reply is parsed.
	 */
	public void setParams(String param){
		keyword =param;
		tv_no_result.setVisibility(View.GONE);
		pageNumber = 1;
		if (game_ty_list.getFooterViewsCount()>0&&null!=loadMoreView) {
			game_ty_list.removeFooterView(loadMoreView);
		}
		initEncode(param);
		intNetData(false);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (null!=game_list_adapter) {
			game_list_adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The queue is stopped only here and not in onDestroyView, because a recreated view keeps
		// using the same queue.
		if (null != mQueue) {
			mQueue.stop();
		}
	}
}
