// Stand-in for the Umeng share/sign-in SDK's UMWeb (com.umeng.socialize.media), which no registry here
// serves. Plain stand-in: a web card to share; nothing is shared in this build.
package com.umeng.socialize.media;

public class UMWeb {

	public UMWeb(String url) {
	}

	public void setTitle(String title) {
	}

	public void setThumb(UMImage thumb) {
	}

	public void setDescription(String description) {
	}
}
