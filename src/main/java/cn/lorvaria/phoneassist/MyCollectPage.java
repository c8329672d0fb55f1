/*
 * Shows the user's collections in a four-page ViewPager: games, news, web pages, and an H5 list
 * created with Connect.My_Collect. Each of the four tab labels moves the pager to a fixed index.
 * onPageSelected restyles the tabs from the page held in currentPage to the new one. The lin_back
 * view finishes the activity, and onResume and onPause report to Umeng analytics.
 */
package cn.lorvaria.phoneassist;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lorvaria.phoneassist.H5.BannerListFragment2;
import cn.lorvaria.phoneassist.H5.common.Connect;
import cn.lorvaria.phoneassist.adapter.FragmentListPagerAdapter;
import cn.lorvaria.phoneassist.fragment.CollectGameFragment;
import cn.lorvaria.phoneassist.fragment.CollectWebFragment;
import cn.lorvaria.phoneassist.fragment2.CollectFragment2;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;

public class MyCollectPage extends FragmentActivity implements
        ViewPager.OnPageChangeListener {
    private TextView gameTab, newsTab, webTab,h5Tab;
    private LinearLayout tabContainer;
    private ViewPager viewPager;
    private ArrayList<Fragment> fragments;
    private CollectWebFragment webFragment;
    private CollectGameFragment gameFragment;
    private CollectFragment2 newsFragment;
    /**
     * currentPage starts at 0, matching the first page shown; tabWidth is a third of the screen
     * width in pixels.
     */
    private int currentPage, tabWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();
        setContentView(R.layout.usercenter_mycollect);
        initViews();
        setupPager();
    }

    private void initViews() {
        gameTab = (TextView) this.findViewById(R.id.tv_mycollect_game);
        newsTab = (TextView) this.findViewById(R.id.tv_mycollect_news);
        webTab = (TextView) this.findViewById(R.id.tv_mycollect_web);
        h5Tab = (TextView) findViewById(R.id.tv_mycollect_H5);
        viewPager = (ViewPager) this.findViewById(R.id.vCollectPager);
        // Despite its name, tabContainer is bound to the lin_back view and used only as the back
        // control.
        tabContainer = (LinearLayout) this.findViewById(R.id.lin_back);
    }

    private void setupPager() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // On a 1080-pixel-wide screen tabWidth is 360, so a move across two tabs spans 720 pixels.
        tabWidth = metrics.widthPixels / 3;
        fragments = new ArrayList<Fragment>();
        gameFragment = new CollectGameFragment();
        fragments.add(gameFragment);
        newsFragment = new CollectFragment2();
        fragments.add(newsFragment);
        webFragment = new CollectWebFragment();
        fragments.add(webFragment);
        // The H5 page comes from a factory method taking Connect.My_Collect rather than from a
        // constructor.
        BannerListFragment2 h5webFragment = BannerListFragment2.newInstance(Connect.My_Collect);
        fragments.add(h5webFragment);
        // Page indexes follow the order the fragments were added: 0 games, 1 news, 2 web, 3 H5.
        // The tab listeners below and the cases in onPageSelected rely on this order.
        viewPager.setAdapter(new FragmentListPagerAdapter(
                getSupportFragmentManager(), fragments));
        viewPager.setCurrentItem(0);
        // Registered after setCurrentItem(0), so the initial page does not pass through
        // onPageSelected and currentPage keeps its default of 0.
        viewPager.setOnPageChangeListener(this);
        gameTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tab only selects its page index; the restyling happens in onPageSelected
                // once the pager changes page.
                viewPager.setCurrentItem(0);
            }
        });
        newsTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
        webTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(2);
            }
        });
        h5Tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(3);
            }
        });
        tabContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Each case first resets the tab of the page being left to blue text on a transparent
        // background. It then gives the selected tab white text and a drawable: left for games,
        // middle for news and web, right for H5.
        Animation animation=null;
        switch (position) {
            case 0:
                if (1 == currentPage) {
                    // TranslateAnimation takes fromX, toX, fromY and toY deltas, so going from
                    // page 1 to page 0 slides from tabWidth back to 0.
                    animation = new TranslateAnimation(tabWidth, 0, 0, 0);
                    newsTab.setTextColor(Color.parseColor("#118fe3"));
                    newsTab.setBackgroundColor(Color.TRANSPARENT);
                }
                if (2 == currentPage) {
                    animation = new TranslateAnimation(2 * tabWidth, 0,  0, 0);
                    webTab.setTextColor(Color.parseColor("#118fe3"));
                    webTab.setBackgroundColor(Color.TRANSPARENT);
                }
                if (3 == currentPage) {
                    animation = new TranslateAnimation(tabWidth, 0, 0, 0);
                    h5Tab.setTextColor(Color.parseColor("#118fe3"));
                    h5Tab.setBackgroundColor(Color.TRANSPARENT);
                }
                gameTab.setTextColor(Color.parseColor("#ffffff"));
                gameTab.setBackgroundResource(R.drawable.game_top_menu_select_left);
                break;
            case 1:
                if (0 == currentPage) {
                    animation = new TranslateAnimation(0, tabWidth, 0, 0);
                    gameTab.setTextColor(Color.parseColor("#118fe3"));

                    gameTab.setBackgroundColor(Color.TRANSPARENT);
                }
                if (2 == currentPage) {
                    animation = new TranslateAnimation(tabWidth, 0, 0, 0);
                    webTab.setTextColor(Color.parseColor("#118fe3"));
                    webTab.setBackgroundColor(Color.TRANSPARENT);
                }
                if (3 == currentPage) {
                    animation = new TranslateAnimation(tabWidth, 0, 0, 0);
                    h5Tab.setTextColor(Color.parseColor("#118fe3"));
                    h5Tab.setBackgroundColor(Color.TRANSPARENT);
                }
                newsTab.setTextColor(Color.parseColor("#ffffff"));
                newsTab.setBackgroundResource(R.drawable.game_top_menu_select_middle);
                break;
            case 2:
                if (0 == currentPage) {
                    // From page 0 to page 2 the slide covers two tab widths, for example 0 to 720
                    // pixels when tabWidth is 360.
                    animation = new TranslateAnimation(0, 2 * tabWidth, 0, 0);
                    gameTab.setTextColor(Color.parseColor("#118fe3"));
                    gameTab.setBackgroundColor(Color.TRANSPARENT);
                }
                if (1 == currentPage) {
                    animation = new TranslateAnimation(tabWidth, 0, 0, 0);
                    newsTab.setTextColor(Color.parseColor("#118fe3"));
                    newsTab.setBackgroundColor(Color.TRANSPARENT);
                }
                if (3 == currentPage) {
                    animation = new TranslateAnimation(tabWidth, 0, 0, 0);
                    h5Tab.setTextColor(Color.parseColor("#118fe3"));
                    h5Tab.setBackgroundColor(Color.TRANSPARENT);
                }
                webTab.setTextColor(Color.parseColor("#ffffff"));
                webTab.setBackgroundResource(R.drawable.game_top_menu_select_middle);
                break;
            case 3:
                if (0 == currentPage) {
                    animation = new TranslateAnimation(0, 2 * tabWidth, 0, 0);
                    gameTab.setTextColor(Color.parseColor("#118fe3"));
                    gameTab.setBackgroundColor(Color.TRANSPARENT);
                }
                if (1 == currentPage) {
                    animation = new TranslateAnimation(tabWidth, 0, 0, 0);
                    newsTab.setTextColor(Color.parseColor("#118fe3"));
                    newsTab.setBackgroundColor(Color.TRANSPARENT);
                }
                if (2 == currentPage) {
                    animation = new TranslateAnimation(tabWidth, 0, 0, 0);
                    webTab.setTextColor(Color.parseColor("#118fe3"));
                    webTab.setBackgroundColor(Color.TRANSPARENT);
                }
                h5Tab.setTextColor(Color.parseColor("#ffffff"));
                h5Tab.setBackgroundResource(R.drawable.game_top_menu_select_right);
                break;
        }
        // currentPage is updated only after the switch, so every case compares against the page
        // being left.
        currentPage = position;
        // Keeps the end position once the animation finishes and sets it to last 300 ms.
        animation.setFillAfter(true);
        animation.setDuration(300);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports resume and pause to Umeng analytics without recording a page name.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
