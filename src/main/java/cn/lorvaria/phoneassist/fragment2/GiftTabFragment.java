/*
 * Hosts two gift pages in a ViewPager, GiftMainFragment at index 0 and GiftResultFragment at index
 * 1. Swiping is disabled, so pages change only when one of the two tab labels is clicked. The
 * page-change listener then resets both tabs and highlights the selected one with colour, bold
 * type, an underline and a short bounce. Static pager and instance fields point at the most
 * recently created view, and an older instance clears them only while it is still the latest.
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

public class GiftTabFragment extends SimpleFragment implements View.OnClickListener {
	/**
	 * These static fields are overwritten by every onCreateView, so they refer to the most recent
	 * view, and are cleared when that view or instance is destroyed.
	 */
	public static JazzyViewPager pager;
	private View rootView;
	private TextView allTab, newTab;
	private View allLine,newLine;
	public static GiftTabFragment instance;

	/**
	 * Created on each onCreateView and switched between tabs to mark the selected one in bold.
	 */
	private Typeface regularTypeface, boldTypeface;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		instance = this;

		// Unlike the sibling fragments, a new view is inflated on every call, so the pager and
		// both child fragments are rebuilt each time.
		rootView = View.inflate(getActivity(), R.layout.frament_maingift, null);
		regularTypeface=Typeface.create((Typeface) null, Typeface.NORMAL);
		boldTypeface=Typeface.create((Typeface) null, Typeface.BOLD);
		bindViews();
		// Must run after bindViews, because it uses the pager, tabs and underline views that
		// bindViews looks up.
		setupPager();

		return rootView;
	}

	private void bindViews() {
		allTab = (TextView) rootView.findViewById(R.id.gift_all);
		newTab = (TextView) rootView.findViewById(R.id.gift_new);
		pager = (JazzyViewPager) rootView.findViewById(R.id.vp_gift);
		allLine=rootView.findViewById(R.id.all_line);
		newLine=rootView.findViewById(R.id.new_line);
	}

	private void setupPager() {
		// The list order sets the page indices: 0 is the main gift page and 1 is the latest-gift
		// list.
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		GiftMainFragment main = new GiftMainFragment();
		GiftResultFragment latest = new GiftResultFragment();
		fragments.add(main);
		fragments.add(latest);
		pager.setTransitionEffect(JazzyViewPager.TransitionEffect.ZoomIn);
		// Swiping is turned off, so only onClick changes pages.
		pager.setPagingEnabled(false);
		pager.setAdapter(new LorvaRiaFragmentPagerAdapter(getChildFragmentManager(), fragments));
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Both tabs return to the plain style first, so exactly one tab is highlighted
				// after each change.
				resetTabStyles();
				if(position==0){
					pager.setCurrentItem(0);
					allTab.setTextColor(0xFF118FE3);
					allTab.setTypeface(boldTypeface);
					allLine.setBackgroundColor(0xFF118FE3);
					// Plays a 500 ms bounce on the newly selected tab label.
					YoYo.with(Techniques.Tada).duration(500).playOn(allTab);
				}else if(position==1){
					pager.setCurrentItem(1);
					newTab.setTextColor(0xFF118FE3);
					newTab.setTypeface(boldTypeface);
					newLine.setBackgroundColor(0xFF118FE3);
					YoYo.with(Techniques.Tada).duration(500).playOn(newTab);
				}


			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		allTab.setOnClickListener(this);
		newTab.setOnClickListener(this);

			// The starting tab is styled directly here rather than by the page listener.
			allTab.setTextColor(0xFF000000);
		allTab.setTypeface(boldTypeface);
			allLine.setBackgroundColor(0xFF118FE3);
			pager.setCurrentItem(0);

	}
	/**
	 * Plain tab style: grey text, regular weight and a fully transparent underline.
	 */
	private void resetTabStyles(){
		allTab.setTextColor(0xFF777777);
		newTab.setTextColor(0xFF777777);
        allTab.setTypeface(regularTypeface);
        newTab.setTypeface(regularTypeface);
		allLine.setBackgroundColor(0x00FFFFFF);
		newLine.setBackgroundColor(0x00FFFFFF);
	}

	@Override
	public void onClick(View v) {
		// Clicks only change the page; the styling is applied by the page-change listener.
		if (v.getId() == R.id.gift_all) {
			pager.setCurrentItem(0);
		} else if (v.getId() == R.id.gift_new) {
			pager.setCurrentItem(1);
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
		// The check stops an older instance being torn down from clearing the pager of a newer
		// view.
		if (instance == this) {
			pager = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
