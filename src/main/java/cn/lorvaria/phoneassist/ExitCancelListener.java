/*
 * Only closes the exit dialog, so the user stays on the select page.
 */
package cn.lorvaria.phoneassist;

import android.content.DialogInterface;

/**
 * Staying on face sharing's select page.
 */
class ExitCancelListener implements DialogInterface.OnClickListener {
	ExitCancelListener(FaceSharingSelectPage page) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
