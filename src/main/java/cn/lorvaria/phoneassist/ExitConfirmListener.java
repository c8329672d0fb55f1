package cn.lorvaria.phoneassist;

import android.content.DialogInterface;

/**
 * Leaving face sharing's select page once the user confirms.
 */
class ExitConfirmListener implements DialogInterface.OnClickListener {
	private final FaceSharingSelectPage page;

	ExitConfirmListener(FaceSharingSelectPage page) {
		this.page = page;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		page.finish();
	}
}
