// Stand-in for the Umeng feedback SDK's DevReply (com.umeng.fb.model), which no registry here serves.
// A message from the developer side. Only the SDK makes these, so the constructor is private.
package com.umeng.fb.model;

public class DevReply extends Reply {

	private DevReply(String content, String appkey, String userId, String feedbackId, String userName) {
		super(content, System.currentTimeMillis());
	}
}
