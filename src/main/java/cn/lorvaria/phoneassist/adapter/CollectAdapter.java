package cn.lorvaria.phoneassist.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.phoneassist.common.CollectData;

import java.util.List;

/**
 * Rows of collections: type 0 lists saved collections (CollectData: title and description), any
 * other type lists a collection's games as the game lists show them, with the download button.
 */
public class CollectAdapter extends ArrayAdapter<Object> {
	private final Activity activity;
	private final int type;
	private final AppListAdapter games;

	@SuppressWarnings("unchecked")
	public CollectAdapter(Activity activity, List items, ListView listView, int type) {
		super(activity, 0, items);
		this.activity = activity;
		this.type = type;
		this.games = type == 0 ? null : new AppListAdapter(activity, items, listView);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (games != null) {
			return games.getView(position, convertView, parent);
		}
		View row = convertView != null ? convertView
				: activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
		CollectData data = (CollectData) getItem(position);
		((TextView) row.findViewById(android.R.id.text1)).setText(data.getTitle());
		((TextView) row.findViewById(android.R.id.text2)).setText(data.getDesc());
		return row;
	}
}
