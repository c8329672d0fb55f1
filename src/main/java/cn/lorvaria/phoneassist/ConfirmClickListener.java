/*
 * Builds one ShareFileEntity for each app that the adapter reports as checked, filling in its
 * label, package, version and size, and totals the count and size into FaceSharingSelectPage's
 * static fields. The list is kept on the page and sent, with the hotspot name and the totals, to
 * FaceSharingSendingPage, and then the select page closes.
 */
package cn.lorvaria.phoneassist;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import cn.lorvaria.phoneassist.adapter.AppListAdapter;
import cn.lorvaria.phoneassist.common.ShareFileEntity;

import java.util.ArrayList;

/**
 * Face sharing's next step: the checked apps, their count and size go to the sending page, which
 * opens the hotspot.
 */
class ConfirmClickListener implements View.OnClickListener {
	private final FaceSharingSelectPage page;

	ConfirmClickListener(FaceSharingSelectPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		ArrayList<ShareFileEntity> files = new ArrayList<ShareFileEntity>();
		// The totals are static, so they are reset before each count; otherwise a second tap would
		// add to the first one's numbers.
		FaceSharingSelectPage.selectedCount = 0;
		FaceSharingSelectPage.selectedSize = 0;
		for (PackageInfo app : page.appAdapter.getChecked()) {
			page.currentFile = new ShareFileEntity();
			page.currentFile.setGamename(app.applicationInfo.loadLabel(page.getPackageManager()).toString());
			page.currentFile.setPackagename(app.packageName);
			page.currentFile.setVersion(app.versionName);
			page.currentFile.setSize(AppListAdapter.sizeOf(app));
			files.add(page.currentFile);
			FaceSharingSelectPage.selectedCount++;
			// For example, two checked apps with sizes 3000 and 500 leave a count of 2 and a size
			// of 3500.
			FaceSharingSelectPage.selectedSize += page.currentFile.getSize();
		}
		page.selectedFiles = files;
		page.startActivity(new Intent(page, FaceSharingSendingPage.class).putExtra("ssidName", page.hotspotName)
				.putExtra("checkNum", FaceSharingSelectPage.selectedCount)
				.putExtra("sumSize", FaceSharingSelectPage.selectedSize).putExtra("sfEntityList", files));
		// Because this page is finished, going back from the sending page does not return here.
		page.finish();
	}
}
