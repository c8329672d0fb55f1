/*
 * Shows a paged list of game gift entries that loads its first page the first time the fragment is
 * both built and visible to the user. Each page is fetched with a Volley string request on the
 * shared MainApplication.queue, and the JSON is passed to NetAddress.getGameForGiftData, which
 * reports back through a GetDataBackcall with an Object[] of list, has-next flag, errcode and
 * info. Each callback wraps its view updates in a MessageHandler.Task and posts it to a handler
 * bound to the main looper. The first page creates the adapter over gameForGiftData. Scrolling to
 * the end requests the next page and appends it to that same list, with isLoadingMore keeping page
 * requests from overlapping.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.adapter.GameForGiftAdapter;
import cn.lorvaria.phoneassist.common.DataTypeMap;
import cn.lorvaria.phoneassist.common.GameForGiftData;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.MessageHandler;
import cn.lorvaria.phoneassist.webinterface.GetDataBackcall;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * LorvaRiaGiftMainFragment 礼包功能主类
 * 
 */
public class LorvaRiaGiftMainFragment extends BaseFragment{

	/**
	 * Filled in onCreateView from the activity's inflater, not from the inflater passed to that
	 * method.
	 */
	private LayoutInflater inflater;
	private View giftMain;
	private View loadMoreView;
	private ListView listViewNoviciateCard;
	/**
	 * Starts true and is replaced by the has-next flag of every response; it decides whether the
	 * footer is added or removed and whether scrolling may ask for another page.
	 */
	private boolean isHaveNextPage = true;
	/**
	 * One-based page sent in the URL; the scroll listener increments it before it builds each
	 * next-page request.
	 */
	private int pageNumber = 1;
	/**
	 * The first page's list is handed to the adapter as it is, so later pages call addAll on this
	 * same instance and the adapter sees them after notifyDataSetChanged.
	 */
	private List<GameForGiftData> gameForGiftData;
	private GameForGiftAdapter noviciateCardAdapter;
	/**
	 * Set only once the view exists and cleared after the first initData, so showData loads the
	 * first page once however often the fragment becomes visible.
	 */
	private boolean isInit;
	/**
	 * True while a next-page request is pending; cleared on a network error, on a JSON parse
	 * failure, or when the posted result task runs.
	 */
	private boolean isLoadingMore;
	private RelativeLayout rl_noResult;
	private TextView tv_resultData;
	private Handler handler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view tree is built once and kept in giftMain, so later onCreateView calls reuse it
		// with its list, adapter and scroll position.
		if(giftMain==null){
			giftMain = (RelativeLayout) inflater.inflate(R.layout.lorvaria_frament_giftmain, null);
			loadMoreView = inflater.inflate(R.layout.load_more, null);
			handler = new MessageHandler(Looper.getMainLooper());
			this.inflater = getActivity().getLayoutInflater();
			isInit = true;
			initView();
		}
		// A View can have only one parent, and returning one that is still attached to the old
		// container would make the new attach throw IllegalStateException.
		ViewGroup parent = (ViewGroup) giftMain.getParent();
		if (parent != null) {
			parent.removeView(giftMain);
		}
		return giftMain;
	}
	
	/**
	 * 初始化布局
	 */
	private void initView() {
		listViewNoviciateCard = (ListView) giftMain.findViewById(R.id.listview_novaciate_card);
		rl_noResult = (RelativeLayout) giftMain.findViewById(R.id.none_result_layout);
		tv_resultData = (TextView) giftMain.findViewById(R.id.tv_data_result);
		listViewNoviciateCard.setFadingEdgeLength(0);
		// Stays hidden until the first successful page, so no scroll event can ask for page 2
		// before the adapter and list exist.
		listViewNoviciateCard.setVisibility(View.GONE);
		listViewNoviciateCard.setOnScrollListener(scrollListener);
	}
	
	/**
	 * 获得Url
	 */
	private String getUrl(){
		// For pageNumber 3 the result is the head URL followed by "m=apizhushou&a=listsV1&page=3".
		String url = DataTypeMap.NetHeadURL.NEW_HEAD_URL() + "m=apizhushou&a=listsV1" +"&page=" + pageNumber;
		return url;
	}
	
	/**
	 * 初始化网络数据
	 */
	private void initData() {
		// The progress dialog is hidden by the error paths here or by the result task once it runs
		// on the main thread.
		showProgressDialog();
		tv_resultData.setVisibility(View.GONE);
		String url = getUrl();
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							NetAddress.getGameForGiftData(getDataBackCall, new JSONObject(response));
						} catch (JSONException e) {
							e.printStackTrace();
							// A reply that is not valid JSON is handled like a network error: the
							// no-result layout and its text are shown.
							hideProgerssDialog();
							rl_noResult.setVisibility(View.VISIBLE);
							tv_resultData.setVisibility(View.VISIBLE);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						hideProgerssDialog();
						rl_noResult.setVisibility(View.VISIBLE);
						tv_resultData.setVisibility(View.VISIBLE);
					}
				});
		stringRequest.setShouldCache(true);
		MainApplication.queue.add(stringRequest);
	}
	
	/**
	 * 首次加载礼包数据的回调接口
	 */
	private final GetDataBackcall getDataBackCall = new GetDataBackcall() {
		@Override
		public void backcall(Object option) {
			// Object[] layout: [0] the page's list, [1] the has-next flag, [2] errcode, [3] info;
			// these fields are set before the view work is posted.
			isHaveNextPage = (Boolean) ((Object[]) option)[1];
			gameForGiftData = (List<GameForGiftData>) ((Object[]) option)[0];
			final int errcode = (Integer) ((Object[]) option)[2];
			final String info = (String) ((Object[]) option)[3];
			// View changes go through the main-looper handler because this callback carries no
			// guarantee about the thread it runs on.
			Message msg = Message.obtain();
			msg.obj = new MessageHandler.Task() {
				@Override
				public void exec() {
					hideProgerssDialog();
					// Only errcode -1 and -2 get their own message; every other value is treated
					// as success and fills the list.
					if (errcode == -1) {
						rl_noResult.setVisibility(View.VISIBLE);
						tv_resultData.setVisibility(View.VISIBLE);
						tv_resultData.setText(R.string.different_time);
					} else if (errcode == -2) {
						rl_noResult.setVisibility(View.VISIBLE);
						tv_resultData.setVisibility(View.VISIBLE);
						tv_resultData.setText(R.string.invalid_key);
					}else {
						// The footer is added before setAdapter, since ListView on older Android
						// versions accepts footers only before an adapter is set.
						if (isHaveNextPage) {
							listViewNoviciateCard.addFooterView(loadMoreView);
						}
						noviciateCardAdapter = new GameForGiftAdapter(
								getActivity(), gameForGiftData,listViewNoviciateCard);
						listViewNoviciateCard.setAdapter(noviciateCardAdapter);
						listViewNoviciateCard.setVisibility(View.VISIBLE);
					}
				}
			};
			handler.sendMessage(msg);
		}
		@Override
		public void errorBackcall(Object option) {
		}
	};
	
	/**
	 * ListVIew的滚动监听器
	 */
	private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// getCount includes the footer, so with 10 rows plus the footer this fires when
			// position 10 is the last visible one; it is checked only when the scroll state
			// changes, not on every scroll frame.
			if (view.getLastVisiblePosition() == (view.getCount() - 1) && isHaveNextPage && !isLoadingMore) {
				isLoadingMore = true;
				// Incremented before getUrl, so the request built next asks for the new page.
				pageNumber++;
				String url = getUrl();
				StringRequest stringRequest = new StringRequest(url,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								try {
									NetAddress.getGameForGiftData(scrollDataBackCall, new JSONObject(response));
								} catch (JSONException e) {
									e.printStackTrace();
									// Clearing the flag lets the next scroll to the bottom send
									// another request.
									isLoadingMore = false;
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								isLoadingMore = false;
							}
						});
				stringRequest.setShouldCache(true);
				MainApplication.queue.add(stringRequest);
			}
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};

	/**
	 * 滑动加载的回调接口
	 */
	private final GetDataBackcall scrollDataBackCall = new GetDataBackcall() {
		@Override
		public void backcall(final Object option) {
			isHaveNextPage = (Boolean) ((Object[]) option)[1];
			final int errcode = (Integer) ((Object[]) option)[2];
			final String info = (String) ((Object[]) option)[3];
			Message msg = Message.obtain();
			msg.obj = new MessageHandler.Task() {
				@Override
				public void exec() {
					// Cleared on the main thread before any branch runs, so after an error code
					// the next scroll can try again.
					isLoadingMore = false;
					if (errcode == -1) {
						// The task can run after the fragment is detached, when getActivity
						// returns null and no Toast can be made.
						if (getActivity() != null)
							Toast.makeText(getActivity(), getString(R.string.different_time), Toast.LENGTH_LONG).show();
					} else if (errcode == -2) {
						if (getActivity() != null)
							Toast.makeText(getActivity(), getString(R.string.invalid_key), Toast.LENGTH_LONG).show();
					}else {
						// Once the server reports no further page the footer goes away, and the
						// isHaveNextPage check stops further scroll requests.
						if (!isHaveNextPage) {
							listViewNoviciateCard.removeFooterView(loadMoreView);
						}
						// The list is read from the Object[] only inside the task, on the main
						// thread, just before the adapter is told to refresh.
						gameForGiftData.addAll((List<GameForGiftData>) ((Object[]) option)[0]);
						noviciateCardAdapter.notifyDataSetChanged();
						
					}
				}
			};
			handler.sendMessage(msg);
		}
		@Override
		public void errorBackcall(Object option) {
		}
	};
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Under a pager this can run before onCreateView, while isInit is still false, so showData
		// does nothing then and onResume makes up the load.
		super.setUserVisibleHint(isVisibleToUser);
		// 对用户是否可见的判断
		if (isVisibleToUser)
			showData();
	}
	
	/**
	 * 显示数据
	 */
	private void showData() {
		// initData runs only when the view exists and the first page has not yet been requested.
		if (isInit) {
			initData();
			isInit = false;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		// Covers the case where the fragment was marked visible before its view existed.
		super.onResume();
		// 切换显示当前内容
		if (getUserVisibleHint())
			showData();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
