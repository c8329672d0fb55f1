/*
 * Shows one category's games in pages of 8, reading classid and issoft from the fragment
 * arguments. The inflated view is kept in gamelist and reused on later onCreateView calls, while
 * the adapter is rebuilt each time over the same list_data and registered in
 * DataTypeMap.adapterlist until onDestroyView takes it out. Scrolling to the last row raises
 * pageNumber and calls intNetData(true), which shows a footer and appends the result; a failed
 * page lowers pageNumber again so the same page is asked for next time. Tapping a row opens
 * LorvaRiaAppDetailActivity with that item.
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
import android.widget.Toast;

import cn.lorvaria.download.DownloadManager;
import cn.lorvaria.download.DownloadService;
import cn.lorvaria.phoneassist.LorvaRiaAppDetailActivity;
import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.AppItemData;
import cn.lorvaria.phoneassist.common.DataTypeMap;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.newadapter.LorvaRiaTyGameListAdapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LorvaRiaGameClassDetailFragment extends BaseFragment{

	private int classid;//游戏分类id
	private ListView game_ty_list;
	private LorvaRiaTyGameListAdapter game_list_adapter;
	private int width;//屏幕的宽度，传给列表适配器
	private boolean isInit = true;
	private View gamelist;
	private List<AppItemData> list_data = new ArrayList<AppItemData>();
	private boolean issoft = false;//点击item时传给详情页的标志
	private DownloadManager downloadManager;
	private View loadMoreView;
	/**
	 * Page sent in the request: 1 after a fresh load, raised by one before each next-page request.
	 */
	private int pageNumber=1;
	private boolean isHaveNextPage=true;//服务器是否还有下一页数据
	private boolean loading = true;//用于防止重复加载
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//屏幕的宽度
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);  
        width = wm.getDefaultDisplay().getWidth();  
		// The first call inflates the view and starts the first load; later calls reuse the cached
		// view and the rows already in list_data without a new request.
		if (gamelist == null) {
			gamelist = View.inflate(getActivity(), R.layout.lorvaria_fragment_gamelist, null);
			//获取游戏的分类id
			classid = getArguments().getInt("classid");
			issoft = getArguments().getBoolean("issoft");
			
			 downloadManager = DownloadService.getDownloadManager(getActivity().getApplicationContext());
		     
		 	loadMoreView = inflater.inflate(R.layout.lorvaria_load_more, null);
			pageNumber=1;
			loadview();
			loadlisten();
			intNetData(false);
			
		}else {
			loadview();
			loadlisten();
		}
		// A view can have only one parent, so a reused view still attached to an earlier container
		// is detached before it is returned.
		ViewGroup parent = (ViewGroup) gamelist.getParent();
		if (parent != null)
		{
			parent.removeView(gamelist);
		}
	    if(game_list_adapter!=null){
	    	game_list_adapter.notifyDataSetChanged();
	    }
	    return gamelist;
	}
	
	private void loadview() {
		game_ty_list = (ListView) gamelist.findViewById(R.id.lorvaria_ty_list_ty);
	}
	

	private void loadlisten() {
		// A new adapter is made on every call; it joins the shared DataTypeMap.adapterlist, and
		// onDestroyView removes it.
		game_list_adapter = new LorvaRiaTyGameListAdapter(getActivity(), list_data,false, false, game_ty_list, width);
		DataTypeMap.adapterlist.add(game_list_adapter);
		game_ty_list.setAdapter(game_list_adapter);
		game_ty_list.setOnScrollListener(scrollListener);
		//item跳转到详情页面
		game_ty_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Positions at or past list_data.size() belong to the load-more footer, which has
				// no item, so the click is ignored.
				if (arg2 >= list_data.size()) {
					return;
				}
				Intent appDetailIntent = new Intent(getActivity(), LorvaRiaAppDetailActivity.class);
				Bundle appDetailData = new Bundle();
				appDetailData.putSerializable("data", (Serializable) list_data.get(arg2));
				appDetailData.putBoolean("issoft", issoft);
				appDetailIntent.putExtras(appDetailData);
				startActivity(appDetailIntent);
			}
		});
	}

	
	
	/**
	 * 得到网络的数据
	 */
	private void intNetData(final boolean isscrolltobottom) {
		if (isscrolltobottom) {
			game_ty_list.addFooterView(loadMoreView);
		}
		// Example: classid 3 on the second page asks for type=3, page=2, pagesize=8.
		String url = NetAddress.getListGame(
				new String[][]{
						{"type",classid+""},
						{"page",pageNumber+""},
						{"pagesize","8"}
						}
				); 
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject responseJSONObject = new JSONObject(response);
							JSONArray dataJSONArray = responseJSONObject.getJSONArray("data");
							String dataString = dataJSONArray.toString();
							Gson gson = new Gson();
							// Read before the errcode check; a missing "next" key throws
							// JSONException, which leaves the footer for the finally block to
							// handle.
							isHaveNextPage=responseJSONObject.getBoolean("next");
							if (!responseJSONObject.has("errcode")) {
								// A fresh load replaces the list and resets the page to 1; a
								// next-page load appends.
								if (!isscrolltobottom) {
									list_data.clear();
									pageNumber=1;
								}
								List<AppItemData> list = gson.fromJson(dataString,  
	                                    new TypeToken<List<AppItemData>>() {  
	                                    }.getType());  
								if (list != null && list.size() > 0) {
									list_data.addAll(list);
									game_list_adapter.notifyDataSetChanged();
								}
								
								// On success the footer goes here, so removeFooterView in the
								// finally block returns false and pageNumber is kept.
								try {
									game_ty_list
											.removeFooterView(loadMoreView);
								} catch (Exception ex) {
										
								}
							}					
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							loading = true;
							// A footer still there means the page did not load (errcode or a body
							// that does not parse), so it is removed and the page goes back.
							if (isscrolltobottom && game_ty_list.removeFooterView(loadMoreView)) {
								pageNumber--;
							}
						} 
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Any exception from showing the toast is ignored so the paging state
						// below is still restored.
						try {
							Toast.makeText(getActivity(), "数据访问有异常, 请稍后再试",
									Toast.LENGTH_LONG).show();
						} catch (Exception e) {
						}
						// Only a next-page request moved pageNumber forward, so only that case
						// steps it back and drops the footer; a failed page 3 leaves pageNumber at
						// 2, and the next scroll asks for 3 again.
						if (isscrolltobottom) {
							pageNumber--;
							try {
								game_ty_list.removeFooterView(loadMoreView);
							} catch (Exception ex) {
							}
						}
							loading = true;
					}
				});
		stringRequest.setShouldCache(true);
		MainApplication.queue.add(stringRequest);
		
	}
	
	@Override
	public void onDestroyView() {
	    // Unregisters this adapter and saves the download info. A DbException from the backup
	    // is only logged.
	    super.onDestroyView();
		try {
			if(game_list_adapter!=null){
				if (downloadManager != null) {
				        try {
				        	// Pairs with the add in loadlisten; a failure here is ignored so the
				        	// backup still runs.
				        	DataTypeMap.adapterlist.remove(game_list_adapter);
					    } catch (Exception e) {
					    	
					    } 
				        downloadManager.backupDownloadInfoList(); 
				    }
			}	     
		} catch (DbException e) {
		    LogUtils.e(e.getMessage(), e);
		}
		
	}

	private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// getCount() includes the footer when one is attached. Example: 8 rows and no footer
			// give a count of 8, so the check fires when position 7 is visible; loading stays
			// false until a callback resets it, which blocks a second request.
			if (view.getLastVisiblePosition()==view.getCount()-1&&isHaveNextPage) {
				// 加载更多功能的代码
				if (loading) {
					loading = false;
					pageNumber++;
					intNetData(true);
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};
	
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
