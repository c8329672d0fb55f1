/*
 * Recommendation screen that loads hot and single game lists on two threads started in onCreate,
 * each list keeping its own page number, more-data flag and first-load flag. uiHandler is a
 * MainThreadHandler on the main looper, and a static handler on the same looper is kept for use
 * from other classes.
 */
package cn.lorvaria.phoneassist;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.phoneassist.adapter.AppListAdapter;
import cn.lorvaria.phoneassist.common.AppListItemData;

import java.util.List;

public class RecommendActivity extends Activity {

	private TextView hotTab;
	private TextView singleTab;
	private TextView onlineTab;
	private ImageView backButton;
	private ImageView homeButton;

	Handler uiHandler;
	public static Handler mainHandler = new RecommendHandler(Looper.getMainLooper());

	ListView singleGameList;
	static ListView onlineGameList;

	/**
	 * The more-data flags and page numbers are kept per list so each list can page on its own.
	 */
	boolean hasMoreHot;
	boolean hasMoreSingle;

	int hotPage = 1;
	int singlePage = 1;

	List<AppListItemData> hotItems;
	List<AppListItemData> singleItems;

	AppListAdapter hotAdapter;
	AppListAdapter singleAdapter;

	boolean hotFirstLoad = true;
	boolean singleFirstLoad = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_feature);
		uiHandler = new MainThreadHandler(Looper.getMainLooper());
		initViews();

		// Both loads start at once on separate threads; neither waits for the other.
		new HotGameThread(this).start();
		new SingleGameThread(this).start();

	}

	private void initViews() {
		hotTab = (TextView) findViewById(R.id.test_title);
		backButton = (ImageView) findViewById(R.id.test_back_button);
		homeButton = (ImageView) findViewById(R.id.test_refresh_button);
		hotTab.setText("热游推荐");
		singleTab.setText("单机推荐");
		onlineTab.setText("网游推荐");
		backButton.setOnClickListener(new RecommendBackClick(this));
		homeButton.setOnClickListener(new RecommendHomeClick(this));
		singleGameList.setOnScrollListener(new RecommendHotScroll(this));
		onlineGameList.setOnScrollListener(new RecommendOnlineScroll(this));


	}

	@Override
	public void onPause() {
		super.onPause();

		com.umeng.analytics.MobclickAgent.onPageEnd("RecommendActivity");
		com.umeng.analytics.MobclickAgent.onPause(this);
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Records this screen as the current page in MainApplication before starting analytics
		// tracking.
		MainApplication.currentPage = "RecommendActivity";

		com.umeng.analytics.MobclickAgent.onPageStart("RecommendActivity");
		com.umeng.analytics.MobclickAgent.onResume(this);
	}
}
