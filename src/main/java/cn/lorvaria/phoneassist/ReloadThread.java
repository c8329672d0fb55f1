/*
 * Syncs the app's default Umeng feedback conversation. When developer replies arrive, it sends a
 * runnable through FindPage's mainHandler that writes the reply count into messageBadge.
 * User-reply results are ignored.
 */
package cn.lorvaria.phoneassist;

import android.os.Message;
import android.view.View;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;

import java.util.List;

/**
 * Shows the number of feedback replies on FindPage's message badge.
 */
class ReloadThread implements Runnable {

	private final FindPage page;

	ReloadThread(FindPage page) {
		this.page = page;
	}

	@Override
	public void run() {
		new FeedbackAgent(page.getApplicationContext()).getDefaultConversation().sync(new Conversation.SyncListener() {
			@Override
			public void onSendUserReply(List<Reply> replyList) {
			}

			@Override
			public void onReceiveDevReply(final List<DevReply> replyList) {
				Message msg = Message.obtain();
				msg.obj = new Runnable() {
					@Override
					public void run() {
						// A null list counts as zero, and the badge shows only for a count above
						// zero.
						int count = replyList == null ? 0 : replyList.size();
						page.messageBadge.setText(count + "");
						page.messageBadge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
					}
				};
				page.mainHandler.sendMessage(msg);
			}
		});
	}
}
