/*
 * Shows the replies to a single comment and lets a logged-in user reply to it. The topic and
 * comment ids and the original comment's details arrive as intent extras. loadReplies fetches up
 * to 30 replies, rebuilds the list the ConvertionAdapter was given, sorts it newest first and
 * refreshes the adapter. Send requires a stored uid, or it opens the login page. A non-blank
 * trimmed reply is submitted with the topic and comment ids, and success reloads the replies.
 */
package cn.lorvaria.phoneassist;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.lorvaria.phoneassist.adapter.ConvertionAdapter;
import cn.lorvaria.phoneassist.usermanager.UserLoginPage;

import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.entity.Comment;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.CommentReplyResp;
import com.sohu.cyan.android.sdk.http.response.SubmitResp;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class CommentReplyActivity extends Activity {

	private LinearLayout backLayout;
	private ListView repliesList;
	private SharedPreferences prefs;
	private EditText replyInput;
	private Button sendButton;

	/**
	 * Topic and parent comment ids from the extras; both default to 0 when missing.
	 */
	private long topicId;
	private long commentId;
	private String convertionPerson, convertionDate, convertionContent, from;
	private int replyCount;
	private float score;

	private CyanSdk cyanSdk;
	private ConvertionAdapter adapter;
	/**
	 * The adapter keeps this list, so it is changed in place (cleared and refilled) and never
	 * replaced.
	 */
	private List<HashMap<String, Object>> replies = new ArrayList<HashMap<String, Object>>();
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_reply);

		cyanSdk = CyanSdk.getInstance(this);
		prefs = getSharedPreferences("phoneassist", MODE_PRIVATE);
		topicId = getIntent().getLongExtra("topicId", 0);
		commentId = getIntent().getLongExtra("comment_id", 0);
		convertionPerson = getIntent().getStringExtra("convertion_person");
		convertionDate = getIntent().getStringExtra("convertion_date");
		convertionContent = getIntent().getStringExtra("convertion_content");
		from = getIntent().getStringExtra("from");
		replyCount = getIntent().getIntExtra("reply_count", 0);
		score = getIntent().getFloatExtra("score", 0);

		initViews();
		bindListeners();

		// The adapter is created before loadReplies because the load callback calls
		// notifyDataSetChanged on it.
		adapter = new ConvertionAdapter(this, replies);
		repliesList.setAdapter(adapter);
		loadReplies();
		reserved();
	}

	private void reserved() {
	}

	private void initViews() {
		backLayout = (LinearLayout) findViewById(R.id.lin_back);
		repliesList = (ListView) findViewById(R.id.lv_replies);

		replyInput = (EditText) findViewById(R.id.reply_content);
		sendButton = (Button) findViewById(R.id.btn_send);

	}

	private void bindListeners() {
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// -1 means no stored uid, so the login page opens instead of sending.
				if (prefs.getInt("uid", -1) == -1) {
					startActivity(new Intent(CommentReplyActivity.this, UserLoginPage.class));
				} else {
					// Trimmed, so a reply of only spaces is refused.
					String reply = replyInput.getText().toString().trim();
					if (reply.equals("")) {
						Toast.makeText(CommentReplyActivity.this, "请输入评论内容", Toast.LENGTH_SHORT).show();
					} else {
						try {
							CyanRequestListener submitListener = new CyanRequestListener() {
								@Override
								public void onRequestSucceeded(Object result) {
									onSubmitSucceeded((SubmitResp) result);
								}

								public void onSubmitSucceeded(SubmitResp result) {
									Toast.makeText(CommentReplyActivity.this, "回复成功！", Toast.LENGTH_SHORT).show();
									InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
									imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
									replyInput.setText("");
									loadReplies();
								}

								@Override
								public void onRequestFailed(CyanException e) {
									Toast.makeText(CommentReplyActivity.this, e.error_msg, Toast.LENGTH_SHORT).show();
								}
							};
							// Submitted to topicId with commentId passed as well; the success path
							// clears the input and reloads the replies.
							cyanSdk.submitComment(topicId, reply, commentId, null, 42, 0, "metadata", submitListener);
						} catch (CyanException e) {
							Toast.makeText(CommentReplyActivity.this, e.error_msg, Toast.LENGTH_SHORT).show();
						}
					}
				}

			}
		});
	}

	/**
	 * Only page 1 is ever requested; nothing in this class changes this field.
	 */
	private int page = 1;
	private void loadReplies() {
		// Up to 30 replies are requested in "time_asc" order; sortReplies then reorders them.
		cyanSdk.commentReplies(topicId, commentId, 30, page, "time_asc", new CyanRequestListener() {

			@Override
			public void onRequestSucceeded(Object result) {
				onRepliesLoaded((CommentReplyResp) result);
			}

			public void onRepliesLoaded(CommentReplyResp result) {
				// Cleared and rebuilt, so a reload after replying shows the full list without
				// duplicates.
				replies.clear();
				for(Comment comment: result.comments){
					replies.add(buildReplyMap(comment));
				}
				sortReplies();
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onRequestFailed(CyanException e) {
				Toast.makeText(CommentReplyActivity.this, e.error_msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private HashMap<String, Object> buildReplyMap(Comment comment){
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("id", comment.comment_id);
		map.put("nickname", comment.passport.nickname);
		map.put("time", dateFormat.format(new Date(comment.create_time)));
		map.put("content", comment.content);
		// The raw create_time is kept beside the formatted "time" so sortReplies can compare
		// numbers.
		map.put("campertime", comment.create_time);
		map.put("replycount", comment.reply_count);

		map.put("replyAdr", comment.ip_location);
		map.put("type", 0);
		return map;
	}


	/**
	 * Swap sort into descending "campertime", newest first. Example with times 1, 3, 2: i=0 swaps
	 * 1 with 3 to give 3, 1, 2, and i=1 swaps 1 with 2 to give 3, 2, 1. The cost is quadratic in
	 * the list size, which is at most 30 here.
	 */
	private void sortReplies() {
		for (int i = 0; i < replies.size(); i++) {
			for (int j = i; j < replies.size(); j++) {
				HashMap<String, Object> map = replies.get(i);
				if ((Long) replies.get(i).get("campertime") < (Long) replies.get(j).get("campertime")) {
					HashMap<String, Object> temp = replies.get(i);
					replies.set(i, replies.get(j));
					replies.set(j, temp);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng page tracking starts and resumes here and is matched by the end and pause calls in
		// onPause.
		MobclickAgent.onPageStart("CommentReplyActivity");
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CommentReplyActivity");
		MobclickAgent.onPause(this);
	}

}
