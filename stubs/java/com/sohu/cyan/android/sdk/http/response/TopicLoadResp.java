// Stand-in for the Sohu Cyan comment SDK's TopicLoadResp (com.sohu.cyan.android.sdk.http.response), which no
// registry here serves. Answer of CyanSdk.loadTopic: the topic's id, its first page of comments and the page
// count at the asked page size.
package com.sohu.cyan.android.sdk.http.response;

import com.sohu.cyan.android.sdk.entity.Comment;

import java.util.List;

public class TopicLoadResp {

	public long topic_id;
	public int total_page_no;
	public List<Comment> comments;
}
