/*
 * Shows a paged list of apps for the album whose id comes in the "aid" extra, loading page 1 on
 * create and the next page each time the list stops scrolling at its last row. Every request goes
 * through requestData, and its showLoading flag marks a scroll-triggered page rather than the
 * first load; the onRequestSuccess and onRequestError overrides handle the reply. The loading flag
 * works as a gate: the scroll listener closes it and advances page before requesting, and every
 * reply path opens it again, stepping page back on failure. The adapter sits in the shared
 * DataTypeMap.adapterlist while the page lives.
 */
package cn.lorvaria.phoneassist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import cn.lorvaria.phoneassist.common.AppItemData;
import cn.lorvaria.phoneassist.common.DataTypeMap;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.gametools.HttpUtils;
import cn.lorvaria.phoneassist.newadapter.LorvaRiaTyGameListAdapter;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专辑二级页面,列表样式页面
 * 
 */
public class FindSoftListPage extends AbstractBaseActivity implements View.OnClickListener {
	/**
	 * Points at the latest instance; onDestroy clears it only if no newer instance has replaced
	 * it.
	 */
	public static FindSoftListPage instance = null;

	private ImageView searchView;
	private TextView titleView;
	private LinearLayout backLayout;

	private List<AppItemData> appList = new ArrayList<AppItemData>();
	private boolean showHeader;
	private DownloadManager downloadManager;
	private LorvaRiaTyGameListAdapter adapter;
	private String albumId, albumName, albumDesc;
	private ListView listView;

	/**
	 * Copied from the server's "next" field on each successful reply.
	 */
	private boolean hasNext = true;
	/**
	 * True means no page request is in flight; the scroll listener sets it false before
	 * requesting.
	 */
	private boolean loading = true;
	private int page = 1;
	private View footerView;
	private int screenWidth;
	private View titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.lorvaria_activity_collectsub_list);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();

		downloadManager = DownloadService.getDownloadManager(getApplicationContext());
		albumId = getIntent().getStringExtra("aid");
		// Without an album id no views or listeners are set up and nothing is requested.
		if (null != albumId) {
			showLoading("", false);
			initViews();
			initData();
			loadPage(false);
		}
	}

	@Override
	public void initViews() {
		backLayout = (LinearLayout) findViewById(R.id.lin_back);
		titleView = (TextView) findViewById(R.id.basetitle);
		titleView.setText("游戏助手");
		searchView = (ImageView) findViewById(R.id.base_search);
		listView = (ListView) findViewById(R.id.lorvaria_base_list);
	}

	@Override
	public void initData() {
		// showHeader is never assigned in this class, so the adapter always gets false.
		adapter = new LorvaRiaTyGameListAdapter(this, appList, showHeader, false, listView, screenWidth);
		// Added to the shared list here and removed again in onDestroy.
		DataTypeMap.adapterlist.add(adapter);
		listView.setAdapter(adapter);

		listView.setOnScrollListener(scrollListener);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(FindSoftListPage.this, LorvaRiaAppDetailActivity.class);
				Bundle bundle = new Bundle();
				// The row position indexes appList directly, and the app item goes to the detail
				// page as a Serializable.
				bundle.putSerializable("data", appList.get(position));
				bundle.putBoolean("issoft", true);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		backLayout.setOnClickListener(this);
		searchView.setOnClickListener(this);

	}

	@Override
	public void requestData(String msg, boolean showLoading) {
		super.requestData(msg, showLoading);
	}

	@Override
	public void onRequestSuccess(String result, boolean showLoading) {
		try {
			hideLoading();
			listView.setVisibility(View.VISIBLE);

			JSONObject json = new JSONObject(result);
			// "data" and "next" are read before the errcode check, so a reply missing either
			// throws JSONException and shows no items.
			String jsonData = json.getJSONArray("data").toString();
			Gson gson = new Gson();
			hasNext = json.getBoolean("next");

			if (!json.has("errcode")) {
				// A first load replaces the list and resets paging, while a scroll load appends.
				if (!showLoading) {
					appList.clear();
					page = 1;
				}
				List<AppItemData> pageItems = gson.fromJson(jsonData, new TypeToken<List<AppItemData>>() {
				}.getType());
				// An empty or null page leaves the list and adapter untouched.
				if (null != pageItems && pageItems.size() > 0) {
					appList.addAll(pageItems);
					adapter.notifyDataSetChanged();
				}

				try {
					listView.removeFooterView(footerView);
				} catch (Exception e) {
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// Only a scroll load steps back the page it advanced; a failed first load shows no
			// toast.
			if (showLoading) {
				page--;
				Toast.makeText(this, "数据访问有异常, 请稍后再试", Toast.LENGTH_LONG).show();
			}
		} finally {
			// Runs on every path, including a reply with errcode, so scrolling can request again.
			loading = true;
		}
	}

	@Override
	public void onRequestError(VolleyError error) {
		Toast.makeText(this, "数据访问有异常, 请稍后再试", Toast.LENGTH_LONG).show();
		loading = true;
		// Keeps page at 1 or above when a first-page request fails.
		if (page > 1) {
			page--;
		}
		hideLoading();
	}

	/**
	 * With no network no request is sent; a first load hides the list, a scroll load restores the
	 * paging flags.
	 */
	private void loadPage(boolean showLoading) {
		if (HttpUtils.isNetworkAvailable(this)) {
			// The album id and current page number are sent as query parameters.
			String url = NetAddress.getsubZhuanji(new String[][] { { "aid", albumId }, { "page", page + "" } });
			requestData(url, showLoading);
		} else if (showLoading) {
			page--;
			loading = true;
		} else {
			// Offline first load: the list is hidden because no data will arrive.
			hideLoading();
			listView.setVisibility(View.GONE);
		}
	}

	private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Tested only when the scroll state changes, so reaching the bottom during a fling
			// loads once the list settles there.
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				if (hasNext && loading) {
					// Closing the gate before the request stops a second bottom event from
					// fetching the same page twice.
					loading = false;
					page++;

					loadPage(true);
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.lin_back) {
			this.finish();
		} else if (v.getId() == R.id.base_search) {

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
		try {
			// backupDownloadInfoList may throw DbException; it is logged and the adapter is still
			// removed in the catch.
			if (null != adapter && null != downloadManager) {
				// May throw DbException, which is logged; the adapter is then removed in the catch.
				downloadManager.backupDownloadInfoList();
				try {
					DataTypeMap.adapterlist.remove(adapter);
				} catch (Exception e) {
				}
			}
		} catch (DbException e) {
			LogUtils.e(e.getMessage(), e);
			DataTypeMap.adapterlist.remove(adapter);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the rows on return so they show any change made while the page was paused.
		if (null != adapter) {
			adapter.notifyDataSetChanged();
		}
		MobclickAgent.onPageStart("FindSoftListPage");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FindSoftListPage");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
