/*
 * Loads a paged list of gift packs over the network with Volley, shows them in a ListView, and
 * fetches further pages when the user scrolls to the end. The first request reports through
 * getDataBackCall, which replaces the list and adapter. Scroll requests report through
 * scrollDataBackCall, which appends to the same list. The parsed JSON reaches both callbacks via
 * NetAddress.getCardGiftListData. All view changes, including the error view, are posted as
 * MessageHandler.Task messages to a main-looper handler so they run on the UI thread. pageNumber,
 * isHaveNextPage and isLoadingMore are shared by the scroll listener and the callbacks: the page
 * number is raised before a request and lowered again when it fails.
 */
package cn.lorvaria.phoneassist.newfragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.AppGiftNoData;
import cn.lorvaria.phoneassist.common.DataTypeMap;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.MessageHandler;
import cn.lorvaria.phoneassist.newadapter.GiftAdapter;
import cn.lorvaria.phoneassist.webinterface.GetDataBackcall;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 最新礼包
 */
public class LatestGiftFragment extends BaseFragment {

	private ListView lv_searchGift;
	private Handler handler;
	private RelativeLayout viewSearchResultGift;
	private ImageView brokenNetRefresh;
	private TextView tv_noResult;
	private List<AppGiftNoData> gameForGiftData;
	private GiftAdapter giftAdapter;
	/**
	 * Starts true so the first scroll to the end can request page 2; each response overwrites it
	 * with its has-next flag.
	 */
	private boolean isHaveNextPage = true;
	/**
	 * The 1-based page most recently requested; getUrl reads it.
	 */
	private int pageNumber = 1;
	/**
	 * True while a scroll-triggered page request has not finished yet.
	 */
	private boolean isLoadingMore = false;
	/**
	 * Footer row shown under the list while more pages exist.
	 */
	private View loadMoreView;
	private View brokenNetView;
	/**
	 * Keeps the broken-network view from being added to the root more than once.
	 */
	private boolean brokenNetViewShown = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view tree is inflated and the first page requested only once per fragment instance;
		// later calls reuse the same tree, so loaded data and scroll state survive.
		if (viewSearchResultGift == null) {
			viewSearchResultGift = (RelativeLayout) inflater.inflate(
					R.layout.lorvaria_fragment_search_result_gift, container,
					false);
			loadMoreView = inflater.inflate(R.layout.load_more, null);
			// The data callbacks post Task messages to this main-looper handler, so
			// every view change runs on the UI thread.
			handler = new MessageHandler(Looper.getMainLooper());
			initView();
			lv_searchGift.setFadingEdgeLength(0);
			lv_searchGift.setVisibility(View.GONE);
			lv_searchGift.setOnScrollListener(scrollListener);
			initData();
		}
		// A view can have only one parent, so the cached root is detached from its previous
		// container before being returned; otherwise adding it again would throw
		// IllegalStateException.
		ViewGroup parent = (ViewGroup) viewSearchResultGift.getParent();
		if (parent != null) {
			parent.removeView(viewSearchResultGift);
		}
		return viewSearchResultGift;
	}

	private void initView() {
		lv_searchGift = (ListView) viewSearchResultGift
				.findViewById(R.id.search_result_gift_listview);
		tv_noResult = (TextView) viewSearchResultGift
				.findViewById(R.id.tv_search_none_result);
	}

	/**
	 * Shows the progress dialog and requests the page in pageNumber; a JSON parse failure or a
	 * Volley error both end in showErrorView.
	 */
	private void initData() {
		showProgressDialog();
		final String url = getUrl();

		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject json = new JSONObject(response);
							NetAddress.getCardGiftListData(getDataBackCall,
									json);
						} catch (JSONException e) {
							e.printStackTrace();
							showErrorView();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showErrorView();
					}
				});
		stringRequest.setShouldCache(true);
		MainApplication.queue.add(stringRequest);
	}

	private final GetDataBackcall getDataBackCall = new GetDataBackcall() {

		@Override
		public void errorBackcall(final Object data) {
			Message message = Message.obtain();
			message.obj = new MessageHandler.Task() {
				@Override
				public void exec() {
					hideProgerssDialog();
					lv_searchGift.setVisibility(View.GONE);
					tv_noResult.setVisibility(View.VISIBLE);
				}
			};
			handler.sendMessage(message);
		}

		@Override
		public void backcall(final Object data) {
			// data is an Object[] holding the gift list at index 0 and the has-next flag at index
			// 1; both fields are set on the calling thread before the task is posted.
			isHaveNextPage = (Boolean) ((Object[]) data)[1];
			gameForGiftData = (List<AppGiftNoData>) ((Object[]) data)[0];

			Message msg = Message.obtain();
			msg.obj = new MessageHandler.Task() {
				@Override
				public void exec() {
					tv_noResult.setVisibility(View.GONE);
					hideProgerssDialog();
					if (gameForGiftData.size() == 0 || gameForGiftData == null) {
						lv_searchGift.setVisibility(View.GONE);
						tv_noResult.setVisibility(View.VISIBLE);
					} else {
						// The footer is added only when more pages exist and none is present, so
						// repeated loads never stack footers; it is added before setAdapter, which
						// older ListView versions require.
						if (isHaveNextPage
								&& lv_searchGift.getFooterViewsCount() == 0
								&& loadMoreView != null) {
							lv_searchGift.addFooterView(loadMoreView);
						}
						giftAdapter = new GiftAdapter(getActivity(), gameForGiftData,
								lv_searchGift);
						lv_searchGift.setAdapter(giftAdapter);
						lv_searchGift.setVisibility(View.VISIBLE);
						// After a successful load, any refresh animation is stopped and the
						// broken-network view is taken off the root.
						if (brokenNetRefresh != null) {
							brokenNetRefresh.clearAnimation();
							viewSearchResultGift.removeView(brokenNetView);
						}
					}
				}
			};
			handler.sendMessage(msg);
		}
	};

	// OnScrollListener接口
	private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 当滚动到最后一个Item时
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				// isLoadingMore blocks a second request while one is pending. pageNumber is raised
				// first so getUrl asks for the next page, e.g. 1 becomes 2.
				if (isHaveNextPage && !isLoadingMore) {
					isLoadingMore = true;
					pageNumber++;
					String url = getUrl();
					StringRequest stringRequest = new StringRequest(url,
							new Response.Listener<String>() {
								@Override
								public void onResponse(String response) {
									try {
										JSONObject json = new JSONObject(response);
										NetAddress.getCardGiftListData(
												scrollDataBackCall, json);
									} catch (JSONException e) {
										e.printStackTrace();
										// Rolling the page back lets the next scroll to the end
										// retry the same page.
										pageNumber--;
										isLoadingMore = false;
									}
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									pageNumber--;
									isLoadingMore = false;
								}
							});
					stringRequest.setShouldCache(true);
					MainApplication.queue.add(stringRequest);
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

	/**
	 * Builds the request URL with a fixed page size of 20; with pageNumber 3 it ends in
	 * "pageSize=20&page=3".
	 */
	private String getUrl() {
		StringBuilder sb = new StringBuilder();
		return sb.append(DataTypeMap.NetHeadURL.NEW_HEAD_URL())
				.append("m=apizhushou&a=lists&kstate=4&pageSize=20&page=")
				.append(pageNumber).toString();
	}

	private final GetDataBackcall scrollDataBackCall = new GetDataBackcall() {

		@Override
		public void errorBackcall(Object data) {
			Message message = Message.obtain();
			message.obj = new MessageHandler.Task() {
				@Override
				public void exec() {
					// Undoes the increment made by the scroll listener, on the UI thread, so the
					// failed page is requested again next time.
					pageNumber--;
					isLoadingMore = false;
				}
			};
			handler.sendMessage(message);
		}

		@Override
		public void backcall(final Object data) {
			isHaveNextPage = (Boolean) ((Object[]) data)[1];
			Message msg = Message.obtain();
			msg.obj = new MessageHandler.Task() {
				@Override
				public void exec() {
					// Appends into gameForGiftData, the list handed to GiftAdapter on the first
					// load, then notifies the adapter to redraw.
					gameForGiftData.addAll((List<AppGiftNoData>) ((Object[]) data)[0]);
					isLoadingMore = false;
					// Once the last page has arrived, the footer is removed so the loading row no
					// longer shows.
					if (!isHaveNextPage) {
						lv_searchGift.removeFooterView(loadMoreView);
					}
					giftAdapter.notifyDataSetChanged();
				}
			};
			handler.sendMessage(msg);
		}
	};

	/**
	 * Hides the list and the progress dialog, adds the broken-network view sized to the root's
	 * current width and height, and shows a toast; any exception thrown while doing this is
	 * printed and swallowed.
	 */
	private void showErrorView() {
		Message msg = Message.obtain();
		msg.obj = new MessageHandler.Task() {
			@Override
			public void exec() {
				try {
					lv_searchGift.setVisibility(View.GONE);
					hideProgerssDialog();
					initBrokenNetView();
					if (!brokenNetViewShown && brokenNetView != null) {
						viewSearchResultGift.addView(brokenNetView,
								new ViewGroup.LayoutParams(viewSearchResultGift
										.getWidth(), viewSearchResultGift
										.getHeight()));
						brokenNetViewShown = true;
					}
					Toast.makeText(getActivity(), "网络状态不好哦,请检查网络是否正常", Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		handler.sendMessage(msg);
	}

	private void initBrokenNetView() {
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
