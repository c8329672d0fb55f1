/*
 * Shows upcoming and past game tests as item views added to LinearLayout columns inside a
 * pull-to-refresh view. onCreate wires the views, then fires the future and history loads back to
 * back. Each load uses a cached Volley request on API levels above 18 or a background thread below
 * that. Pull-to-refresh and load-more are deferred with postDelayed to RefreshRunnable and
 * LoadMoreRunnable, and onStop cancels queued requests tagged with this activity.
 */
package cn.lorvaria.phoneassist;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.common.TestApp;
import cn.lorvaria.phoneassist.gametools.BitmapCache2;
import cn.lorvaria.phoneassist.gametools.TaskHandler;
import cn.lorvaria.phoneassist.imagetools.AsyncImageLoader;
import cn.lorvaria.phoneassist.view.LoadMoreListener;
import cn.lorvaria.phoneassist.view.PullToRefreshView;
import cn.lorvaria.phoneassist.view.RefreshListener;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

import java.util.List;

/**
 * 最新上线的测试列表
 */
public class NewTestActivity extends Activity implements LoadMoreListener,
		RefreshListener {

	
	private TextView titleView;
	private ImageView backButton;
	private ImageView refreshButton;
	private ScrollView scrollView;

	LinearLayout leftColumn;

	LinearLayout rightColumn;
	Handler uiHandler;

	boolean isLoadingMore;

	final private int startPage = 1;

	@SuppressWarnings("unused")
	private final boolean enablePaging = true;
	RequestQueue requestQueue;

	List<TestApp> futureTests;

	List<TestApp> historyTests;

	/**
	 * 是否正在加载
	 */
	boolean isLoading;


	PullToRefreshView refreshView;



	/**
	 * 当前要加载的页码
	 */
	int currentPage = 1;

	/**
	 * 当前是否有更多数据可加载
	 */
	boolean hasMore = true;

	/**
	 * 把一条测试信息加到指定的列中
	 */
	static void addTestItem(NewTestActivity activity, TestApp app,
			LinearLayout layout, boolean clickable) {
		View view = View.inflate(activity.getApplicationContext(), R.layout.test_item, null);
		// Only clickable items open details through TestItemClick; the rest are display only.
		if (clickable) {
			view.setOnClickListener(new TestItemClick(activity, app));
		}
		String icon = app.getIcon();
		ImageView iconView = (ImageView) view.findViewById(R.id.test_item_icon);
		// The default icon is set first so the row shows it while loading and keeps it if the load
		// fails.
		iconView.setImageResource(R.drawable.test_default_icon);
		// Above API 18 a new Volley ImageLoader with a BitmapCache2 fetches the icon, using the
		// default icon for both loading and error; older levels use AsyncImageLoader on the
		// trimmed URL. Any exception thrown while starting either load is swallowed.
		try {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
				new ImageLoader(activity.requestQueue, new BitmapCache2()).get(icon,
						ImageLoader.getImageListener(iconView, R.drawable.test_default_icon, R.drawable.test_default_icon));
			} else {
				new AsyncImageLoader().loadInto(icon.trim(), iconView);
			}
		} catch (Exception e) {
			// 加载失败时保留默认图标
		}
		TextView nameView = (TextView) view.findViewById(R.id.test_item_name);
		TextView timeView = (TextView) view.findViewById(R.id.test_item_time);
		TextView statusView = (TextView) view.findViewById(R.id.test_item_status);
		nameView.setText(app.getShorttitle());
		timeView.setText("时间:" + app.getTime());
		statusView.setText("状态:" + app.getStatus());
		layout.addView(view);
		// The pull-to-refresh listeners are registered here with each added item rather than in
		// initViews.
		activity.refreshView.setOnLoadMoreListener(activity);
		activity.refreshView.setOnRefreshListener(activity);
	}
	
	/**
	 * 加载未来测试
	 */
	final void loadFutureTests() {
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
			String url = NetAddress.getNetTest(new String[][] { new String[] {
					"type", "future" },
					new String[] { "pageSize", "30" } });
			FutureTestRequest request = new FutureTestRequest(this, url,
					new FutureTestSuccess(this), new FutureTestError(this));
			// setShouldCache(true) lets Volley answer from its cache when it holds a valid entry
			// for this URL.
			request.setShouldCache(true);
			requestQueue.add(request);
		} else {
			new Thread(new FutureTestThread(this)).start();
		}
	}

	/**
	 * 加载历史测试
	 */
	final void loadHistoryTests() {
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
			// The history query sends page with an empty value and no pageSize, unlike the future
			// query's pageSize of 30.
			String url = NetAddress.getNetTest(new String[][] {
					new String[] { "type", "history" },
					new String[] { "page", "" } });
			HistoryTestRequest request = new HistoryTestRequest(this, url,
					new HistoryTestSuccess(this), new HistoryTestError(this));
			request.setShouldCache(true);
			requestQueue.add(request);
		} else {
			new Thread(new HistoryTestThread(this)).start();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_feature);
		// uiHandler runs on the main looper, so results from background loads can be posted back
		// to the UI thread.
		uiHandler = new TaskHandler(Looper.getMainLooper());
		requestQueue = MainApplication.requestQueue;
		initViews();

		// The two loads are independent and neither waits for the other, so their results may
		// arrive in either order.
		loadFutureTests();
		loadHistoryTests();
	}

	private void initViews() {

		titleView = (TextView) findViewById(R.id.test_title);
		leftColumn = (LinearLayout) findViewById(R.id.testleft);
		rightColumn = (LinearLayout) findViewById(R.id.testright);
		backButton = (ImageView) findViewById(R.id.test_back_button);
		refreshButton = (ImageView) findViewById(R.id.test_refresh_button);
		
		scrollView = (ScrollView)findViewById(R.id.test_scrollview);
		refreshView = (PullToRefreshView)findViewById(R.id.pull_to_refresh);

		titleView.setText("新游测试");
		backButton.setOnClickListener(new TestBackClick(this));

		refreshButton.setOnClickListener(new TestRefreshClick(this));
	}



	@Override
	public void onPause() {
		super.onPause();

		com.umeng.analytics.MobclickAgent.onPageEnd("NewTestActivity");
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		com.umeng.analytics.MobclickAgent.onPageStart("NewTestActivity");
		com.umeng.analytics.MobclickAgent.onResume(this);

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Removes any request in the shared queue whose tag is this activity, so no test response
		// is handled after the screen stops.
		requestQueue.cancelAll(this);
	}

	@Override
	public final void onRefresh(PullToRefreshView view) {
		// Refresh work starts 500 ms after the pull, posted on the view that reported it.
		view.postDelayed(new RefreshRunnable(this,view), 500);
	}

	@Override
	public final void onLoadMore() {
		// Load-more waits 1000 ms and is posted on refreshView rather than on a passed-in view.
		refreshView.postDelayed(new LoadMoreRunnable(this), 1000);
	}
}
