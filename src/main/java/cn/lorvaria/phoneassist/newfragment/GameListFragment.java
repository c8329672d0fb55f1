/*
 * Shows a paged list of games or apps for a channel taken from the "type" argument, 8 per page
 * ordered by weight, and opens a detail screen with the "issoft" flag on a tap. On its first
 * creation the fragment reads its arguments, creates its own Volley queue and sends page 1; later
 * calls reuse the view and rebind a new adapter over the kept rows. The scroll listener, the two
 * network callbacks and onDestroy share pageNumber, loading, isHaveNextPage and mQueue. Requests
 * are JSON GETs with a 5 second timeout, sent without checking the network first, and onDestroy
 * stops the queue.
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏，软件选项卡里 VP LIST
 */
public class GameListFragment extends BaseFragment {

	private View gamelist; //游戏页面
	public LorvaRiaTyGameListAdapter game_list_adapter;
	private DownloadManager downloadManager; //下载管理器
	private String type; //频道
	private boolean isInit = true;
	private List<AppItemData> list_data = new ArrayList<AppItemData>();
	private ListView game_ty_list;
	private int pageNumber = 1; //分页page,
	private boolean isHaveNextPage = true; //是否有下一页
	private View loadMoreView; //底部正在加载更多View
	private boolean loading = true; //当前是否可以发起加载
	/**
	 * Private to this fragment, created once in onCreateView and stopped in onDestroy.
	 */
	private RequestQueue mQueue; //请求队列
	private int width; //屏幕宽度
	/**
	 * Read from the "showpic" argument and passed to the adapter.
	 */
	private boolean isshowpic;

	/**
	 * Read from the "issoft" argument and passed on to the detail screen.
	 */
	private boolean issoft;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		WindowManager wm = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
		//游戏页面
		if (gamelist == null) {
			gamelist = View.inflate(getActivity(), R.layout.lorvaria_fragment_gamelist,
					null);
			downloadManager = DownloadService.getDownloadManager(getActivity().getApplicationContext());
			// Built from the application context so the queue does not hold a reference to the
			// activity.
			mQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
			loadMoreView = inflater.inflate(R.layout.lorvaria_load_more, null);
			pageNumber=1; //当前页PAGE
			// getArguments() must not be null here, or this line throws NullPointerException.
			type =   getArguments().getString("type");
			issoft = getArguments().getBoolean("issoft");
			// Defaults to false when the caller did not put "showpic".
			isshowpic= getArguments().getBoolean("showpic",false);
			loadview(); //加载控件
			loadlisten();
			showProgressDialog();//加载中
			intNetData(false);
			
		} else {
			loadview(); //加载控件
			loadlisten();
		}
		//获取当前GAMELIST的parent,并删除
		ViewGroup parent = (ViewGroup) gamelist.getParent();
		// The reused view may still be attached to the previous container, and Android rejects
		// returning a view that already has a parent.
		if (parent != null){
			parent.removeView(gamelist);
		}
		// Redraws whatever rows are already loaded into the new adapter.
		if (game_list_adapter != null) {
			game_list_adapter.notifyDataSetChanged(); //刷新通知数据
		}
		return gamelist;
	}

	/**
	 * 加载控件
	 */
	private void loadview() {
		game_ty_list = (ListView) gamelist
				.findViewById(R.id.lorvaria_ty_list_ty);
	}
	/**
	 * 加载监听
	 */
	private void loadlisten() {

		game_list_adapter = new LorvaRiaTyGameListAdapter(
				getActivity(), list_data, isshowpic,false,game_ty_list,width);
		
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
					return;
				}
				Intent intent = new Intent(getActivity(),
						LorvaRiaAppDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", (Serializable) list_data.get(position));
				bundle.putBoolean("issoft",issoft);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

	}

	/**
	 * listview滚动侦听
	 */
	private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			//滑动到最后一项时加载下一页
            if(view.getLastVisiblePosition() ==(view.getCount() - 1)){
            	// isHaveNextPage comes from the last response's "next", and loading blocks a
            	// second request while one is in flight.
            	if(isHaveNextPage && loading){ //isHaveNextPage根据服务器返回数据,loading表示当前没有正在进行的加载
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
		// Only next-page loads show the footer; the first load uses the progress dialog.
		if(isscrolltobottom){
			game_ty_list.addFooterView(loadMoreView); //正在加载更多
		}
		//根据参数获取地址
		String url = NetAddress.getListGame(new String[][]{{"order","weight"},{"channel",type},{"page",pageNumber+""},{"pagesize","8"}});

		// A null request body makes Volley send this as a GET.
		JsonObjectRequest jRequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						hideProgerssDialog(); //关闭正在加载动画
						try {
							JSONArray array = response.getJSONArray("data");
							String result = array.toString(); //结果
							Gson gson = new Gson();
							isHaveNextPage = response.getBoolean("next"); //判断下一部分
							// An errcode response leaves the list unchanged and shows no message;
							// the footer stays, so finally removes it and steps the page back.
							if(response.has("errcode")){
								
							}else{
								if(!isscrolltobottom){ //判断是否是第一次加载
									list_data.clear();
									// A first load replaces the list instead of appending to it.
									pageNumber = 1;
								}
								 List<AppItemData> list = gson.fromJson(result, new TypeToken<List<AppItemData>>() {
								 }.getType()); //结果赋值数组
								 if(list !=null&&list.size()>0){
									 list_data.addAll(list);
									 game_list_adapter.notifyDataSetChanged();
								 }
								 try{
									 // Removing the footer here makes the removeFooterView in
									 // finally return false, so a page that loaded keeps its page
									 // number.
									 game_ty_list.removeFooterView(loadMoreView); //删除 "正在加载更多..."
								 }catch(Exception e){
								 }
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}finally{
							// A footer still there means the page did not load (errcode or a body
							// that does not parse), so it is removed and the page number goes back.
							if(isscrolltobottom && game_ty_list.removeFooterView(loadMoreView)){ //删除 "正在加载更多..."
								// Example: page 4 was requested and the body failed to parse, so
								// the footer is still attached; pageNumber returns to 3 and the
								// next scroll asks for page 4 again.
								pageNumber -= 1;
							}
							loading = true; //数据加载出来
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (getActivity() != null) {
							Toast.makeText(getActivity(), "数据访问有异常, 请稍后再试", Toast.LENGTH_LONG).show();
						}
						loading = true;//数据加载出来
						if(isscrolltobottom){
							// Puts back the increment made by the scroll listener so the failed
							// page is requested again.
							pageNumber -= 1;
							game_ty_list.removeFooterView(loadMoreView); //删除 "正在加载更多..."
						}
						hideProgerssDialog(); //关闭正在加载动画
					}
				}){
			// 5000 ms timeout per attempt, with Volley's default retry count and backoff
			// multiplier.
			private final RetryPolicy retryPolicy = new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

			@Override
			public RetryPolicy getRetryPolicy() {
				return retryPolicy;
			}
		};
		jRequest.setShouldCache(true); //是否需要缓存
		// Sent on this fragment's own queue, not a shared one.
		mQueue.add(jRequest);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (game_list_adapter != null) {
			game_list_adapter.notifyDataSetChanged(); //刷新通知数据
		}
	}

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

	/**
	 * Stops the fragment's queue when the fragment is destroyed, so it no longer dispatches
	 * requests.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mQueue != null) {
			mQueue.stop();
		}
	}
}
