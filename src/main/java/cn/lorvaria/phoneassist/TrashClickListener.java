/*
 * One listener serves several views on CleanTrashPage and chooses its action by the clicked view's
 * id. The rows and the select-all box change checkbox and folder flags. The clean button adds up
 * the counts and sizes that CleanPage gathered earlier, deletes the checked items and closes the
 * page.
 */
package cn.lorvaria.phoneassist;

import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import cn.lorvaria.phoneassist.common.FilesData;

/**
 * CleanTrashPage's clicks: the header closes the page, a row flips its box, the select-all box
 * sets every box, and the clean button deletes what is checked (logs, thumbnails, empty folders,
 * the checked matched folders) and shows what was freed.
 */
class TrashClickListener implements View.OnClickListener {
	private final CleanTrashPage page;

	TrashClickListener(CleanTrashPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		// Ids not listed here fall through and do nothing.
		switch (v.getId()) {
		case R.id.clean_header:
			page.finish();
			break;
		case R.id.trash_log_row:
			page.logCheckBox.toggle();
			break;
		case R.id.thumbnail_row:
			page.thumbCheckBox.toggle();
			break;
		case R.id.empty_row:
			page.emptyDirCheckBox.toggle();
			break;
		case R.id.trash_select_all:
			// A CheckBox flips itself before its click listener runs, so this reads the new state
			// and copies it everywhere.
			boolean checked = ((CheckBox) v).isChecked();
			page.logCheckBox.setChecked(checked);
			page.thumbCheckBox.setChecked(checked);
			page.emptyDirCheckBox.setChecked(checked);
			// The flags sit on the static CleanPage.trashFiles list, so CleanPage sees the same
			// changes.
			for (FilesData folder : CleanPage.trashFiles) {
				folder.setIscheck(checked);
			}
			// trashAdapter may be null when no folder list was built; the flags still change.
			if (page.trashAdapter != null) {
				page.trashAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.scan_button:
			clean();
			break;
		}
	}

	private void clean() {
		int count = 0;
		long freed = 0;
		// Counts and sizes come from CleanPage's earlier scan, not from what this delete actually
		// removes.
		if (page.logCheckBox.isChecked()) {
			count += CleanPage.logCount;
			freed += CleanPage.logSize;
			CleanPageCleanClickListener.deletePaths(CleanPage.logFilePaths);
		}
		if (page.thumbCheckBox.isChecked()) {
			count += CleanPage.thumbnailCount;
			freed += CleanPage.thumbnailSize;
			CleanPageCleanClickListener.deleteThumbnails(Environment.getExternalStorageDirectory());
		}
		if (page.emptyDirCheckBox.isChecked()) {
			count += CleanPage.emptyDirCount;
			freed += CleanPage.emptyDirSize;
			CleanPageCleanClickListener.deletePaths(CleanPage.emptyDirPaths);
		}
		// Each checked folder adds one item and its recorded size. For example, 3 logs of 2,048
		// bytes plus one folder of 10,000 bytes gives count 4 and freed 12,048.
		for (FilesData folder : CleanPage.trashFiles) {
			if (folder.isIscheck()) {
				count++;
				freed += folder.getFilesizes();
			}
		}
		// A zero count returns before the folders are touched, and the page stays open.
		if (count == 0) {
			Toast.makeText(page, R.string.nothing_to_clean, Toast.LENGTH_SHORT).show();
			return;
		}
		// Receives the whole list and true; deleteFolders decides what to remove for each folder.
		CleanPageCleanClickListener.deleteFolders(CleanPage.trashFiles, true);
		CleanPageCleanClickListener.showFreed(page, freed);
		page.finish();
	}
}
