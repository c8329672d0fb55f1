/*
 * Binds reply entries, each a map holding nickname, time, content and an address under "replyAdr",
 * to rows of the topicdetail_convertion_item layout, caching the four text views in a holder
 * stored as the row's tag.
 */
package cn.lorvaria.phoneassist.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lorvaria.phoneassist.R;

import java.util.HashMap;
import java.util.List;

public class ConvertionAdapter extends BaseAdapter {
	private Context							context;
	private List<HashMap<String, Object>>	data;

	public ConvertionAdapter(Activity activity, List<HashMap<String, Object>> list) {
		this.context = activity;
		this.data = list;

	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView is never asked for a row in that case.
		if (data != null) {
			return data.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		if (data != null) {
			return data.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HashMap<String, Object> map = data.get(position);
		ConvertionViewHolder holder;
		if (convertView == null) {
			holder = new ConvertionViewHolder();
			convertView = View.inflate(context, R.layout.topicdetail_convertion_item, null);
			holder.personView = (TextView) convertView.findViewById(R.id.convertion_person);
			holder.timeView = (TextView) convertView.findViewById(R.id.convertion_time);
			holder.contentView = (TextView) convertView.findViewById(R.id.convertion_content);
			holder.adrView = (TextView) convertView.findViewById(R.id.convertion_adr);
			convertView.setTag(holder);

		} else {
			holder = (ConvertionViewHolder) convertView.getTag();
		}
		// Each value is cast to String and then joined with "", so a missing key shows the text
		// "null" instead of throwing; a value of another type throws ClassCastException.
		holder.personView.setText((String) map.get("nickname") + "");
		holder.timeView.setText((String) map.get("time") + "");
		holder.contentView.setText((String) map.get("content") + "");
		holder.adrView.setText((String) map.get("replyAdr") + "");
		return convertView;
	}

	private class ConvertionViewHolder {
		private TextView	personView;
		private TextView	timeView;
		private TextView	contentView;
		private TextView	adrView;
	}
}
