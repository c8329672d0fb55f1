// Stand-in for the Umeng share/sign-in SDK's UMShareAPI (com.umeng.socialize), which no registry here serves.
// Plain stand-in: it tells whether a platform's client app is installed, but this build has no sign-in SDK,
// so an authorisation always ends in onError and there is no grant to revoke.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {

	private static UMShareAPI instance;

	public static synchronized UMShareAPI get(Context context) {
		if (instance == null) {
			instance = new UMShareAPI();
		}
		return instance;
	}

	public boolean isInstall(Activity activity, SHARE_MEDIA media) {
		try {
			activity.getPackageManager().getPackageInfo(media.getClientPackage(), 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public void getPlatformInfo(Activity activity, SHARE_MEDIA media, UMAuthListener listener) {
		listener.onStart(media);
		listener.onError(media, 0, new UnsupportedOperationException("no sign-in SDK for " + media));
	}

	public void deleteOauth(Activity activity, SHARE_MEDIA media, UMAuthListener listener) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
