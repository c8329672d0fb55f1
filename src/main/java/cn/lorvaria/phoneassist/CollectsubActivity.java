/*
 * Shows a game album as a fixed list header built from the intent extras (short title,
 * description, game count and a cover image) above a paged list of the album's games. onCreate
 * fills the header and starts LoadAlbumsThread. requestAlbumGames asks for one page by album id
 * and page number: through Volley, tagged with the activity, on API levels above 13, and through
 * DownloadStarter otherwise. Scrolling to the end starts LoadMoreAlbumThread until page 6. onPause
 * and onResume post SaveCollectRunnable and RefreshCollectRunnable to handler when an adapter
 * exists.
 */
package cn.lorvaria.phoneassist;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorvaria.phoneassist.adapter.CollectAdapter;
import cn.lorvaria.phoneassist.cache.ImageCache;
import cn.lorvaria.phoneassist.common.AppListItemData;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.gametools.TaskHandler;
import cn.lorvaria.phoneassist.net.DownloadStarter;

import com.android.volley.RequestQueue;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 游戏专题详情页
 */
public class CollectsubActivity extends Activity implements AbsListView.OnScrollListener {
	List<AppListItemData> albumItems;
	private View headerView;
	private TextView countView;
	private TextView titleView;
	View progressView;
	int screenWidth;
	int panelHeight;
	Handler handler;

	public static boolean isVisible = false;
	public static Handler uiHandler = new CollectHandler(Looper.getMainLooper());
	/**
	 * Static and cleared in onDestroy along with listView, so code outside the activity must
	 * expect null once the page is destroyed.
	 */
	public static CollectAdapter adapter;
	private String imageUrl, description, shortTitle, albumCount;
	int albumId;

	static ListView listView;
	boolean canLoad = true;
	/**
	 * Sent as the page parameter; onScrollStateChanged stops starting loads once it reaches 6.
	 */
	int pageNumber = 1;
	View loadingFooter;
	View retryView;
	private RelativeLayout loadingLayout;
	RequestQueue requestQueue;

	final void loadAlbums(RelativeLayout layout) {
		new LoadAlbumsThread(this, layout).start();
	}

	static void createRetryView(CollectsubActivity activity, RelativeLayout layout) {
		// A fresh broken-network view is inflated on each call, replacing retryView and binding
		// its refresh button to the given layout.
		activity.retryView = activity.getLayoutInflater().inflate(R.layout.broken_network_view, null);
		activity.retryView.findViewById(R.id.broken_net_refresh).setOnClickListener(new CollectRetryClickListener(activity, layout));
	}

	static void requestAlbumGames(CollectsubActivity activity) {
		// Reads albumId and pageNumber at call time, so both must be set before calling.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
			String url = NetAddress.getsubZhuanji(new String[][] { { "aid", String.valueOf(activity.albumId) }, { "page", activity.pageNumber + "" } });
			com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(url, new AlbumResponseListener(activity), new AlbumErrorListener(activity));
			// The tag lets onDestroy cancel this request through cancelAll(this).
			request.setTag(activity);
			activity.requestQueue.add(request);
		} else {
			new DownloadStarter().loadSubjectList(new String[][] { { "aid", String.valueOf(activity.albumId) }, { "page", activity.pageNumber + "" } },
					new AlbumResultHandler(activity), activity);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collectsub_activity);
		headerView = View.inflate(this, R.layout.listview_item, null);
		handler = new TaskHandler();
		requestQueue = MainApplication.requestQueue;
		loadingFooter = getLayoutInflater().inflate(R.layout.collect_loading_foot, null);
		loadingLayout = (RelativeLayout) findViewById(R.id.loading);
		ImageView backButton = (ImageView) findViewById(R.id.back_button);
		backButton.setOnClickListener(new AlbumBackClickListener(this));

		Bundle bundle = getIntent().getExtras();
		shortTitle = bundle.getString("shorttitle");
		imageUrl = bundle.getString("image");
		albumCount = bundle.getString("num");
		description = bundle.getString("dsc");

		albumId = bundle.getInt("id");

		countView = (TextView) headerView.findViewById(R.id.icon_and_num);// 游戏数量
		countView.setText(albumCount);

		titleView = (TextView) findViewById(R.id.title);
		titleView.setText("游戏专题");

		listView = (ListView) findViewById(R.id.listview);
		// Added with isSelectable false, so taps on the header are not treated as item clicks; the
		// header still counts in getCount, which onScrollStateChanged relies on.
		listView.addHeaderView(headerView, null, false);
		listView.setVisibility(View.GONE);
		listView.setOnScrollListener(this);
		progressView = findViewById(R.id.progress);

		loadAlbums(loadingLayout);

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels;
		// Integer three quarters of the screen height; a 1280-pixel display gives 960.
		panelHeight = metric.heightPixels * 3 / 4;
		TextView shorttitleView = (TextView) headerView.findViewById(R.id.collect_shorttitle);
		TextView descriptionView = (TextView) headerView.findViewById(R.id.collect_descrip);
		
		final ImageView imageView = (ImageView) headerView.findViewById(R.id.collect_image);					
		shorttitleView.setText(shortTitle);
		descriptionView.setText(description);				
		// Any exception from image setup is caught and ignored, so the rest of the page still
		// works without a cover image.
		try{
				 if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB_MR2){
			        // A plain LruCache counts entries by default, so at most 20 bitmaps are kept.
			        final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);
			        AlbumImageCache imageCache = new AlbumImageCache(this, cache);
					com.android.volley.toolbox.ImageLoader imageLoader = new com.android.volley.toolbox.ImageLoader(requestQueue,imageCache);
			        // default_loading is shown both while loading and when loading fails.
			        com.android.volley.toolbox.ImageLoader.ImageListener listener = com.android.volley.toolbox.ImageLoader.getImageListener(imageView, R.drawable.default_loading, R.drawable.default_loading);
					imageLoader.get(imageUrl, listener);
				 }else{                                          						
						// On API levels 13 and below, ImageCache displays the cover image in place
						// of Volley.
						ImageCache fileCache = new ImageCache(getApplicationContext());
						fileCache.display(imageUrl, imageView);
				 	}
		}catch(Exception e) {
		}
	}
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels only requests tagged with this activity, then clears both static references.
        requestQueue.cancelAll(this);
        adapter = null;
        listView = null;
    }
	@Override
	protected void onPause() {
		super.onPause();
		// The save message is posted only when more than one item is loaded and the adapter still
		// exists.
		if (albumItems != null && albumItems.size() > 1 && adapter != null) {
			Message msg = Message.obtain();
			msg.obj = new SaveCollectRunnable(CollectsubActivity.this);
			handler.sendMessage(msg);
		}
		
		MobclickAgent.onPageEnd("CollectsubActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MainApplication.currentPage="CollectsubActivity";
		isVisible = true;
		if (adapter != null) {
			Message msg = Message.obtain();
			msg.obj = new RefreshCollectRunnable(CollectsubActivity.this);
			handler.sendMessage(msg);
		}

		MobclickAgent.onPageStart("CollectsubActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires when the final row, with the header counted, is visible as the scroll state
		// changes. No load starts once pageNumber reaches 6.
		if (view.getLastVisiblePosition() == view.getCount() - 1 && canLoad && hasMore) {
			if (pageNumber >= 6) {
				return;
			}
			new LoadMoreAlbumThread(this).start();
		}
	}

	boolean hasMore = true;

	@Override
	protected void onStop() {
		super.onStop();
		isVisible = false;
	}
}
