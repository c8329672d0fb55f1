/*
 * Supplies an AdapterView with one cell per EmojiData in the given list. getView inflates the
 * item_emoji cell only when it is not handed a recycled one, then always passes the cell's image
 * view, the emoji's image URL and the bbs_pic_null drawable to RowIcons.load along with this
 * adapter's ImageLoader.
 */
package cn.lorvaria.phoneassist.emoji;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.EmojiData;
import cn.lorvaria.phoneassist.gametools.BitmapCache2;
import cn.lorvaria.phoneassist.gametools.RowIcons;

import com.android.volley.toolbox.ImageLoader;

import java.util.List;

/**
 * The emoji panel: one cell a forum emoji, showing its picture from the server.
 */
public class EmojiAdapter extends BaseAdapter {
	private final Context context;
	private final List<EmojiData> list;
	/**
	 * Each adapter builds its own loader on the app-wide Volley queue, so its BitmapCache2 (up to
	 * 8 MB of bitmaps) is held by this adapter alone.
	 */
	private final ImageLoader imageLoader = new ImageLoader(MainApplication.requestQueue, new BitmapCache2());

	public EmojiAdapter(Context context, List<EmojiData> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so an id does not stay with its emoji if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled cell keeps its layout, and its image is set again on every call below.
		if (view == null) {
			view = View.inflate(context, R.layout.item_emoji, null);
		}
		ImageView image = (ImageView) view.findViewById(R.id.iv_emoji);
		RowIcons.load(imageLoader, image, list.get(position).getImgurl(), R.drawable.bbs_pic_null);
		return view;
	}
}
