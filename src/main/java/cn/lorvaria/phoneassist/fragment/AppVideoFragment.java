/*
 * Shows a paged list of video articles with an auto-scrolling three-slot banner in the list
 * header, both fetched with Volley through the app's shared request queue. onCreateView builds the
 * view tree once, then initAllItems loads the banner and initData loads page 1. Responses are
 * parsed by NetAddress into GetDataBackcall callbacks, which post MessageHandler.Task objects to
 * the main looper for every view change. The scroll listener fetches later pages, with pageNumber,
 * isHaveNext and isLoadingMore shared between it and the callbacks. A failed first-page request
 * puts a retry overlay over the list.
 */
package cn.lorvaria.phoneassist.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.adapter.VideoRaidersAdapter;
import cn.lorvaria.phoneassist.common.AppNewsListData;
import cn.lorvaria.phoneassist.common.DataTypeMap;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.gametools.AnimationUtil;
import cn.lorvaria.phoneassist.MessageHandler;
import com.lidroid.xutils.ToastUtils;
import cn.lorvaria.phoneassist.newadapter.ImagePagerAdapter;
import cn.lorvaria.phoneassist.newview.AutoScrollViewPager;
import cn.lorvaria.phoneassist.webinterface.GetDataBackcall;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AppVideoFragment extends Fragment {
	private String channel;
	private RelativeLayout rootView;
	private View loadMoreView;
	private ListView lvSearchResult;
	private AutoScrollViewPager pager;
	private RequestQueue queue;
	private Handler messageHandler;
	private List<AppNewsListData> appNewsList;
	private VideoRaidersAdapter appNewsListAdapter;
	private TextView tv_noResult;
	private ProgressBar pbLoading;
	private Context context;
	private View listView_head;
	private RadioGroup mGroup;
	/**
	 * Replaced by each banner response, which may be null; initBannerData runs only when it holds
	 * at least one item.
	 */
	private List<AppNewsListData> bannerList = new ArrayList<AppNewsListData>();
	/**
	 * The 1-based page that getUrl appends; it is raised before a load-more request and lowered
	 * again if that request fails.
	 */
	private int pageNumber = 1;// 当请求第几页数据
	private boolean isHaveNext;// 数据判断是否又下一页
	/**
	 * True while a load-more request is in flight, so further idle scroll events cannot queue a
	 * second request for the same page.
	 */
	private boolean isLoadingMore;

	private int width;
	private int height;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view tree is built and loaded only once per fragment instance; later onCreateView
		// calls return the same tree with its data and make no new requests.
		if (rootView == null) {
			rootView = (RelativeLayout) inflater.inflate(
					R.layout.fragment_search_result_strategy, null);
			listView_head = inflater.inflate(R.layout.listview_head_banner,
					null);
			loadMoreView = inflater.inflate(R.layout.load_more, null);
			messageHandler = new MessageHandler(Looper.getMainLooper());
			queue = MainApplication.queue;

			DisplayMetrics metric = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(metric);
			width = metric.widthPixels; // 屏幕宽度（像素）
			// Three quarters of the screen height, for example 1920 px gives 1440 px.
			height = metric.heightPixels * 3 / 4;

			initView(rootView);
			initAllItems();
			initData();
		}

		// A reused rootView may still be attached to the container it had before, and a view can
		// have only one parent, so it is detached here before being returned.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	// 获取控件
	private void initView(View rootView) {
		// The banner pager and its radio indicators belong to the header layout, not to rootView,
		// so they are looked up in listView_head.
		pager = (AutoScrollViewPager) listView_head
				.findViewById(R.id.tuijian_pager);
		mGroup = (RadioGroup) listView_head.findViewById(R.id.radioGroup1);
		lvSearchResult = (ListView) rootView
				.findViewById(R.id.search_result_strategy_list);
		tv_noResult = (TextView) rootView
				.findViewById(R.id.tv_search_none_result);
		pbLoading = (ProgressBar) rootView.findViewById(R.id.loading_tishi);
		// The header is added before any adapter is set, which older ListView versions require.
		lvSearchResult.addHeaderView(listView_head);
		lvSearchResult.setOnScrollListener(scrollListener);
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

	// 获取数据
	private void initData() {
		// pageNumber is 1 here until a load-more succeeds, so both the first load and the
		// overlay's retry ask for page 1.
		String urlString = getUrl();
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(urlString,
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						NetAddress.getNewsList(getDataBackCall, response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A transport failure shows the broken-network overlay, while a parse
						// failure reported through errorBackcall shows the no-result text.
						showErrorView();
					}

				}) {
			private final RetryPolicy retryPolicy = new DefaultRetryPolicy(5000,
					DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

			@Override
			public RetryPolicy getRetryPolicy() {
				// The first attempt waits 5000 ms before timing out. With Volley's default retry
				// count (1) and backoff multiplier (1.0), the retry waits 10000 ms.
				return retryPolicy;
			}

		};

		queue.add(jsonObjectRequest);
		jsonObjectRequest.setShouldCache(true);
	}

	// 数据反馈
	private GetDataBackcall getDataBackCall = new GetDataBackcall() {

		@Override
		public void backcall(Object result) {
			// result is an Object[] holding the page's item list at [0] and a has-next-page flag
			// at [1]. The flag is stored here because the scroll listener reads it.
			isHaveNext = (Boolean) ((Object[]) result)[1];

			// The list is replaced, not appended to, so a retry starts over; load-more later
			// appends to this same list object.
			appNewsList = (List<AppNewsListData>) ((Object[]) result)[0];
			// View changes are wrapped in a Task and posted to the main looper, so they
			// run on the UI thread.
			Message message = Message.obtain();
			message.obj = new MessageHandler.Task() {

				@Override
				public void exec() {
					try {
						tv_noResult.setVisibility(View.GONE);
						pbLoading.setVisibility(View.GONE);
						if (appNewsList.size() == 0 || appNewsList == null) {
							lvSearchResult.setVisibility(View.GONE);
							tv_noResult.setVisibility(View.VISIBLE);
						} else {
							// A fresh adapter is built on each first-page load;
							// scrollToGetDataCallBack appends to appNewsList and then notifies
							// this adapter.
							appNewsListAdapter = new VideoRaidersAdapter(
									getActivity(), appNewsList, lvSearchResult,
									1);
							// The footer is added only when more pages exist and none is present,
							// so repeated first-page loads never stack footers.
							if (isHaveNext
									&& lvSearchResult.getFooterViewsCount() == 0
									&& loadMoreView != null) {
								lvSearchResult.addFooterView(loadMoreView);
							}
							lvSearchResult.setAdapter(appNewsListAdapter);
							lvSearchResult.setVisibility(View.VISIBLE);
							// brokenNetRefresh is non-null only after the overlay was created, so
							// a success after a retry stops the spinning icon and takes the
							// overlay down.
							if (brokenNetRefresh != null) {
								brokenNetRefresh.clearAnimation();
								rootView.removeView(brokenNetView);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();

					}
				}
			};
			messageHandler.sendMessage(message);
		}

		@Override
		public void errorBackcall(Object result) {
			// The parser reported failure, so the list is hidden and the no-result text shown
			// instead of the retry overlay.
			Message message = Message.obtain();
			message.obj = new MessageHandler.Task() {

				@Override
				public void exec() {
					pbLoading.setVisibility(View.GONE);
					lvSearchResult.setVisibility(View.GONE);
					tv_noResult.setVisibility(View.VISIBLE);
				}
			};
			messageHandler.sendMessage(message);

		}
	};
	private View brokenNetView;

	// ListView监听
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The next page is requested when the last visible position is the final row of the
			// list (getCount includes header and footer) and the server reported another page.
			// This check runs on every scroll-state change but only acts once scrolling has
			// settled and no other page request is pending.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& !isLoadingMore
					&& view.getLastVisiblePosition() == view.getCount() - 1
					&& isHaveNext == true) {
				// Set before the request is queued so the guard above blocks a duplicate while it
				// is pending.
				isLoadingMore = true;
				pageNumber++;
				// 加载更多的数据需要再发一次请求
				String urlString = getUrl();
				queue.add(new JsonObjectRequest(urlString, null,
						new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								isLoadingMore = false;
								NetAddress.getNewsList(scrollToGetDataCallBack,
										response);
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								// Undoes the increment, so the next load-more asks for the same
								// page; for example a failed page 2 returns pageNumber to 1 and
								// the next attempt requests 2 again.
								pageNumber--;
								isLoadingMore = false;
								Toast.makeText(getActivity(), "数据访问有异常, 请稍后再试",
										Toast.LENGTH_LONG).show();
							}
						}) {
					private final RetryPolicy retryPolicy = new DefaultRetryPolicy(5000,
							DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
							DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

					@Override
					public RetryPolicy getRetryPolicy() {
						return retryPolicy;
					}

				});

			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};

	// 滑动加载更多数据回调函数
	private GetDataBackcall scrollToGetDataCallBack = new GetDataBackcall() {

		@Override
		public void backcall(final Object result) {
			// Stored at once so the scroll listener sees the new flag even before the posted task
			// runs.
			isHaveNext = (Boolean) ((Object[]) result)[1];
			Message message = Message.obtain();
			message.obj = new MessageHandler.Task() {
				@Override
				public void exec() {
					appNewsList
							.addAll((List<AppNewsListData>) ((Object[]) result)[0]);
					// On the last page the footer goes away so the final row is a real item, and
					// the false flag keeps the listener from requesting again.
					if (!isHaveNext) {
						lvSearchResult.removeFooterView(loadMoreView);
					}
					appNewsListAdapter.notifyDataSetChanged();
				}
			};
			messageHandler.sendMessage(message);
		}

		@Override
		public void errorBackcall(Object result) {
			Message message = Message.obtain();
			message.obj = new MessageHandler.Task() {

				@Override
				public void exec() {
					// Earlier pages stay on screen; only the progress bar is hidden, and
					// isLoadingMore was already cleared in onResponse.
					pbLoading.setVisibility(View.GONE);

				}
			};
			messageHandler.sendMessage(message);

		}
	};

	// 无数据解决方案
	private void showErrorView() {
		Message msg = Message.obtain();
		msg.obj = new MessageHandler.Task() {
			public void exec() {
				try {
					lvSearchResult.setVisibility(View.GONE);
					pbLoading.setVisibility(View.GONE);
					// Inflates the overlay on the first failure only; later failures reuse the
					// same view and listener.
					initBrokenNetView();
					// This flag and the parent check stop the overlay from being added to the root
					// twice. The retry click clears the flag so that a later failure can add it again.
					if (!brokenNetViewShown && brokenNetView.getParent() == null) {
						// The overlay takes rootView's current pixel size so it covers the whole
						// fragment.
						rootView
								.addView(brokenNetView,
										new ViewGroup.LayoutParams(rootView.getWidth(),
												rootView.getHeight()));
						brokenNetViewShown = true;
					}
					Toast.makeText(getActivity(), "网络状态不好哦,请检查网络是否正常",
							Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();

				}
			}
		};
		messageHandler.sendMessage(msg);
	}

	private ImageView brokenNetRefresh;
	private boolean brokenNetViewShown = false;

	// 断网重试
	private void initBrokenNetView() {
		if (brokenNetView == null) {
			brokenNetView = getActivity().getLayoutInflater().inflate(
					R.layout.broken_network_view, null);
			brokenNetRefresh = (ImageView) brokenNetView
					.findViewById(R.id.broken_net_refresh);
			brokenNetRefresh.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Spins the icon, shows the list behind the overlay and reruns initData;
					// success removes the overlay, and another failure leaves it attached, where
					// the parent check prevents adding it twice.
					AnimationUtil.playAnimationFilled(brokenNetRefresh, getActivity(),
							R.anim.xuanzhuan);
					lvSearchResult.setVisibility(View.VISIBLE);
					brokenNetViewShown = false;
					initData();
				}
			});
		}
	}

	// 获取资讯url
	private String getUrl() {

		// Fixed query with 20 items per page and the current page appended, for example page 3
		// ends in page=3.
		return DataTypeMap.NetHeadURL.NEW_COLLETC_URL
				+ "m=Article&a=lists&flag=p&type=shipin&pageSize=20&page="
				+ pageNumber;
	}

	// 轮播图的网络加载
	private void initAllItems() {
		// At most three banner items are requested, matching the three radio buttons checked in
		// onPageSelected.
		String bannerUrl = DataTypeMap.NetHeadURL.NEW_COLLETC_URL
				+ "m=Article&a=lists&type=shipin&flag=f,p&locations=market&pageSize=3";
		JsonObjectRequest jrequest = new JsonObjectRequest(Request.Method.GET,
				bannerUrl, null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						bannerList = NetAddress.getNewsBannerList(response);
						Message message = Message.obtain();
						message.obj = new MessageHandler.Task() {

							@Override
							public void exec() {
								if (bannerList != null && bannerList.size() > 0) {
									initBannerData();
								}
							}
						};
						messageHandler.sendMessage(message);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Message message = Message.obtain();
						message.obj = new MessageHandler.Task() {

							@Override
							public void exec() {
								ToastUtils
										.show(getActivity(), "网络连接失败，请检查网络是否正常");
							}

						};
						messageHandler.sendMessage(message);
					}
				}) {
			private final RetryPolicy retryPolicy = new DefaultRetryPolicy(5000,
					DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

			@Override
			public RetryPolicy getRetryPolicy() {
				return retryPolicy;
			}

		};

		jrequest.setShouldCache(true);

		queue.add(jrequest);

	}

	private void initBannerData() {
		pager.startAutoScroll();
		pager.setAdapter(new ImagePagerAdapter(getActivity(), bannerList, 1)
				.setInfiniteLoop(true));
		pager.setInterval(5000);
		pager.setStopScrollWhenTouch(true);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Maps the pager position to an indicator, for example 3 items at position 7 give
				// 7 % 3 + 1 = 2 and check radio1; values above 3 match the default case and change
				// nothing.
				switch (position % bannerList.size() + 1) {
				case 1:
					mGroup.check(R.id.radio0);
					break;
				case 2:
					mGroup.check(R.id.radio1);
					break;
				case 3:
					mGroup.check(R.id.radio2);
					break;
				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Auto-scroll resumes whenever the fragment is visible and is stopped in onPause so the
		// banner does not advance while hidden.
		pager.startAutoScroll();
		// Umeng page tracking is started here and ended in onPause, so the two calls always come
		// in pairs.
		MobclickAgent.onPageStart("AppNewsFragment");
		MobclickAgent.onResume(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		pager.stopAutoScroll();
		MobclickAgent.onPageEnd("AppNewsFragment");
		MobclickAgent.onPause(getActivity());
	}

}
