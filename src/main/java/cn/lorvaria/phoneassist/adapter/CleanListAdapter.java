package cn.lorvaria.phoneassist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.lorvaria.phoneassist.R;

import java.util.List;

/**
 * What the lists of files share (cleaning, sharing history): the items, and the row layout with
 * icon, name, info and box.
 */
abstract class CleanListAdapter<T> extends BaseAdapter {
	final Context context;
	final List<T> items;

	CleanListAdapter(Context context, List<T> items) {
		this.context = context;
		this.items = items;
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

	View row(View convertView, ViewGroup parent) {
		return convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.clean_list_item, parent, false);
	}
}
