/*
 * Search entry screen with a text field, clear and search buttons, a suggestion list, and a grid
 * of hot keywords that loads each time the activity starts. pageType comes from the launching
 * intent and picks which hot-keyword endpoint is used. It is also forwarded with the keyword when
 * the search result screen opens. Hot keywords load through Volley on API levels above 18 and on a
 * thread below that. A footer built from the broken-network layout holds a refresh button.
 */
package cn.lorvaria.phoneassist;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.lorvaria.phoneassist.adapter.SearchHotAdapter;
import cn.lorvaria.phoneassist.adapter.SuggestAdapter;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.common.SearchHotData;
import cn.lorvaria.phoneassist.database.CleanDataDao;
import cn.lorvaria.phoneassist.gametools.UiHandler;
import cn.lorvaria.phoneassist.net.ResponseCallback;

import com.android.volley.RequestQueue;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索页
 */

public class SearchHelperActivity extends Activity {
	private ImageView backButton;

	ImageView clearButton;

	private Button searchButton;

	ListView suggestList;

	GridView hotKeywordGrid;

	RelativeLayout hotLayout;

	View footerView;

	List<String> historyKeywords;

	Handler uiHandler;

	/**
	 * screenWidth and listHeight come from the display metrics in onCreate; listHeight is three
	 * quarters of the screen height.
	 */
	int screenWidth;

	int listHeight;

	int pageType;

	SearchHotAdapter hotAdapter;

	SuggestAdapter suggestAdapter;

	EditText searchInput;

	CleanDataDao historyStore;

	private RequestQueue requestQueue;

	final ResponseCallback searchListener = new SearchListener(this);

	final void loadHotKeywords(RelativeLayout layout) {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {

			// pageType 10 uses the gift search URL, and any other value, including the default 0,
			// uses the app and game keyword URL; both append WelcomePage.getTmpString() to the
			// query before the full URL is built.
			String url;
			if (pageType == 10) {// 搜索礼包
				url = "m=Apizhushou&a=getHotGame" + WelcomePage.getTmpString();
				url = NetAddress.getSearchGiftFullUrl(url, null);
			} else {// 搜索APP或者游戏
				url = "m=android&a=searchKeywords2" + WelcomePage.getTmpString();

				url = NetAddress.getSearchFullUrl(url, null);
			}

			// The error listener receives the layout passed in, while the success listener gets
			// only the activity.
			HotKeywordRequest request = new HotKeywordRequest(this, url,
					new HotKeywordSuccess(this), new HotKeywordError(this,
							layout));

			requestQueue.add(request);
		} else {
			new HotKeywordThread(this, layout).start();
		}
	}

	/**
	 * Passes the keyword and the current pageType to SearchResultActivity, so results use the same
	 * search mode as the hot keywords.
	 */
	static void openSearchResult(SearchHelperActivity activity, String keyword) {
		Intent intent = new Intent(activity, SearchResultActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("keyword", keyword);
		bundle.putInt("pageType", activity.pageType);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	/**
	 * Inflates a new footer on every call, replacing any earlier one; its refresh button gets a
	 * SearchFooterClick bound to the given layout.
	 */
	static void initFooterView(SearchHelperActivity activity, RelativeLayout layout) {
		activity.footerView = activity.getLayoutInflater().inflate(R.layout.broken_network_view, null);
		activity.footerView.findViewById(R.id.broken_net_refresh).setOnClickListener(
				new SearchFooterClick(activity, layout));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weblite_activity_search);
		historyStore = CleanDataDao.getInstance(this);
		historyKeywords = new ArrayList<String>();
		Intent intent = getIntent();
		// Defaults to 0 when the launching intent has no pageType extra.
		pageType = intent.getIntExtra("pageType", 0);
		uiHandler = new UiHandler(Looper.getMainLooper());
		requestQueue = MainApplication.requestQueue;

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		screenWidth = metrics.widthPixels;

		// Example: a 1920-pixel-tall display gives (1920 * 3) / 4 = 1440; multiplying first keeps
		// the integer division from losing more than the final remainder.
		listHeight = (metrics.heightPixels * 3) / 4;

		backButton = (ImageView) findViewById(R.id.search_back_button);
		searchInput = (EditText) findViewById(R.id.search_edittext);
		clearButton = (ImageView) findViewById(R.id.search_clean_button);
		searchButton = (Button) findViewById(R.id.search_button);
		hotLayout = (RelativeLayout) findViewById(R.id.hotRelativeLayout);
		suggestList = (ListView) findViewById(R.id.suggestListView);
		hotKeywordGrid = (GridView) findViewById(R.id.hotKeywordGridView);

		backButton.setOnClickListener(new SearchBackClick(this));

		searchButton.setOnClickListener(new SearchButtonClick(this));

		searchInput.addTextChangedListener(new SearchTextWatcher(this));

		clearButton.setOnClickListener(new SearchClearClick(this));

		suggestList.setOnItemClickListener(new SuggestItemClick(this));

	}

	@Override
	public void onPause() {

		super.onPause();

		MobclickAgent.onPageEnd("SearchHelperActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		MobclickAgent.onPageStart("SearchHelperActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Loading here rather than in onCreate fetches the hot keywords again each time the
		// activity is started, including on return from another screen.
		loadHotKeywords(hotLayout);
	}

	/**
	 * Static, so it is shared by all instances and stays null until something assigns it.
	 */
	public static List<SearchHotData> hotSearchList = null;
}
