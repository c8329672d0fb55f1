/*
 * Install button of GameForGiftListPage items; acts exactly as InstallClickListener for the given
 * gift and app.
 */
package cn.lorvaria.phoneassist;

import cn.lorvaria.phoneassist.common.AppData;
import cn.lorvaria.phoneassist.common.GameForGiftData;

class ApkInstallClickListener extends InstallClickListener {

	ApkInstallClickListener(GameForGiftListPage page, GameForGiftData giftData, AppData app) {
		super(page, giftData, app);
	}
}
