/*
 * Shows each item of a list of image file paths as a full-width picture row. getView inflates the
 * row layout only when no recycled view is passed in, keeps a ViewHolder in the view's tag, and
 * decodes the picture from the item's path on every call. Bitmaps are not cached between calls.
 */
package cn.lorvaria.phoneassist.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import cn.lorvaria.phoneassist.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class BigImageAdapter extends ArrayAdapter<String> {

	private Activity activity;

	public BigImageAdapter(Activity activity, List<String> objects) {
		super(activity, 0, objects);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String url = getItem(position);
		ViewHolder holder;
		// A new row needs its layout and holder; a recycled row already carries its holder in its
		// tag.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.findmain_image_big_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Padding is reset on every bind, including for recycled rows.
		convertView.setPadding(0, 0, 0, 0);
		// The row is bound to whatever loadBitmap returns, so a null bitmap clears any picture
		// left from an earlier position.
		holder.getIcon().setImageBitmap(loadBitmap(url));

		return convertView;
	}
	/**
	 * decodeFile yields null for a missing or undecodable file; the row then shows no picture.
	 */
	public Bitmap loadBitmap(String reference) {
		BitmapFactory.Options options = new BitmapFactory.Options();

		Bitmap decoded = BitmapFactory.decodeFile(reference, options);
		// decoded still holds the bitmap here, so get() below returns that same bitmap.
		WeakReference weakReference = new WeakReference(decoded);
		return decoded == null ? null : Bitmap
				.createBitmap((Bitmap) weakReference.get());

	}

	public class ViewHolder {
		private View root;
		private ImageView icon;

		public ViewHolder(View root) {
			this.root = root;
		}

		public ImageView getIcon() {
			// The ImageView is looked up on the first call only and reused for later binds of this
			// row.
			if (icon == null) {
				icon = (ImageView) root
						.findViewById(R.id.iv_findimage_big_icon);
			}
			return icon;
		}

	}

}
