/*
 * Shows a list of suggestion strings, one text row each, reusing rows through a holder that keeps
 * the row's TextView.
 */
package cn.lorvaria.phoneassist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lorvaria.phoneassist.R;

import java.util.List;

public class SuggestAdapter extends BaseAdapter {
	List<String> items;
	Context context;
	String tag;

	public SuggestAdapter(Context context, List<String> items) {
		this.items = items;
		this.context = context;
	}

	@Override
	public int getItemViewType(int position) {
		// Every row has the single view type 0, so any recycled row fits any position.
		return 0;
	}

	@Override
	public int getCount() {
		// The list must be non-null; a null list makes this throw NullPointerException.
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
		SuggestViewHolder holder;
		if (convertView == null) {
			holder = new SuggestViewHolder();
			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.suggest_item, null);
			holder.textView = (TextView) convertView.findViewById(R.id.suggest_item_text);
			convertView.setTag(holder);
		} else {
			holder = (SuggestViewHolder) convertView.getTag();
		}
		holder.textView.setText(items.get(position));
		return convertView;
	}

	private class SuggestViewHolder {
		private TextView textView;
	}
}
