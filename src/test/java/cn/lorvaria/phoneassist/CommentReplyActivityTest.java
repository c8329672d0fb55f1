/*
 * Tests the reply page reached by tapping a comment, with a fresh comment store and user 8 signed
 * in through CommentListActivityTest's helpers. The reply intent is taken from the comment list's
 * started activities and opened by hand. Replies are sent through its input and read back through
 * the adapter. One test checks newest-first order and that replies stay off the top-level comment
 * list; the other checks that a blank reply is refused.
 */
package cn.lorvaria.phoneassist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommentReplyActivityTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		LocalNetwork.freshCommentStore();
		CommentListActivityTest.signIn(app, 8, "阿杰");
	}

	/**
	 * Sets the text, presses send and idles the main looper, so the toast and the list are current
	 * when the caller checks them.
	 */
	private static void reply(CommentReplyActivity activity, String text) {
		((EditText) activity.findViewById(R.id.reply_content)).setText(text);
		activity.findViewById(R.id.btn_send).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Builds the row for a position through the adapter, so rows are read even when the list has
	 * not laid them out since the last change.
	 */
	private static String content(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.convertion_content)).getText().toString();
	}

	@Test
	public void repliesToTappedCommentNewestFirst() {
		CommentListActivity commentList = CommentListActivityTest.postComment(app, "401", "求一个通关攻略");
		ListView comments = (ListView) commentList.findViewById(R.id.app_comment_list);
		// Tapping the first row starts CommentReplyActivity, with the comment's text in the
		// intent.
		comments.performItemClick(comments.getChildAt(0), 0, 0);
		Intent intent = shadowOf(commentList).getNextStartedActivity();
		assertEquals("求一个通关攻略", intent.getStringExtra("convertion_content"));

		CommentReplyActivity activity = Robolectric.buildActivity(CommentReplyActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView replies = (ListView) activity.findViewById(R.id.lv_replies);
		assertEquals(0, replies.getAdapter().getCount());

		reply(activity, "第三关先打左边");
		assertEquals("回复成功！", ShadowToast.getTextOfLatestToast());
		// One minute passes on the looper, so the second reply is a minute later than the first
		// before the order is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		reply(activity, "谢谢，过了");
		assertEquals(2, replies.getAdapter().getCount());
		// Position 0 holds the later reply.
		assertEquals("谢谢，过了", content(replies, 0));
		assertEquals("第三关先打左边", content(replies, 1));
		assertEquals("", ((EditText) activity.findViewById(R.id.reply_content)).getText().toString());

		// A reply quotes its comment, so the comment list keeps only the comment itself.
		CommentListActivity reopened = Robolectric.buildActivity(CommentListActivity.class, commentList.getIntent())
				.setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((ListView) reopened.findViewById(R.id.app_comment_list)).getAdapter().getCount());
	}

	@Test
	public void blankReplyIsRefused() {
		CommentListActivity commentList = CommentListActivityTest.postComment(app, "402", "这个版本卡不卡");
		ListView comments = (ListView) commentList.findViewById(R.id.app_comment_list);
		comments.performItemClick(comments.getChildAt(0), 0, 0);
		CommentReplyActivity activity = Robolectric
				.buildActivity(CommentReplyActivity.class, shadowOf(commentList).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		// A reply of only spaces counts as blank.
		reply(activity, "   ");
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) activity.findViewById(R.id.lv_replies)).getAdapter().getCount());
	}
}
