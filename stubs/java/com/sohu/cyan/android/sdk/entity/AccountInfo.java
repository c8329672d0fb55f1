// Stand-in for the Sohu Cyan comment SDK's AccountInfo (com.sohu.cyan.android.sdk.entity), which no registry
// here serves. The signed-in user that CyanSdk posts comments as: the app's uid, nickname and avatar URL.
package com.sohu.cyan.android.sdk.entity;

public class AccountInfo {

	public String isv_refer_id;
	public String nickname;
	public String img_url;
}
