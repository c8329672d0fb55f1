// Stand-in for the Sohu Cyan comment SDK's CommentReplyResp (com.sohu.cyan.android.sdk.http.response), which
// no registry here serves. Answer of CyanSdk.commentReplies: one page of the replies to a comment.
package com.sohu.cyan.android.sdk.http.response;

import com.sohu.cyan.android.sdk.entity.Comment;

import java.util.List;

public class CommentReplyResp {

	public List<Comment> comments;
}
