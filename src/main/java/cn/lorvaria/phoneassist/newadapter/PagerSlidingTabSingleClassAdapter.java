/*
 * Feeds a tabbed pager of single-player game categories. Each of the 15 tabs gets its label from
 * the titles array and its page from getItem, which builds a GameClassDetailFragment carrying one
 * classid. Each fragment is created on first request and kept in its own field, so repeated calls
 * for a position hand back the same object. To add a tab, the label, field and case must all be
 * added in matching order.
 */
package cn.lorvaria.phoneassist.newadapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.lorvaria.phoneassist.fragment2.GameClassDetailFragment;

/**
 * 类名:PagerSlidingTabSingleClassAdapter
 * 包名:cn.lorvaria.phoneassist.newadapter
 * 功能描述: 单机游戏类别对应的ID
 */

public class PagerSlidingTabSingleClassAdapter extends FragmentPagerAdapter {

    /**
     * Per-tab fragment cache, one field for each position from 0 to 14; each is null until its
     * first getItem call.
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

    /**
     * Instance array of 15 labels. Index i names the tab whose fragment case i builds, so its
     * order must match the switch, and its length sets the tab count.
     */
    private final String[] titles = { "益智休闲", "角色扮演",
            "动作跑酷", "冒险解谜", "策略战棋",
            "赛车竞速", "模拟经营", "娱乐养成",
            "射击战争", "飞行对战", "体育运动",
            "棋牌卡片", "音乐节拍", "格斗拳击",
            "其他" };

    public PagerSlidingTabSingleClassAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Accepts positions 0 to 14; an index outside that range throws
        // ArrayIndexOutOfBoundsException.
        return titles[position];
    }

    @Override
    public int getCount() {
        // Tied to the labels, so getCount is 15 and the pager only requests positions that
        // getItem's switch handles.
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle bundle;
        switch (position) {
            case 0:
                if (fragment0 == null) {
                    fragment0 = new GameClassDetailFragment();
                    bundle = new Bundle();
                    // Each Bundle here carries only classid; no case in this adapter adds another
                    // key.
                    bundle.putInt("classid", 165);
                    fragment0.setArguments(bundle);
                }
                return fragment0;
            case 1:
                if (fragment1 == null) {
                    fragment1 = new GameClassDetailFragment();
                    bundle = new Bundle();
                    bundle.putInt("classid", 161);
                    fragment1.setArguments(bundle);
                }
                return fragment1;
            case 2:
                if (fragment2 == null) {
                    fragment2 = new GameClassDetailFragment();
                    bundle = new Bundle();
                    bundle.putInt("classid", 162);
                    fragment2.setArguments(bundle);
                }
                return fragment2;
            case 3:
                if (fragment3 == null) {
                    fragment3 = new GameClassDetailFragment();
                    bundle = new Bundle();
                    bundle.putInt("classid", 163);
                    fragment3.setArguments(bundle);
                }
                return fragment3;
            case 4:
                if (fragment4 == null) {
                    fragment4 = new GameClassDetailFragment();
                    bundle = new Bundle();
                    bundle.putInt("classid", 168);
                    fragment4.setArguments(bundle);
                }
                return fragment4;
            case 5:
                if (fragment5 == null) {
                    fragment5 = new GameClassDetailFragment();
                    bundle = new Bundle();
                    bundle.putInt("classid", 269);
                    fragment5.setArguments(bundle);
                }
                return fragment5;
            case 6:
                if (fragment6 == null) {
                    fragment6 = new GameClassDetailFragment();
                    bundle = new Bundle();
                    bundle.putInt("classid", 167);
                    fragment6.setArguments(bundle);
                }
                return fragment6;
            case 7:
                if (fragment7 == null) {
                    fragment7 = new GameClassDetailFragment();
                    bundle = new Bundle();
                    bundle.putInt("classid", 169);
                    fragment7.setArguments(bundle);
                }
                return fragment7;
            case 8:
                if (fragment8 == null) {
                    fragment8 = new GameClassDetailFragment();
                    bundle = new Bundle();
                    bundle.putInt("classid", 266);
                    fragment8.setArguments(bundle);
                }
                return fragment8;
            case 9:
                if (fragment9 == null) {
                    fragment9 = new GameClassDetailFragment();
                    bundle = new Bundle();
                    bundle.putInt("classid", 268);
                    fragment9.setArguments(bundle);
                }
                return fragment9;
            case 10:
                if (fragment10 == null) {
                    fragment10 = new GameClassDetailFragment();
                    bundle = new Bundle();
                    bundle.putInt("classid", 164);
                    fragment10.setArguments(bundle);
                }
                return fragment10;
            case 11:
                if (fragment11 == null) {
                    fragment11 = new GameClassDetailFragment();
                    bundle = new Bundle();
                    bundle.putInt("classid", 166);
                    fragment11.setArguments(bundle);
                }
                return fragment11;
            case 12:
                if (fragment12 == null) {
                    fragment12 = new GameClassDetailFragment();
                    bundle = new Bundle();
                    bundle.putInt("classid", 270);
                    fragment12.setArguments(bundle);
                }
                return fragment12;
            case 13:
                if (fragment13 == null) {
                    fragment13 = new GameClassDetailFragment();
                    bundle = new Bundle();
                    bundle.putInt("classid", 267);
                    fragment13.setArguments(bundle);
                }
                return fragment13;
            case 14:
                if (fragment14 == null) {
                    fragment14 = new GameClassDetailFragment();
                    bundle = new Bundle();
                    bundle.putInt("classid", 271);
                    fragment14.setArguments(bundle);
                }
                return fragment14;
            // Positions outside 0 to 14 return null; because getCount is 15, the pager does not
            // request them.
            default:
                return null;
        }
    }
}
