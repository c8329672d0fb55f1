/*
 * Hosts two child fragments in a JazzyViewPager with swiping turned off: an all-gifts page
 * (LorvaRiaGiftMainFragment) and a LatestGiftFragment. Tapping the gift_all or gift_new label
 * switches between them. onCreateView inflates the layout, intview looks up the views, and
 * intlisten then builds the pager and its listeners, so intview must run first. Every highlight
 * change calls clear() to reset both tabs before colouring the chosen label and its underline in
 * 0xFF2698ED.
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

public class MainGiftFragment extends BaseFragment implements View.OnClickListener {

	private TextView gift_all, gift_new;
	/**
	 * Static, so other classes can reach the pager and the fragment. Both point at whichever
	 * instance last built its view, and are cleared when that view or instance is destroyed.
	 */
	public static JazzyViewPager vp_gift;
	private View all_line, new_line;
	private View gamemainview;
	public static MainGiftFragment main;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) { // 返回View对象
			// Published first so outside code reaching MainGiftFragment.main sees this instance as
			// soon as its view is being built.
			main=this;

			gamemainview = View.inflate(getActivity(),R.layout.frament_maingift, null);

			intview();
			intlisten();
		    return gamemainview;

	}

	private void intview() {
		gift_all = (TextView) gamemainview.findViewById(R.id.gift_all);
		gift_new = (TextView) gamemainview.findViewById(R.id.gift_new);
		vp_gift = (JazzyViewPager) gamemainview.findViewById(R.id.vp_gift);
		all_line = gamemainview.findViewById(R.id.all_line);
		new_line = gamemainview.findViewById(R.id.new_line);
		
	}

	private void intlisten() {
		ArrayList<Fragment> fragmentList=new ArrayList<Fragment>();
		LorvaRiaGiftMainFragment allgift=new LorvaRiaGiftMainFragment();
		LatestGiftFragment newgift=new LatestGiftFragment();
		fragmentList.add(allgift);
		
		fragmentList.add(newgift);
		
		// With paging disabled, the page changes only through setCurrentItem calls from tab
		// clicks.
		vp_gift.setTransitionEffect(JazzyViewPager.TransitionEffect.ZoomIn);
		vp_gift.setPagingEnabled(false);
		// The child fragment manager nests both pages inside this fragment's lifecycle.
		vp_gift.setAdapter(new LorvaRiaFragmentPagerAdapter(
				getChildFragmentManager(), fragmentList));
		vp_gift.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				clear();
				if (arg0 == 0) {
					gift_all.setTextColor(0xFF2698ED);
					all_line.setBackgroundColor(0xFF2698ED);
					vp_gift.setCurrentItem(0);
				} else if (arg0 == 1) {
					gift_new.setTextColor(0xFF2698ED);
					new_line.setBackgroundColor(0xFF2698ED);
					vp_gift.setCurrentItem(1);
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
		// Starts on the all-gifts page and highlights its label and underline to match.
		vp_gift.setCurrentItem(0);
		gift_all.setTextColor(0xFF2698ED);
		all_line.setBackgroundColor(0xFF2698ED);
		
	}

	/**
	 * Resets both labels to black text on a transparent background and both underlines to white.
	 */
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
			clear();
			gift_all.setTextColor(0xFF2698ED);
			all_line.setBackgroundColor(0xFF2698ED);
			vp_gift.setCurrentItem(0);
		} else if (v.getId() == R.id.gift_new) {
			clear();
			new_line.setBackgroundColor(0xFF2698ED);
			gift_new.setTextColor(0xFF2698ED);
			vp_gift.setCurrentItem(1);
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
	public void onDestroyView() {
		// The static references are cleared only if they still point at this instance, so a newer
		// instance's pager is not wiped.
		if (main == this) {
			vp_gift = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		if (main == this) {
			main = null;
		}
		super.onDestroy();
	}
	

	
}
