// Stand-in for the Umeng share/sign-in SDK's UMShareAPI (com.umeng.socialize), which no registry here serves.
// Plain stand-in: it tells whether a platform's client app is installed (from the package manager); when it is,
// an authorisation completes with an identity for that platform and this phone (openid/uid, unionid, name,
// iconurl, access_token), the same each time; without the app it ends in onError. There is no grant to revoke.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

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
		if (!isInstall(activity, media)) {
			listener.onError(media, 0, new IllegalStateException(media.getClientPackage() + " is not installed"));
			return;
		}
		String phone = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID) + Build.FINGERPRINT;
		String id = media.name().toLowerCase(Locale.ROOT) + Integer.toHexString(phone.hashCode());
		Map<String, String> map = new HashMap<String, String>();
		map.put("openid", id);
		map.put("uid", id);
		map.put("unionid", "union" + Integer.toHexString(phone.hashCode()));
		map.put("access_token", "token" + id);
		map.put("name", media.name().toLowerCase(Locale.ROOT) + "用户" + id.substring(id.length() - 4));
		map.put("iconurl", "");
		listener.onComplete(media, 2, map);
	}

	public void deleteOauth(Activity activity, SHARE_MEDIA media, UMAuthListener listener) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
