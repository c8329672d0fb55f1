/*
 * Reuses the shared clean-list row, hides its box, and shows each CleanFile's icon, name and size.
 */
package cn.lorvaria.phoneassist.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.CleanFile;
import cn.lorvaria.phoneassist.common.FileUtils;

import java.util.List;

/**
 * The apps with a cache on CleanRAMPage: icon, name and cache size.
 */
public class RamListAdapter extends CleanListAdapter<CleanFile> {

	public RamListAdapter(Context context, List<CleanFile> apps) {
		super(context, apps);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = row(convertView, parent);
		// These rows are not selectable, so the box is hidden on every bind, recycled rows
		// included.
		convertView.findViewById(R.id.clean_item_check).setVisibility(View.GONE);
		CleanFile app = items.get(position);
		((ImageView) convertView.findViewById(R.id.clean_item_icon)).setImageDrawable(app.getIcons());
		((TextView) convertView.findViewById(R.id.clean_item_name)).setText(app.getName());
		((TextView) convertView.findViewById(R.id.clean_item_info)).setText(FileUtils.formatFileSize(app.getSize()));
		return convertView;
	}
}
