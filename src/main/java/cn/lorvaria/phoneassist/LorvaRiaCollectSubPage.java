/*
 * Shows one collection passed in the "data" extra: a header with its icon, date, title and
 * description, above a paged list of apps fetched with Volley and parsed by Gson. Page 1 loads on
 * create; scrolling to the last row while hasMore and isLoading both hold bumps pagenum and
 * appends the next page. isLoading is false while a scroll request is pending and set true again
 * on both success and error, and a failed appended page rolls pagenum back. The adapter is added
 * to DataTypeMap.adapterlist on create and removed in onDestroy, which also backs up download
 * info.
 */
package cn.lorvaria.phoneassist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorvaria.download.DownloadManager;
import cn.lorvaria.download.DownloadService;
import cn.lorvaria.download.ImageLoadUtils;
import cn.lorvaria.phoneassist.common.AppItemData;
import cn.lorvaria.phoneassist.common.DataTypeMap;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.common.NewCollectitemData;
import cn.lorvaria.phoneassist.gametools.DateUtils;
import cn.lorvaria.phoneassist.gametools.HttpUtils;
import cn.lorvaria.phoneassist.newadapter.LorvaRiaCollectSubAdapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LorvaRiaCollectSubPage extends FragmentActivity implements View.OnClickListener{

	private LorvaRiaCollectSubAdapter app_adapter;
	/**
	 * Handed to the adapter, which sees the same list; the header view shifts list positions by
	 * one against this list.
	 */
	private List<AppItemData> mData = new ArrayList<AppItemData>();
	private TextView basetitle;
	private ImageView base_search;
	private ListView base_list;

	private int screenWidth;

	private boolean isdown;

	/**
	 * Set in onCreate and cleared in onDestroy only if it still points at this page, so a newer
	 * page keeps its reference.
	 */
	public static LorvaRiaCollectSubPage instance = null;
	private LinearLayout lin_back;
	private String title;
	// 有更多页面加载的标志位
	private boolean hasMore = true;
	private boolean isLoading = true; //是否进行滑动加载的标志                                              
	// 当前页数
	private int pagenum = 1;
	//新专辑bean
	private NewCollectitemData titleCollectitemData;
	
	/**
	 * 页面滚动事件
	 */
	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
		// getCount includes the header, so with 10 apps the count is 11 and loading fires when
		// position 10 is the last visible row.
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 滑动到底部，加载下一页数据
			if (view.getLastVisiblePosition() == view.getCount() - 1
					&& hasMore && isLoading) {
				// Cleared before the request so further scroll events cannot start a second load
				// until a response arrives.
				isLoading = false;
				pagenum++;
				loadData(true);

			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

	};
	private View mloadmore;
	private View mheadview;
	private TextView collect_item_data;
	private TextView collect_item_name;
	private TextView collect_item_desc;
	private ImageView collect_item_icon;
	private DownloadManager downloadManager;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.lorvaria_activity_collectsub_list);

		screenWidth = (((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)))
				.getDefaultDisplay().getWidth();

		// 下载管理器
		downloadManager =  DownloadService.getDownloadManager(getApplicationContext());
		// Without the extra no view is set up and nothing loads, so the layout stays blank.
		titleCollectitemData = (NewCollectitemData) getIntent().getSerializableExtra("data");
		if(titleCollectitemData != null){
			initView();
			initListener();
			loadData(false);
		}

	}

	/**
	 * 初始化布局控件
	 */
	private void initView() {
		
		// Must run first: it creates mheadview, which is added to the list just below, and reads
		// titleCollectitemData.
		bindHeadView();
		
		//返回按钮
		lin_back = (LinearLayout) findViewById(R.id.lin_back);
		
		//标题
		basetitle = (TextView) findViewById(R.id.basetitle);
		basetitle.setText("详情");
		
		//搜索按钮
		base_search = (ImageView) findViewById(R.id.base_search);

		// 数据展示列表
		base_list = (ListView) findViewById(R.id.lorvaria_base_list);
		// Added before initListener calls setAdapter; older Android versions require headers to be
		// added before the adapter is set.
		base_list.addHeaderView(mheadview);
		
	}

	/**
	 * 初始化监听及适配器
	 */
	private void initListener() {
		
		// 列表展示的适配器
		app_adapter = new LorvaRiaCollectSubAdapter(LorvaRiaCollectSubPage.this, mData,isdown,false, base_list,screenWidth);
		
		//加入静态list,在关闭页面时用
		DataTypeMap.adapterlist.add(app_adapter);
		base_list.setAdapter(app_adapter);
		// 滚动监听
		base_list.setOnScrollListener(mOnScrollListener);
		// 点击监听
		base_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent it = null;
				// Position 0 is the header and opens nothing; other rows map to position - 1, so
				// position 3 opens mData.get(2).
				if (position != 0) {
					it = new Intent(LorvaRiaCollectSubPage.this, LorvaRiaAppDetailActivity.class);
					Bundle extras = new Bundle();
					extras.putSerializable("data", mData
							.get(position - 1));
					it.putExtras(extras);

					LorvaRiaCollectSubPage.this.startActivity(it);
				}

			}
		});
		//返回
		lin_back.setOnClickListener(this);
		//搜索
		base_search.setOnClickListener(this);
	}

	/**
	 * 获取数据
	 */
	private void loadData(final boolean shouldAdd) {

		if (HttpUtils.isNetworkAvailable(this)) {
			// The page number is read when the request is built, so the scroll listener must
			// increment it before calling loadData.
			String url = NetAddress.getsubZhuanji(new String[][]{{"aid",String.valueOf(titleCollectitemData.getAid())},{"page",pagenum+""}});
			StringRequest stringRequest = new StringRequest(
					url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							
							try {
								base_list.setVisibility(View.VISIBLE);
								
								// A missing "data" array or "next" key throws JSONException,
								// skipping all list updates; the finally block still re-enables
								// loading.
								JSONObject json = new JSONObject(response);
								String dataJson = json.getJSONArray("data")
										.toString();
								Gson gson = new Gson();

								// 是否转下一页标记
								hasMore = json.getBoolean("next");
								// 是否返回错误码
								boolean hasError = json.has("errcode");

								// With an errcode the list is left as is, though hasMore was
								// already updated from "next".
								if (!hasError) {
									// 非追加时重置列表
									if (!shouldAdd) {
										// A non-append load replaces the list and restarts from
										// page 1.
										mData.clear();
										pagenum = 1;
									}

									List<AppItemData> list = gson
											.fromJson(
													dataJson,
													new TypeToken<java.util.List<AppItemData>>() {
													}.getType());

									// A null or empty page adds nothing and skips the adapter
									// refresh.
									if (list != null && list.size() > 0) {
										mData.addAll(list);
										app_adapter.notifyDataSetChanged();

									}

									// 删除底部
									try {
										base_list
												.removeFooterView(mloadmore);
									} catch (Exception e) {
									}

								}

							} catch (JSONException e) {
								e.printStackTrace();
							}finally{
								
								// Runs on parse failures too, so a bad response never blocks later
								// scroll loads.
								isLoading = true;//完成滚动加载改变标志
							}
						}

					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(LorvaRiaCollectSubPage.this, "数据访问有异常, 请稍后再试",
									Toast.LENGTH_LONG).show();
							// Only appended pages are rolled back: if page 2 fails, pagenum
							// returns to 1 and the next scroll asks for page 2 again.
							if (shouldAdd) {
								pagenum--;
							}
							
							isLoading = true;//完成滚动加载改变标志
						}
					});
			stringRequest.setShouldCache(true);
			MainApplication.requestQueue.add(stringRequest);

		} else {
			
			// No request is made without a network; the list is only hidden.
			base_list.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		//后退
		case R.id.lin_back:
			finish();
			break;
		case R.id.base_search:
			break;
		}

	}
	/**
	 * 绑定头信息
	 */
	private void bindHeadView() {
		mheadview = View.inflate(LorvaRiaCollectSubPage.this, R.layout.lorvaria_activity_collectsub_headview, null);
		collect_item_icon = (ImageView) mheadview.findViewById(R.id.collect_item_icon);
		collect_item_name = (TextView) mheadview.findViewById(R.id.collect_item_name);
		collect_item_data = (TextView) mheadview.findViewById(R.id.collect_item_data);
		collect_item_desc = (TextView) mheadview.findViewById(R.id.collect_item_desc);
		
		// 加载图标资源
		if(!TextUtils.isEmpty(titleCollectitemData.getLitpic())){
			ImageLoadUtils.loadImage(collect_item_icon, titleCollectitemData.getLitpic(),this);
		}
		// pubdate is taken as seconds and multiplied by 1000 for milliseconds, e.g. 1,500,000,000
		// becomes 1,500,000,000,000; a non-numeric value makes Long.valueOf throw.
		collect_item_data.setText(DateUtils.formatDateTime(Long.valueOf(titleCollectitemData.getPubdate())*1000));
		collect_item_name.setText(titleCollectitemData.getTitle());
		collect_item_desc.setText(titleCollectitemData.getDescription());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
		try {
			// The adapter exists only when the data extra was present, so a page opened without it
			// skips the backup and removal.
			if(app_adapter != null && downloadManager != null){
				try{
					// 保存下载信息
					downloadManager.backupDownloadInfoList();
				}finally{
					// 删除相关列表
					try{
						DataTypeMap.adapterlist.remove(app_adapter);
					}catch(Exception e){
						
					}
				}
			}
		} catch (DbException e) {
			// A DbException from the backup is logged here; the adapter is still removed, because
			// the removal sits in the finally block.
			LogUtils.e(e.getMessage(), e);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking, paired with onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
