// Stand-in for the Umeng feedback SDK's Conversation (com.umeng.fb.model), which no registry here serves.
// A small working replacement: the user's messages are kept in the "umeng_feedback" preferences. There is no
// feedback server here, so sync delivers the waiting messages by marking them sent, and no developer replies
// ever come back.
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Conversation {

	public interface SyncListener {
		/** The user messages this sync delivered. */
		void onSendUserReply(List<Reply> replyList);

		/** The developer replies this sync received. */
		void onReceiveDevReply(List<DevReply> replyList);
	}

	private static final String TAG = "Conversation";
	private final SharedPreferences prefs;
	private final List<Reply> replies = new ArrayList<Reply>();

	/** The conversation kept on this device. */
	public Conversation(Context context) {
		prefs = context.getSharedPreferences("umeng_feedback", Context.MODE_PRIVATE);
		try {
			JSONArray array = new JSONArray(prefs.getString("replies", "[]"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				Reply reply = new Reply(json.getString("content"), json.getLong("datetime"));
				reply.sent = json.optBoolean("sent");
				replies.add(reply);
			}
		} catch (JSONException e) {
			Log.w(TAG, "unreadable feedback conversation", e);
		}
	}

	/** Adds a user message; it waits until the next sync. */
	public void addUserReply(String content) {
		replies.add(new Reply(content, System.currentTimeMillis()));
		save();
	}

	public List<Reply> getReplyList() {
		return replies;
	}

	public void sync(final SyncListener listener) {
		final List<Reply> sent = new ArrayList<Reply>();
		for (Reply reply : replies) {
			if (!reply.sent) {
				reply.sent = true;
				sent.add(reply);
			}
		}
		save();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onSendUserReply(sent);
				listener.onReceiveDevReply(new ArrayList<DevReply>());
			}
		});
	}

	private void save() {
		JSONArray array = new JSONArray();
		try {
			for (Reply reply : replies) {
				array.put(new JSONObject().put("content", reply.getContent()).put("datetime", reply.getDatetime())
						.put("sent", reply.sent));
			}
		} catch (JSONException e) {
			Log.w(TAG, "cannot keep feedback conversation", e);
		}
		prefs.edit().putString("replies", array.toString()).commit();
	}
}
