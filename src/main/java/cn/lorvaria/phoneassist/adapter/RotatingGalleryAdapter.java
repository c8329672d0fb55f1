/*
 * Feeds a Gallery with game detail screenshots. The count comes from urls.length and the image
 * from bitmaps at the same index, so bitmaps must be at least as long as urls. Landscape bitmaps
 * are rotated 90 degrees into a new bitmap, and null entries show the default image at the given
 * item size. Each getView call also puts the activity window into fullscreen and tags the returned
 * image with an inflated custom_dialog view that carries a MyCardViewHolder.
 */
package cn.lorvaria.phoneassist.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import cn.lorvaria.phoneassist.R;

public class RotatingGalleryAdapter extends BaseAdapter {

	private int selectedPosition;// 选中的位置
	private Context context;
	private String[] urls;
	private Bitmap[] bitmaps;
	int backgroundResId;
	private int itemWidth = 0;
	private int itemHeight = 0;

	/**
	 * 游戏详情截屏预览
	 */
	public RotatingGalleryAdapter(Activity context, String[] urls, Bitmap[] bitmaps, int width, int height) {
		this.context = context;
		this.urls = urls;
		this.bitmaps = bitmaps;
		this.itemWidth = width;
		this.itemHeight = height;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	@Override
	public int getCount() {
		return urls.length;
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
		((Activity) context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// convertView is ignored, so each call builds a new ImageView and, for landscape images, a
		// new rotated bitmap.
		ImageView imageView = new ImageView(context);
		if (bitmaps[position] != null) {
			// 横向图片旋转90度显示
			if (bitmaps[position].getWidth() > bitmaps[position].getHeight()) {
				Matrix matrix = new Matrix();
				int width = bitmaps[position].getWidth();
				int height = bitmaps[position].getHeight();
				matrix.setRotate(90);
				imageView.setImageBitmap(Bitmap.createBitmap(bitmaps[position], 0, 0, width, height, matrix, true));
			} else {
				imageView.setImageBitmap(bitmaps[position]);
			}
			imageView.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, itemHeight));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// This replaces the params set two lines above, so a loaded image fills the parent
			// rather than taking itemWidth by itemHeight.
			imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			imageView.setBackgroundResource(backgroundResId);
		} else {
			imageView.setImageResource(R.drawable.app_detail_img_defalt);
			// The placeholder keeps the fixed item size passed to the constructor.
			imageView.setLayoutParams(new Gallery.LayoutParams(itemWidth, itemHeight));
		}
		imageView.dispatchWindowVisibilityChanged(position);
		imageView.setImageLevel(R.drawable.dian2);

		// A dialog view is inflated on every call and attached as the image's tag, so code reading
		// that tag gets a view whose own tag is a MyCardViewHolder.
		View dialogView = ((Activity) context).getLayoutInflater().inflate(R.layout.custom_dialog, null);
		MyCardViewHolder viewHolder = new MyCardViewHolder(dialogView);
		dialogView.setTag(viewHolder);
		imageView.setTag(dialogView);
		return imageView;
	}
}
