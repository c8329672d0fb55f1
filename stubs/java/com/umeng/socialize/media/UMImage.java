// Stand-in for the Umeng share/sign-in SDK's UMImage (com.umeng.socialize.media), which no registry here
// serves. Plain stand-in: an image to share, by URL or resource id; nothing is shared in this build.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	public enum CompressStyle {
		SCALE
	}

	public CompressStyle compressStyle;

	public UMImage(Context context, String url) {
	}

	public UMImage(Context context, int resId) {
	}

	public void setThumb(UMImage thumb) {
	}
}
