/*
 * Shows one paged app list chosen by the "type" intent extra, fetching each page through
 * requestData and appending it to appItems behind one shared adapter. Replies are handled in
 * onRequestSuccess and onRequestError. The scroll listener starts the next page when the last row
 * is visible: it adds a loading footer and raises page. Both reply handlers remove that footer,
 * and if a next-page load failed they lower page again. The adapter is registered in
 * DataTypeMap.adapterlist while the page lives and is removed on destroy, when download info is
 * also backed up.
 */
package cn.lorvaria.phoneassist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorvaria.download.DownloadManager;
import cn.lorvaria.download.DownloadService;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonSoftwarePage extends AbstractBaseActivity {

	private boolean autoLoad = true;

	private ListView listView;
	private View loadMoreView;
	private List<AppItemData> appItems = new ArrayList<AppItemData>();

	/**
	 * Current page number; it is raised before a next-page request and lowered again if that
	 * request fails, so it names the last page that loaded.
	 */
	private int page = 1;
	/**
	 * Set from the response's "next" flag; once false, reaching the end of the list starts no
	 * further loads.
	 */
	private boolean hasNext = true;
	// 为true时允许加载下一页
	private boolean isLoading = true;

	private String listType;// 列表类型(soft, online, game, youxi)
	private LorvaRiaTyGameListAdapter adapter;

	private DownloadManager downloadManager;
	private RequestQueue volleyQueue;
	private int screenWidth;

	private LinearLayout backLayout;
	private TextView titleView;
	private boolean isSoft;
	private boolean showPic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		screenWidth = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getWidth();

		setContentView(R.layout.activity_gamelist);

		downloadManager = DownloadService
				.getDownloadManager(getApplicationContext());

		volleyQueue = Volley.newRequestQueue(getApplicationContext());

		loadMoreView = LayoutInflater.from(this).inflate(
				R.layout.lorvaria_load_more, null);

		page = 1;
		listType = getIntent().getStringExtra("type");
		isSoft = getIntent().getBooleanExtra("issoft", false);
		showPic = getIntent().getBooleanExtra("showpic", false);
		showLoading("", false);
		initViews();
		initData();
		// The first load passes needCache false, so no footer is added and onRequestSuccess clears
		// the list and resets page to 1 before adding items.
		loadPage(false);

	}

	@Override
	public void initViews() {
		backLayout = (LinearLayout) findViewById(R.id.lin_back);
		titleView = (TextView) this.findViewById(R.id.tv_title);
		listView = (ListView) findViewById(R.id.lorvaria_ty_list_ty);
		// listType comes from the "type" extra and must be non-null, since equals is called on it;
		// an unknown type leaves the title as the layout set it.
		if (listType.equals("soft")) {
			titleView.setText("新品推荐");
		} else if (listType.equals("online")) {
			titleView.setText("热门网游");
		} else if (listType.equals("game")) {
			titleView.setText("休闲游戏");
		} else if (listType.equals("youxi")) {
			titleView.setText("精品推荐");
		}
	}

	@Override
	public void initData() {
		adapter = new LorvaRiaTyGameListAdapter(CommonSoftwarePage.this,
				appItems, showPic, false, listView, screenWidth);
		DataTypeMap.adapterlist.add(adapter);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(scrollListener);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(CommonSoftwarePage.this,
						LorvaRiaAppDetailActivity.class);
				Bundle extras = new Bundle();
				// The footer row sits after the last item, so its position equals appItems.size();
				// clicks on it are ignored.
				if (position >= appItems.size()) {
					return;
				}
				extras.putSerializable("data", appItems.get(position));
				extras.putBoolean("issoft", isSoft);
				intent.putExtras(extras);
				startActivity(intent);

			}
		});

		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonSoftwarePage.this.finish();

			}
		});
	}

	@Override
	public void requestData(String url, boolean needCache) {

		super.requestData(url, needCache);
	}

	@Override
	public void onRequestSuccess(String response, boolean needCache) {

		try {
			hideLoading();
			JSONObject obj = new JSONObject(response);
			// "data" and "next" are read before errcode is checked, so a body lacking either
			// throws JSONException and nothing is added.
			JSONArray arr = obj.getJSONArray("data");
			String jsonArray = arr.toString();
			Gson gson = new Gson();
			hasNext = obj.getBoolean("next");
			if (!obj.has("errcode")) {
				// needCache false means a fresh first page, so old items are dropped and page is
				// reset; true means a next page appended after the current items, e.g. an 8-item
				// page 2 grows an 8-item list to 16.
				if (!needCache) {
					appItems.clear();
					page = 1;
				}
				List<AppItemData> pageItems = gson.fromJson(jsonArray,
						new TypeToken<List<AppItemData>>() {
						}.getType());

				if (pageItems != null && pageItems.size() > 0) {
					appItems.addAll(pageItems);
					adapter.notifyDataSetChanged();
				}
				try {
					// Removing the footer here marks this next-page load as done, so the finally
					// block finds no footer and keeps page unchanged.
					listView.removeFooterView(loadMoreView);
				} catch (Exception e) {
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// A footer still there means the page did not load (errcode or a body that does not
			// parse), so it is removed and the page goes back.
			if (needCache && listView.removeFooterView(loadMoreView)) {
				page--;
			}
			// Re-enables the scroll listener whatever the outcome of the request.
			isLoading = true;
		}

	}

	@Override
	public void onRequestError(VolleyError error) {
		Toast.makeText(this, "数据访问有异常, 请稍后再试", Toast.LENGTH_LONG).show();
		// Only a next-page load adds the footer, so only then is page stepped back; e.g. a failed
		// page 3 request returns page to 2, and the next scroll retries page 3.
		if (listView.removeFooterView(loadMoreView)) {
			page--;
		}
		isLoading = true;
		hideLoading();
	}

	private void loadPage(boolean needCache) {
		// needCache doubles as the next-page flag: true shows the loading footer while the request
		// runs.
		if (needCache) {
			listView.addFooterView(loadMoreView);
		}

		String url = "";
		// The soft list uses a fixed URL ordered by clicks; other types go through
		// NetAddress.getListGame ordered by weight, with listType as the channel and 8 items per
		// page.
		if (listType.equals("soft")) {
			url = "http://appstore.example/index.php?m=Android&a=lists&order=click&page="
					+ page;

		} else {
			String[][] params = { { "order", "weight" },
					{ "channel", listType }, { "page", page + "" },
					{ "pagesize", "8" } };
			url = NetAddress.getListGame(params);
		}
		requestData(url, needCache);
	}

	private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Runs on a scroll-state change when the last row is visible, more pages exist and no
			// load is running; isLoading is cleared first so further state changes cannot start a
			// second request for the same page.
			if ((view.getLastVisiblePosition() == view.getCount() - 1)
					&& hasNext && isLoading) {
				isLoading = false;
				page++;
				loadPage(true);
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
		if (adapter != null) {
			// Redraws the rows on return so they show any state that changed while the page was
			// hidden.
			adapter.notifyDataSetChanged();

		}
		MobclickAgent.onPageStart("CommonSoftwarePage");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (volleyQueue != null) {
			volleyQueue.stop();
		}
		// The adapter is taken out of DataTypeMap.adapterlist only when a download manager exists;
		// the backup that follows can throw DbException, which is logged rather than passed on.
		try {
			if (adapter != null) {
				if (downloadManager != null) {
					try {
						DataTypeMap.adapterlist.remove(adapter);
					} catch (Exception e) {

					}
					downloadManager.backupDownloadInfoList();
				}
			}
		} catch (DbException e) {
			LogUtils.e(e.getMessage(), e);
		}

	}

	@Override
	protected void onPause() {

		super.onPause();
		MobclickAgent.onPageEnd("CommonSoftwarePage"); // 统计页面
		MobclickAgent.onPause(this);
	}
}
