/*
 * Grid adapter for picking images, with a cap: the images already held in SelectedImages.selected
 * plus the ones picked here may not exceed nine. getView sets each cell's tag to its image path
 * and asks BitmapCache to load the thumbnail. loadCallback applies the bitmap only while the tag
 * still matches, so a recycled cell does not show another image. A click toggles
 * ImageItem.isSelected, updates the check mark, selectedCount and selectedPaths, and notifies the
 * SelectionChangeListener. Once the cap is reached, a click can only deselect, and clicking an
 * unselected cell sends message 0 to the handler instead.
 */
package cn.lorvaria.phoneassist.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.ImageItem;
import cn.lorvaria.phoneassist.gametools.SelectedImages;
import cn.lorvaria.phoneassist.imagetools.BitmapCache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImagePickerAdapter extends BaseAdapter {

	private SelectionChangeListener selectionListener = null;
	final String tag = getClass().getSimpleName();
	List<ImageItem> images;
	Activity activity;
	BitmapCache imageCache;
	/**
	 * Maps each path picked here to itself, so the keys form the set of picked paths.
	 */
	public Map<String, String> selectedPaths = new HashMap<String, String>();
	/**
	 * Counts only the picks made in this adapter, separately from SelectedImages.selected; both
	 * are added together for the nine-image cap.
	 */
	private int selectedCount = 0;
	private Handler handler;

	public ImagePickerAdapter(Activity activity, List<ImageItem> images, Handler handler) {
		this.activity = activity;
		this.images = images;
		imageCache = new BitmapCache();
		this.handler = handler;
	}

	public void setSelectionListener(SelectionChangeListener listener) {
		selectionListener = listener;
	}

	@Override
	public int getCount() {
		return images != null ? images.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Always returns null, so callers must read images directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	BitmapCache.ImageLoadCallback loadCallback = new BitmapCache.ImageLoadCallback() {

		@Override
		public void onImageLoaded(ImageView imageView, Bitmap bitmap, Object... params) {
			if (imageView != null && bitmap != null) {
				// params[0] is compared with the tag that getView set to item.imagePath. A
				// mismatch means the cell was rebound to another image before loading finished, so
				// the bitmap is dropped.
				String url = (String) params[0];
				if (url != null && url.equals((String) imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				} else {
					Log.e(tag, "callback, bmp not match");
				}
			} else {
				Log.e(tag, "callback, bmp null");
			}
		}
	};

	class ImageGridHolder {
		private ImageView imageView;
		private ImageView checkView;
		private TextView titleView;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageGridHolder holder;
		if (convertView == null) {
			holder = new ImageGridHolder();
			convertView = View.inflate(activity, R.layout.item_image_grid, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.image);
			holder.checkView = (ImageView) convertView.findViewById(R.id.isselected);
			holder.titleView = (TextView) convertView.findViewById(R.id.item_image_grid_text);
			convertView.setTag(holder);
		} else {
			holder = (ImageGridHolder) convertView.getTag();
		}
		// imageView
		final ImageItem item = images.get(position);
		holder.imageView.setTag(item.imagePath);
		// The thumbnail path and the full image path both go to BitmapCache.display, with
		// loadCallback deciding whether the result is shown.
		imageCache.display(holder.imageView, item.thumbnailPath, item.imagePath, loadCallback);
		// checkImageView
		if (item.isSelected) {
			holder.checkView.setImageResource(R.drawable.icon_data_select);
			holder.titleView.setBackgroundResource(R.drawable.bgd_relatly_line);
		} else {
			holder.checkView.setImageResource(-1);
			holder.titleView.setBackgroundColor(0x00000000);
		}
		final ImageGridHolder gridHolder = holder;
		holder.imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String path = images.get(position).imagePath;
				// 最多选择9张图片
				if (SelectedImages.selected.size() + selectedCount < 9) {
					item.isSelected = !item.isSelected;
					if (item.isSelected) {
						gridHolder.checkView.setImageResource(R.drawable.icon_data_select);
						gridHolder.titleView.setBackgroundResource(R.drawable.bgd_relatly_line);
						selectedCount++;
						if (selectionListener != null)
							selectionListener.onSelectionChanged(selectedCount);
						selectedPaths.put(path, path);
					} else if (!item.isSelected) {
						gridHolder.checkView.setImageResource(-1);
						gridHolder.titleView.setBackgroundColor(0x00000000);
						selectedCount--;
						if (selectionListener != null)
							selectionListener.onSelectionChanged(selectedCount);
						selectedPaths.remove(path);
					}
				} else if (SelectedImages.selected.size() + selectedCount >= 9) {
					if (item.isSelected) {
						item.isSelected = !item.isSelected;
						gridHolder.checkView.setImageResource(-1);
						gridHolder.titleView.setBackgroundColor(0x00000000);
						selectedCount--;
						if (selectionListener != null)
							selectionListener.onSelectionChanged(selectedCount);
						selectedPaths.remove(path);
					} else {
						// Sends a message with what 0 and no payload to the handler supplied at
						// construction.
						Message.obtain(handler, 0).sendToTarget();
					}
				}
			}
		});
		return convertView;
	}

	/**
	 * Receives the count of picks made in this adapter only, not including
	 * SelectedImages.selected.
	 */
	public interface SelectionChangeListener {
		public void onSelectionChanged(int selectedCount);
	}
}
