/*
 * Shows the device's image buckets from ImageHelper as a grid, or an empty-state layout when there
 * are none. Tapping a bucket starts ImageGridPage with that bucket's image list and closes this
 * page. The back and reset buttons just close it.
 */
package cn.lorvaria.phoneassist;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.lorvaria.phoneassist.adapter.ImageBucketAdapter;
import cn.lorvaria.phoneassist.common.ImageBucket;
import cn.lorvaria.phoneassist.imagetools.ImageHelper;

import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.List;

public class GalleryPicPage extends Activity {
		// 显示手机里的所有图片的列表控件
		GridView gridView;
		// 当手机里没有图片时，提示用户没有图片的控件
		private RelativeLayout emptyLayout;
		private Button resetButton;
	ImageBucketAdapter adapter;// 自定义的适配器
	List<ImageBucket> imageBuckets;
	ImageHelper imageHelper;

	public static final String EXTRA_IMAGE_LIST = "imagelist";

	/**
	 * Public static bitmap, assigned here only when at least one bucket exists.
	 */
	public static Bitmap placeholderBitmap;
	private ImageView backView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_bucket);

		// Gets a shared ImageHelper instance and gives it the application context before any
		// bucket query.
		imageHelper = ImageHelper.getInstance();
		imageHelper.init(getApplicationContext());
		initViews();

	}

	/**
	 * 初始化view视图
	 */
	private void initViews() {
		backView = (ImageView) findViewById(R.id.iv_back);
		resetButton=(Button)findViewById(R.id.btn_reset);
		 emptyLayout = (RelativeLayout) findViewById(R.id.bbs_none_result_layout);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		resetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		gridView = (GridView) findViewById(R.id.gridview);
		
		// A null or empty bucket list hides the grid and shows the empty layout. Only a non-empty
		// list is stored in imageBuckets and triggers decoding of the placeholder bitmap.
		if(imageHelper.getBucketList(false)!=null){
			if (imageHelper.getBucketList(false).size() > 0) {
				imageBuckets = imageHelper.getBucketList(false);
		placeholderBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_addpic_unfocused);
			}else{
				gridView.setVisibility(View.GONE);
		   	 emptyLayout.setVisibility(View.VISIBLE);
			}
			
		}else{
			gridView.setVisibility(View.GONE);
	   	 emptyLayout.setVisibility(View.VISIBLE);
		}
			
		adapter = new ImageBucketAdapter(GalleryPicPage.this, imageBuckets);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(GalleryPicPage.this,
						ImageGridPage.class);
			
				// The bucket's image list travels as a Serializable extra under the key
				// ImageGridPage reads. The cast fails at runtime if the list's class does not
				// implement Serializable.
				intent.putExtra(EXTRA_IMAGE_LIST,
						(Serializable) imageBuckets.get(position).imageList);
				startActivity(intent);
				// Finishing here means that leaving ImageGridPage returns to the screen that
				// opened the gallery, not to this page.
				finish();
			}

			
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("GalleryPicPage"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GalleryPicPage");
		MobclickAgent.onPause(this);
	}

	
}
