package cn.lorvaria.phoneassist.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lorvaria.phoneassist.PrefecturePage;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.AppListItemData;
import cn.lorvaria.phoneassist.database.FavoriteStore;

import com.fortysevendeg.swipelistview.SwipeListView;

import java.util.List;

/**
 * Rows of collected web pages. FavoriteStore keeps a page's title in name and its address in the
 * short title. Tapping a row opens the page in PrefecturePage; sliding it aside shows a delete
 * button that removes it from the store and, through the list's onDismiss, from the list.
 */
public class SwipeAppListAdapter extends BaseAdapter {

	private final Activity activity;
	private final List<AppListItemData> items;
	private final SwipeListView swipeListView;

	public SwipeAppListAdapter(Activity activity, List<AppListItemData> items, SwipeListView swipeListView) {
		this.activity = activity;
		this.items = items;
		this.swipeListView = swipeListView;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.collect_web_item, null);
		}
		final AppListItemData item = items.get(position);
		((TextView) convertView.findViewById(R.id.collect_web_title)).setText(item.getName());
		((TextView) convertView.findViewById(R.id.collect_web_url)).setText(item.getShortName());
		convertView.findViewById(R.id.front).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, PrefecturePage.class);
				Bundle bundle = new Bundle();
				bundle.putInt("id", item.getId());
				bundle.putString("name", item.getName());
				bundle.putString("urlshure", item.getShortName());
				intent.putExtras(bundle);
				activity.startActivity(intent);
			}
		});
		convertView.findViewById(R.id.collect_web_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FavoriteStore.getInstance(activity).deleteById(item.getId());
				swipeListView.dismiss(position);
			}
		});
		return convertView;
	}
}
