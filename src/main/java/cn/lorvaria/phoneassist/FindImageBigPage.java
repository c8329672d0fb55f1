/*
 * Shows the screenshots saved under FileUtils.SCREENSHOT_SAVEPATH in a swipeable gallery, opened
 * on the image whose absolute path arrives in the "url" extra. onCreate lists the regular files of
 * that folder into listImage, hands the list to BigImageAdapter, selects the matching index and
 * plays a scale animation on the gallery. Tapping an image shows a top bar whose buttons close the
 * page or share a text message.
 */
package cn.lorvaria.phoneassist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.lorvaria.phoneassist.adapter.BigImageAdapter;
import cn.lorvaria.phoneassist.common.FileUtils;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("SdCardPath")
public class FindImageBigPage extends Activity {
	private BigImageAdapter adapter;// 默认的适配器
	private List<String> listImage;// 图片的绝对路劲
	private Gallery gallery;// 图库
	/**
	 * Index into listImage of the image shown first; public, so code outside this class can read
	 * it.
	 */
	public int selectedIndex = 0;// 记录selectItem的选项
	private ImageView back,share;// 返回和分享按钮
	private RelativeLayout top;// 顶部的视图

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.findmain_image_gallery);
		back = (ImageView) findViewById(R.id.image_back);
		share = (ImageView) findViewById(R.id.image_share);
		top = (RelativeLayout) findViewById(R.id.image_tabtop);
		gallery = (Gallery) findViewById(R.id.bigpic_ga);
		gallery.setFadingEdgeLength(0);// 设置横向渐变大小，置为0没渐变效果
		listImage = new ArrayList<String>();
		List<File> listFile = new ArrayList<File>();
		listFile.add(new File(FileUtils.SCREENSHOT_SAVEPATH));
		// Only regular files are collected: subdirectories are skipped, a missing folder gives an
		// empty list, and the order is whatever File.listFiles returns, which is not guaranteed to
		// be sorted.
		for (File f : listFile) {
			if (f.exists()) {
				File[] files = f.listFiles();
				for (int i = 0; files != null && i < files.length; i++) {
					if (files[i].isFile())
						listImage.add(files[i].getAbsolutePath());
				}
			}
		}
		// 传入的图片路径
		String imagePath = getIntent().getStringExtra("url");
		adapter = new BigImageAdapter(this, listImage);
		gallery.setAdapter(adapter);

		// 查看图片所在的位置
		for (int i = 0; i < listImage.size(); i++) {
			// If the extra is missing or matches no file, selectedIndex stays 0 and the first image is
			// selected.
			if (listImage.get(i).equals(imagePath))
				selectedIndex = i;
		}

		// The selection is set after the adapter is attached, so the index refers to the list
		// already loaded.
		gallery.setSelection(selectedIndex);
		Animation logoAnimation = AnimationUtils.loadAnimation(this,
				R.anim.scale);
		gallery.setAnimation(logoAnimation);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Tapping any image makes the top bar with the back and share buttons visible.
				top.setVisibility(View.VISIBLE);
			}
		});

		// 设置状态点
		for (int i = 0; i < listImage.size(); i++) {
			View view = getLayoutInflater().inflate(R.layout.custom_dialog,
					null);
			view.setTag("dotImgView" + i);
		}

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FindImageBigPage.this.finish();
			}
		});
		
		share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					// Shares a fixed text message, not the selected image, through a chooser
					// titled with this activity's title.
					Intent shareIntent=new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");
					shareIntent.putExtra(Intent.EXTRA_TEXT, "我在示例应用（app.example）发现了http://www.app.example/index.php，觉得很好，推荐一下！");
					startActivity(Intent.createChooser(shareIntent, getTitle()));
				
			}
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		// Page tracking started here is paired with the end call in onPause under the same page
		// name.
		MobclickAgent.onPageStart("FindImageBigPage");
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FindImageBigPage");
		MobclickAgent.onPause(this);
	}
}
