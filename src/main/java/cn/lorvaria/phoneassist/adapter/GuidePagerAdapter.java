/*
 * Pages through a fixed list of guide views in a ViewPager, using the View-typed PagerAdapter
 * overloads. When the last page is instantiated, its start button is wired up. Clicking it first
 * records in shared preferences that the guide has been seen, then starts MainPage_New and
 * finishes the hosting activity.
 */
package cn.lorvaria.phoneassist.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import cn.lorvaria.phoneassist.MainPage_New;
import cn.lorvaria.phoneassist.R;

import java.util.List;

/**
 *  ViewPagerAdapter
 */

public class GuidePagerAdapter extends PagerAdapter {

    /**
     * The preferences file name; markNotFirstLaunch writes the isFirstIn flag into it.
     */
    private static final String PREFS_NAME = "phoneassist";
    private final List<View> pages;
    private final Activity activity;

    public GuidePagerAdapter(List<View> pages, Activity activity) {
        this.pages = pages;
        this.activity = activity;
    }

    /**
     * Removes the same view that instantiateItem added for this position.
     */
    @Override
    public void destroyItem(View view, int position, Object object) {
        ((ViewPager) view).removeView(pages.get(position));
    }

    @Override
    public void finishUpdate(View arg0) {
    }

    @Override
    public int getCount() {
        return pages != null ? pages.size() : 0;
    }

    /**
     * Each page is added at child index 0, and the view itself is returned as the page key, which
     * isViewFromObject then compares by identity.
     */
    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(pages.get(position), 0);

        // Only the last page gets the listener. findViewById searches the whole container, which
        // by now holds the page just added.
        if (position == pages.size() - 1) {

            Button startWeibo = (Button) container.findViewById(R.id.iv_start_weibo);
            startWeibo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is written before leaving, so it is stored before finish() closes
                    // this activity.
                    markNotFirstLaunch();
                    openMainPage();
                }
            });
        }

        return pages.get(position);
    }

    private void openMainPage() {
        activity.startActivity(new Intent(activity, MainPage_New.class));
        activity.finish();
    }

    private void markNotFirstLaunch() {
        SharedPreferences preferences = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isFirstIn", false);
        // commit() writes synchronously and returns only after the write completes.
        editor.commit();

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {
    }

    /**
     * Nothing is saved here, and restoreState ignores its input, so the pager keeps no adapter
     * state across recreation.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(View arg0) {
    }

}
