// Stand-in for the Umeng feedback SDK's Reply (com.umeng.fb.model), which no registry here serves.
// One message of the feedback conversation; a plain Reply is one the user wrote.
package com.umeng.fb.model;

public class Reply {

	private final String content;
	private final long datetime;
	/** Whether sync has delivered this user message. */
	boolean sent;

	Reply(String content, long datetime) {
		this.content = content;
		this.datetime = datetime;
	}

	public String getContent() {
		return content;
	}

	/** Epoch milliseconds of writing. */
	public long getDatetime() {
		return datetime;
	}
}
