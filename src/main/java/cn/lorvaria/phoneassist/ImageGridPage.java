/*
 * Lets the user pick images from one bucket's list, received as an intent extra, in a grid backed
 * by ImagePickerAdapter. The adapter reports the selection count, which is shown on the confirm
 * button, and it can post message 0 to the handler, which shows a toast. Confirming appends the
 * chosen paths to the static SelectedImages.paths, stopping once it holds nine entries, and closes
 * the page.
 */
package cn.lorvaria.phoneassist;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import cn.lorvaria.phoneassist.adapter.ImagePickerAdapter;
import cn.lorvaria.phoneassist.common.ImageItem;
import cn.lorvaria.phoneassist.gametools.SelectedImages;
import cn.lorvaria.phoneassist.imagetools.ImageHelper;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ImageGridPage extends Activity {

	ImagePickerAdapter adapter;
	List<ImageItem> items;
	GridView gridView;
	ImageHelper imageHelper;
	public static final String EXTRA_IMAGE_LIST = "imagelist";
	private ImageView backView;
	Button confirmButton;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_grid);
		imageHelper = ImageHelper.getInstance();
		imageHelper.init(getApplicationContext());
		// Unchecked cast of the list GalleryPicPage puts under the same key.
		items = (List<ImageItem>) getIntent().getSerializableExtra(
				EXTRA_IMAGE_LIST);

		// The handler passed to the adapter here is already set, because field initializers run
		// when the activity is constructed, before onCreate.
		initGridView();
		backView = (ImageView) findViewById(R.id.iv_back);

		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		confirmButton=(Button)findViewById(R.id.bt);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Collects the adapter's selected paths in the map's iteration order.
				final List<String> toSendImages = new ArrayList<String>();

				for (String path : adapter.selectedPaths.values()) {
					toSendImages.add(path);
				}	
				// Clears the shared first-pick flag the first time a selection is confirmed.
				if (SelectedImages.firstPick) {
					SelectedImages.firstPick = false;					
				}
				
				
				
				// Stops adding once the shared list holds nine. For example, with seven already
				// stored and four selected, only the first two are added.
				for (int i = 0; i < toSendImages.size(); i++) {
					if (SelectedImages.paths.size() < 9) {
						SelectedImages.paths.add(toSendImages.get(i));
					}

				}
				finish();
			}
		});
	}

	private void initGridView() {
		gridView = (GridView) findViewById(R.id.gridview);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new ImagePickerAdapter(ImageGridPage.this, items, handler);
		gridView.setAdapter(adapter);
		adapter.setSelectionListener(new ImagePickerAdapter.SelectionChangeListener() {
			@Override
			public void onSelectionChanged(int selectedCount) {
				confirmButton.setText("完成(" + selectedCount + ")");
			}
		});
		// Tapping a cell here only redraws the grid.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				adapter.notifyDataSetChanged();
			}
		});

	}

	/**
	 * Created with the activity on the main thread and handed to the adapter. Message 0 shows a
	 * toast that at most nine images can be chosen.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				Toast.makeText(ImageGridPage.this, "最多选择9张图片",
						Toast.LENGTH_SHORT).show();
			}
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ImageGridPage"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ImageGridPage");
		MobclickAgent.onPause(this);
	}

	

}
