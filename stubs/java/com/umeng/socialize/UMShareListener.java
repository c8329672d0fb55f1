// Stand-in for the Umeng share/sign-in SDK's UMShareListener (com.umeng.socialize), which no registry here
// serves. Answer of ShareAction.share.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {

	void onStart(SHARE_MEDIA media);

	void onResult(SHARE_MEDIA media);

	void onError(SHARE_MEDIA media, Throwable t);

	void onCancel(SHARE_MEDIA media);
}
