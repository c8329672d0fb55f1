/*
 * Lists strategy articles by title and opens the tapped article's detail in the float window. The
 * constructor registers the click listener on the ListView it receives, replacing any listener
 * already set there. A click passes the item's id to FloatLayerWindowManager.showStrategyDetail.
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
import cn.lorvaria.phoneassist.view.FloatLayerWindowManager;

import java.util.List;

public class FloatStrategyAdapter extends ArrayAdapter<AppNewsListData> {

	public FloatStrategyAdapter(Context context, int textViewResourceId, List<AppNewsListData> objects, ListView listView) {
		super(context, textViewResourceId, objects);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Clicks whose id is -1, which ListView reports for header and footer
						// rows, are skipped.
						if(id!=-1){
							AppNewsListData appNewsListData = getItem(position);
							FloatLayerWindowManager.getInstance(getContext()).showStrategyDetail(appNewsListData.getId());
						}
					}

				});
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final AppNewsListData appListItemData = getItem(position);

		View rowView = convertView;
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.strategy_item, null);
			// cache view fields into the holder
			ViewCache viewCache = new ViewCache(rowView);
			// associate the holder with the view for later lookup
			rowView.setTag(viewCache);
		} else {
			// view is already created, get the holder instance from the view
			ViewCache tag = (ViewCache) rowView.getTag();
		}
		// The title view is looked up on every bind rather than read from the ViewCache.
		TextView titleView = (TextView) rowView.findViewById(R.id.float_layer_stratdgy_item_text);
		titleView.setText(appListItemData.getTitle());

		return rowView;
	}

}
