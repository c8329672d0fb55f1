/*
 * Tests the rating dialog against the local AppServer. The opener's list is the static
 * CustomDialogActivity.commentList, set to an empty list before the dialog opens for app "101".
 * After a rating of 4 and a typed comment, the test waits for the "com.lorvaria.phsister.comment"
 * broadcast. It then checks the toast, that the list holds the new comment, that the input is
 * cleared, and that cancel finishes the dialog.
 */
package cn.lorvaria.phoneassist;

import static cn.lorvaria.phoneassist.MainPageTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;

import cn.lorvaria.phoneassist.common.AppCommentListData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.AppServer;

/**
 * The rating dialog: the comment goes to the server, and the refreshed comments come back to the
 * list its opener holds, with a broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomDialogActivityTest {

	@Before
	public void setUp() {
		AppServer.start();
	}

	@Test
	public void theCommentIsPostedAndTheListRefilled() throws Exception {
		// A new empty list, so nothing left from earlier can satisfy the contains check.
		CustomDialogActivity.commentList = new ArrayList<AppCommentListData>();
		Intent open = new Intent(RuntimeEnvironment.getApplication(), CustomDialogActivity.class).putExtra("id", "101");
		CustomDialogActivity dialog = Robolectric.buildActivity(CustomDialogActivity.class, open).setup().get();
		((RatingBar) dialog.findViewById(R.id.ratingbarId)).setRating(4);
		((EditText) dialog.findViewById(R.id.comment_edittext)).setText("很好玩的游戏");
		dialog.findViewById(R.id.comment_sub_btn_sure).performClick();
		// The test waits for the broadcast rather than a fixed time, and the list is read only
		// after it arrives.
		idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.lorvaria.phsister.comment".equals(i.getAction())));

		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.lorvaria.phsister.comment".equals(i.getAction())));
		List<String> comments = new ArrayList<String>();
		for (AppCommentListData c : CustomDialogActivity.commentList) {
			comments.add(c.getComment());
		}
		// On failure, the message shows every comment the list held.
		assertTrue(comments.toString(), comments.contains("很好玩的游戏"));
		assertEquals("", ((EditText) dialog.findViewById(R.id.comment_edittext)).getText().toString());

		// Cancel closes the dialog.
		dialog.findViewById(R.id.comment_sub_btn_cancle).performClick();
		assertTrue(dialog.isFinishing());
	}
}
