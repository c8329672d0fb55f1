// Stand-in for the Umeng share/sign-in SDK's UMAuthListener (com.umeng.socialize), which no registry here
// serves. Answer of UMShareAPI.getPlatformInfo.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public interface UMAuthListener {

	void onStart(SHARE_MEDIA media);

	void onComplete(SHARE_MEDIA media, int action, Map<String, String> data);

	void onError(SHARE_MEDIA media, int action, Throwable t);

	void onCancel(SHARE_MEDIA media, int action);
}
