/*
 * Syncs the default feedback conversation through the feedback SDK and, when developer replies
 * arrive, shows a notification whose text and count give the number of replies.
 */
package cn.lorvaria.phoneassist;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;

import java.util.List;

/**
 * Fetches the feedback conversation and tells of new replies in a notification.
 */
class MainDelayedTask implements Runnable {

	private final MainPage page;

	MainDelayedTask(MainPage page) {
		this.page = page;
	}

	@Override
	public void run() {
		new FeedbackAgent(page.getApplicationContext()).getDefaultConversation().sync(new Conversation.SyncListener() {
			@Override
			public void onSendUserReply(List<Reply> replyList) {
			}

			@Override
			public void onReceiveDevReply(List<DevReply> replyList) {
				// A null or empty list adds no notification; with 3 replies, for example, both
				// texts read 3 and notifyFeedback gets 3.
				if (replyList != null && replyList.size() > 0) {
					int replies = replyList.size();
					MainPage.createNotification(page, "您有" + replies + "条反馈回复消息", R.drawable.icon_noice);
					MainPage.setNotificationView(page, "反馈回复消息", "您有" + replies + "条反馈回复消息，点击查看", R.drawable.icon);
					MainPage.notifyFeedback(page, replies);
				}
			}
		});
	}
}
