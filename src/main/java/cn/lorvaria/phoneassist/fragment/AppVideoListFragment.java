/*
 * Shows a paged grid of video articles below a rotating banner header. The first onCreateView
 * builds everything once: it finds the views, adds the scroll listener, requests up to three
 * banner items and requests page 1 with 20 items. Later calls return the same root view after
 * detaching it from any old parent. Paging uses the shared fields pageNo, next and loadFinished.
 * Reaching the last item while no load is running and more pages exist starts the next request.
 * Success appends to the list and allows the next load, while failure rolls pageNo back. All view
 * changes run as tasks posted to a handler on the main looper.
 */
package cn.lorvaria.phoneassist.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.adapter.VideosAdapter;
import cn.lorvaria.phoneassist.common.AppNewsListData;
import cn.lorvaria.phoneassist.common.DataTypeMap;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.MessageHandler;
import com.lidroid.xutils.ToastUtils;
import cn.lorvaria.phoneassist.newadapter.ImagePagerAdapter;
import cn.lorvaria.phoneassist.newview.AutoScrollViewPager;
import in.srain.cube.views.GridViewWithHeaderAndFooter;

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

import org.json.JSONException;
import org.json.JSONObject;

public class AppVideoListFragment extends cn.lorvaria.phoneassist.newfragment.BaseFragment {

	private View view;

	private RequestQueue mQueue;

	private Handler messageHandler;
	private GridViewWithHeaderAndFooter gridView;

	private View listView_head;
	private List<AppNewsListData> tongyongList;

	private VideosAdapter tongyongAdapter;

	private RelativeLayout noResult;

	private RelativeLayout loadMoreView;

	private AutoScrollViewPager pager;
	/**
	 * Replaced as a whole by the banner response rather than appended to.
	 */
	private List<AppNewsListData> bannerList = new ArrayList<AppNewsListData>();
	private View loadingTishi;

	private RadioGroup mGroup;

	/**
	 * False while a page request is in flight, so further scroll events cannot start a second
	 * overlapping request.
	 */
	private boolean loadFinished = true;

	/**
	 * Holds the server's "next" flag from the latest page. When it is false, the scroll handler
	 * stops requesting pages.
	 */
	private boolean next = true;

	/**
	 * The last page requested. initData loads page 1, and each scroll load increments this value
	 * before its request is sent.
	 */
	private int pageNo = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Build the view only once and keep it, so returning to this fragment keeps the loaded
		// list and scroll data instead of fetching again.
		if (view == null) {

			view = inflater.inflate(R.layout.video_list, null);

			listView_head = inflater.inflate(R.layout.gridview_head_banner, null);

			messageHandler = new MessageHandler(Looper.getMainLooper());

			mQueue = MainApplication.queue;
			tongyongList = new ArrayList<AppNewsListData>();

			initView();

			initClick();

			initAllItems();

			initData("");

		}
		// A View can have only one parent. The kept view is removed from its previous container,
		// because adding it to the new one would otherwise throw an IllegalStateException.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}

		return view;
	}

	private void initView() {

		loadMoreView = (RelativeLayout) view.findViewById(R.id.layout_loading);

		gridView = (GridViewWithHeaderAndFooter) view.findViewById(R.id.grid_tongyong);

		noResult = (RelativeLayout) view.findViewById(R.id.tongyong_none_result_layout);

		loadingTishi = view.findViewById(R.id.loading_tishi);

		pager = (AutoScrollViewPager) listView_head.findViewById(R.id.tuijian_pager);
		mGroup = (RadioGroup) listView_head.findViewById(R.id.radioGroup1);

		gridView.addHeaderView(listView_head);
	}

	/**
	 * Posts the change to the main looper, so Volley callbacks and other threads can call it. It
	 * replaces the loading hint with the no-result layout.
	 */
	public void errorLogView() {
		Message message = Message.obtain();
		message.obj = new MessageHandler.Task() {

			@Override
			public void exec() {
				loadingTishi.setVisibility(View.GONE);
				noResult.setVisibility(View.VISIBLE);
			}
		};
		messageHandler.sendMessage(message);
	}

	private void initClick() {
		// 上拉刷新
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Checked only when the scroll state changes, so the load starts when a scroll
				// starts or stops with the last position visible, not while it is moving.
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					if (loadFinished) {
						if (next) {

							// Set before the request is sent, so that later scroll state changes
							// during the request do nothing.
							loadFinished = false;

							pageNo++;

							String url = DataTypeMap.NetHeadURL.NEW_COLLETC_URL + "m=Article&a=lists&flag=p&type=shipin&pageSize=20&page=" + pageNo;
							JsonObjectRequest jor = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

								@Override
								public void onResponse(final JSONObject response) {

									try {
										// If "next" is missing or not a boolean, the exception is
										// logged and the previous value stays.
										next = response.getBoolean("next");
									} catch (JSONException e) {
										e.printStackTrace();
									}

									Message message = Message.obtain();
									message.obj = new MessageHandler.Task() {

										@Override
										public void exec() {

											tongyongList.addAll(NetAddress.getNewsBannerList(response));
											// Hides the loading footer once the server reports no
											// further pages.
											if (!next) {
												loadMoreView.setVisibility(View.GONE);
											}
											tongyongAdapter.notifyDataSetChanged();
											// Reset only after the new items are in the list and
											// the adapter has been told, so the next load starts
											// from the updated count.
											loadFinished = true;
										}
									};
									messageHandler.sendMessage(message);

								}
							}, new Response.ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError error) {
									// Undoes the increment. For example, if the request for page 3
									// fails, pageNo goes back to 2 and the next scroll asks for
									// page 3 again.
									pageNo--;
									loadFinished = true;
									// The no-result view is shown only when nothing has loaded. If
									// items are already on screen, a failed extra page leaves them
									// in place.
									if (tongyongList.isEmpty()) {
										errorLogView();
									}
								}
							}) {
								// Uses a 5000 ms timeout with Volley's default retry count and
								// backoff multiplier.
								private final RetryPolicy retryPolicy = new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

								@Override
								public RetryPolicy getRetryPolicy() {

									return retryPolicy;
								}
							};
							jor.setShouldCache(true);
							mQueue.add(jor);
						}
					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
	}

	public void initData(String creadit) {

		// pageNo is still 1 on the first call, so this loads the first page of 20.
		String url = DataTypeMap.NetHeadURL.NEW_COLLETC_URL + "m=Article&a=lists&flag=p&type=shipin&pageSize=20&page=" + pageNo;
		JsonObjectRequest jor = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(final JSONObject response) {

				try {
					next = response.getBoolean("next");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				Message message = Message.obtain();
				message.obj = new MessageHandler.Task() {

					@Override
					public void exec() {

						tongyongList.addAll(NetAddress.getNewsBannerList(response));

						// The adapter is created only after the first page succeeds. Its
						// constructor also sets the grid's click listener.
						tongyongAdapter = new VideosAdapter(getActivity(), tongyongList, gridView);

						// The loading footer is shown only when the server says more pages exist.
						if (next) {
							loadMoreView.setVisibility(View.VISIBLE);
						}
						// An empty first page shows the no-result layout and never sets an adapter
						// on the grid.
						if (!tongyongAdapter.isEmpty()) {
							gridView.setAdapter(tongyongAdapter);
							gridView.setVisibility(View.VISIBLE);
							loadingTishi.setVisibility(View.GONE);
							noResult.setVisibility(View.GONE);
						} else {
							noResult.setVisibility(View.VISIBLE);
							loadingTishi.setVisibility(View.GONE);
						}
					}
				};
				messageHandler.sendMessage(message);

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed first page shows the no-result layout instead of the loading hint.
				errorLogView();
			}
		}) {
			private final RetryPolicy retryPolicy = new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

			@Override
			public RetryPolicy getRetryPolicy() {

				return retryPolicy;
			}
		};
		jor.setShouldCache(true);
		mQueue.add(jor);
	}

	private void initAllItems() {
		// Asks for at most three banner articles, which matches the three radio indicators handled
		// in onPageSelected.
		String bannerUrl = DataTypeMap.NetHeadURL.NEW_COLLETC_URL + "m=Article&a=lists&type=shipin&flag=f,p&locations=market&pageSize=3";
		JsonObjectRequest jrequest = new JsonObjectRequest(Request.Method.GET, bannerUrl, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {

				// Assigned on the callback thread and read by the posted task, so the task sees
				// the list from this response.
				bannerList = NetAddress.getNewsBannerList(response);

				Message message = Message.obtain();
				message.obj = new MessageHandler.Task() {

					@Override
					public void exec() {

						// The banner is set up only for a non-empty list, so the modulo by
						// bannerList.size() in onPageSelected never divides by zero.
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

						ToastUtils.show(getActivity(), "网络连接失败，请检查网络是否正常");
					}
				};
				messageHandler.sendMessage(message);

			}
		}) {
			private final RetryPolicy retryPolicy = new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

			@Override
			public RetryPolicy getRetryPolicy() {
				// 设置超时时间和重试次数 5000表示超时多长时间 1表示重复请求的次数 1.0f表示Set the backoff
				// multiplier for the policy.
				return retryPolicy;
			}
		};
		jrequest.setShouldCache(true);
		MainApplication.queue.add(jrequest);
	}

	private void initBannerData() {

		pager.startAutoScroll();
		// The pager adapter loops without end, so page positions keep growing and are mapped back
		// to a banner with a modulo.
		pager.setAdapter(new ImagePagerAdapter(getActivity(), bannerList, 1).setInfiniteLoop(true));
		pager.setInterval(5000);
		pager.setStopScrollWhenTouch(true);

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Maps the page position to a dot. For example, with 3 banners, position 7 gives 7
				// % 3 + 1 = 2 and checks radio1. Results above 3 fall to default and leave the
				// dots unchanged.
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
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the "VideoListPage" page view that onResume started, so each visible period is
		// counted once.
		MobclickAgent.onPageEnd("VideoListPage");
		MobclickAgent.onPause(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("VideoListPage");
		MobclickAgent.onResume(getActivity());
	}

}
