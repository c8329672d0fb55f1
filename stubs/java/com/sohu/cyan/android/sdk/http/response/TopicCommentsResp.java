// Stand-in for the Sohu Cyan comment SDK's TopicCommentsResp (com.sohu.cyan.android.sdk.http.response), which
// no registry here serves. Answer of CyanSdk.getTopicComments: one page of a topic's comments.
package com.sohu.cyan.android.sdk.http.response;

import com.sohu.cyan.android.sdk.entity.Comment;

import java.util.List;

public class TopicCommentsResp {

	public long topic_id;
	public List<Comment> comments;
}
