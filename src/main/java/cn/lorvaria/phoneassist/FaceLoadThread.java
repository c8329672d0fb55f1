/*
 * Fetches the user record for page.userId on a background thread and parses it with NetAddress.
 * The first parsed value goes through the page's UI handler, which stores it as the page's
 * UserInfo and shows its username. A null first value ends the thread with no UI change. Any
 * exception is only logged.
 */
package cn.lorvaria.phoneassist;

import android.util.Log;

import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.common.UserInfo;
import cn.lorvaria.phoneassist.gametools.HttpUtils;

import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * Loads the logged-in user's information and shows the user's name on face sharing's entry page.
 */
class FaceLoadThread extends Thread {
	private final FaceSharingPage page;

	FaceLoadThread(FaceSharingPage page) {
		this.page = page;
	}

	@Override
	public void run() {
		try {
			InputStream in = HttpUtils.openStream(NetAddress.getUserInfo(String.valueOf(page.userId)), page);
			final Object[] infos;
			try {
				// The "\\A" delimiter makes the Scanner return the whole UTF-8 stream as one
				// token, which is then parsed as a single JSON object.
				infos = NetAddress.getUserInfoData(new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()));
			} finally {
				in.close();
			}
			if (infos[0] == null) {
				return;
			}
			page.uiHandler.post(new Runnable() {
				@Override
				public void run() {
					page.userInfo = (UserInfo) infos[0];
					page.nameText.setText(page.userInfo.getUsername());
				}
			});
		} catch (Exception e) {
			Log.e("FaceLoadThread", "user info not loaded", e);
		}
	}
}
