/*
 * Hosts two pages in a JazzyViewPager with swiping turned off: TaskListFragment at index 0 and
 * ShoppingExchangeFragment at index 1. Page changes therefore come from tapping the gift_all or
 * gift_new tabs. A tap calls setCurrentItem, and the pager's onPageSelected callback clears both
 * tabs with resetTabs before bolding, colouring and animating the selected one. The current
 * fragment and its pager are published through the public static fields instance and viewPager.
 */
package cn.lorvaria.phoneassist.fragment2;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.newadapter.LorvaRiaFragmentPagerAdapter;
import cn.lorvaria.phoneassist.view.JazzyViewPager;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.ArrayList;
import java.util.List;

public class MainWelfareFragment extends MessageFragment implements
		View.OnClickListener {

	private View rootView;
	public static JazzyViewPager viewPager;
	private TextView allTab, newTab;
	private Typeface boldTypeface, normalTypeface;
	public static MainWelfareFragment instance;
	private View newLine, allLine;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// This static field is replaced each time the view is created, so it always points at the
		// latest instance. onDestroy clears it and the pager.
		instance = this;
		rootView = View.inflate(getActivity(), R.layout.frament_mainwelfare,
				null);
		// A null family gives the default typeface in the requested style; both are built once
		// here and swapped between the tabs.
		normalTypeface = Typeface.create((Typeface) null, Typeface.NORMAL);
		boldTypeface = Typeface.create((Typeface) null, Typeface.BOLD);
		initViews();
		setupPager();
		return rootView;
	}

	private void initViews() {
		allTab = (TextView) rootView.findViewById(R.id.gift_all);
		newTab = (TextView) rootView.findViewById(R.id.gift_new);
		viewPager = (JazzyViewPager) rootView.findViewById(R.id.vp_welfare);
		allLine = rootView.findViewById(R.id.all_line);
		newLine = rootView.findViewById(R.id.new_line);
	}

	private void setupPager() {
		List<Fragment> fragments = new ArrayList<Fragment>();
		Fragment fragment1 = new TaskListFragment();

		Fragment fragment2 = new ShoppingExchangeFragment();

		fragments.add(fragment1);
		fragments.add(fragment2);

		viewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.ZoomIn);// 设置切换特效
		// With paging disabled, the tab clicks in onClick are the way to move between the two
		// pages.
		viewPager.setPagingEnabled(false);// 禁止滑动
		// With only two pages, a limit of 2 keeps both child fragments alive, so switching tabs
		// does not rebuild either page.
		viewPager.setOffscreenPageLimit(2);
		LorvaRiaFragmentPagerAdapter mPagerAdapter = new LorvaRiaFragmentPagerAdapter(
				getChildFragmentManager(), fragments);
		viewPager.setAdapter(mPagerAdapter);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int pos) {
				// Clearing both tabs first leaves only the newly selected tab highlighted,
				// whichever tab was active before.
				resetTabs();
				if (pos == 0) {
					// 改变标题栏状态
					allTab.setTextColor(0xFF118FE3);
					allTab.setTypeface(boldTypeface);
					allLine.setBackgroundColor(0xFF118FE3);
					viewPager.setCurrentItem(0);
					YoYo.with(Techniques.Tada).duration(500).playOn(allTab);
				} else if (pos == 1) {
					// 改变标题栏状态
					newTab.setTextColor(0xFF118FE3);
					newTab.setTypeface(boldTypeface);
					newLine.setBackgroundColor(0xFF118FE3);
					viewPager.setCurrentItem(1);
					YoYo.with(Techniques.Tada).duration(500).playOn(newTab);
				}
			}
		});
		allTab.setOnClickListener(this);
		newTab.setOnClickListener(this);
		// The starting tab's look is set directly below rather than through onPageSelected.
		viewPager.setCurrentItem(0);
		allTab.setTextColor(0xFF000000);
		allTab.setTypeface(boldTypeface);
		allLine.setBackgroundColor(0xFF118FE3);
	}

	/**
	 * 0x00FFFFFF has alpha 0, so the underline becomes fully transparent rather than white;
	 * 0xFF777777 is an opaque grey for the unselected text.
	 */
	private void resetTabs() {
		allTab.setTextColor(0xFF777777);
		newTab.setTextColor(0xFF777777);
		allTab.setTypeface(normalTypeface);
		newTab.setTypeface(normalTypeface);
		allLine.setBackgroundColor(0x00FFFFFF);
		newLine.setBackgroundColor(0x00FFFFFF);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.gift_all) {
			viewPager.setCurrentItem(0);
		} else if (v.getId() == R.id.gift_new) {
			viewPager.setCurrentItem(1);
		}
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
	public void onDestroy() {
		super.onDestroy();
		// The check stops a fragment that is destroyed after a newer one was created from nulling
		// the newer fragment's static references.
		if (instance == this) {
			instance = null;
			viewPager = null;
		}
	}
}
