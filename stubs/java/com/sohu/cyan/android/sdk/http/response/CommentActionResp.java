// Stand-in for the Sohu Cyan comment SDK's CommentActionResp (com.sohu.cyan.android.sdk.http.response), which
// no registry here serves. Answer of CyanSdk.commentAction: the comment's count after the action.
package com.sohu.cyan.android.sdk.http.response;

public class CommentActionResp {

	public int count;
}
