/*
 * Lists news titles and, when a row is tapped, asks FloatViewManager to show the strategy detail
 * view for that item's id. The constructor installs the click listener on the given ListView,
 * replacing any listener it already had.
 */
package cn.lorvaria.phoneassist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.AppNewsListData;
import cn.lorvaria.phoneassist.view.FloatViewManager;

import java.util.List;

public class NewsListAdapter extends ArrayAdapter<AppNewsListData> {

	public NewsListAdapter(Context context, int resource, List<AppNewsListData> objects, ListView mListView) {
		// ArrayAdapter keeps resource, but getView inflates strategy_item itself.
		super(context, resource, objects);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows reporting id -1 are ignored. Other rows open the strategy detail view for that item's
				// id.
				if (id != -1) {
					AppNewsListData data = getItem(position);
					FloatViewManager.getInstance(getContext()).showStrategyDetailView(data.getId());
				}
			}
		});
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppNewsListData data = getItem(position);
		// The holder is stored as the row's tag, yet the title view is looked up on convertView on
		// every bind.
		MyCardViewHolder viewHolder = null;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.strategy_item, null);
			viewHolder = new MyCardViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MyCardViewHolder) convertView.getTag();
		}

		TextView textView = (TextView) convertView.findViewById(R.id.float_layer_stratdgy_item_text);
		textView.setText(data.getTitle());
		return convertView;
	}
}
