/*
 * Lists DetailZiliaoListData entries by short title, reusing the app_detail_ziliao_title row
 * layout and inflating a new row for each position.
 */
package cn.lorvaria.phoneassist.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.DetailZiliaoListData;

import java.util.List;

public class ZiliaoListAdapter extends BaseAdapter {
	
	Context context;
	List<DetailZiliaoListData> items;
	
	public ZiliaoListAdapter(Context context,List<DetailZiliaoListData> items){
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows.
		if(items!=null){
			return items.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if(items!=null){
			return items.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every row is a new inflation.
		View v = View.inflate(context, R.layout.app_detail_ziliao_title, null);
		
		TextView tv_title = (TextView) v.findViewById(R.id.title);
		tv_title.setText(items.get(position).getShorttitle());
		return v;
	}
}
