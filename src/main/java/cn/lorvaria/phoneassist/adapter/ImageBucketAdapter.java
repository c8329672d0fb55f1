/*
 * Each grid cell is filled from the ImageBucket at its position. Pictures come through a
 * BitmapCache owned by this adapter, and its callback only sets a picture on a view that still
 * belongs to the same bucket.
 */
package cn.lorvaria.phoneassist.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.ImageBucket;
import cn.lorvaria.phoneassist.imagetools.BitmapCache;

import java.util.List;

/**
 * The picture folders of the device: each cell shows the folder's first picture, name and count.
 */
public class ImageBucketAdapter extends BaseAdapter {
	private final Activity activity;
	private final List<ImageBucket> buckets;
	private final BitmapCache cache = new BitmapCache();
	/**
	 * The callback keeps a late load out of a recycled cell. The bitmap is applied only when the
	 * first parameter equals the view's tag, and getView sets that tag to the bucket's first
	 * picture path.
	 */
	private final BitmapCache.ImageLoadCallback callback = new BitmapCache.ImageLoadCallback() {
		@Override
		public void onImageLoaded(ImageView imageView, Bitmap bitmap, Object... params) {
			if (bitmap != null && params[0].equals(imageView.getTag())) {
				imageView.setImageBitmap(bitmap);
			}
		}
	};

	public ImageBucketAdapter(Activity activity, List<ImageBucket> buckets) {
		this.activity = activity;
		this.buckets = buckets;
	}

	@Override
	public int getCount() {
		return buckets != null ? buckets.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return buckets.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = View.inflate(activity, R.layout.item_image_bucket, null);
		}
		ImageBucket bucket = buckets.get(position);
		((TextView) view.findViewById(R.id.name)).setText(bucket.bucketName);
		((TextView) view.findViewById(R.id.count)).setText("" + bucket.count);
		ImageView image = (ImageView) view.findViewById(R.id.image);
		// The placeholder is set first. It stays for an empty bucket and covers a recycled cell
		// until its own picture loads.
		image.setImageResource(R.drawable.icon_addpic_unfocused);
		if (!bucket.imageList.isEmpty()) {
			String path = bucket.imageList.get(0).imagePath;
			image.setTag(path);
			// The thumbnail path and the full path both go to the cache, and the callback checks
			// against the full path.
			cache.display(image, bucket.imageList.get(0).thumbnailPath, path, callback);
		}
		return view;
	}
}
