/*
 * Shows a screen with a back button and a ViewPager holding a single InstalledAppFragment, and
 * reports page start and end to Umeng analytics as it resumes and pauses.
 */
package cn.lorvaria.phoneassist;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lorvaria.phoneassist.adapter.FragmentListPagerAdapter;
import cn.lorvaria.phoneassist.fragment.InstalledAppFragment;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class UnstallActivity extends FragmentActivity
{
    private LinearLayout backButton;
    private ViewPager viewPager;
    private List<Fragment> fragments;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.down);
        initViews();
        setupPager();
    }

    private void initViews() {
        this.backButton = ((LinearLayout)findViewById(R.id.lin_back));
        this.viewPager = ((ViewPager)findViewById(R.id.vPager));
        TextView title = (TextView)findViewById(R.id.title_img_view);
        title.setText("应用卸载");
    }

    /**
     * Builds the page list with one fragment; the cast to ArrayList in the adapter call holds
     * because the field was just assigned an ArrayList.
     */
    private void setupPager() {
        this.fragments = new ArrayList();
        InstalledAppFragment installedFragment = new InstalledAppFragment();
        this.fragments.add(installedFragment);
        // The back control simply finishes the activity, returning to whichever screen launched
        // it.
        backButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view) {
                UnstallActivity.this.finish();
            }
        });
        viewPager.setAdapter(new FragmentListPagerAdapter(getSupportFragmentManager(), (ArrayList<Fragment>)fragments));
    }

    protected void onResume() {
        super.onResume();
        // onPageStart and onPageEnd use the same page name in onResume and onPause, so each
        // visible stretch is counted under "UnstallActivity".
        MobclickAgent.onPageStart("UnstallActivity");
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("UnstallActivity");
        MobclickAgent.onPause(this);
    }
}
