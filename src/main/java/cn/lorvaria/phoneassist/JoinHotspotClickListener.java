package cn.lorvaria.phoneassist;

import android.content.Intent;
import android.view.View;

/**
 * Face sharing's "receive" button: the receiving page looks for a sender's hotspot.
 */
class JoinHotspotClickListener implements View.OnClickListener {
	private final FaceSharingPage page;

	JoinHotspotClickListener(FaceSharingPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.startActivity(new Intent(page, FaceSharingRecevicePage.class).putExtra("ssidName",
				"lorvaria_" + page.ssidInput.getText().toString().trim()));
	}
}
