/*
 * Feeds a Gallery with preview bitmaps. The count is the number of non-null, non-empty paths,
 * while each cell reads bitmaps at the same position. For that reason bitmaps must line up with
 * the filtered path list rather than with the raw paths array. Screen metrics and a background
 * resource id are read once in the constructor. getView builds a new ImageView on every call.
 */
package cn.lorvaria.phoneassist.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.lorvaria.phoneassist.R;

import java.util.ArrayList;
import java.util.List;

public class PreviewGalleryAdapter extends BaseAdapter {

	private int selectedPosition;// 选中的位置
	private final Context context;// 上下文对象
	private final List<String> imagePaths = new ArrayList<String>();
	private final String[] paths;
	private final int screenWidth, screenHeight;
	private final int screenDensity;// 屏幕密度
	private final DisplayMetrics metrics;
	private int pendingIndex;
	private final Bitmap[] bitmaps;
	private final int backgroundResId;

	public PreviewGalleryAdapter(Activity context, String[] paths, Bitmap[] bitmaps) {
		this.context = context;

		this.paths = paths;
		// With paths {"a", "", "b"} the count is 2, so positions 0 and 1 read bitmaps[0] and
		// bitmaps[1] even though "b" sat at index 2.
		for (int i = 0; i < paths.length; i++) {
			if (paths[i] != null && !paths[i].equals("")) {
				imagePaths.add(paths[i]);
			}
		}
		this.bitmaps = bitmaps;
		// Takes the first attribute of the Gallery1 styleable as a background resource id,
		// defaulting to 0. The TypedArray is recycled at the end of the constructor.
		TypedArray typedArray = context.obtainStyledAttributes(R.styleable.Gallery1);
		backgroundResId = typedArray.getResourceId(0, 0);
		metrics = new DisplayMetrics();
		// The width, height and density are captured once and are not refreshed on rotation.
		context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		screenDensity = metrics.densityDpi;
		typedArray.recycle();
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	@Override
	public int getCount() {
		return imagePaths.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so each call creates a new view.
		ImageView imageView = new ImageView(context);
		imageView.setPadding(5, 5, 5, 5);
		// A null entry falls back to the default detail image; a position beyond the bitmaps array
		// would throw.
		if (bitmaps[position] != null) {
			imageView.setImageBitmap(bitmaps[position]);
		} else
			imageView.setImageResource(R.drawable.app_detail_img_defalt);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setBackgroundColor(Color.rgb(191, 201, 210));
		return imageView;
	}
}
