/*
 * Drives AppCommentFragment, the comment page for one game, with a signed-in user and a comment
 * store that LocalNetwork resets before each test. The show helpers host a new fragment in a fresh
 * activity and pass the game id and name as arguments. post opens the input box, types the text
 * and submits it, then drains the main looper so the result is on screen. The tests cover posting,
 * voting, replying through CommentReplyActivity, keeping comments on the game they were posted
 * from, loading the next page of 20 on scroll and the five-character minimum.
 */
package cn.lorvaria.phoneassist.fragment2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.phoneassist.CommentListActivityTest;
import cn.lorvaria.phoneassist.CommentReplyActivity;
import cn.lorvaria.phoneassist.LocalNetwork;
import cn.lorvaria.phoneassist.R;

import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.SubmitResp;

import java.time.Duration;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A game's comments: the list, a new comment and a reply posted and shown, a vote, the next page on
 * scrolling, and an empty comment refused.
 */
@RunWith(RobolectricTestRunner.class)
public class AppCommentFragmentTest {
	private Application app;
	private AppCompatActivity host;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The comment store is emptied so counts start at zero. The signed-in user 7 named "小明" is
		// the author shown on posted comments.
		LocalNetwork.freshCommentStore();
		CommentListActivityTest.signIn(app, 7, "小明");
	}

	/** The comment page of game 101. */
	private View show() {
		return show(101, "星海传说");
	}

	/** A game's comment page, as MainAppDetail hands it the game's id and name. */
	private View show(int id, String name) {
		// Each call replaces host, so getNextStartedActivity reads the activity made by the latest
		// show.
		host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		AppCommentFragment comments = new AppCommentFragment();
		Bundle args = new Bundle();
		args.putSerializable("id", id);
		args.putSerializable("name", name);
		comments.setArguments(args);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, comments).commitNow();
		// Draining the looper lets the initial comment load finish before callers inspect the
		// view.
		shadowOf(Looper.getMainLooper()).idle();
		return comments.getView();
	}

	private static void post(View page, String text) {
		// The commit button only opens the input, and the sure button then submits the typed text.
		page.findViewById(R.id.dct_commit).performClick();
		((EditText) page.findViewById(R.id.comment_edittext)).setText(text);
		page.findViewById(R.id.comment_sub_btn_sure).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String row(ListView list, int position, int id) {
		// A fresh row view is built from the adapter for the position, so rows that are not on
		// screen can be read too.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void aPostedCommentIsShownVotedForAndRepliedTo() {
		View page = show();
		// With no comments the empty view is shown.
		assertEquals(View.VISIBLE, page.findViewById(R.id.emety).getVisibility());

		post(page, "画面很棒，剧情也不错");
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		ListView list = (ListView) page.findViewById(R.id.app_comment_list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("画面很棒，剧情也不错", row(list, 0, R.id.app_detail_comment_neirong));
		assertEquals("小明", row(list, 0, R.id.app_detail_comment_popname));

		// The row actually on screen is used, so the vote count read back is the one the list
		// displays.
		View shown = list.getChildAt(0);
		shown.findViewById(R.id.ding).performClick();
		// The clock is advanced two seconds so that any delayed work queued by the vote runs
		// before the count is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("1", ((TextView) shown.findViewById(R.id.ding_count)).getText().toString());
		assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());

		list.performItemClick(shown, 0, 0);
		Intent open = shadowOf(host).getNextStartedActivity();
		assertEquals(CommentReplyActivity.class.getName(), open.getComponent().getClassName());
		// The reply activity is built from the very intent the comment tap started, so it receives
		// the comment it replies to.
		CommentReplyActivity reply = Robolectric.buildActivity(CommentReplyActivity.class, open).setup().get();
		((EditText) reply.findViewById(R.id.reply_content)).setText("同意，舰队很好看");
		reply.findViewById(R.id.btn_send).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView replies = (ListView) reply.findViewById(R.id.lv_replies);
		assertEquals(1, replies.getAdapter().getCount());
		assertEquals("同意，舰队很好看", row(replies, 0, R.id.convertion_content));
	}

	@Test
	public void aCommentPostedOnAGamesPageStaysOnThatGameWhenAnotherGamesPageIsOpen() {
		View first = show();
		// A second game's page is opened, but a post from the first page must still land under
		// game 101. Reopening game 102 later shows no adapter, so nothing was filed there.
		show(102, "王国纪元");
		post(first, "星海传说的评论内容");
		ListView list = (ListView) first.findViewById(R.id.app_comment_list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("星海传说的评论内容", row(list, 0, R.id.app_detail_comment_neirong));

		View again = show(102, "王国纪元");
		assertEquals(null, ((ListView) again.findViewById(R.id.app_comment_list)).getAdapter());
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPage() {
		View first = show();
		// 25 comments is more than one page of 20. With the newest first, page 1 holds comments 25
		// down to 6.
		for (int i = 1; i <= 25; i++) {
			post(first, "第" + i + "条评论内容");
		}
		View page = show();
		ListView list = (ListView) page.findViewById(R.id.app_comment_list);
		assertEquals(20, list.getAdapter().getCount());
		assertEquals("第25条评论内容", row(list, 0, R.id.app_detail_comment_neirong));

		// Selecting the last row and laying out the list brings the end into view, which loads the
		// other 5. Position 24 then holds the first comment.
		list.setSelection(19);
		list.layout(0, 0, 480, 800);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(25, list.getAdapter().getCount());
		assertEquals("第1条评论内容", row(list, 24, R.id.app_detail_comment_neirong));
	}

	@Test
	public void aCommentTooShortOrEmptyIsRefusedAndNothingIsPosted() {
		View page = show();
		// Both "" and the two-character "好玩" are under five characters, so each is refused with
		// the same toast.
		post(page, "");
		assertEquals("评论最少5个字哦", ShadowToast.getTextOfLatestToast());
		post(page, "好玩");
		assertEquals("评论最少5个字哦", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, page.findViewById(R.id.emety).getVisibility());
		// No adapter means neither attempt posted anything.
		assertEquals(null, ((ListView) page.findViewById(R.id.app_comment_list)).getAdapter());
	}

	@Test
	public void aCommentWhoseRepliesFillTheFirstPageIsListedFromTheNextPage() throws Exception {
		View first = show();
		post(first, "画面很棒，剧情也不错");
		ListView list = (ListView) first.findViewById(R.id.app_comment_list);
		// Adapter items are HashMaps, and the comment's id is stored under "commendid" as a Long.
		long commentId = (Long) ((HashMap<?, ?>) list.getAdapter().getItem(0)).get("commendid");
		CyanRequestListener<SubmitResp> ignored = new CyanRequestListener<SubmitResp>() {
			@Override
			public void onRequestSucceeded(SubmitResp result) {
			}

			@Override
			public void onRequestFailed(CyanException e) {
			}
		};
		// Twenty replies are attached to that comment through the SDK directly, using the
		// fragment's topicId so they land on the same game's topic.
		for (int i = 1; i <= 20; i++) {
			CyanSdk.getInstance(app).submitComment(AppCommentFragment.topicId, "第" + i + "条回复内容", commentId, "", 42, 0,
					"metadata", ignored);
		}
		shadowOf(Looper.getMainLooper()).idle();

		// On the reopened page the replies fill the first page of 20 fetched items, so the one
		// top-level comment only arrives with the next page. The list ends with exactly that
		// comment and no reply rows.
		View page = show();
		ListView again = (ListView) page.findViewById(R.id.app_comment_list);
		again.layout(0, 0, 480, 800);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, again.getAdapter().getCount());
		assertEquals("画面很棒，剧情也不错", row(again, 0, R.id.app_detail_comment_neirong));
	}
}
