/*
 * Shows a floating list of guide articles for one game, with a keyword search. setGameData must
 * run first: it stores the game and loads page 0 of the plain list. A search clears the list and
 * loads its own page 0 on a worker thread. Scrolling to the bottom loads the next page in
 * whichever mode is current. Each response, whichever request path produced it, goes through
 * dataCallback. dataCallback sets hasMore and posts the list update to the main looper. The
 * canLoad and hasMore flags, shared by these paths, stop overlapping page requests.
 */
package cn.lorvaria.phoneassist.view;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.adapter.NewsListAdapter;
import cn.lorvaria.phoneassist.common.AppNewsListData;
import cn.lorvaria.phoneassist.common.InstalledGameData;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.gametools.TaskHandler;
import cn.lorvaria.phoneassist.network.DataCallback;
import cn.lorvaria.phoneassist.network.GameDataServiceImpl;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FloatStrategyView extends LinearLayout {

	private FloatViewManager layerManager;
	private TextView titleText;
	/**
	 * Copied from the inner layout's declared params, so these hold the XML sizes, which may be
	 * the negative MATCH_PARENT or WRAP_CONTENT constants rather than pixels.
	 */
	public int width;
	public int height;
	private ImageView cancelImg;
	private LinearLayout container;
	private EditText searchEdit;
	private Button searchButton;
	private ListView listView;
	private ProgressBar loadingBar;
	private InstalledGameData gameData;
	private List<AppNewsListData> items;
	private NewsListAdapter adapter;
	/**
	 * Zero-based page sent as "page". A search resets it to 0, and the scroll listener raises it
	 * by one before each further request.
	 */
	private int page = 0;
	/**
	 * Cleared when a scroll request starts and set again by either callback, so a second
	 * bottom-scroll does nothing while a page is in flight.
	 */
	private boolean canLoad = true;
	/**
	 * Read from element 1 of the callback result. It stays false until the first response, so no
	 * paging happens before then.
	 */
	private boolean hasMore;
	private RequestQueue requestQueue;
	/**
	 * Static, so shared by every instance. Once any search starts, scroll paging fetches search
	 * results until setGameData sets it back to false.
	 */
	private static boolean searching;
	private Handler handler;
	private RelativeLayout noResultLayout;

	/**
	 * URL-encoded search text, sent as "keyword" by both search request paths.
	 */
	private static String keyword;

	public FloatStrategyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.float_layer_strategy,
				this);
		layerManager = FloatViewManager.getInstance(context);
		// Bound to the main looper; the callbacks send their list and view changes through it as
		// TaskHandler.Task messages.
		handler = new TaskHandler(Looper.getMainLooper());
		requestQueue = MainApplication.requestQueue;

		ViewGroup.LayoutParams params = findViewById(
				R.id.float_layer_strategy_layout).getLayoutParams();
		width = params.width;
		height = params.height;

		cancelImg = (ImageView) findViewById(R.id.float_layer_strategy_cancel_img);
		searchEdit = (EditText) findViewById(R.id.float_layer_search_content_et);
		searchButton = (Button) findViewById(R.id.float_layer_search_sure_btn);
		listView = (ListView) findViewById(R.id.float_layer_strategy_list_view);
		loadingBar = (ProgressBar) findViewById(R.id.float_layer_strategy_loading);
		noResultLayout = (RelativeLayout) findViewById(R.id.strategy_none_result_layout);

		listView.setOnScrollListener(scrollListener);
		bindClickListeners();

		// The adapter shares this list: callbacks append to it and a search clears it.
		items = new ArrayList<AppNewsListData>();
		adapter = new NewsListAdapter(getContext(), 0, items, listView);
		listView.setAdapter(adapter);
		// Taking focus lets onKeyDown receive the back key.
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		this.requestFocus();
	}

	public FloatStrategyView(Context context) {
		this(context, null);
	}

	private void bindClickListeners() {
		cancelImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				layerManager.switchToWheelView();
			}
		});
		searchButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final String searchText = searchEdit.getText().toString();
				// An empty box shows a toast and starts no request.
				if (searchText != null && !searchText.equals("")) {

					loadingBar.setVisibility(View.VISIBLE);
					// Clearing happens on the UI thread before the worker starts, so old results
					// are gone before new ones arrive.
					items.clear();
					adapter.notifyDataSetChanged();
					new Thread() {
						@Override
						public void run() {
							// Page and mode are set before fetchPage, so the first search request
							// asks for page 0 with the new keyword.
							page = 0;
							searching = true;
							try {
								keyword = URLEncoder.encode(searchText, "UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							fetchPage();
						}
					}.start();
				} else {
					Toast.makeText(getContext(),
							"请输入搜索关键字.",
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	// 获取搜索结果的通用方法
	private void fetchPage() {
		// Above HONEYCOMB_MR2 the request goes through Volley; otherwise a new thread calls
		// fetchPageLegacy, which reports to the same dataCallback.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {

			String basePath = NetAddress.getNewFullUrl1(
					"m=Article&a=lists", new String[][] {
							{ "aid", gameData.getId() + "" },
							{ "type", "gonglue" }, { "page", page + "" },
							{ "keyword", keyword } });
			// The JSON reply is handed to NetAddress.getNewsListData, which reports back through
			// dataCallback.
			JsonObjectRequest request = new JsonObjectRequest(basePath, null, new Response.Listener() {

				@Override
				public void onResponse(Object response) {
					parseResponse((JSONObject) response);
				}

				public void parseResponse(JSONObject response) {
					NetAddress
							.getNewsListData(dataCallback, response);
				}
			}, errorListener) {
				private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2500, 1, 1.0F);

				@Override
				public RetryPolicy getRetryPolicy() {
					// Timeout of 2500 ms with one retry and multiplier 1.0, so the retry
					// waits 5000 ms. Only search requests use this; the plain list keeps Volley's
					// default policy.
					return retryPolicy;
				}

			};
			requestQueue.add(request);
		} else {
			new Thread() {
				public void run() {
					fetchPageLegacy();
				};
			}.start();
		}
	}

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Loads only when the last row is visible and no request is pending. Example: at page
			// 10 the check passes and page becomes 11; after that 11 < 11 fails, so page 11 is the
			// last one fetched.
			if (view.getLastVisiblePosition() == view.getCount() - 1
					&& canLoad && hasMore && page < 11) {
				loadingBar.setVisibility(VISIBLE);
				canLoad = false;
				// Page is raised before the request is built, so the request asks for the next
				// page.
				page += 1;
				if (searching) {
					fetchPage();
				} else {
					getStrategyData();
				}
			}
		}
	};

	public void fetchPageLegacy() {
		GameDataServiceImpl service = new GameDataServiceImpl();

		// Same parameters as the Volley search request, sent on the calling thread.
		service.getArticleList(new String[][] {
				{ "aid", gameData.getId() + "" },
				{ "type", "gonglue" },
				{ "page", page + "" },
				{ "keyword",keyword } }, dataCallback, getContext());
	}

	private void getStrategyData() {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
			// The plain list sends pageSize 20 and no keyword. The search request sends no
			// pageSize.
			String basePath = NetAddress.getNewFullUrl1(
					"m=Article&a=lists", new String[][] {
							{ "aid", gameData.getId() + "" },
							{ "type", "gonglue" }, { "pageSize", "20" },
							{ "page", page + "" } });
			JsonObjectRequest request = new JsonObjectRequest(basePath, null, new Response.Listener() {

				@Override
				public void onResponse(Object response) {
					parseResponse((JSONObject) response);
				}

				public void parseResponse(JSONObject response) {
					NetAddress
							.getNewsListData(dataCallback, response);
				}
			}, errorListener);
			requestQueue.add(request);
		} else {
			new Thread() {
				@Override
				public void run() {
					getStrategyDataLegacy();
				}
			}.start();
		}
	}

	public void getStrategyDataLegacy() {
		GameDataServiceImpl service = new GameDataServiceImpl();

		service.getArticleList(new String[][] {
				{ "aid", gameData.getId() + "" },
				{ "type", "gonglue" },
				{ "pageSize", "20" },
				{ "page", page + "" } }, dataCallback, getContext());
	}

	/**
	 * Volley failures go to dataCallback.errorBackcall, so both request paths share one error
	 * handling.
	 */
	private Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			dataCallback.errorBackcall(error);
		}
	};

	private DataCallback dataCallback = new DataCallback() {

		@Override
		public void backcall(final Object result) {
			// result must be an Object[] holding the page list at 0 and a Boolean at 1. hasMore is
			// set on the calling thread, before the posted task appends the rows.
			hasMore = (Boolean) ((Object[]) result)[1];
			Message msg = Message.obtain();
			msg.obj = new TaskHandler.Task() {

				@Override
				public void exec() {
					items.addAll((List<AppNewsListData>) ((Object[]) result)[0]);
					// The check comes after the append, so an empty page shows the no-result
					// layout only when the list holds nothing at all.
					if (items.size() == 0) {
						listView.setVisibility(GONE);
						loadingBar.setVisibility(GONE);
						noResultLayout.setVisibility(VISIBLE);
					} else {
						listView.setVisibility(VISIBLE);
						noResultLayout.setVisibility(GONE);
					}
					adapter.notifyDataSetChanged();
					loadingBar.setVisibility(GONE);
					// Reopens paging only after the new rows are in the adapter.
					canLoad = true;
				}
			};
			handler.sendMessage(msg);
		}

		@Override
		public void errorBackcall(Object error) {
			Message msg = Message.obtain();
			msg.obj = new TaskHandler.Task() {

				@Override
				public void exec() {
					// A failed page also reopens paging; page keeps its raised value, so the next
					// scroll asks for the page after it.
					canLoad = true;
					loadingBar.setVisibility(GONE);
					Toast.makeText(getContext(),
							"网络错误，请稍后重试.",
							Toast.LENGTH_LONG).show();
				}
			};
			handler.sendMessage(msg);
		}
	};

	public void setGameData(InstalledGameData gameData) {
		this.gameData = gameData;
		// Turning search off sends later scroll paging to getStrategyData.
		searching = false;
		getStrategyData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back returns to the wheel view and consumes the key; HOME is consumed without
			// action.
			layerManager.switchToWheelView();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			/* 拦截 HOME 键 */
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// A touch reported as ACTION_OUTSIDE returns to the wheel view and is consumed.
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			layerManager.switchToWheelView();
			return true;
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Same outside-touch handling for events that reach the intercept step.
		if (ev.getAction() == MotionEvent.ACTION_OUTSIDE) {
			layerManager.switchToWheelView();
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
