/*
 * Sets up the download screen: a ViewPager shows a single DownloadFragment through
 * FragmentTabAdapter, the back button gets a DownloadBackClickListener, and pause and resume are
 * reported to MobclickAgent.
 */
package cn.lorvaria.phoneassist;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import cn.lorvaria.phoneassist.adapter.FragmentTabAdapter;
import cn.lorvaria.phoneassist.fragment.DownloadFragment;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class DownLoadActivity extends FragmentActivity {

	/**
	 * ImageView backButton : 返回按钮
	 */
	private ImageView backButton;

	/**
	 * List<Fragment> fragments : fragment列表
	 */
	private List<Fragment> fragments;

	/**
	 * ViewPager viewPager : 页面管理器
	 */
	private ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download);
		backButton = (ImageView) findViewById(R.id.back_button);
		viewPager = (ViewPager) findViewById(R.id.download_viewpager);
		fragments = new ArrayList<Fragment>();

		DownloadFragment downloadFragment = new DownloadFragment();
		fragments.add(downloadFragment);

		backButton.setOnClickListener(new DownloadBackClickListener(this));
		// fragments was created as an ArrayList, so the raw cast for the adapter succeeds. The
		// pager has exactly one page.
		viewPager.setAdapter(new FragmentTabAdapter(getSupportFragmentManager(), (ArrayList) fragments));

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onResume(this);

	}

}
