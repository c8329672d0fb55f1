/*
 * Copies the tapped TestApp's id, did, short title and icon into a new AppItemData, then opens the
 * detail screen with it.
 */
package cn.lorvaria.phoneassist;

import android.content.Intent;
import android.view.View;

import cn.lorvaria.phoneassist.common.AppItemData;
import cn.lorvaria.phoneassist.common.TestApp;

/**
 * A tapped test opens its game's detail.
 */
public class TestItemClick implements View.OnClickListener {
	private final NewTestActivity activity;
	private final TestApp app;

	public TestItemClick(NewTestActivity activity, TestApp app) {
		this.activity = activity;
		this.app = app;
	}

	@Override
	public void onClick(View v) {
		AppItemData data = new AppItemData();
		data.setId(app.getId());
		data.setDid(app.getDid());
		// The short title fills the title field, so the detail screen starts from the short name.
		data.setTitle(app.getShorttitle());
		data.setIcon(app.getIcon());
		// Sent as the "data" extra, which requires AppItemData to be Serializable or Parcelable
		// for this putExtra call.
		activity.startActivity(new Intent(activity, LorvaRiaAppDetailActivity.class).putExtra("data", data));
	}
}
