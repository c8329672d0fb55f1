/*
 * Feeds a tabbed pager of online-game categories. The titles array fixes both the tab count and
 * each tab's label, and getItem maps each tab index to a GameClassDetailFragment configured with a
 * category id. Each fragment is created the first time its index is requested, given its arguments
 * once and cached in its own field, so later calls for that index return the same instance. Adding
 * a tab means adding a title, a field and a switch case in step.
 */
package cn.lorvaria.phoneassist.newadapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.lorvaria.phoneassist.fragment2.GameClassDetailFragment;

/**
 * 类名:PagerSlidingTabOnlineClassAdapter
 * 包名:cn.lorvaria.phoneassist.newadapter
 */
public class PagerSlidingTabOnlineClassAdapter extends FragmentPagerAdapter {
    /**
     * One cached fragment per tab, matched to the tab index by the number in the field name; each
     * stays null until getItem first requests that position.
     */
    private GameClassDetailFragment fragment0;
    private GameClassDetailFragment fragment1;
    private GameClassDetailFragment fragment2;
    private GameClassDetailFragment fragment3;
    private GameClassDetailFragment fragment4;
    private GameClassDetailFragment fragment5;
    private GameClassDetailFragment fragment6;
    private GameClassDetailFragment fragment7;
    private GameClassDetailFragment fragment8;
    private GameClassDetailFragment fragment9;
    private GameClassDetailFragment fragment10;
    private GameClassDetailFragment fragment11;
    private GameClassDetailFragment fragment12;
    private GameClassDetailFragment fragment13;
    private GameClassDetailFragment fragment14;
    private GameClassDetailFragment fragment15;

    public PagerSlidingTabOnlineClassAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Order matters: index i is the label for the fragment that getItem builds in case i, and the
     * array length, 16, is what getCount reports.
     */
    private static final String[] titles = {"角色", "策略", "休闲", "模拟", "养成", "竞技",
            "动作", "回合", "即时", "传奇", "三国", "SLG策略", "卡牌", "二次元",
            "西游", "仙侠"};

    @Override
    public CharSequence getPageTitle(int position) {
        // Valid only for positions 0 to 15; any other index throws ArrayIndexOutOfBoundsException.
        return titles[position];
    }

    @Override
    public int getCount() {
        // Taken from the titles array, so the tab count always equals the number of labels;
        // getItem's switch must cover the same 0 to 15 range.
        return titles.length;
    }

    /**
     * Builds and caches the fragment for a tab on first request. Arguments are set only inside the
     * null check, before the fragment is handed out, so they are attached once and never replaced
     * on a later call. The classid values are passed through unchanged for the fragment to read.
     */
    @Override
    public Fragment getItem(int position) {
        Bundle bundle;
        // Every case has the same shape: if the field is null, create the fragment, give it a new
        // Bundle holding classid and store it. The field is then returned, whether just built or
        // cached.
        switch (position) {
            case 0:
                if (fragment0 == null) {
                    fragment0 = new GameClassDetailFragment();
                    bundle = new Bundle();
                    bundle.putInt("classid", 571);
                    fragment0.setArguments(bundle);
                }
                return fragment0;
            case 1:
                if (fragment1 == null) {
                    fragment1 = new GameClassDetailFragment();
                    bundle = new Bundle();
                    bundle.putInt("classid", 522);
                    fragment1.setArguments(bundle);
                }
                return fragment1;
            case 2:
                if (fragment2 == null) {
                    fragment2 = new GameClassDetailFragment();
                    bundle = new Bundle();
                    bundle.putInt("classid", 523);
                    fragment2.setArguments(bundle);
                }
                return fragment2;
            case 3:
                if (fragment3 == null) {
                    fragment3 = new GameClassDetailFragment();
                    bundle = new Bundle();
                    bundle.putInt("classid", 576);
                    fragment3.setArguments(bundle);
                }
                return fragment3;
            case 4:
                if (fragment4 == null) {
                    fragment4 = new GameClassDetailFragment();
                    bundle = new Bundle();
                    bundle.putInt("classid", 525);
                    fragment4.setArguments(bundle);
                }
                return fragment4;
            case 5:
                if (fragment5 == null) {
                    fragment5 = new GameClassDetailFragment();
                    bundle = new Bundle();
                    bundle.putInt("classid", 576);
                    fragment5.setArguments(bundle);
                }
                return fragment5;
            case 6:
                if (fragment6 == null) {
                    fragment6 = new GameClassDetailFragment();
                    bundle = new Bundle();
                    bundle.putInt("classid", 576);
                    fragment6.setArguments(bundle);
                }
                return fragment6;
            case 7:
                if (fragment7 == null) {
                    fragment7 = new GameClassDetailFragment();
                    bundle = new Bundle();
                    bundle.putInt("classid", 521);
                    fragment7.setArguments(bundle);
                }
                return fragment7;
            case 8:
                if (fragment8 == null) {
                    fragment8 = new GameClassDetailFragment();
                    bundle = new Bundle();
                    bundle.putInt("classid", 520);
                    fragment8.setArguments(bundle);
                }
                return fragment8;
            case 9:
                if (fragment9 == null) {
                    fragment9 = new GameClassDetailFragment();
                    bundle = new Bundle();
                    bundle.putInt("classid", 2071);
                    // From this tab on, cases 9 to 15 also set urlchange to true; cases 0 to 8
                    // leave that key out of the Bundle.
                    bundle.putBoolean("urlchange", true);
                    fragment9.setArguments(bundle);
                }
                return fragment9;
            case 10:
                if (fragment10 == null) {
                    fragment10 = new GameClassDetailFragment();
                    bundle = new Bundle();
                    bundle.putInt("classid", 2073);
                    bundle.putBoolean("urlchange", true);
                    fragment10.setArguments(bundle);
                }
                return fragment10;
            case 11:
                if (fragment11 == null) {
                    fragment11 = new GameClassDetailFragment();
                    bundle = new Bundle();
                    bundle.putInt("classid", 2075);
                    bundle.putBoolean("urlchange", true);
                    fragment11.setArguments(bundle);
                }
                return fragment11;
            case 12:
                if (fragment12 == null) {
                    fragment12 = new GameClassDetailFragment();
                    bundle = new Bundle();
                    bundle.putInt("classid", 2077);
                    bundle.putBoolean("urlchange", true);
                    fragment12.setArguments(bundle);
                }
                return fragment12;
            case 13:
                if (fragment13 == null) {
                    fragment13 = new GameClassDetailFragment();
                    bundle = new Bundle();
                    bundle.putInt("classid", 2079);
                    bundle.putBoolean("urlchange", true);
                    fragment13.setArguments(bundle);
                }
                return fragment13;
            case 14:
                if (fragment14 == null) {
                    fragment14 = new GameClassDetailFragment();
                    bundle = new Bundle();
                    bundle.putInt("classid", 2081);
                    bundle.putBoolean("urlchange", true);
                    fragment14.setArguments(bundle);
                }
                return fragment14;
            case 15:
                if (fragment15 == null) {
                    fragment15 = new GameClassDetailFragment();
                    bundle = new Bundle();
                    bundle.putInt("classid", 2083);
                    bundle.putBoolean("urlchange", true);
                    fragment15.setArguments(bundle);
                }
                return fragment15;
            // Positions outside 0 to 15 return null; because getCount is 16, the pager does not
            // request them.
            default:
                return null;
        }
    }
}
