/*
 * Serves fragments from the caller's list by position, with the page count taken from its size;
 * FragmentPagerAdapter calls getItem only for pages not yet added to the FragmentManager.
 */
package cn.lorvaria.phoneassist.newadapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager的页面适配器：页面为传入的fragment列表，按列表顺序排列。
 */
public class LorvaRiaFragmentPagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragments;

	public LorvaRiaFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
