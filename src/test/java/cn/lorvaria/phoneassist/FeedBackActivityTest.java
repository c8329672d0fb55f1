/*
 * Checks the feedback conversation page. The page opens with one greeting row. Sending trims the
 * text, appends it as a dated reply and clears the input. The reply is still there when the page
 * is built again. A blank message is refused with a toast, and the list is left unchanged.
 */
package cn.lorvaria.phoneassist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.fb.model.Reply;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

	/**
	 * Builds a new row view from the adapter each time, so the test reads what the adapter would
	 * render for that position.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row) {
		return ((TextView) row.findViewById(R.id.umeng_fb_reply_content)).getText().toString();
	}

	@Test
	public void sentMessageJoinsTheConversation() {
		FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) activity.findViewById(R.id.umeng_fb_reply_list);
		// Before anything is sent, the only row is the greeting, and it has no date.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("你好，我是产品经理，欢迎您给我们提供产品使用感受和建议。", text(row(list, 0)));
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.umeng_fb_reply_date).getVisibility());

		EditText input = (EditText) activity.findViewById(R.id.umeng_fb_reply_content);
		// The leading and trailing spaces are trimmed before sending, as the reply content below
		// shows.
		input.setText("  下载到一半会停住  ");
		activity.findViewById(R.id.umeng_fb_send).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(2, list.getAdapter().getCount());
		assertEquals("下载到一半会停住", text(row(list, 1)));
		assertEquals("下载到一半会停住", ((Reply) list.getItemAtPosition(1)).getContent());
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.umeng_fb_reply_date).getVisibility());
		// After a successful send, the input box is emptied.
		assertEquals("", input.getText().toString());

		// The conversation is kept: the page opened again shows the message.
		FeedBackActivity reopened = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		ListView again = (ListView) reopened.findViewById(R.id.umeng_fb_reply_list);
		assertEquals("下载到一半会停住", text(row(again, 1)));
	}

	@Test
	public void blankMessageIsRefused() {
		FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.umeng_fb_reply_content)).setText("   ");
		activity.findViewById(R.id.umeng_fb_send).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Whitespace-only text counts as empty: a toast asks for content, and the conversation
		// keeps only its greeting.
		assertEquals("请输入内容！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ((ListView) activity.findViewById(R.id.umeng_fb_reply_list)).getAdapter().getCount());
	}
}
