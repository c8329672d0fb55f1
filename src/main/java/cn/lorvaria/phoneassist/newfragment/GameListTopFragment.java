/*
 * Shows a ranked list for the channel in the "type" argument, ordered by "down" and capped at 10
 * pages of 8. Each onCreateView inflates a new layout, builds a new adapter over the kept
 * list_data and requests page 1 again, which clears the list when it arrives. The scroll listener,
 * the network callbacks and the error layout's retry share pageNumber, loading and isHaveNextPage.
 * In every callback path the footer is removed and loading is set back to true, and the
 * failed-page rollback is done separately in each branch.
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
import cn.lorvaria.phoneassist.gametools.HttpUtils;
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
 * 游戏排行LIST
 */
public class GameListTopFragment extends BaseFragment {

	private View gamelist = null; //游戏页面
	public LorvaRiaTyGameListAdapter game_list_adapter;
	private DownloadManager downloadManager;
	/**
	 * Channel value sent as the "channel" query parameter.
	 */
	private String type; //频道
	private boolean isInit = true;
	private List<AppItemData> list_data = new ArrayList<AppItemData>();
	private ListView game_ty_list;
	private int pageNumber = 1; //分页page,
	private boolean isHaveNextPage = true; //是否有下一页
	private View loadMoreView; //底部正在加载更多View
	private boolean loading = true; //当前是否可以发起加载
	/**
	 * Screen width, passed to the adapter.
	 */
	private int width;
	private View error_layout;

	private boolean issoft;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		WindowManager wm = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
		downloadManager = DownloadService.getDownloadManager(getActivity());
		// A new layout on every call, so it has no parent yet and can be returned as it is.
		gamelist = View.inflate(getActivity(), R.layout.lorvaria_fragment_gamelist,
				null);
		downloadManager = DownloadService.getDownloadManager(getActivity().getApplicationContext());
		// getArguments() must not be null here, or this line throws NullPointerException.
		type =   getArguments().getString("type");
		issoft = getArguments().getBoolean("issoft");
		loadMoreView = inflater.inflate(R.layout.lorvaria_load_more, null);
		pageNumber=1; //当前页PAGE
		loadview(); //加载控件
		loadlisten();
		showProgressDialog();//加载中
		intNetData(false);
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

		// The fourth argument is true here, while the other list fragments pass false.
		game_list_adapter = new LorvaRiaTyGameListAdapter(
				getActivity(), list_data, false,true,game_ty_list,width);

		DataTypeMap.adapterlist.add(game_list_adapter); //加入adapterlist集合
		game_ty_list.setAdapter(game_list_adapter);
		game_ty_list.setOnScrollListener(scrollListener); //目的:list滑动至最后获取下一部分数据
		game_ty_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(getActivity(),
						LorvaRiaAppDetailActivity.class);
				Bundle bundle = new Bundle();
				// The footer row's position equals list_data.size(), so a tap on it returns before
				// the intent is used.
				if (position >= list_data.size()) {
					return; //底部 "正在加载更多" 不可点击
				}
				bundle.putSerializable("data", (Serializable) list_data.get(position));
				bundle.putBoolean("issoft",issoft );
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
			//滑动到最后一项时加载下一页,最多加载到第10页
            if(view.getLastVisiblePosition() ==(view.getCount() - 1)){
            	// With pageNumber below 10 the highest page requested is 10. Example: at page 9 a
            	// scroll requests page 10, and after that no request is sent.
            	if(isHaveNextPage && pageNumber<10 && loading){ //isHaveNextPage根据服务器返回数据,loading表示当前没有正在进行的加载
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

	@Override
	public void onResume() {
		super.onResume();
		if (game_list_adapter != null) {
			game_list_adapter.notifyDataSetChanged(); //刷新通知数据
		}
	}

	/**
	 * 获取布局上数据
	 */
	private void intNetData(final boolean isscrolltobottom) {
		// Without a network nothing is sent and the error layout takes over.
		if(HttpUtils.isNetworkAvailable(getActivity())){

			if(isscrolltobottom){
				game_ty_list.addFooterView(loadMoreView); //正在加载更多
			}
			//根据参数获取地址
			String url = NetAddress.getListGame(new String[][]{{"channel",type},{"order","down"},{"page",pageNumber+""},{"pagesize","8"}});
			StringRequest stringRequest=new StringRequest(url, new Response.Listener<String>() {

				@Override
				public void onResponse(String response1) {
					hideProgerssDialog(); //关闭正在加载动画
					JSONObject response =null;
					try {
						game_ty_list.setVisibility(View.VISIBLE);
						error_layout.setVisibility(View.GONE);
						response = new JSONObject(response1);
						JSONArray array = response.getJSONArray("data");
						String result = array.toString(); //结果
						Gson gson = new Gson();
						isHaveNextPage = response.getBoolean("next"); //判断下一部分
						if(response.has("errcode")){
							// An errcode body leaves the list unchanged and undoes the scroll
							// listener's increment so the same page is asked for next time.
							if(isscrolltobottom){
								pageNumber -= 1; //未加载的页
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
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A body that does not parse also rolls the page back.
						if(isscrolltobottom){
							pageNumber -= 1; //未加载的页
						}
					}finally{
						// Always removes the footer and re-enables paging, whether the body parsed or not.
						try{
							// Called even when no footer is attached, such as on the first load;
							// that case is a no-op.
							game_ty_list.removeFooterView(loadMoreView); //删除 "正在加载更多..."
						}catch(Exception e){
						}
						loading = true; //数据加载出来
					}

				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					hideProgerssDialog(); //关闭正在加载动画
					if (getActivity() != null) {
						Toast.makeText(getActivity(), "数据访问有异常, 请稍后再试", Toast.LENGTH_LONG).show();
					}
					try{
						game_ty_list.removeFooterView(loadMoreView); //删除 "正在加载更多..."
					}catch(Exception e){
					}
					if(isscrolltobottom){
						// Puts back the increment made by the scroll listener so the failed page
						// is requested again.
						pageNumber -= 1; //未加载的页
					}
					loading = true;//数据加载出来
				}
			});
			stringRequest.setShouldCache(true); //是否需要缓存
			MainApplication.queue.add(stringRequest);
		}else{
			hideProgerssDialog(); //关闭正在加载动画
			game_ty_list.setVisibility(View.GONE);
			error_layout.setVisibility(View.VISIBLE);
			loading = true;
			error_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A retry always starts over at page 1.
					pageNumber = 1;
					intNetData(false);
				}
			});
		}
		
	}


	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Redraws the rows from list_data each time the fragment is shown again.
		if (!hidden) {
			if (game_list_adapter != null){
				game_list_adapter.notifyDataSetChanged(); //刷新通知数据
			}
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
