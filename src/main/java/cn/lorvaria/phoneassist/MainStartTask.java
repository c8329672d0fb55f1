/*
 * Sets the title's left icon from the saved uid and makes a click on that icon open the side menu.
 */
package cn.lorvaria.phoneassist;

import android.content.Context;
import android.view.View;

import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.imagetools.ImageViewLoader;

/**
 * Shows the user's face in the title's left icon, which opens the side menu.
 */
class MainStartTask implements Runnable {

	private final MainPage page;

	MainStartTask(MainPage page) {
		this.page = page;
	}

	@Override
	public void run() {
		// -1 is the default when the preferences hold no uid; in that case the bundled user_face
		// drawable is shown, otherwise the face image for that uid is loaded.
		int uid = page.getSharedPreferences("phoneassist", Context.MODE_PRIVATE).getInt("uid", -1);
		if (uid != -1) {
			ImageViewLoader.loadUserFace(page.titleLeftIcon, NetAddress.getUserInfoFace(uid));
		} else {
			page.titleLeftIcon.setImageResource(R.drawable.user_face);
		}
		page.titleLeftIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				page.resideMenu.openMenu();
			}
		});
	}
}
