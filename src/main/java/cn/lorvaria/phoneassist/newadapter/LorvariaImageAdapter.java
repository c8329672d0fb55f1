package cn.lorvaria.phoneassist.newadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.lorvaria.download.ImageLoadUtils;

/**
 * Screenshot strip of a game: one image per url. The width given is the screen width; three
 * screenshots fit side by side, each as high as a 16:9 portrait screen of that width.
 */
public class LorvariaImageAdapter extends BaseAdapter {
	private Context context;
	private String[] imgurls;
	private int itemWidth;
	private int itemHeight;

	public LorvariaImageAdapter(Context context, String[] imgurls, int width) {
		this.context = context;
		this.imgurls = imgurls;
		this.itemWidth = width / 3;
		this.itemHeight = itemWidth * 16 / 9;
	}

	@Override
	public int getCount() {
		// A null array counts as empty.
		return imgurls != null ? imgurls.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return imgurls[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView instanceof ImageView) {
			imageView = (ImageView) convertView;
		} else {
			imageView = new ImageView(context);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, itemHeight));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			int gap = itemWidth / 30;
			imageView.setPadding(gap, 0, gap, 0);
		}
		ImageLoadUtils.loadImage(imageView, imgurls[position], context);
		return imageView;
	}
}
