/*
 * Each row reflects one FilesData, and its box writes the user's choice straight back into that
 * object, so the caller reads selections from the list itself.
 */
package cn.lorvaria.phoneassist.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.FileUtils;
import cn.lorvaria.phoneassist.common.FilesData;

import java.util.List;

/**
 * The matched folders on CleanTrashPage: name, size and a box that sets the folder's ischeck.
 */
public class TrashListAdapter extends CleanListAdapter<FilesData> {

	public TrashListAdapter(Context context, List<FilesData> folders) {
		super(context, folders);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = row(convertView, parent);
		final FilesData folder = items.get(position);
		((TextView) convertView.findViewById(R.id.clean_item_name)).setText(folder.getFileName());
		((TextView) convertView.findViewById(R.id.clean_item_info)).setText(FileUtils.formatFileSize(folder.getFilesizes()));
		final CheckBox box = (CheckBox) convertView.findViewById(R.id.clean_item_check);
		// The box is set from the model on every bind because a recycled row still shows the
		// previous folder's state.
		box.setChecked(folder.isIscheck());
		// A click listener rather than a change listener is used, so the setChecked call above
		// never writes back. It is replaced on each bind, so it always updates the folder
		// currently shown.
		box.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				folder.setIscheck(box.isChecked());
			}
		});
		return convertView;
	}
}
