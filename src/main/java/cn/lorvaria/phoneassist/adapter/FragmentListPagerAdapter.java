/*
 * Serves a fixed list of fragments to a ViewPager by index, and keeps every page it has created.
 */
package cn.lorvaria.phoneassist.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class FragmentListPagerAdapter extends FragmentPagerAdapter{
    /**
     * Held by reference and read on every getItem and getCount call. The one-argument constructor
     * leaves it unset, so the list has to come through the other constructor.
     */
    private ArrayList<Fragment> fragments;

    public FragmentListPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public FragmentListPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments){
        super(fm);
        this.fragments=fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Defers to the base class, which reports every position as unchanged, so
        // notifyDataSetChanged does not replace pages already built.
        return super.getItemPosition(object);
    }

    /**
     * Since super is not called, the base adapter never detaches the fragment, and its view stays
     * in the pager after it scrolls off screen.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        //不销毁页面
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        //不销毁页面
    }
}
