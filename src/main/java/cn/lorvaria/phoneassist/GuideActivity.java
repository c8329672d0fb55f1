/*
 * Shows four inflated guide layouts in a ViewPager and keeps a row of dot images in step with the
 * selected page. The push agent is started and the status bar is tinted white before
 * super.onCreate and the view setup run. On each page change every dot is first reset to the
 * default image, then the selected one is highlighted.
 */
package cn.lorvaria.phoneassist;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.lorvaria.phoneassist.adapter.GuidePagerAdapter;

import com.statusbar.tint.StatusBarTint;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity implements ViewPager.OnPageChangeListener {

	private ViewPager viewPager;
	private GuidePagerAdapter pagerAdapter;
	private List<View> views;
	private int currentPosition;
	private LinearLayout dotLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		PushAgent.getInstance(this).onAppStart();
		StatusBarTint.with(this).setColor("#ffffff");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		
		initViews();		
	}

	/**
	 * 初始化view
	 */
	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(this);
		views = new ArrayList<View>();
		
		views.add(inflater.inflate(R.layout.what_new_one, null));
		views.add(inflater.inflate(R.layout.what_new_two, null));
		views.add(inflater.inflate(R.layout.what_new_three, null));
		views.add(inflater.inflate(R.layout.what_new_five, null));
		
		// The adapter receives the same four views, so pages and dot positions are indexed alike,
		// 0 to 3.
		pagerAdapter = new GuidePagerAdapter(views, this);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		// Each child of this layout is cast to ImageView and indexed by page position, so the
		// layout needs one ImageView per page.
		dotLayout = (LinearLayout) findViewById(R.id.guide_dot);
	}

	/**
	 * 设置底部小点选中状态
	 * 
	 * @param position
	 */
	private void setSelectedDot(int position) {
		// Returns without drawing when the position is outside 0..3 for these four pages, or equal
		// to currentPosition, which starts at 0.
		if (position < 0 || position > views.size() - 1
				|| currentPosition == position) {
			return;
		}
		currentPosition = position;
		((ImageView) dotLayout.getChildAt(currentPosition))
				.setImageResource(R.drawable.ic_service_dot_today);
	}

	/**
	 * 底部的点全部恢复灰色状态
	 */
	private void resetDots() {
		int childs = dotLayout.getChildCount();
		for (int i = 0; i < childs; i++) {
			((ImageView) dotLayout.getChildAt(i))
					.setImageResource(R.drawable.ic_service_dot_default);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// resetDots must run first so it clears the previous highlight before setSelectedDot draws
		// the new one.
		resetDots();
		setSelectedDot(position);
	}

	/**
	 * Copies an asset into the app's files directory under the same name, writing up to 1024 bytes
	 * at a time until read returns -1 at the end of the stream. Any exception is printed and not
	 * rethrown.
	 */
	private void copyAsset(String filename, String description) {
		try {
			InputStream input = getAssets().open(filename);
			/* 将输入流写入到本地，并对文件授权 */
			FileOutputStream fos = this.openFileOutput(filename,
					Context.MODE_WORLD_READABLE);
			byte[] buffer = new byte[1024];

			int count = 0;
			while ((count = input.read(buffer)) > 0) {
				fos.write(buffer, 0, count);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("GuideActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GuideActivity");
		MobclickAgent.onPause(this);
	}
}
