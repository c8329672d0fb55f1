package cn.lorvaria.phoneassist;

import android.content.Intent;
import android.view.View;

/**
 * Face sharing's "send" button: the apps to send are picked first, for the hotspot named by the
 * name typed in.
 */
class CreateHotspotClickListener implements View.OnClickListener {
	private final FaceSharingPage page;

	CreateHotspotClickListener(FaceSharingPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.startActivity(new Intent(page, FaceSharingSelectPage.class).putExtra("ssidName",
				page.ssidInput.getText().toString().trim()));
	}
}
