// Stand-in for the Sohu Cyan comment SDK's comment author (com.sohu.cyan.android.sdk.entity), which no
// registry here serves: who wrote a Comment.
package com.sohu.cyan.android.sdk.entity;

public class Passport {

	public String nickname;
	public String img_url;
}
