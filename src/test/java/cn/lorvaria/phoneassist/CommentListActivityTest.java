/*
 * Tests the comment list page over LocalNetwork's comment store, which setup empties before each
 * test. The Cyan comment SDK's account is set to the signed-in user. signIn and postComment are
 * public static so CommentReplyActivityTest can reuse them. postComment opens the page for an
 * article id, idles the main looper, types the text and presses send. The tests check a posted
 * comment and its vote, that a comment on an article whose topic failed to load stays off the
 * previous article, and the refusals of short text and of guests.
 */
package cn.lorvaria.phoneassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.phoneassist.usermanager.UserLoginPage;

import com.sohu.cyan.android.sdk.api.CallBack;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.entity.AccountInfo;
import com.sohu.cyan.android.sdk.exception.CyanException;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommentListActivityTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		LocalNetwork.freshCommentStore();
	}

	/** Signs in as the login pages do: uid in the prefs, the user as comment account. */
	public static void signIn(Application app, int uid, String name) {
		// Both halves are needed: the uid in the "phoneassist" prefs, and the SDK account whose
		// isv_refer_id is that uid as text and whose nickname is the name. The callback ignores
		// both success and error.
		app.getSharedPreferences("phoneassist", 0).edit().putInt("uid", uid).commit();
		AccountInfo account = new AccountInfo();
		account.isv_refer_id = "" + uid;
		account.nickname = name;
		CyanSdk.getInstance(app).setAccountInfo(account, new CallBack() {
			@Override
			public void success() {
			}

			@Override
			public void error(CyanException e) {
			}
		});
	}

	/** Opens the list as NewsDetailActivity does and posts one comment through it. */
	public static CommentListActivity postComment(Application app, String aid, String text) {
		Intent intent = new Intent(app, CommentListActivity.class).putExtra("aid", aid).putExtra("title", "新手攻略");
		CommentListActivity activity = Robolectric.buildActivity(CommentListActivity.class, intent).setup().get();
		// Idling before typing runs the work the page queued on creation. The idle after the click
		// runs what the send queued, so the caller reads the outcome directly.
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) activity.findViewById(R.id.et_comment_content)).setText(text);
		activity.findViewById(R.id.btn_send).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void postedCommentIsListedWithItsAuthor() {
		signIn(app, 7, "小明");
		CommentListActivity activity = postComment(app, "301", "这个游戏很好玩");

		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		ListView list = (ListView) activity.findViewById(R.id.app_comment_list);
		assertEquals(View.VISIBLE, list.getVisibility());
		// Exactly the one comment just posted.
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getChildAt(0);
		assertEquals("小明", ((TextView) row.findViewById(R.id.app_detail_comment_popname)).getText().toString());
		assertEquals("这个游戏很好玩", ((TextView) row.findViewById(R.id.app_detail_comment_neirong)).getText().toString());
		assertEquals("0", ((TextView) row.findViewById(R.id.ding_count)).getText().toString());
		// The input is cleared after a successful post.
		assertEquals("", ((EditText) activity.findViewById(R.id.et_comment_content)).getText().toString());

		// "ding" votes for the comment once its click animation ends, and shows the new count.
		row.findViewById(R.id.ding).performClick();
		// Two seconds of main-looper time are advanced, and the count is read only after that.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("1", ((TextView) row.findViewById(R.id.ding_count)).getText().toString());
		assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void commentOnAnArticleWhoseTopicFailedToLoadIsNotPostedToTheLastArticle() {
		signIn(app, 7, "小明");
		// The first article, 303, gets a valid comment before the failing one.
		postComment(app, "303", "第一篇文章的评论");
		// An article without an id: its topic does not load.
		postComment(app, "", "第二篇文章的评论");
		assertEquals("评论失败", ShadowToast.getTextOfLatestToast());

		// Opened again (an empty comment is refused), the first article lists its own comment alone.
		CommentListActivity first = postComment(app, "303", "");
		assertEquals(1, ((ListView) first.findViewById(R.id.app_comment_list)).getAdapter().getCount());
	}

	@Test
	public void shortCommentIsRefusedAndGuestIsSentToLogin() {
		signIn(app, 7, "小明");
		CommentListActivity activity = postComment(app, "302", "好玩");
		// "好玩" is two characters, under the five-character minimum named in the toast.
		assertEquals("评论最少5个字哦", ShadowToast.getTextOfLatestToast());
		// A refused comment leaves the list without an adapter.
		assertNull(((ListView) activity.findViewById(R.id.app_comment_list)).getAdapter());

		// uid -1 means no user is signed in, so the page starts UserLoginPage instead of posting.
		app.getSharedPreferences("phoneassist", 0).edit().putInt("uid", -1).commit();
		activity = postComment(app, "302", "没登录也想评论");
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(UserLoginPage.class.getName(), next.getComponent().getClassName());
		assertNull(((ListView) activity.findViewById(R.id.app_comment_list)).getAdapter());
	}
}
