// Stand-in for the Sohu Cyan comment SDK's CyanSdk (com.sohu.cyan.android.sdk.api), which no registry here
// serves. A small working replacement kept on the device: topics, comments, replies and "ding" votes live in
// a SQLite database (cyan_comments.db), and the signed-in account (setAccountInfo) in the "cyan_account"
// preferences. Each request does its work at once and answers its listener on the main thread.
package com.sohu.cyan.android.sdk.api;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sohu.cyan.android.sdk.entity.AccountInfo;
import com.sohu.cyan.android.sdk.entity.Comment;
import com.sohu.cyan.android.sdk.entity.Passport;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.CommentActionResp;
import com.sohu.cyan.android.sdk.http.response.CommentReplyResp;
import com.sohu.cyan.android.sdk.http.response.SubmitResp;
import com.sohu.cyan.android.sdk.http.response.TopicCommentsResp;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;

import java.util.ArrayList;
import java.util.List;

public class CyanSdk {

	public enum CommentActionType {
		/** Agrees with a comment: its support count goes up by one. */
		DING
	}

	private static final String[] COMMENT_COLUMNS = { "comment_id", "reply_id", "content", "create_time", "score",
			"support_count", "nickname", "img_url" };

	private static CyanSdk instance;

	private final Store store;
	private final SharedPreferences account;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private CyanSdk(Context context) {
		store = new Store(context);
		account = context.getSharedPreferences("cyan_account", Context.MODE_PRIVATE);
	}

	public static synchronized CyanSdk getInstance(Context context) {
		if (instance == null) {
			instance = new CyanSdk(context.getApplicationContext());
		}
		return instance;
	}

	/** Keeps the account that later comments are posted as. */
	public void setAccountInfo(AccountInfo info, final CallBack callBack) {
		// The account is only saved to local preferences, and success is always reported. The real
		// SDK signs the user in with the Changyan service instead.
		account.edit().putString("isv_refer_id", info.isv_refer_id).putString("nickname", info.nickname)
				.putString("img_url", info.img_url).commit();
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.success();
			}
		});
	}

	/**
	 * Finds the topic of sourceId, creating it on first use, and answers with its id, the first page of its
	 * comments (replies included, each carrying up to depth quoted parents) and the number of pages.
	 * orderBy "time_asc" lists oldest first, anything else newest first.
	 */
	public void loadTopic(String sourceId, String url, String title, String categoryId, int pageSize, int hotSize,
			String style, String orderBy, int depth, int subSize, CyanRequestListener<TopicLoadResp> listener) {
		// This stub ignores categoryId, hotSize, style and subSize, and it serves the topic from a
		// local SQLite database. The real SDK sends such a request to the Changyan service.
		if (TextUtils.isEmpty(sourceId)) {
			fail(listener, "topic_source_id is empty");
			return;
		}
		SQLiteDatabase db = store.getWritableDatabase();
		long topicId = findTopic(db, sourceId);
		if (topicId < 0) {
			ContentValues values = new ContentValues();
			values.put("source_id", sourceId);
			values.put("url", url);
			values.put("title", title);
			topicId = db.insert("topic", null, values);
		}
		TopicLoadResp resp = new TopicLoadResp();
		resp.topic_id = topicId;
		resp.comments = queryComments(db, "topic_id = ?", new String[] { "" + topicId }, orderBy, pageSize, 1, depth);
		int total = count(db, "SELECT COUNT(*) FROM comment WHERE topic_id = ?", topicId);
		resp.total_page_no = pageSize > 0 ? (total + pageSize - 1) / pageSize : 0;
		succeed(listener, resp);
	}

	/** One page (numbered from 1) of the topic's comments, as in loadTopic. */
	public void getTopicComments(long topicId, int pageSize, int pageNo, String style, String orderBy, int depth,
			int subSize, CyanRequestListener<TopicCommentsResp> listener) {
		SQLiteDatabase db = store.getReadableDatabase();
		if (!topicExists(db, topicId)) {
			fail(listener, "topic " + topicId + " not found");
			return;
		}
		TopicCommentsResp resp = new TopicCommentsResp();
		resp.topic_id = topicId;
		resp.comments = queryComments(db, "topic_id = ?", new String[] { "" + topicId }, orderBy, pageSize, pageNo,
				depth);
		succeed(listener, resp);
	}

	/**
	 * Stores a comment by the account set with setAccountInfo; replyId 0 makes it a top-level comment, any
	 * other value a reply to that comment of the same topic. Throws when no account has been set.
	 */
	public void submitComment(long topicId, String content, long replyId, String attachment, int source, float score,
			String metadata, CyanRequestListener<SubmitResp> listener) throws CyanException {
		// This stub ignores attachment, source and metadata, and it writes the comment only to the
		// local database. The real SDK posts the comment to the Changyan service.
		String referId = account.getString("isv_refer_id", null);
		if (TextUtils.isEmpty(referId)) {
			throw new CyanException("user not login");
		}
		SQLiteDatabase db = store.getWritableDatabase();
		if (!topicExists(db, topicId)) {
			fail(listener, "topic " + topicId + " not found");
			return;
		}
		if (content == null || content.trim().length() == 0) {
			fail(listener, "content is empty");
			return;
		}
		if (replyId != 0 && count(db, "SELECT COUNT(*) FROM comment WHERE comment_id = ? AND topic_id = ?", replyId,
				topicId) == 0) {
			fail(listener, "comment " + replyId + " not found");
			return;
		}
		ContentValues values = new ContentValues();
		values.put("topic_id", topicId);
		values.put("reply_id", replyId);
		values.put("content", content);
		values.put("create_time", System.currentTimeMillis());
		values.put("score", score);
		values.put("support_count", 0);
		values.put("isv_refer_id", referId);
		values.put("nickname", account.getString("nickname", ""));
		values.put("img_url", account.getString("img_url", ""));
		db.insert("comment", null, values);
		succeed(listener, new SubmitResp());
	}

	/** One page (numbered from 1) of the direct replies to commentId. */
	public void commentReplies(long topicId, long commentId, int pageSize, int pageNo, String orderBy,
			CyanRequestListener<CommentReplyResp> listener) {
		SQLiteDatabase db = store.getReadableDatabase();
		if (!topicExists(db, topicId)) {
			fail(listener, "topic " + topicId + " not found");
			return;
		}
		CommentReplyResp resp = new CommentReplyResp();
		resp.comments = queryComments(db, "topic_id = ? AND reply_id = ?",
				new String[] { "" + topicId, "" + commentId }, orderBy, pageSize, pageNo, 1);
		succeed(listener, resp);
	}

	public void commentAction(long topicId, long commentId, CommentActionType type,
			CyanRequestListener<CommentActionResp> listener) {
		SQLiteDatabase db = store.getWritableDatabase();
		String[] args = { "" + commentId, "" + topicId };
		if (count(db, "SELECT COUNT(*) FROM comment WHERE comment_id = ? AND topic_id = ?", commentId, topicId) == 0) {
			fail(listener, "comment " + commentId + " not found");
			return;
		}
		db.execSQL("UPDATE comment SET support_count = support_count + 1 WHERE comment_id = ? AND topic_id = ?", args);
		CommentActionResp resp = new CommentActionResp();
		resp.count = count(db, "SELECT support_count FROM comment WHERE comment_id = ?", commentId);
		succeed(listener, resp);
	}

	private long findTopic(SQLiteDatabase db, String sourceId) {
		Cursor cursor = db.rawQuery("SELECT topic_id FROM topic WHERE source_id = ?", new String[] { sourceId });
		try {
			return cursor.moveToFirst() ? cursor.getLong(0) : -1;
		} finally {
			cursor.close();
		}
	}

	private boolean topicExists(SQLiteDatabase db, long topicId) {
		return count(db, "SELECT COUNT(*) FROM topic WHERE topic_id = ?", topicId) > 0;
	}

	private int count(SQLiteDatabase db, String sql, long... args) {
		String[] values = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			values[i] = "" + args[i];
		}
		Cursor cursor = db.rawQuery(sql, values);
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	private List<Comment> queryComments(SQLiteDatabase db, String where, String[] args, String orderBy, int pageSize,
			int pageNo, int depth) {
		String order = "time_asc".equals(orderBy) ? "create_time ASC, comment_id ASC"
				: "create_time DESC, comment_id DESC";
		String limit = pageSize > 0 ? (Math.max(pageNo, 1) - 1) * pageSize + "," + pageSize : null;
		List<Comment> list = new ArrayList<Comment>();
		Cursor cursor = db.query("comment", COMMENT_COLUMNS, where, args, null, null, order, limit);
		try {
			while (cursor.moveToNext()) {
				list.add(readComment(db, cursor, depth));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/** Builds the comment at the cursor, with its reply count and up to depth quoted parents. */
	private Comment readComment(SQLiteDatabase db, Cursor cursor, int depth) {
		Comment comment = new Comment();
		comment.comment_id = cursor.getLong(0);
		long replyId = cursor.getLong(1);
		comment.content = cursor.getString(2);
		comment.create_time = cursor.getLong(3);
		comment.score = cursor.getFloat(4);
		comment.support_count = cursor.getInt(5);
		comment.passport = new Passport();
		comment.passport.nickname = cursor.getString(6);
		comment.passport.img_url = cursor.getString(7);
		comment.ip_location = "";
		comment.reply_count = count(db, "SELECT COUNT(*) FROM comment WHERE reply_id = ?", comment.comment_id);
		if (replyId != 0 && depth > 0) {
			Cursor parent = db.query("comment", COMMENT_COLUMNS, "comment_id = ?", new String[] { "" + replyId }, null,
					null, null);
			try {
				if (parent.moveToFirst()) {
					comment.comments.add(readComment(db, parent, depth - 1));
				}
			} finally {
				parent.close();
			}
		}
		return comment;
	}

	private <T> void succeed(final CyanRequestListener<T> listener, final T result) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onRequestSucceeded(result);
			}
		});
	}

	private void fail(final CyanRequestListener<?> listener, String message) {
		final CyanException e = new CyanException(message);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onRequestFailed(e);
			}
		});
	}

	private static class Store extends SQLiteOpenHelper {

		Store(Context context) {
			super(context, "cyan_comments.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE topic (topic_id INTEGER PRIMARY KEY AUTOINCREMENT, source_id TEXT NOT NULL UNIQUE,"
					+ " url TEXT, title TEXT)");
			db.execSQL("CREATE TABLE comment (comment_id INTEGER PRIMARY KEY AUTOINCREMENT, topic_id INTEGER NOT NULL,"
					+ " reply_id INTEGER NOT NULL DEFAULT 0, content TEXT, create_time INTEGER, score REAL,"
					+ " support_count INTEGER NOT NULL DEFAULT 0, isv_refer_id TEXT, nickname TEXT, img_url TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
