/*
 * Two-tab screen: a ViewPager holds a category fragment at position 0 and a rank fragment at
 * position 1, driven by click listeners on the tab texts and icons. onPageSelected restyles the
 * tabs and records the position in currentPage. The pager is published in a static field for other
 * classes and cleared on destroy.
 */
package cn.lorvaria.phoneassist;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.phoneassist.adapter.FragmentTabAdapter;
import cn.lorvaria.phoneassist.fragment2.GameClassFragment;
import cn.lorvaria.phoneassist.fragment2.TopMainFragment;

import java.util.ArrayList;

public class GameList extends FragmentActivity implements OnPageChangeListener {
	
    /**
     * Last selected page; its default of 0 matches setCurrentItem(0), so the first switch to page
     * 1 greys out tab one.
     */
    private int currentPage ;
	private ArrayList<Fragment> fragments;
	private TextView tabOneText, tabTwoText;
	public static ViewPager pager;
	private ImageView tabOneIcon, tabTwoIcon;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index_page);
		tabOneText = (TextView)findViewById(R.id.tabOneTextInIndexPage);
		tabTwoText = (TextView)findViewById(R.id.tabTwoTextInIndexPage);
		pager = (ViewPager)findViewById(R.id.index_pager);
		tabOneIcon = (ImageView)findViewById(R.id.tabOneIconInIndexPage);
		tabTwoIcon = (ImageView)findViewById(R.id.tabTwoIconInIndexPage);
		fragments = new ArrayList<Fragment>();
		Fragment categoryFragment = new GameClassFragment();
		Fragment rankFragment = new TopMainFragment();
		fragments.add(categoryFragment);
		fragments.add(rankFragment);
		FragmentTabAdapter adapter = new FragmentTabAdapter(
				getSupportFragmentManager(), fragments);
		pager.setAdapter(adapter);
		pager.setCurrentItem(0);
		pager.setOnPageChangeListener(this);
		// Tab one is styled by hand because the page listener is attached only after the initial
		// item is set, so no callback fires for it.
		tabOneText.setTextColor(0xff3981dd);
		tabOneText.setBackgroundResource(R.drawable.app_tab);
		tabOneText.setOnClickListener(new IndexTabOneClickListener(this));
		tabTwoText.setOnClickListener(new IndexTabTwoClickListener(this));
		tabOneIcon.setOnClickListener(new IndexIconOneClickListener(this));
		tabTwoIcon.setOnClickListener(new IndexIconTwoClickListener(this));
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Resets only the previously selected tab to grey on white, and only when it differs; e.g.
		// moving 0 → 1 greys tab one and highlights tab two, while reselecting the same page just
		// reapplies its highlight.
		switch (position) {
		case 0:
			if (1 == currentPage) {
				tabTwoText.setTextColor(0xffababab);
				tabTwoText.setBackgroundColor(0xffffffff);
			}
			tabOneText.setTextColor(0xff3981dd);
			tabOneText.setBackgroundResource(R.drawable.app_tab);
			break;
		case 1:
			if (currentPage == 0) {
				
				tabOneText.setTextColor(0xffababab);
				tabOneText.setBackgroundColor(0xffffffff);
			}
			tabTwoText.setTextColor(0xff3981dd);
			tabTwoText.setBackgroundResource(R.drawable.app_tab);
			break;
		}
		currentPage = position;
	}
	@Override
	public void onPause() {
		super.onPause();
		// 在Activity的onPause()方法中调用
		com.umeng.analytics.MobclickAgent.onPageEnd("GameList");
	}
	@Override
	public void onResume() {
		super.onResume();
		MainApplication.currentPageName = "GameList";
		// 在Activity的onResume()中调用
		com.umeng.analytics.MobclickAgent.onPageStart("GameList");
	}
	@Override
	protected void onDestroy() {
		// Clears the static pager only when it still points to this activity's view, so a newer
		// GameList that replaced it keeps its reference.
		if (pager == findViewById(R.id.index_pager)) {
			pager = null;
		}
		super.onDestroy();
	}
}
