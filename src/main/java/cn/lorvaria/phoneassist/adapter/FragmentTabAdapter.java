/*
 * Supplies ViewPager pages from a list of fragments, with the list's size as the page count and
 * its index as the page position. Both destroy hooks are overridden with empty bodies, so this
 * adapter never removes pages that scroll out of range.
 */
package cn.lorvaria.phoneassist.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class FragmentTabAdapter extends FragmentPagerAdapter {

    FragmentManager fragmentManager;
    private ArrayList<Fragment> fragments;

    /**
     * Only this constructor keeps the FragmentManager in a field; it sets no fragment list.
     */
    public FragmentTabAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
    }

    /**
     * The list is kept by reference, so the caller's later changes to it show up in getCount and
     * getItem.
     */
    public FragmentTabAdapter(FragmentManager fragmentManager, ArrayList<Fragment> fragments) {
        super(fragmentManager);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
    }
}
