// Stand-in for the Umeng share/sign-in SDK's ShareAction (com.umeng.socialize), which no registry here serves.
// Plain stand-in: share() reports a result to the callback when the platform's client app is installed (the
// package manager knows it), and an error when it is not; nothing is sent.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

	private SHARE_MEDIA platform;
	private UMShareListener callback;

	private final Activity activity;

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction withText(String text) {
		return this;
	}

	public ShareAction withSubject(String subject) {
		return this;
	}

	public ShareAction withMedia(UMWeb web) {
		return this;
	}

	public ShareAction withMedia(UMImage image) {
		return this;
	}

	public ShareAction setCallback(UMShareListener callback) {
		this.callback = callback;
		return this;
	}

	public void share() {
		if (callback == null) {
			return;
		}
		if (UMShareAPI.get(activity).isInstall(activity, platform)) {
			callback.onStart(platform);
			callback.onResult(platform);
		} else {
			callback.onError(platform, new IllegalStateException(platform.getClientPackage() + " is not installed"));
		}
	}
}
