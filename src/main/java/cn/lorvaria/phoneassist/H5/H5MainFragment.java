/*
 * Hosts four tab labels above a container and swaps child fragments in that container: two banner
 * lists built from Connect.MAIN_HOT and Connect.MAIN_REC, a gift list and the server screen. Each
 * tab click calls switchTab, which restyles all labels and hides every child fragment already
 * created. It then shows the selected fragment, or creates and adds it under a fixed tag, all in
 * one transaction. Child fragments are created lazily and then kept, so switching back shows the
 * same instance with its loaded state. onCreateView looks the tags up first, so fragments restored
 * by the child FragmentManager are reused instead of being added a second time.
 */
package cn.lorvaria.phoneassist.H5;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.lorvaria.phoneassist.H5.common.Connect;
import cn.lorvaria.phoneassist.R;

public class H5MainFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private FragmentManager childFragmentManager;
    private TextView hotTab, newTab, giftTab, serverTab;
    private FrameLayout listContainer;
    private ServerMainFragment serverFragment;
    /**
     * Each stays null until its tab is first selected or a restored fragment is found by tag.
     */
    public Fragment hotFragment, newFragment, giftFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 加载主布局
        rootView = View.inflate(getActivity(), R.layout.lorvaria_frament_h5main, null);

        // 初始化子 FragmentManager
        childFragmentManager = getChildFragmentManager();
        // These tags must match the ones used in switchTab's add calls.
        hotFragment = childFragmentManager.findFragmentByTag("hot");
        newFragment = childFragmentManager.findFragmentByTag("new");
        giftFragment = childFragmentManager.findFragmentByTag("gift");
        serverFragment = (ServerMainFragment) childFragmentManager.findFragmentByTag("server");

        // initViews must run before switchTab, which writes to the tab views.
        initViews();           // 初始化 Tab 控件
        bindClickListeners();   // 绑定点击事件
        switchTab(0);          // 默认显示“热门”

        return rootView;
    }

    /** 初始化控件 */
    private void initViews() {
        hotTab = (TextView) rootView.findViewById(R.id.gamedogh5_hot);
        newTab = (TextView) rootView.findViewById(R.id.gamedogh5_new);
        giftTab = (TextView) rootView.findViewById(R.id.gamedogh5_gift);
        serverTab = (TextView) rootView.findViewById(R.id.gamedogh5_server);

        listContainer = (FrameLayout) rootView.findViewById(R.id.lorvaria_listcontent);
    }

    /** 绑定点击监听 */
    private void bindClickListeners() {
        hotTab.setOnClickListener(this);
        newTab.setOnClickListener(this);
        giftTab.setOnClickListener(this);
        serverTab.setOnClickListener(this);
    }

    /** 切换 Tab */
    private void switchTab(int index) {
        // Resetting first lets the chosen case paint only its own tab. An index outside 0 to 3
        // leaves every fragment hidden and no tab highlighted, and the transaction still commits.
        resetTabColors(); // 重置颜色和背景
        FragmentTransaction transaction = childFragmentManager.beginTransaction();

        // 隐藏所有 Fragment
        hideFragments(transaction);

        switch (index) {
            case 0: // 热门
                hotTab.setTextColor(Color.WHITE);
                hotTab.setBackgroundResource(R.drawable.game_top_menu_select_left);
                // The first selection creates the fragment and adds it under its tag; later
                // selections just show it.
                if (hotFragment == null) {
                    hotFragment = BannerListFragment2.newInstance(Connect.MAIN_HOT);
                    transaction.add(R.id.lorvaria_listcontent, hotFragment, "hot");
                } else {
                    transaction.show(hotFragment);
                }
                break;

            case 1: // 最新
                newTab.setTextColor(Color.WHITE);
                newTab.setBackgroundResource(R.drawable.game_top_menu_select_middle);
                if (newFragment == null) {
                    newFragment = BannerListFragment2.newInstance(Connect.MAIN_REC);
                    transaction.add(R.id.lorvaria_listcontent, newFragment, "new");
                } else {
                    transaction.show(newFragment);
                }
                break;

            case 2: // 礼包

                giftTab.setTextColor(Color.WHITE);
                // The gift and new tabs share the middle-selected drawable; the hot and server
                // tabs use the left and right ones.
                giftTab.setBackgroundResource(R.drawable.game_top_menu_select_middle);
                if (giftFragment == null) {
                    giftFragment = new GiftListFragment2();
                    transaction.add(R.id.lorvaria_listcontent, giftFragment, "gift");
                } else {
                    transaction.show(giftFragment);
                }

                break;

            case 3: // 开服表
                serverTab.setTextColor(Color.WHITE);
                serverTab.setBackgroundResource(R.drawable.game_top_menu_select_right);
                if (serverFragment == null) {
                    serverFragment = new ServerMainFragment();
                    transaction.add(R.id.lorvaria_listcontent, serverFragment, "server");
                } else {
                    transaction.show(serverFragment);
                }
                break;
        }

        // One commit applies the hides together with the show or add.
        transaction.commit();
    }

    /** 隐藏所有 Fragment */
    private void hideFragments(FragmentTransaction transaction) {

        // The null checks skip tabs that were never opened.
        if (hotFragment != null) transaction.hide(hotFragment);
        if (newFragment != null) transaction.hide(newFragment);
        if (giftFragment != null) transaction.hide(giftFragment);
        if (serverFragment != null) transaction.hide(serverFragment);
    }

    /** 重置 Tab 样式 */
    private void resetTabColors() {
        // Every tab gets the same unselected text color and a transparent background.
        hotTab.setTextColor(0xFF118FE3);
        newTab.setTextColor(0xFF118FE3);
        giftTab.setTextColor(0xFF118FE3);
        serverTab.setTextColor(0xFF118FE3);

        hotTab.setBackgroundColor(Color.TRANSPARENT);
        newTab.setBackgroundColor(Color.TRANSPARENT);
        giftTab.setBackgroundColor(Color.TRANSPARENT);
        serverTab.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view match no branch and are ignored.
        if (v.getId() == R.id.gamedogh5_hot) {
            switchTab(0);
        } else if (v.getId() == R.id.gamedogh5_new) {
            switchTab(1);
        } else if (v.getId() == R.id.gamedogh5_gift) {
            switchTab(2);
        } else if (v.getId() == R.id.gamedogh5_server) {
            switchTab(3);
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
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Only forwards to the superclass.
        super.onHiddenChanged(hidden);
    }
}
