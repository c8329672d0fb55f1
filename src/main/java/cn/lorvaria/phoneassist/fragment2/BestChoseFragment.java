/*
 * Builds the recommended home list: a list view whose header holds an ad banner and an update
 * strip, filled page by page from a list endpoint. The first onCreateView inflates the views,
 * starts the update check and binds the adapter. onActivityCreated then requests page 1, and every
 * onStart reloads the banner. The banner response chains an image request and an app-detail
 * request that makes the banner clickable. Page JSON is parsed in an AsyncTask and merged into
 * listItems on the UI thread. The scroll listener, loadPage and the load callbacks share
 * pageIndex, hasNextPage and canLoadMore to fetch the next page when an idle list sits at its
 * bottom.
 */
package cn.lorvaria.phoneassist.fragment2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.download.DownloadManager;
import cn.lorvaria.download.DownloadService;
import cn.lorvaria.download.ImageLoadUtils;
import cn.lorvaria.phoneassist.LorvaRiaAppDetailActivity;
import cn.lorvaria.phoneassist.LorvaRiaUpdateActivity;
import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.AppItemData;
import cn.lorvaria.phoneassist.common.BaseData;
import cn.lorvaria.phoneassist.common.DataTypeMap;
import cn.lorvaria.phoneassist.common.IgnoreUpdateData;
import cn.lorvaria.phoneassist.common.ItemListDataBase;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.common.adData;
import cn.lorvaria.phoneassist.gametools.CookieStore;
import cn.lorvaria.phoneassist.gametools.DeviceInfo2;
import cn.lorvaria.phoneassist.gametools.HttpUtils;
import cn.lorvaria.phoneassist.gametools.PackageUtils2;
import cn.lorvaria.phoneassist.newadapter.GameMainPageAdapter;
import cn.lorvaria.phoneassist.view.MyStateListView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页精品推荐页面对应的Fragment
 */
public class BestChoseFragment extends BaseFragment
{
	/**
	 * Kept for the life of the fragment instance, so a recreated view reuses the same list, header
	 * and adapter.
	 */
	private View rootView;
	private DbUtils dbUtils;
	private DownloadManager downloadManager;
	/**
	 * List header holding the banner and the update strip; setupViews creates it, and it must
	 * exist before initAdapter adds it to the list.
	 */
	View headerView;
	Gson gson;
	public GameMainPageAdapter adapter;

	private MyStateListView listView;
	private int screenWidth;
	private View footerView;
	private boolean isScrolling;
	/**
	 * Raw result of the last update check, held in a static field and so shared by all instances;
	 * the filtered subset lives in downloadPackages.
	 */
	public static List<AppItemData> updateApps;
	// 本地安装，并且有更新的包
	private List<AppItemData> downloadPackages = new ArrayList<AppItemData>();
	/**
	 * Backs the adapter; it is changed only in onProgressUpdate, cleared on a refresh and appended
	 * to on load more.
	 */
	private List<ItemListDataBase> listItems = new ArrayList<ItemListDataBase>();

	private ImageView bannerView;
	// 下载路径
	public static String downloadPath = ImageLoadUtils.getDownloadDir();

	/**
	 * One-based page number sent as the "page" parameter; the scroll listener increments it before
	 * each load-more request.
	 */
	private int pageIndex = 1;
	/**
	 * Copied from the server's "next" flag on every parsed page; scroll paging stops once it is
	 * false.
	 */
	private boolean hasNextPage = true;
	/**
	 * Guards against overlapping page loads: the scroll listener sets it false, and finishLoading,
	 * onProgressUpdate or the offline branch of loadPage set it back to true.
	 */
	private boolean canLoadMore = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// 取得屏幕宽度
		WindowManager wm = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		// Passed to the adapter, which receives the display width in pixels.
		screenWidth = wm.getDefaultDisplay().getWidth();
		// //////////////下载管理/////////////////////
		downloadManager = DownloadService.getDownloadManager(getActivity()
				.getApplicationContext());
		// ////////下载管理//////////////////////////
		gson = new Gson();
		// Opens the local database at version 1 with an empty upgrade callback; filterUpdateList
		// reads the ignored-update records from it.
		dbUtils = DbUtils.create(getActivity(), ImageLoadUtils.dbName, 1,
				new DbUtils.DbUpgradeListener()
				{
					@Override
					public void onUpgrade(DbUtils db, int oldVersion, int newVersion)
					{
					}
				});

		// Runs only when there is no retained view, so setupViews, fetchUpdateList and initAdapter
		// happen once per fragment instance.
		if (rootView == null)
		{
			showLoading("", false);
			rootView = View.inflate(getActivity(),
					R.layout.lorvaria_frament_bestchose, null);

			// Order matters: setupViews creates listView and headerView, which initAdapter and the
			// update callback's showUpdateSection both dereference.
			setupViews();
			fetchUpdateList();
			// 初始化适配器
			initAdapter();

			// Load-more footer, inflated without a parent; loadPage adds it and the load callbacks
			// remove it.
			footerView = inflater.inflate(R.layout.lorvaria_load_more, null);

			pageIndex = 1;

		}
		// 添加适配器
		DataTypeMap.adapterlist.add(adapter);

		// A reused rootView can still be attached to the previous container; Android refuses to
		// attach a view that already has a parent, so it is detached first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null)
		{
			parent.removeView(rootView);
		}
		return rootView;

	}

	/**
	 * 初始化适配器
	 */
	private void initAdapter()
	{
		adapter = new GameMainPageAdapter(getActivity(), listItems, false, false,
				listView,
				screenWidth,// 屏幕宽度
				this);
		// The header is added before setAdapter, which older ListView versions require; because of
		// it, list position 0 is the header and listItems[i] sits at position i+1.
		listView.addHeaderView(headerView);
		listView.setAdapter(adapter);
	}

	// 加载首页列表
	private void loadPage(boolean loadMore)
	{
		// Without a network no request is sent; otherwise a refresh resets pageIndex to 1 and a
		// load more shows the footer first.
		if (HttpUtils.isNetworkAvailable(getActivity()))
		{
			if (loadMore)
			{
				listView.addFooterView(footerView);
			}
			else
			{
				pageIndex = 1;
			}
			// Each request asks for 40 items, e.g. pageIndex 3 gives parameters page=3 and
			// pagesize=40.
			requestData(NetAddress.getBestListUrl(new String[][]
			{
					{ "page", pageIndex + "" }, { "pagesize", "40" } }), loadMore);
		}
		else
		{
			// 无网络时不发请求，恢复加载状态
			hideLoading();
			if (loadMore)
			{
				// Undoes the scroll listener's increment so the next attempt asks for the same
				// page again, e.g. 3 goes back to 2; canLoadMore is reopened so that attempt can
				// happen.
				pageIndex--;
			}
			canLoadMore = true;
		}
	}

	// 显示更新应用列表，换上最新的数据
	private void showUpdateSection(List<AppItemData> updateList)
	{
		ImageView oneupdateicon = (ImageView) headerView.findViewById(R.id.oneupdateicon);
		ImageView twoupdateicon = (ImageView) headerView.findViewById(R.id.twoupdateicon);
		ImageView threeupdateicon = (ImageView) headerView.findViewById(R.id.threeupdateicon);
		// This button opens the update screen with "updateall" set to true; tapping the strip
		// itself opens it without that extra.
		final Button updateButton = (Button) headerView.findViewById(R.id.updatebtn);// 马上更新
		updateButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent i = new Intent(getActivity(), LorvaRiaUpdateActivity.class);
				i.putExtra("updateall", true);
				startActivity(i);
			}
		});
		// 更新中心
		headerView.findViewById(R.id.updatelayout).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent i = new Intent(getActivity(), LorvaRiaUpdateActivity.class);
				startActivity(i);
			}
		});

		// 头部更新区域数据初始化
		TextView updategamenumtv = (TextView) headerView.findViewById(R.id.updatenum);
		// 如果更新包不为空
		if (updateList != null)
		{
			// 如果有更新应用
			if (updateList.size() > 0)
			{
				// 显示更新部分
				headerView.findViewById(R.id.updatelayout).setVisibility(View.VISIBLE);
				headerView.findViewById(R.id.updatelineone).setVisibility(View.VISIBLE);
				headerView.findViewById(R.id.updatelinetwo).setVisibility(View.VISIBLE);

				// 如果更新应用至少3个
				if (updateList.size() >= 3)
				{
					AppItemData updateApp1 = updateList.get(0);
					AppItemData updateApp2 = updateList.get(1);
					AppItemData updateApp3 = updateList.get(2);

					ImageLoadUtils.loadImage(oneupdateicon, updateApp1.getIcon(), getActivity());
					ImageLoadUtils.loadImage(twoupdateicon, updateApp2.getIcon(), getActivity());
					ImageLoadUtils.loadImage(threeupdateicon, updateApp3.getIcon(), getActivity());
					oneupdateicon.setVisibility(View.VISIBLE);
					twoupdateicon.setVisibility(View.VISIBLE);
					threeupdateicon.setVisibility(View.VISIBLE);
					bindAppClick(updateApp1, oneupdateicon);
					bindAppClick(updateApp2, twoupdateicon);
					bindAppClick(updateApp3, threeupdateicon);

				}
				// 如果更新应用等于2
				else if (updateList.size() == 2)
				{
					AppItemData updateApp1 = updateList.get(0);
					AppItemData updateApp2 = updateList.get(1);

					ImageLoadUtils.loadImage(oneupdateicon, updateApp1.getIcon(), getActivity());
					ImageLoadUtils.loadImage(twoupdateicon, updateApp2.getIcon(), getActivity());
					twoupdateicon.setVisibility(View.VISIBLE);
					oneupdateicon.setVisibility(View.VISIBLE);
					threeupdateicon.setVisibility(View.GONE);
					bindAppClick(updateApp2, twoupdateicon);
					bindAppClick(updateApp1, oneupdateicon);
				}
				// 如果更新应用等于1
				else if (updateList.size() == 1)
				{
					AppItemData updateApp1 = updateList.get(0);

					ImageLoadUtils.loadImage(oneupdateicon, updateApp1.getIcon(), getActivity());
					oneupdateicon.setVisibility(View.VISIBLE);
					twoupdateicon.setVisibility(View.GONE);
					threeupdateicon.setVisibility(View.GONE);
					bindAppClick(updateApp1, oneupdateicon);
				}
				// 更新应用的个数
				SpannableString ss = new SpannableString("共" + updateList.size() + "个更新");
				// 如果大于10个，显示占两个空间
				if (updateList.size() >= 10)
				{
					ss.setSpan(new ForegroundColorSpan(Color.parseColor("#ff7900")), 1,
							3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				else
				{
					ss.setSpan(new ForegroundColorSpan(Color.parseColor("#ff7900")), 1,
							2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				updategamenumtv.setText(ss, TextView.BufferType.SPANNABLE);

			}
			// 如果更新应用等于0，不显示更新部分
			else
			{
				// An empty list and a null list (the else branch below) both hide the strip and
				// its two divider lines.
				headerView.findViewById(R.id.updatelayout).setVisibility(View.GONE);
				headerView.findViewById(R.id.updatelineone).setVisibility(View.GONE);
				headerView.findViewById(R.id.updatelinetwo).setVisibility(View.GONE);
			}

		}
		else
		{
			headerView.findViewById(R.id.updatelayout).setVisibility(View.GONE);
			headerView.findViewById(R.id.updatelineone).setVisibility(View.GONE);
			headerView.findViewById(R.id.updatelinetwo).setVisibility(View.GONE);
		}
	}

	/**
	 * Each icon gets its own listener that captures the app, so a tap opens that app's detail
	 * page.
	 */
	private void bindAppClick(final AppItemData data, final ImageView iv)
	{
		iv.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				openAppDetail(data, v);
			}
		});
	}

	/**
	 * 打开app详情页面
	 * 
	 * @param data
	 * @param v
	 */
	private void openAppDetail(AppItemData data, View v)
	{
		Intent intent = new Intent(getActivity(), LorvaRiaAppDetailActivity.class);
		Bundle bundle = new Bundle();
		// The detail screen receives the app as the Serializable extra "data".
		bundle.putSerializable("data", data);

		intent.putExtras(bundle);

		startActivity(intent);
	}

	/**
	 * 显示和隐藏回调
	 */
	@Override
	public void onHiddenChanged(boolean isHidden)
	{
		// Hide and show transactions do not run onResume or onPause, so the adapter is refreshed
		// and told the visibility here as well.
		super.onHiddenChanged(isHidden);

		if (!isHidden)
		{
			if (adapter != null)
			{
				adapter.notifyDataSetChanged();
				adapter.fragmentIsHideOrShow(true);
			}
		}
		else
		{
			if (adapter != null)
			{
				adapter.fragmentIsHideOrShow(false);
			}
		}

	}

	/**
	 * 轮播条广告
	 * 
	 * @param url
	 * @param bannerView
	 */
	private void loadBannerImage(String url, final ImageView bannerView)
	{
		// The banner config is fetched without caching, so each onStart sees the current ad;
		// request errors are ignored.
		StringRequest request = new StringRequest(url,
				response -> bindAdBanner(bannerView, response),
				error -> onBannerError(error));
		request.setShouldCache(false);
		MainApplication.requestQueue.add(request);
	}

	private void bindAdBanner(final ImageView topbanner, String response)
	{
		try
		{
			// Expects a response shaped like {"data":{...}} and maps the inner object to adData; a
			// JSONException leaves the banner unchanged.
			JSONObject list = (new JSONObject(response))
					.getJSONObject("data");
			final adData adData = gson.fromJson(list.toString(),
					adData.class);
			if (adData != null)
			{
				// Max width and height 0 mean Volley keeps the full size; RGB_565 uses 2 bytes per
				// pixel, and a failure shows the default drawable.
				ImageRequest request = new ImageRequest(adData.getLitpic(),
						bitmap -> BestChoseFragment.showBitmap(topbanner, bitmap),
						0, 0, Bitmap.Config.RGB_565,
						error -> BestChoseFragment.showDefaultImage(topbanner, error));
				request.setShouldCache(true);
				MainApplication.requestQueue.add(request);

				// Loads the advertised app's details so the banner becomes clickable.
				loadAppDetail(adData.getAid(), topbanner);
			}
		}
		catch (JSONException e)
		{
		}
		// Runs after the try block, so cookies from the shared HTTP client are copied into the
		// app's cookie store even when parsing failed.
		final CookieStore store = MainApplication.cookieStore;
		for (Cookie cookie : MainApplication.httpClient.getCookieStore().getCookies())
		{
			store.addCookie(cookie);
		}
	}

	private static void showDefaultImage(ImageView imageView, VolleyError error)
	{
		imageView.setImageResource(R.drawable.default_background_2_1);
	}

	private static void showBitmap(ImageView imageView, Bitmap response)
	{
		imageView.setImageBitmap(response);
	}

	private static void onBannerError(VolleyError error)
	{
	}

	private void loadAppDetail(int appId, final ImageView bannerView)
	{
		// The app id is appended as the "aid" query parameter, and the response may be served from
		// Volley's cache.
		String url = "http://api.assistant.example/index.php?m=Android&a=view&aid=" + appId;
		MainApplication.requestQueue
				.add(new StringRequest(url,
						response -> bindAppDetail(appId, bannerView, response),
						error -> onAppDetailError(error)).setShouldCache(true));
	}

	private static void onAppDetailError(VolleyError error)
	{
	}

	private void bindAppDetail(int appId, final ImageView bannerView, String response)
	{
		final AppItemData item;
		try
		{
			// Malformed JSON or a null result returns early and leaves the banner without a click
			// listener.
			item = new Gson().fromJson(response, AppItemData.class);
		}
		catch (JsonSyntaxException e)
		{
			return;
		}
		if (item == null)
		{
			return;
		}
		// The requested id is written into the item, so the detail screen gets the same id the
		// banner asked for.
		item.setId(appId);

		bannerView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent(getActivity(), LorvaRiaAppDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", item);
				// Banner taps always pass "issoft" as false, unlike list taps near the end of the
				// list.
				bundle.putBoolean("issoft", false);

				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Called after each view creation, so every recreated view reloads page 1 through a
		// refresh.
		loadPage(false);
	}

	@Override
	public void setupViews()
	{
		// 列表的view
		listView = (MyStateListView) rootView.findViewById(R.id.gamemain_grid_jptj);
		// Inflated without a parent because it is attached later through addHeaderView in
		// initAdapter.
		headerView = View.inflate(getActivity(),
				R.layout.lorvaria_bestchose_itemtitle, null);
		bannerView = (ImageView) headerView.findViewById(R.id.lorvaria_bannerone);

		// Image pausing and bottom-of-list paging are driven by this listener.
		listView.setOnScrollListener(scrollListener);
	}

	@Override
	public void loadData()
	{
		// 首页广告
		loadBannerImage(NetAddress.getBanner(5,
				readMetaData(getActivity(), "UMENG_CHANNEL"), "&imei="
						+ DeviceInfo2.getDeviceId(getActivity()) + "&mac="
						+ DeviceInfo2.getMacAddress(getActivity())), bannerView);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Reloads the banner each time the fragment starts.
		loadData();
	}

	@Override
	public void requestData(String url, boolean isLoadMore)
	{
		super.requestData(url, isLoadMore);
	}

	@Override
	public void onDataLoaded(final String json, final boolean isLoadMore)
	{
		// 解析数据
		new AsyncTask<Void, List<ItemListDataBase>, List<ItemListDataBase>>()
		{
			@Override
			protected List<ItemListDataBase> doInBackground(Void... params)
			{
				List<ItemListDataBase> pageItems = null;
				try
				{
					JSONObject jo = new JSONObject(json);
					Log.d("dev_tag", json.toString());
					BaseData base = gson.fromJson(json,
							BaseData.class);
					// Set before the errcode check, so an error response can still end paging;
					// this runs on the background thread.
					hasNextPage = base.isNext();
					// A response carrying "errcode" publishes nothing, so the list stays as it
					// was.
					if (!jo.has("errcode"))
					{

						if (!isLoadMore)
						{
							pageIndex = 1;
						}
						// An unchecked cast of whatever Gson mapped into BaseData's data field.
						pageItems = (List<ItemListDataBase>) base.getData();
						publishProgress(pageItems);
					}

				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				return pageItems;
			}

			@Override
			protected void onProgressUpdate(List<ItemListDataBase>... values)
			{
				super.onProgressUpdate(values);
				try
				{
					// A refresh replaces the list and a load more appends; an empty or null page
					// changes nothing, but the adapter is still notified.
					if (!isLoadMore)
					{
						listItems.clear();
					}
					if (values[0] != null && values[0].size() > 0)
					{
						listItems.addAll(values[0]);
					}
					adapter.notifyDataSetChanged();
					listView.removeFooterView(footerView);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					// Reopened in finally so an exception while merging cannot block later paging.
					canLoadMore = true;
				}
				// 设置item点击时间
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id)
					{
						try
						{
							// 如果是app
							if (listItems.get(position - 1).getType() == 2)
							{
								// 打开页面
								Intent intent = new Intent(getActivity(),
										LorvaRiaAppDetailActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("data", listItems.get(position - 1).getData2());
								if (listItems.size() - position <= 10)
								{
									bundle.putBoolean("issoft", true);
								}
								intent.putExtras(bundle);

								startActivity(intent);
							}
						}
						catch (Exception ex)
						{
						}
					}
				});
			}

			@Override
			protected void onPostExecute(List<ItemListDataBase> result)
			{
				super.onPostExecute(result);
				// Runs whether or not parsing succeeded, so the loading view and the footer are
				// always cleared.
				finishLoading();

			}

		}.execute();
	}

	@Override
	public void onRequestError(VolleyError error)
	{
		// A failed request takes the same cleanup path as a finished parse, which reopens paging.
		finishLoading();
	}

	private void finishLoading()
	{
		hideLoading();
		try
		{
			listView.removeFooterView(footerView);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Paging is reopened even if removing the footer throws.
			canLoadMore = true;
		}
	}

	@Override
	public void onDestroyView()
	{
		try
		{
			// Cleanup happens only when both the adapter and the download manager exist; a
			// DbException thrown by the backup is logged and super.onDestroyView still runs.
			if (adapter != null)
			{
				if (downloadManager != null)
				{
					try
					{
						DataTypeMap.adapterlist.remove(adapter);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					downloadManager.backupDownloadInfoList();
				}
			}
		} // try
		catch (DbException e)
		{
			LogUtils.e(e.getMessage(), e);
		} // catch
		super.onDestroyView();
	}

	/**
	 * 返回程序的meta-data信息
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public String readMetaData(Context context, String key)
	{
		// Returns null for a null context or key, an unknown package, an absent meta-data bundle
		// or a missing key.
		String value = null;
		if (context == null || key == null)
		{
			return value;
		}
		ApplicationInfo ai = null;
		try
		{
			ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		if (ai != null && ai.metaData != null)
		{
			value = ai.metaData.getString(key);
		}
		return value;

	}

	/**
	 * 列表滚动监听：控制图片加载并在滚动到底部时加载下一页
	 */
	private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener()
	{
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			// Idle resumes Glide and lets the adapter load images; touch and fling pause Glide,
			// and a fling also marks the adapter busy.
			switch (scrollState)
			{
				// 当不滚动时
				case SCROLL_STATE_IDLE:
					synchronized (this)
					{
						try
						{
							if (getContext() != null)
								Glide.with(getContext()).resumeRequests();
							// 滑动监听图片
							adapter.setIsFree(true);
							// The adapter is refreshed only when the list view reports that a
							// refresh is pending.
							if (listView.shouldNotify())
							{
								adapter.notifyDataSetChanged();
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}

						// 判断是否滚动到底部
						if (view.getLastVisiblePosition() == view.getCount() - 1 && hasNextPage && pageIndex < 10 && canLoadMore)
						{
							canLoadMore = false;
							pageIndex++;
							loadPage(true);
						}
					}
					break;
				case SCROLL_STATE_TOUCH_SCROLL:// 触屏滚动
					isScrolling = false;
					if (getContext() != null)
						Glide.with(getContext()).pauseRequests();
					break;
				case SCROLL_STATE_FLING:// 滑翔滚动
					try
					{
						isScrolling = false;
						adapter.setIsFree(false);
						if (getContext() != null)
							Glide.with(getContext()).pauseRequests();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount)
		{
		}
	};

	@Override
	public void onResume()
	{
		super.onResume();
		// Mirrors onHiddenChanged: a refreshed adapter is told it is visible, and the page-start
		// statistic is recorded.
		if (adapter != null)
		{
			adapter.notifyDataSetChanged();
			adapter.fragmentIsHideOrShow(true);
		}
		// 友盟统计
		MobclickAgent.onPageStart("LorvaRiaBestChoseFragment");
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (adapter != null)
		{
			adapter.fragmentIsHideOrShow(false);
		}
		// 友盟统计
		MobclickAgent.onPageEnd("LorvaRiaBestChoseFragment");
	}

	/**
	 * 获取更新app列表
	 */
	public void fetchUpdateList()
	{
		// The callback's app list is filtered down before anything is shown.
		MainApplication.instance
				.checkUpdate(apps -> filterUpdateList(apps));
	}

	/**
	 * 更新app列表
	 * 
	 * @param apps
	 */
	private void filterUpdateList(List apps)
	{

		// Stored unfiltered first; installed launchable non-system packages are mapped by package
		// name, and a null package list returns without touching the strip.
		updateApps = apps;
		// update状态
		List<PackageInfo> packageInfoList = PackageUtils2
				.getLaunchableNonSystemPackages(getActivity());
		Map<String, PackageInfo> pms = new HashMap<String, PackageInfo>(20);
		if (packageInfoList == null)
		{
			return;
		}
		for (PackageInfo packageInfo : packageInfoList)
		{
			pms.put(packageInfo.packageName, packageInfo);
		}

		// If the query fails the list stays empty, so no update is ignored; a null result is
		// handled by the check below.
		List<IgnoreUpdateData> listuse = new ArrayList<IgnoreUpdateData>();
		try
		{
			// 查询用户可忽略列表
			listuse = dbUtils
					.findAll(IgnoreUpdateData.class);

		} // try
		catch (DbException e)
		{
			e.printStackTrace();
		}

		// Cleared so that repeated checks do not accumulate entries.
		if (downloadPackages != null && downloadPackages.size() > 0)
		{
			downloadPackages.clear();
		}
		// Ignored keys are removed from the installed map, and an update is kept only if its
		// appkey is still an installed package: updates [a,b], installed {a,b} and ignored {b}
		// give [a], one icon.
		for (AppItemData updateApp : updateApps)
		{
			if (listuse != null && listuse.size() > 0)
			{
				for (IgnoreUpdateData updateApp2 : listuse)
				{
					if (updateApp2.getAppkey().equals(updateApp.getAppkey()))
					{
						pms.remove(updateApp2.getAppkey());
					}
				}
			}
			if (pms.containsKey(updateApp.getAppkey()))
			{
				downloadPackages.add(updateApp);
			}
		}
		showUpdateSection(downloadPackages);
	}

}
