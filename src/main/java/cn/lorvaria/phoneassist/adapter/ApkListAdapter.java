/*
 * Tracks the boxes the user has cleared rather than the checked ones, so every item counts as
 * checked until it is added to that set. getChecked walks the items in list order and returns
 * those not in the set. setAllChecked resets the set and redraws the list.
 */
package cn.lorvaria.phoneassist.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.CleanFile;
import cn.lorvaria.phoneassist.common.FileUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The APK files on CleanApkPage: icon, name, version and size, each with a box; all start checked.
 */
public class ApkListAdapter extends CleanListAdapter<CleanFile> {
	/**
	 * Lookups use CleanFile's equals and hashCode.
	 */
	private final Set<CleanFile> unchecked = new HashSet<CleanFile>();

	public ApkListAdapter(Context context, List<CleanFile> apks) {
		super(context, apks);
	}

	public void setAllChecked(boolean checked) {
		unchecked.clear();
		if (!checked) {
			// Unchecking all copies every item into the set; checking all just empties it.
			unchecked.addAll(items);
		}
		notifyDataSetChanged();
	}

	public List<CleanFile> getChecked() {
		List<CleanFile> checked = new ArrayList<CleanFile>();
		for (CleanFile apk : items) {
			if (!unchecked.contains(apk)) {
				checked.add(apk);
			}
		}
		// Returns a new list each call. For example, 3 items with one cleared gives 2, in list
		// order.
		return checked;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = row(convertView, parent);
		final CleanFile apk = items.get(position);
		((ImageView) convertView.findViewById(R.id.clean_item_icon)).setImageDrawable(apk.getIcons());
		((TextView) convertView.findViewById(R.id.clean_item_name)).setText(apk.getName());
		((TextView) convertView.findViewById(R.id.clean_item_info)).setText(apk.getVersionName() + "  "
				+ FileUtils.formatFileSize(apk.getSize()));
		final CheckBox box = (CheckBox) convertView.findViewById(R.id.clean_item_check);
		// Set on every bind because rows are recycled; otherwise a reused row would keep the
		// previous item's state.
		box.setChecked(!unchecked.contains(apk));
		// The box has already flipped when onClick runs, so isChecked is the new state, and no
		// redraw is needed.
		box.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (box.isChecked()) {
					unchecked.remove(apk);
				} else {
					unchecked.add(apk);
				}
			}
		});
		return convertView;
	}
}
