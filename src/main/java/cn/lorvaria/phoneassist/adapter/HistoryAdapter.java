/*
 * Reuses the shared clean-list row, hides its box, and fills the icon, name and info line from the
 * ShareFileEntity at that position.
 */
package cn.lorvaria.phoneassist.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.ShareFileEntity;

import java.util.List;

/**
 * Shared files (the history, or the received files): icon, name, and size in MB with the time.
 */
public class HistoryAdapter extends CleanListAdapter<ShareFileEntity> {

	public HistoryAdapter(Context context, List<ShareFileEntity> files) {
		super(context, files);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = row(convertView, parent);
		// History rows are not selectable, so the box is hidden on every bind, recycled rows
		// included.
		convertView.findViewById(R.id.clean_item_check).setVisibility(View.GONE);
		ShareFileEntity file = items.get(position);
		((ImageView) convertView.findViewById(R.id.clean_item_icon)).setImageDrawable(file.getImage());
		((TextView) convertView.findViewById(R.id.clean_item_name)).setText(file.getGamename());
		// Without a receive time only the size is shown: a size of 12 gives "12M".
		String time = file.getRecevicetime() == null ? "" : "  " + file.getRecevicetime();
		((TextView) convertView.findViewById(R.id.clean_item_info)).setText(file.getSize() + "M" + time);
		return convertView;
	}
}
