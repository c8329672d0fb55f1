// Stand-in for the Sohu Cyan comment SDK's Comment (com.sohu.cyan.android.sdk.entity), which no registry here
// serves. One stored comment or reply; for a reply, comments holds the comment it answers (the quoted floor),
// so a top-level comment has an empty comments list.
package com.sohu.cyan.android.sdk.entity;

import java.util.ArrayList;
import java.util.List;

public class Comment {

	public long comment_id;
	public String content;
	/** Epoch milliseconds. */
	public long create_time;
	public float score;
	public int support_count;
	public int reply_count;
	public String ip_location;
	public Passport passport;
	public List<Comment> comments = new ArrayList<Comment>();
}
