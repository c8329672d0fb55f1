package cn.lorvaria.phoneassist;

import android.content.DialogInterface;

/**
 * "Cancel the sharing?" declined: closes the dialog.
 */
class CancelDismissListener implements DialogInterface.OnClickListener {

	CancelDismissListener(FaceSharingSendingPage page) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
