/*
 * start packs the tapped index and the url array into the intent; onCreate reads them back and
 * gives a ViewPager an adapter that builds one ImageView per page on demand and detaches it when
 * the pager drops that page.
 */
package cn.lorvaria.phoneassist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.lorvaria.download.ImageLoadUtils;

/**
 * Full-screen screenshot viewer: one page per image url, opened at the tapped image.
 */
public class ImagePreviewActivity extends Activity {
	private static final String EXTRA_POSITION = "position";
	private static final String EXTRA_IMGURLS = "imgurls";

	public static void start(Context context, int position, String[] imgurls) {
		Intent intent = new Intent(context, ImagePreviewActivity.class);
		intent.putExtra(EXTRA_POSITION, position);
		intent.putExtra(EXTRA_IMGURLS, imgurls);
		// Starting an activity from a non-Activity context, such as the application context,
		// requires FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_preview);
		String[] urls = getIntent().getStringArrayExtra(EXTRA_IMGURLS);
		// A missing array becomes empty, so getCount returns 0 and no page is ever built.
		final String[] imgurls = urls != null ? urls : new String[0];
		ViewPager pager = (ViewPager) findViewById(R.id.image_preview_pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return imgurls.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's key object is its ImageView itself, so identity is the whole test.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(ImagePreviewActivity.this);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				ImageLoadUtils.loadImage(imageView, imgurls[position], ImagePreviewActivity.this);
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// The pager keeps only the pages near the current one, so a dropped page's
				// ImageView is detached here and a new one is built if the page returns.
				container.removeView((View) object);
			}
		});
		// A position outside the list is clamped by the pager to the first or last image.
		pager.setCurrentItem(getIntent().getIntExtra(EXTRA_POSITION, 0));
	}
}
