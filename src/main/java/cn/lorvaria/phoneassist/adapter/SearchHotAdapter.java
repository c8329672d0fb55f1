/*
 * Fills a GridView with popular search entries, each showing an app name and an icon. Tapping a
 * cell opens SearchResultActivity with the app name as the "keyword" extra and the pageType given
 * to the constructor. Icons load through a Volley ImageLoader on the shared application request
 * queue, or through ImageCache on older API levels.
 */
package cn.lorvaria.phoneassist.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.SearchResultActivity;
import cn.lorvaria.phoneassist.cache.ImageCache;
import cn.lorvaria.phoneassist.common.SearchHotData;
import cn.lorvaria.phoneassist.gametools.BitmapCache2;
import cn.lorvaria.phoneassist.gametools.RowIcons;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

import java.util.List;

public class SearchHotAdapter extends ArrayAdapter<SearchHotData> {
	private List<SearchHotData> data;
	private Activity context;
	private final RequestQueue requestQueue;
	private final ImageLoader imageLoader;

	public SearchHotAdapter(final Activity activity, List<SearchHotData> data, GridView gridView,
			final int pageType) {
		super(activity, 0, data);
		this.context = activity;
		this.data = data;
		// The queue is taken from the application class at construction, and the value it holds
		// then is kept for this adapter's lifetime.
		requestQueue = MainApplication.requestQueue;
		imageLoader = new ImageLoader(requestQueue, new BitmapCache2());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// No id check is made here, so every cell opens a search.
				SearchHotData hotData = getItem(position);
				Intent intent = new Intent(activity, SearchResultActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("keyword", hotData.getAppName());
				bundle.putInt("pageType", pageType);
				intent.putExtras(bundle);
				activity.startActivity(intent);
			}
		});

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SearchHotViewHolder holder;
		if (convertView == null) {
			convertView = (View) context.getLayoutInflater().inflate(R.layout.search_hot_item, null);
			holder = new SearchHotViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (SearchHotViewHolder) convertView.getTag();
		}
		// Padding is cleared on every bind, reused cells included.
		convertView.setPadding(0, 0, 0, 0);
		final SearchHotData softData = data.get(position);
		holder.getNameView().setText(softData.getAppName());
		// Above HONEYCOMB_MR2, that is API 14 and later, the Volley loader is used with
		// default_image; older devices build a new ImageCache on every bind.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
			RowIcons.load(imageLoader, holder.getImageView(), softData.getIcon_url(), R.drawable.default_image);
		} else {
			new ImageCache(context).display(softData.getIcon_url(), holder.getImageView());
		}
		return convertView;
	}

	private class SearchHotViewHolder {
		private final View itemView;
		private TextView nameView;
		private ImageView imageView;

		public SearchHotViewHolder(View itemView) {
			this.itemView = itemView;
		}

		/**
		 * Each getter returns the field when it is set, otherwise it looks the view up in the item
		 * view.
		 */
		public TextView getNameView() {
			return nameView == null ? (TextView) itemView.findViewById(R.id.hot_item_name) : nameView;
		}

		public ImageView getImageView() {
			return imageView == null ? (ImageView) itemView.findViewById(R.id.hot_item_image) : imageView;
		}
	}

}
