/*
 * Shows a paged list of games fetched from the server, with the query fixed to order "weight",
 * channel "youxi" and 8 items per page, and opens a detail screen when a row is tapped.
 * onCreateView inflates the layout only once and reuses it on later calls, but rebuilds the list
 * binding and adapter each time; only the first creation sends a request. Scrolling to the last
 * row while a next page exists and no request is in flight adds a footer, increments pageNumber
 * and calls intNetData(true). pageNumber, loading and isHaveNextPage are shared between the scroll
 * listener and the network callbacks, and each callback sets loading back to true. Without a
 * network the error layout is shown, and tapping it reloads from page 1.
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
import cn.lorvaria.phoneassist.gametools.NetTool;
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

/**
 * 游戏精品LIST
 */
public class GameListBestFragment extends BaseFragment {

	/**
	 * Kept across onCreateView calls, so the inflated layout and the rows already loaded survive
	 * while the fragment instance lives.
	 */
	private View gamelist = null; //游戏页面
	public LorvaRiaTyGameListAdapter game_list_adapter;
	private DownloadManager downloadManager;
	private boolean isInit = true;
	/**
	 * The adapter is given this list, and rows are added or cleared here and then shown through
	 * notifyDataSetChanged.
	 */
	private List<AppItemData> list_data = new ArrayList<AppItemData>();
	private ListView game_ty_list;
	private int pageNumber = 1; //分页page,
	private boolean isHaveNextPage = true; //是否有下一页
	private View loadMoreView; //底部正在加载更多View
	/**
	 * Acts as a lock on paging: it is false from the moment a next-page request is sent until one
	 * of its callbacks finishes.
	 */
	private boolean loading = true; //当前是否可以发起加载
	private View error_layout; //错误信息布局
	private int width; //屏幕宽度

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		WindowManager wm = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		// Passed to the adapter on every rebuild.
		width = wm.getDefaultDisplay().getWidth();
		//游戏页面
		if (gamelist == null) {
			// Runs on the first creation only: this is the one place the page 1 request goes out,
			// with the progress dialog shown until a callback hides it.
			gamelist = View.inflate(getActivity(), R.layout.lorvaria_fragment_gamelist,
					null);
			downloadManager = DownloadService.getDownloadManager(getActivity().getApplicationContext());
			loadMoreView = inflater.inflate(R.layout.lorvaria_load_more, null);
			pageNumber=1; //当前页PAGE
			loadview(); //加载控件
			loadlisten();
			showProgressDialog();//加载中
			intNetData(false);
		} else {
			// The view is reused, but a new adapter is built over the existing list_data, so
			// earlier rows come back without a new request.
			loadview(); //加载控件
			loadlisten();
		}
		//获取当前GAMELIST的parent,并删除
		ViewGroup parent = (ViewGroup) gamelist.getParent();
		// The reused view can still be attached to the container it had before, and Android
		// rejects returning a view that already has a parent.
		if (parent != null){
			parent.removeView(gamelist);
		}
		return gamelist;
	}

	/**
	 * 加载控件
	 */
	private void loadview() {
		game_ty_list = (ListView) gamelist
				.findViewById(R.id.lorvaria_ty_list_ty);
		error_layout = gamelist.findViewById(R.id.public_baseactivity_error_include);
	}
	/**
	 * 加载监听
	 */
	private void loadlisten() {
		
		// The adapter is registered in DataTypeMap.adapterlist here and unregistered in
		// onDestroyView, so each view creation adds exactly one entry.
		game_list_adapter = new LorvaRiaTyGameListAdapter(
				getActivity(), list_data, false,false,game_ty_list,width);
		DataTypeMap.adapterlist.add(game_list_adapter); //加入adapterlist集合
		game_ty_list.setAdapter(game_list_adapter);
		game_ty_list.setOnScrollListener(scrollListener); //目的:list滑动至最后获取下一部分数据
		game_ty_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The footer row's position equals list_data.size(), so a tap on it would index
				// past the end of the list.
				if (position >= list_data.size()) {
					return; //点击了底部"正在加载更多"
				}
				Intent intent = new Intent(getActivity(),
						LorvaRiaAppDetailActivity.class);
				Bundle bundle = new Bundle();
				// The cast needs AppItemData to implement Serializable, or it throws
				// ClassCastException.
				bundle.putSerializable("data", (Serializable) list_data.get(position));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
	}

	/**
	 * listview滚动侦听
	 */
	private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		// Runs only when the scroll state changes. Example: with 8 rows the count is 8, so the
		// check passes once position 7 is visible, and the request asks for page 2.
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			//滑动到最后一项时加载下一页
            if(view.getLastVisiblePosition() ==(view.getCount() - 1)){
            	if(isHaveNextPage && loading){ //isHaveNextPage根据服务器返回数据,loading表示当前没有正在进行的加载
            		// Cleared before the request goes out, so a second scroll event cannot send
            		// the same page twice.
            		loading =false;
            		pageNumber +=1;
            		intNetData(true); //获取下一部分数据
            	}
            }
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};
	
	/**
	 * 获取布局上数据
	 */
	private void intNetData(final boolean isscrolltobottom) {
		//判断网络状况
		if(NetTool.isConnecting(getActivity())){
			// Only next-page loads show the footer; the first load uses the progress dialog.
			if(isscrolltobottom){
				game_ty_list.addFooterView(loadMoreView); //正在加载更多
			}
			//根据参数获取地址
			String url = NetAddress.getListGame(new String[][]{{"order","weight"},{"channel","youxi"},{"page",pageNumber+""},{"pagesize","8"}});
			StringRequest stringRequest=new StringRequest(url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response1) {
					hideProgerssDialog(); //关闭正在加载动画
					JSONObject response =null;
					try {
						game_ty_list.setVisibility(View.VISIBLE);
						error_layout.setVisibility(View.GONE);
						// "next" is read before the errcode check, so isHaveNextPage is updated
						// even on an error body; a missing "data" or "next" throws JSONException
						// and ends in finally.
						response = new JSONObject(response1);
						JSONArray array = response.getJSONArray("data");
						String result = array.toString(); //结果
						Gson gson = new Gson();
						isHaveNextPage = response.getBoolean("next"); //判断下一部分
						if(response.has("errcode")){
							if (getActivity() != null) {
								Toast.makeText(getActivity(), "数据访问有异常, 请稍后再试", Toast.LENGTH_LONG).show();
							}
							
						}else{
							// A first load or a retry replaces the list instead of appending to
							// it.
							if(!isscrolltobottom){ //判断是否是第一次加载
								list_data.clear();
								pageNumber = 1;
							}
							 List<AppItemData> list = gson.fromJson(result, new TypeToken<List<AppItemData>>() {
							 }.getType()); //结果赋值数组
							 if(list !=null&&list.size()>0){
								 list_data.addAll(list);
								 game_list_adapter.notifyDataSetChanged();
							 }
							 try{
								 // Removing the footer here makes the removeFooterView in finally
								 // return false, so a page that loaded keeps its page number.
								 game_ty_list.removeFooterView(loadMoreView); //删除 "正在加载更多..."
							 }catch(Exception e){
							 }
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}finally{
						// Runs after success, the errcode branch and a parse failure alike, so
						// paging is always re-enabled. A footer still there means the page did not
						// load, so it is removed and the page number goes back.
						if(isscrolltobottom && game_ty_list.removeFooterView(loadMoreView)){ //删除 "正在加载更多..."
							// Example: page 3 was requested and errcode came back, so the footer
							// is still attached; pageNumber goes back to 2 and the next scroll
							// asks for page 3 again.
							pageNumber -= 1;
						}
						loading = true; //数据加载出来
					}
					
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// getActivity() is null once the fragment is detached, so the toast is skipped
					// then.
					if (getActivity() != null) {
						Toast.makeText(getActivity(), "数据访问有异常, 请稍后再试", Toast.LENGTH_LONG).show();
					}
					loading = true;//数据加载出来
					hideProgerssDialog(); //关闭正在加载动画
					if(isscrolltobottom){
						// Puts back the increment made by the scroll listener, so the failed page
						// is requested again.
						pageNumber -= 1;
						game_ty_list.removeFooterView(loadMoreView); //删除 "正在加载更多..."
					}
				}
			});
			stringRequest.setShouldCache(true); //是否需要缓存
			// Uses the request queue held by MainApplication.
			MainApplication.queue.add(stringRequest);
		}else{
			// No request is made, so the dialog is hidden and loading is released here.
			hideProgerssDialog(); //关闭正在加载动画
			loading = true;
			game_ty_list.setVisibility(View.GONE);
			error_layout.setVisibility(View.VISIBLE);
			error_layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A retry always starts over at page 1 and clears the list once it loads.
					pageNumber = 1;
					intNetData(false);
				}
			});
		}
	}
	/**
	 * Redraws the rows from list_data each time the fragment is shown again.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (game_list_adapter != null) {
			if (!hidden) {
				game_list_adapter.notifyDataSetChanged(); //刷新通知数据
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (game_list_adapter != null) {
			game_list_adapter.notifyDataSetChanged(); //刷新通知数据
		}
	}

	/**
	 * Unregisters this adapter and saves the download manager's DownloadInfo list to the database;
	 * a DbException from saving is logged, not thrown.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		try {
			if (game_list_adapter != null && downloadManager != null){
				try{
					DataTypeMap.adapterlist.remove(game_list_adapter); //移除当前实例
				}catch(Exception e){}	
				downloadManager.backupDownloadInfoList(); //将下载管理器中所有DownloadInfo对象保存到数据库
			}
		} catch (DbException e) {
			LogUtils.e(e.getMessage(), e);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
}
