// Stand-in for the Umeng feedback SDK's FeedbackAgent (com.umeng.fb), which no registry here serves.
// A small working replacement: the conversation is kept on the device (see Conversation).
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;

public class FeedbackAgent {

	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context.getApplicationContext();
	}

	/** The app's one feedback conversation, with everything the user has sent so far. */
	public Conversation getDefaultConversation() {
		return new Conversation(context);
	}
}
