/*
 * Shows a channel's apps fifteen per page, lets the user switch to the "hot" channel, and opens a
 * detail screen for a tapped row. onCreateView reads the arguments, builds the page-1 URLs and
 * requests the channel list once per instance. bindViews and setupListeners run on first creation
 * and again whenever the cached view is returned. The scroll listener picks the source for further
 * pages from the sort button's text. sortByNew and sortByHot restart at page 1 and replace the
 * rows, while page, hasNext and canLoadMore are shared by the scroll listener and the result
 * callbacks.
 */
package cn.lorvaria.phoneassist.fragment2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GameSortListFragment extends BaseFragment {

	private int screenWidth;
	private View footerView;
	private Button sortButton;
	private RelativeLayout sortLayout;

	/**
	 * Compared with the sort button's text in the scroll listener and written to it by sortByNew,
	 * so it alone keeps paging on the channel list.
	 */
	public static final String LATEST_TEXT = "最新";

	private DownloadManager downloadManager;
	private View rootView;

	private String channel;
	/**
	 * Rebuilt by the scroll listener for each new page; currentUrl holds whichever of this and
	 * hotUrl was last requested.
	 */
	private String listUrl;
	private String hotUrl;
	private String currentUrl;
	/**
	 * From the "showpic" argument, default false, and passed to the adapter.
	 */
	private boolean showPic;
	private boolean showSort;
	private boolean isSoftware;

	private List<AppItemData> dataList = new ArrayList<AppItemData>();
	public LorvaRiaTyGameListAdapter adapter;
	/**
	 * 1-based last page requested; the scroll listener raises it before sending and the callbacks
	 * lower it when that page fails.
	 */
	private int page = 1;
	private boolean hasNext = true;
	private ListView listView;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		screenWidth = ((WindowManager) getActivity()
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
				.getWidth();

		if (rootView == null) {
			rootView = View.inflate(getActivity(),
					R.layout.lorvaria_fragment_gamelist, null);

			downloadManager = DownloadService
					.getDownloadManager(getActivity().getApplicationContext());

			footerView = inflater.inflate(R.layout.lorvaria_load_more, null);

			page = 1;

			// Arguments are optional: without them channel stays null and every flag stays false.
			if (getArguments() != null) {
				channel = getArguments().getString("type");
				showSort = getArguments().getBoolean("showsort");
				isSoftware = getArguments().getBoolean("issoft");

				showPic = getArguments().getBoolean("showpic", false);
			}

			// page was just reset to 1, so both addresses point at the first page.
			listUrl = NetAddress.getListGame(new String[][] { { "order",
					"weight" }, { "channel", channel },
					{ "page", page + "" }, { "pagesize", "15" } });
			hotUrl = NetAddress.getListGame(new String[][] { { "order",
					"weight" }, { "channel", "hot" }, { "page", page + "" },
					{ "pagesize", "15" } });

			currentUrl = listUrl;

			bindViews();

			setupListeners();//监听

			showLoading("", false);
			loadPage(false, currentUrl);//加载数据

		} else {
			// On reuse the views are found again and setupListeners builds and registers a new
			// adapter over the same dataList, so rows survive.
			bindViews();
			setupListeners();
		}
		// The cached view may still have its old parent, and a View with a parent cannot be added
		// again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		return rootView;
	}

	private void bindViews() {
		listView = (ListView) rootView.findViewById(R.id.lorvaria_ty_list_ty);
		sortButton = (Button) rootView.findViewById(R.id.sortbutton);
		sortLayout = (RelativeLayout) rootView.findViewById(R.id.sort);
		// Hidden on every bind; the sort panel is reachable only through its click listener.
		sortButton.setVisibility(View.GONE);
	}

	private void setupListeners() {

		sortButton.setOnClickListener((v) -> toggleSortLayout(v));
		rootView.findViewById(R.id.mnew).setOnClickListener((v) -> sortByNew(v));
		rootView.findViewById(R.id.hot).setOnClickListener((v) -> sortByHot(v));
		// Needs listView from bindViews; it reads dataList directly and gets showPic and
		// screenWidth.
		adapter = new LorvaRiaTyGameListAdapter(getActivity(),
				dataList, showPic, false, listView, screenWidth);
		DataTypeMap.adapterlist.add(adapter);

		listView.setAdapter(adapter);

		listView.setOnScrollListener(scrollListener);

        listView.setOnItemClickListener((parent, view, position, id) -> openDetail(parent, view, position, id));
	}

	private void toggleSortLayout(View v) {
		// isShown is false when any ancestor is hidden, in which case this branch makes the panel
		// visible.
		if (sortLayout.isShown()) {
			sortLayout.setVisibility(View.GONE);
		} else {
			sortLayout.setVisibility(View.VISIBLE);
		}
	}

	private void sortByNew(View v) {
		// Reset first so the URL targets page 1; a non-append load makes onDataLoaded clear the
		// previous source's rows.
		page = 1;
		currentUrl = NetAddress.getListGame(new String[][] { { "order",
				"weight" }, { "channel", channel }, { "page", page + "" },
				{ "pagesize", "15" } });
		loadPage(false, currentUrl);

		sortLayout.setVisibility(View.GONE);
		// Writing LATEST_TEXT keeps later scroll pages on the channel list.
		sortButton.setText(LATEST_TEXT);
	}

	private void sortByHot(View v) {
		page = 1;
		currentUrl = NetAddress.getListGame(new String[][] { { "order",
				"weight" }, { "channel", "hot" }, { "page", page + "" },
				{ "pagesize", "15" } });
		loadPage(false, currentUrl);

		sortLayout.setVisibility(View.GONE);
		// Any text other than LATEST_TEXT sends later scroll pages to the hot list.
		sortButton.setText("最热");
	}

	private void openDetail(AdapterView<?> parent, View view, int position,
			long id) {

		// The footer row follows the data; with 15 rows, a tap at position 15 is ignored.
		if (position >= dataList.size()) {
			return;
		}
		Intent intent = new Intent(getActivity(),
				LorvaRiaAppDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", dataList.get(position));
		bundle.putBoolean("issoft", isSoftware);
		intent.putExtras(bundle);

		// The item's icon string becomes the transition name of the first icon view found under
		// the list.
		ViewCompat.setTransitionName(
				parent.findViewById(R.id.lorvaria_tyadapter_icon),
				dataList.get(position).getIcon());
		getFragmentManager().beginTransaction().addSharedElement(
				parent.findViewById(R.id.lorvaria_tyadapter_icon),
				dataList.get(position).getIcon());

		// Starts the activity only while the fragment is attached.
		if (getActivity() != null) {
			startActivity(intent);
		}
	}

	private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			// No page cap here: only hasNext and canLoadMore limit paging. Example: 15 rows, last
			// visible position 14, count 15, so page 2 is requested.
			if (view.getLastVisiblePosition() == view.getCount() - 1
					&& hasNext && canLoadMore) {

				canLoadMore = false;
				page = page + 1;

				// Both are rebuilt with the new page, so whichever source is chosen carries it.
				listUrl = NetAddress.getListGame(new String[][] {
						{ "order", "weight" }, { "channel", channel },
						{ "page", page + "" }, { "pagesize", "15" } });
				hotUrl = NetAddress.getListGame(new String[][] {
						{ "order", "weight" }, { "channel", "hot" },
						{ "page", page + "" }, { "pagesize", "15" } });

				// The button text decides the source. The layout starts it on LATEST_TEXT
				// (@string/sort_new), so before any sort choice the channel list is paged; any
				// other text selects the hot URL.
				if (LATEST_TEXT.equals(sortButton.getText())) {
					currentUrl = listUrl;
				} else {
					currentUrl = hotUrl;
				}

				loadPage(true, currentUrl);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}
	};

	private void loadPage(final boolean append, String url) {

		// Only appended pages get a footer; this path sends the request without checking the
		// network.
		if (append) {
			listView.addFooterView(footerView);
		}

		requestData(url, append);

	}

	@Override
	public void onResume() {
		super.onResume();

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// Analytics page tracking, paired with onPageEnd in onPause under the same name.
		MobclickAgent.onPageStart("GameListFragment"); 
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GameListFragment");
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (adapter != null && !hidden) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Left empty; view lookup and wiring are done by bindViews and setupListeners.
	 */
	@Override
	public void setupViews() {

	}

	@Override
	public void loadData() {

	}

	/**
	 * False while a scrolled page is pending and set again by both callbacks, so pages are
	 * requested one at a time.
	 */
	private boolean canLoadMore = true;

	@Override
	public void onDataLoaded(String response, boolean append) {
		hideLoading();
		Gson gson = new Gson();
		try {
			JSONObject json = new JSONObject(response);
			String data = json.getJSONArray("data").toString();

			// Set before the errcode check; a missing "next" or "data" throws JSONException into
			// the catch.
			hasNext = json.getBoolean("next");
			if (!json.has("errcode")) {
				List<AppItemData> list;
				// Initial loads and sort switches replace the rows and reset page.
				if (!append) {
					dataList.clear();
					page = 1;
				}
				list = gson.fromJson(data,
						new TypeToken<List<AppItemData>>() {
						}.getType());
				// A null or empty page leaves the rows and adapter untouched.
				if (list != null && list.size() > 0) {
					dataList.addAll(list);
					adapter.notifyDataSetChanged();
				}

				// Removing the footer on success makes the finally removal return false, so page
				// keeps its value.
				try {
					listView.removeFooterView(footerView);
				} catch (Exception e) {
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// A footer still there means the page did not load (errcode or a body that does not
			// parse), so it is removed and the page goes back.
			if (append && listView.removeFooterView(footerView)) {
				page = page - 1;
			}
			canLoadMore = true;
		}

	}

	@Override
	public void onRequestError(VolleyError error) {
		Toast.makeText(getActivity(), "数据访问有异常, 请稍后再试", Toast.LENGTH_LONG)
				.show();
		// Example: page was raised from 3 to 4 and the request failed; the footer is still
		// attached, so page drops back to 3 and the next bottom scroll asks for 4 again.
		if (listView.removeFooterView(footerView)) {
			page = page - 1;
		}
		canLoadMore = true;
		hideLoading();
	}

	@Override
	public void requestData(String url, boolean append) {
		// Delegates to the base class unchanged.
		super.requestData(url, append);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		try {
			// Both are set only when the view was first built; the DbException from
			// backupDownloadInfoList is caught and logged.
			if (adapter != null && downloadManager != null) {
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
}
