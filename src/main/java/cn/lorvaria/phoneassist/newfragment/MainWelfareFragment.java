/*
 * Hosts a TaskListFragment and a ShoppingExchangeFragment in a non-swipeable JazzyViewPager,
 * switched by tapping the gift_all and gift_new labels. intview must run before intlisten, which
 * builds the pager, its adapter and the listeners. Unlike the click handler in the gift screen,
 * onClick here only moves the pager. The tab highlight is repainted in onPageSelected, which
 * resets both tabs with clear() and then colours the selected label and underline 0xFF2698ED.
 */
package cn.lorvaria.phoneassist.newfragment;

import android.graphics.Color;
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

import java.util.ArrayList;

public class MainWelfareFragment extends BaseFragment implements View.OnClickListener {

	private TextView gift_all, gift_new;
	/**
	 * Static, so other classes can reach the pager and the fragment. Both point at whichever
	 * instance last built its view, and are cleared when that instance is destroyed.
	 */
	public static JazzyViewPager vp_welfare;
	private View all_line, new_line;
	private View gamemainview;
	public static MainWelfareFragment main;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) { // 返回View对象
			// Published first so outside code reaching MainWelfareFragment.main sees this instance
			// while its view is being built.
			main=this;

			gamemainview = View.inflate(getActivity(),R.layout.frament_mainwelfare, null);

			intview();
			intlisten();
		    return gamemainview;

	}

	private void intview() {
		gift_all = (TextView) gamemainview.findViewById(R.id.gift_all);
		gift_new = (TextView) gamemainview.findViewById(R.id.gift_new);
		vp_welfare = (JazzyViewPager) gamemainview.findViewById(R.id.vp_welfare);
		all_line = gamemainview.findViewById(R.id.all_line);
		new_line = gamemainview.findViewById(R.id.new_line);
	}

	private void intlisten() {
		ArrayList<Fragment> fragmentList=new ArrayList<Fragment>();
		TaskListFragment allgift=new TaskListFragment();
		ShoppingExchangeFragment newgift=new ShoppingExchangeFragment();
		fragmentList.add(allgift);
		
		fragmentList.add(newgift);
		
		vp_welfare.setTransitionEffect(JazzyViewPager.TransitionEffect.ZoomIn);
		// With paging disabled, only setCurrentItem calls from the tab labels change the page.
		vp_welfare.setPagingEnabled(false);
		// A limit of 2 keeps both pages (only two exist) created and attached, so neither is
		// rebuilt when switching tabs.
		vp_welfare.setOffscreenPageLimit(2);
		// The child fragment manager nests both pages inside this fragment's lifecycle.
		vp_welfare.setAdapter(new LorvaRiaFragmentPagerAdapter(
				getChildFragmentManager(), fragmentList));
		vp_welfare.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				clear();
				if (arg0 == 0) {
					gift_all.setTextColor(0xFF2698ED);
					all_line.setBackgroundColor(0xFF2698ED);
					vp_welfare.setCurrentItem(0);
				} else if (arg0 == 1) {
					gift_new.setTextColor(0xFF2698ED);
					new_line.setBackgroundColor(0xFF2698ED);
					vp_welfare.setCurrentItem(1);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		gift_all.setOnClickListener(this);
		gift_new.setOnClickListener(this);
		// Starts on the first page and highlights its tab directly to match.
		vp_welfare.setCurrentItem(0);
		gift_all.setTextColor(0xFF2698ED);
		all_line.setBackgroundColor(0xFF2698ED);
		
	}

	private void clear() {
		gift_all.setTextColor(Color.BLACK);
		gift_all.setBackgroundColor(Color.TRANSPARENT);
		gift_new.setTextColor(Color.BLACK);
		gift_new.setBackgroundColor(Color.TRANSPARENT);
		all_line.setBackgroundColor(Color.WHITE);
		new_line.setBackgroundColor(Color.WHITE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.gift_all) {
			vp_welfare.setCurrentItem(0);
		} else if (v.getId() == R.id.gift_new) {
			vp_welfare.setCurrentItem(1);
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
		// The static pager and instance are cleared only if they still belong to this instance, so
		// a newer instance keeps its references.
		if (main == this) {
			main = null;
			vp_welfare = null;
		}
	}
	

	
}
