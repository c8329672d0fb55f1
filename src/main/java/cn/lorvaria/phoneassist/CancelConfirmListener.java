package cn.lorvaria.phoneassist;

import android.content.DialogInterface;

/**
 * "Cancel the sharing?" confirmed: stops the sender and closes the page.
 */
class CancelConfirmListener implements DialogInterface.OnClickListener {
	private final FaceSharingSendingPage page;

	CancelConfirmListener(FaceSharingSendingPage page) {
		this.page = page;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (page.dataSender != null) {
			page.dataSender.stop();
		}
		dialog.dismiss();
		page.finish();
	}
}
