/*
 * Shows the comment list for an article through the Cyan comment SDK and lets a logged-in user
 * post to it. Every onResume calls loadComments, which loads the topic for the "aid" extra and
 * keeps its id in the static currentTopicId. It then turns top-level comments into maps for a new
 * CommentListAdapter. Sending checks the length; submitComment then needs a stored uid and a
 * loaded topic id, and a successful post reloads the list. Without a uid the login page opens
 * instead.
 */
package cn.lorvaria.phoneassist;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorvaria.phoneassist.adapter.CommentListAdapter;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.gametools.HttpUtils;
import cn.lorvaria.phoneassist.usermanager.UserLoginPage;

import com.android.volley.RequestQueue;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.entity.Comment;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.SubmitResp;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class CommentListActivity extends Activity {

	private ListView commentList;
	private LinearLayout backLayout;
	private EditText commentInput;
	private Button sendButton;
	/**
	 * Only used in onStop to cancel Volley requests tagged with this activity.
	 */
	private RequestQueue requestQueue;
	private ProgressBar loadingBar;
	/**
	 * Static, so it is shared by all instances. Each load resets it to 0 until the topic load
	 * succeeds, and submitComment does not post while it is 0.
	 */
	public static long currentTopicId = 0;
	private View emptyView;
	private String articleId;
	private int pageIndex;
	private ProgressDialog progressDialog;
/**
 * Title from the "title" extra, passed along with the article id when the topic is loaded.
 */
private	String	title;
	private final  SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale
			.getDefault());
	private	TextView titleView;
private	CyanSdk cyanSdk;

	/**
	 * One list reused across loads: it is cleared and refilled on each successful load and handed
	 * to a new adapter each time.
	 */
	private final  List<HashMap<String, Object>> commentData = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail_comment_page);
		requestQueue=MainApplication.requestQueue;
		cyanSdk=CyanSdk.getInstance(this);
		articleId=getIntent().getStringExtra("aid");
		title=getIntent().getStringExtra("title");
		// Views must be found before bindListeners attaches to them; comments are not loaded here
		// but in onResume, which follows onCreate.
		initViews();

		bindListeners();

	}

	private void loadComments(){
		// Cleared first so that a send made while this load is pending, or after it failed, is
		// refused by submitComment.
		currentTopicId = 0;
		if (HttpUtils.isNetworkAvailable(this.getApplicationContext())) {
			cyanSdk.loadTopic(articleId, NetAddress.getComment(new String[][]{{"aid", articleId}}), title, null, 50, 1, null, "", 1, 5, new CyanRequestListener() {
				@Override
				public void onRequestSucceeded(Object result) {
					onTopicLoaded((TopicLoadResp) result);
				}

				@Override
				public void onRequestFailed(CyanException e) {
					// On failure the list is shown as it was and only the spinner is hidden;
					// currentTopicId stays 0.
					commentList.setVisibility(View.VISIBLE);
					loadingBar.setVisibility(View.GONE);
				}

				public void onTopicLoaded(TopicLoadResp result) {
					// The topic id saved here is the one submitComment posts to and the one the
					// adapter is given.
					currentTopicId = result.topic_id;
					loadingBar.setVisibility(View.GONE);
					List<Comment> comments = result.comments;
					commentData.clear();
					if (comments!=null) {
						for(Comment comment:comments){
							// Comments with a non-empty nested comments list give null and are
							// left out. Each kept comment's map is built twice, once for the test
							// and once to add.
							if (buildCommentMap(comment) != null)
								commentData.add(buildCommentMap(comment));
						}
					}
					// An adapter is built only when at least one comment was kept.
					// Integer.valueOf(articleId) requires the "aid" extra to be numeric, or it
					// throws NumberFormatException.
					if (commentData != null && commentData.size()!= 0) {

						CommentListAdapter commentAdapter = new CommentListAdapter(
								CommentListActivity.this, commentData,commentList,Integer.valueOf(articleId),currentTopicId);
						commentList.setAdapter(commentAdapter);
						commentList.setVisibility(View.VISIBLE);
						loadingBar.setVisibility(View.GONE);
					} else {
						commentList.setEmptyView(emptyView);
					}
				}
			});

		} else {
			commentList.setVisibility(View.VISIBLE);
			loadingBar.setVisibility(View.GONE);
		}
	}
	private HashMap<String, Object> buildCommentMap(Comment comment){

		HashMap<String, Object> map = new HashMap<String, Object>();
		// Only comments without nested comments are mapped. "id" and "commendid" both hold
		// comment_id, and "time" formats create_time as milliseconds into yyyy-MM-dd HH:mm.
		if(comment.comments.size()==0){
			map.put("usericon", comment.passport.img_url);
			map.put("id", comment.comment_id);
			map.put("nickname", comment.passport.nickname);
			map.put("score", comment.score);
			map.put("commendid", comment.comment_id);
			map.put("count", comment.support_count);
			map.put("time", dateFormat.format(new Date(comment.create_time)));
			map.put("content",comment.content);
			map.put("from",comment.ip_location);
			map.put("reply_count",comment.reply_count);
			return  map;
		}else {
			return  null;
		}

	}
	private void initViews() {
		commentList = (ListView) findViewById(R.id.app_comment_list);
		loadingBar = (ProgressBar) findViewById(R.id.loading_tishi);
		backLayout = (LinearLayout) findViewById(R.id.lin_back);
		commentInput=(EditText)findViewById(R.id.et_comment_content);
		sendButton = (Button) findViewById(R.id.btn_send);

	}

	private void bindListeners() {
		emptyView = findViewById(R.id.emety);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Length is taken untrimmed, so four letters plus a space (5 chars) pass, while
				// four characters alone are rejected.
				if (commentInput.getText().toString().length()<5) {
					Toast.makeText(
							CommentListActivity.this.getApplicationContext(),
							"评论最少5个字哦", Toast.LENGTH_SHORT).show();
				} else {
					submitComment();
				}
				commentList.setEmptyView(emptyView);
			}
		});
	}
	private void submitComment() {
		// Shown before any check; every branch below dismisses it.
		progressDialog = ProgressDialog.show(this, null,
					"正在发送,请稍等...", true, true);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(true);
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);

		SharedPreferences prefs = getSharedPreferences("phoneassist", MODE_PRIVATE);
		// -1 means no account is bound; BindCountActivity writes this key to the same preferences
		// after a successful bind.
		int uid= prefs.getInt("uid",-1);
		if(uid!=-1){
			try {
				// Online but with no topic id yet, the post fails at once without a request.
				if (HttpUtils.isNetworkAvailable(getApplicationContext()) && currentTopicId == 0) {
					progressDialog.dismiss();
					Toast.makeText(getApplicationContext(), "评论失败", Toast.LENGTH_SHORT).show();
				} else if (HttpUtils.isNetworkAvailable(getApplicationContext())) {
					cyanSdk.submitComment(currentTopicId, commentInput.getText().toString(), 0, "", 42, 5, "metadata", new CyanRequestListener() {
						@Override
						public void onRequestSucceeded(Object result) {
							onSubmitSucceeded((SubmitResp) result);
						}

						public void onSubmitSucceeded(SubmitResp result) {
							progressDialog.dismiss();
							Toast.makeText(CommentListActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
							// On success the list reloads, which resets currentTopicId to 0 until
							// the topic loads again.
							loadComments();
							commentInput.setText("");
						}

						@Override
						public void onRequestFailed(CyanException e) {
							progressDialog.dismiss();
							Toast.makeText(CommentListActivity.this.getApplicationContext(), "评论失败", Toast.LENGTH_SHORT).show();
						}
					});
				} else{
					progressDialog.dismiss();
					Toast.makeText(getApplicationContext(), "网络断开啦", Toast.LENGTH_SHORT).show();
				}
			} catch(CyanException e){
				progressDialog.dismiss();

				Toast.makeText(this, "请检查手机时间和时区是否正确", Toast.LENGTH_SHORT).show();

			}
		}else{
			// Not logged in: the login page opens, and the typed comment stays in the field.
			progressDialog.dismiss();
			Intent loginIntent = new Intent(getApplicationContext(), UserLoginPage.class);
			startActivity(loginIntent);
		}
	}


	@Override
	public void onStop() {
		super.onStop();

		// Cancels Volley requests tagged with this activity.
		requestQueue.cancelAll(this);
	}

	private void reloadComments() {
				loadComments();
		}


	@Override
	public void onResume() {
		super.onResume();
		// Loading on every resume refreshes the list when the user returns, for instance from the
		// login page.
		reloadComments();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("CommentListActivity");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CommentListActivity");
		MobclickAgent.onPause(this);
	}


}
