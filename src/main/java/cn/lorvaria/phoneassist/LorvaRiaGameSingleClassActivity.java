/*
 * Presents a tabbed, swipeable set of pages from PagerSlidingTabSingleClassAdapter in a
 * JazzyViewPager with the Tablet transition, with a PagerSlidingTabStrip bound to it. The
 * "singletype" extra chooses the page shown first. onCreate runs view setup, then listeners, then
 * tab styling, which works on the strip already bound to the pager. Back finishes the activity,
 * search opens LorvaRiaSearchHelperActivity with pageType 1, and the download button opens
 * DownloadManagerActivity, with Umeng push and analytics calls along the lifecycle.
 */
package cn.lorvaria.phoneassist;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.lorvaria.phoneassist.newadapter.PagerSlidingTabSingleClassAdapter;
import cn.lorvaria.phoneassist.newview.PagerSlidingTabStrip;
import cn.lorvaria.phoneassist.view.JazzyViewPager;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class LorvaRiaGameSingleClassActivity extends FragmentActivity {
	
	
	private PagerSlidingTabSingleClassAdapter pager_adapter;
	private PagerSlidingTabStrip tabs;
	private DisplayMetrics dm;
	private JazzyViewPager pager;
	private LinearLayout lin_back;
	private ImageView iv_search;
	
	//类型
	private int singletype;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reports an app start to Umeng push on every creation of this activity.
		PushAgent.getInstance(this).onAppStart();
		setContentView(R.layout.lorvaria_activity_single_class);

		// Index of the first page to show; without the extra it is 0, the first tab.
		singletype = getIntent().getIntExtra("singletype", 0);
		initView();

		initListener();

		// Needs tabs and dm, which initView sets, so it must run after initView.
		initTabStyle();
		
	}
	
	/**
	 * 初始化布局控件
	 */
	private void initView() {

		dm = getResources().getDisplayMetrics();
		pager = (JazzyViewPager) findViewById(R.id.pager);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		
		lin_back = (LinearLayout) findViewById(R.id.lin_back);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		
		// The download button has no field; its listener is set here and opens the download
		// manager.
		findViewById(R.id.down_btn).setOnClickListener(v -> openDownloadManager(v));

		pager_adapter = new PagerSlidingTabSingleClassAdapter(getSupportFragmentManager());
		
		pager.setTransitionEffect(JazzyViewPager.TransitionEffect.Tablet);
		pager.setAdapter(pager_adapter);
		// The pager already has its adapter when the strip is bound; the starting page is set
		// afterwards.
		tabs.setViewPager(pager);
		pager.setCurrentItem(singletype);
	}
	
	/**
	 * 事件监听
	 */
	private void initListener() {
		
		lin_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		iv_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(LorvaRiaGameSingleClassActivity.this, LorvaRiaSearchHelperActivity.class);
				Bundle extras = new Bundle();
				extras.putInt("pageType", 1);
				it.putExtras(extras);
				LorvaRiaGameSingleClassActivity.this.startActivity(it);
			}
		});
		
	}

	/**
	 * 设置标签栏样式
	 */
	private void initTabStyle() {
		tabs.setShouldExpand(true);
		// A fully transparent divider colour hides the lines between tabs.
		tabs.setDividerColor(Color.parseColor("#00000000"));
		// The indicator height is 2 dp converted to pixels, e.g. 6 px at density 3.0, cast to int.
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 2, dm));
		tabs.setIndicatorColor(Color.parseColor("#118fe3"));
		// 15 dp becomes 30 px at density 2.0; the cast to int drops any fraction.
		tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, dm));
		tabs.setTextColor(Color.parseColor("#ff777777"));
		tabs.setSelectedTextColor(Color.parseColor("#ff118fe3"));
		tabs.setTabBackground(0);
	}
	
	
	private void openDownloadManager(View v) {
		startActivity(new Intent(this, DownloadManagerActivity.class));
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking, paired with onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

}
