/*
 * Shows screenshots full screen in a Gallery. Image names and bitmaps come from DetailFragment's
 * static getters, and the starting index comes from the "position" intent extra. A
 * RotatingGalleryAdapter sized to the screen renders them. One dot view per image is added to the
 * bottom container, and the bottom layout is hidden on each resume.
 */
package cn.lorvaria.phoneassist;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.lorvaria.phoneassist.adapter.RotatingGalleryAdapter;
import cn.lorvaria.phoneassist.adapter.GalleryExt;
import cn.lorvaria.phoneassist.fragment.DetailFragment;

import com.umeng.analytics.MobclickAgent;

public class GalleryActivity extends Activity {

	// 底部点图
	private final static Integer[] dotImageIds = { R.drawable.abc, R.drawable.baidugallery_select_dot_focused };

	/**
	 * 底部游戏点数
	 */
	ViewGroup dotContainer;

	private Gallery gallery; // gallery组件
	private DisplayMetrics displayMetrics; // 屏幕详细信息

	/**
	 * 底部线性布局 ：Gallery
	 */
	RelativeLayout bottomLayout;
	/**
	 * Static; it is reassigned on each onCreate to the adapter of the newest gallery.
	 */
	public static RotatingGalleryAdapter galleryAdapter;
	private ImageView previewImage;
	String[] imageNames;
	private Bitmap[] bitmaps;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Index of the image to show first, read from the intent in onCreate.
	 */
	public int position = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 不显示标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gallery);
		gallery = (Gallery) findViewById(R.id.gallery_image);
		ImageView backButton = (ImageView) findViewById(R.id.back_gallery);
		ImageView downloadButton = (ImageView) findViewById(R.id.gallery_download);
		bottomLayout = (RelativeLayout) findViewById(R.id.gallery_bottom_layout);
		backButton.setOnClickListener(new BackClickListener(this));

		downloadButton.setOnClickListener(new GalleryDownloadClickListener(this));
		gallery.setFadingEdgeLength(0);
		dotContainer = (ViewGroup) findViewById(R.id.gallery_bottom_dots);
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// gallery and galleryImage both come from R.id.gallery_image, so the adapter and the
		// listeners are attached to the same view.
		GalleryExt galleryImage = (GalleryExt) findViewById(R.id.gallery_image);

		imageNames = DetailFragment.getImageNames();
		bitmaps = DetailFragment.getBitmaps();
		// A missing extra defaults to index 0, and the same index is selected once the adapter is
		// set.
		position = getIntent().getIntExtra("position", 0);
		final Display display = getWindowManager().getDefaultDisplay();
		// Width and height are in pixels and are passed to the adapter for sizing.
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		galleryAdapter = new RotatingGalleryAdapter(this, imageNames, bitmaps, screenWidth, screenHeight);

		galleryImage.setAdapter(galleryAdapter);
		galleryImage.setSelection(position);
		// 加载动画
		galleryImage.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push));
		previewImage = new ImageView(this);
		gallery.setOnItemSelectedListener(new GallerySelectedListener(this));

		gallery.setOnItemClickListener(new GalleryItemClickListener(this));

		// Clearing first leaves exactly one dot per image name. Each dot is tagged dotImgView plus
		// its index; for example, the third image's dot is dotImgView2.
		dotContainer.removeAllViews();
		for (int i = 0; i < imageNames.length; i++) {
			View dotLayout = this.getLayoutInflater().inflate(R.layout.bottom_dot, null);
			dotLayout.setTag("dotImgView" + i);
			dotContainer.addView(dotLayout);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GalleryActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		MobclickAgent.onPageStart("GalleryActivity");
		MobclickAgent.onResume(this);
		bottomLayout.setVisibility(View.GONE);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
