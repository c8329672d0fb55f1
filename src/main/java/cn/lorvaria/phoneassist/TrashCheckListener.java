package cn.lorvaria.phoneassist;

import android.widget.CompoundButton;

/**
 * The category boxes of CleanTrashPage: selectAll tells whether all three are checked.
 */
class TrashCheckListener implements CompoundButton.OnCheckedChangeListener {
	private final CleanTrashPage page;

	TrashCheckListener(CleanTrashPage page) {
		this.page = page;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		page.selectAll = page.logCheckBox.isChecked() && page.thumbCheckBox.isChecked()
				&& page.emptyDirCheckBox.isChecked();
	}
}
