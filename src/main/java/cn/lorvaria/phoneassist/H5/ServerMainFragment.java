/*
 * Shows a TabLayout over a ViewPager whose pages come from OpenServerPagerAdapter. The adapter is
 * built on the child FragmentManager, so the pages are nested inside this fragment. onCreateView
 * finds both views, then sets up the pager before wiring the two listeners that keep the selected
 * tab and the current page in step.
 */
package cn.lorvaria.phoneassist.H5;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.lorvaria.phoneassist.H5.adapter.OpenServerPagerAdapter;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.fragment2.MessageFragment;

public class ServerMainFragment extends MessageFragment {

    TabLayout tabLayout;
    ViewPager viewPager;
    private OpenServerPagerAdapter pagerAdapter;


    private void setupViewPager() {
        // Keeps up to four pages on each side of the current one alive, so swiping does not
        // destroy and reload them.
        viewPager.setOffscreenPageLimit(4);
        pagerAdapter = new OpenServerPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

    }

    private void bindListeners() {
        // Swipes move the tab selection, and tab taps move the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_server_main, container, false);
        tabLayout = (TabLayout) view.findViewById(R.id.toolbar_tab);
        viewPager = (ViewPager) view.findViewById(R.id.main_vp_container);

        setupViewPager();

        bindListeners();

        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


}
