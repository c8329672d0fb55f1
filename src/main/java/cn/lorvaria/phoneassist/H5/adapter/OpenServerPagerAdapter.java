package cn.lorvaria.phoneassist.H5.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.lorvaria.phoneassist.H5.ServerListFragment;
import cn.lorvaria.phoneassist.H5.common.Connect;

/**
 * The pages of the 开服表, in the order of the tabs above them: today, coming soon, already open.
 */
public class OpenServerPagerAdapter extends FragmentPagerAdapter {

    private static final String[] URLS = {Connect.SERVER_TODAY, Connect.SERVER_SOON, Connect.SERVER_PAST};

    public OpenServerPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return ServerListFragment.newInstance(URLS[position]);
    }

    @Override
    public int getCount() {
        return URLS.length;
    }
}
