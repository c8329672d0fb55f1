/*
 * Lets the user rate an app and post a comment for the app id passed as the "id" extra, then
 * refreshes the shared static commentList. submitComment posts on a background thread, and each
 * callback wraps its UI work in a TaskHandler.Task sent to the handler made in onCreate, which
 * runs it on the main thread. After a successful post the comment list is fetched again, copied
 * into commentList and announced by broadcast. onCreate creates the handler before wiring the
 * buttons, so no submit can run without it.
 */
package cn.lorvaria.phoneassist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorvaria.phoneassist.common.AppCommentListData;
import cn.lorvaria.phoneassist.gametools.TaskHandler;
import cn.lorvaria.phoneassist.network.DataCallback;
import cn.lorvaria.phoneassist.network.GameDataServiceImpl;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class CustomDialogActivity extends Activity {
	private RatingBar ratingBar;
	private EditText commentEdit;
	private TextView cancelButton;
	private TextView sureButton;
	private String appId;
	/**
	 * Filled in place rather than reassigned, so it must be non-null by the time a comment list
	 * arrives.
	 */
	public static List<AppCommentListData> commentList;
	private Handler handler;
	private int score;

	private void initViews() {
		ratingBar = (RatingBar) findViewById(R.id.ratingbarId);
		commentEdit = (EditText) findViewById(R.id.comment_edittext);
		cancelButton = (TextView) findViewById(R.id.comment_sub_btn_cancle);
		sureButton = (TextView) findViewById(R.id.comment_sub_btn_sure);
	}

	private void submitComment() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
		float ratingScore = ratingBar.getRating();
		// intValue truncates, so a 3.5 rating is sent as 3 and a 0.5 rating as 0.
		score = new Float(ratingScore).intValue();
		// Network calls run off the main thread; every view change in the callbacks below is
		// posted to handler rather than done directly.
		new Thread() {
			@Override
			public void run() {
				// 提交评论
				String params[][] = { { "aid", appId + "" },
						{ "msg", commentEdit.getText().toString() },
						{ "score", String.valueOf(score) }, };
				GameDataServiceImpl
						.submitComment(params,
								new DataCallback() {

									@Override
									public void backcall(Object data) {
										// The toast and the clearing of the text box are posted as
										// a task for the main thread.
										Message msg = Message.obtain();
										msg.obj = new TaskHandler.Task() {
											@Override
											public void exec() {
												Toast.makeText(
														getApplicationContext(),
														"评论成功",
														Toast.LENGTH_SHORT)
														.show();
												commentEdit.setText("");
											}
										};
										handler.sendMessage(msg);
										// 获取评论列表
										GameDataServiceImpl impl = new GameDataServiceImpl();
										String commentParams[][] = { { "aid",
												String.valueOf(appId) } };
										impl.getCommentList(commentParams,
												new DataCallback() {

													// data is expected to be an Object[] whose first
													// element is the comment list; any other shape
													// throws ClassCastException on this callback's
													// thread.
													@Override
													public void backcall(
															Object data) {
														// Clear and refill happen on the main thread
														// before the broadcast is sent.
														final List<AppCommentListData> result = (List<AppCommentListData>) ((Object[]) data)[0];

														Message message = Message
																.obtain();
														message.obj = new TaskHandler.Task() {
															@Override
															public void exec() {
																// clear and addAll keep the same list object, so
																// every holder of the reference sees the new
																// comments.
																commentList.clear();
																commentList
																		.addAll(result);

																// Sent only after the list is refilled; the "end"
																// extra carries the value "end".
																Intent refreshIntent = new Intent(
																		"com.lorvaria.phsister.comment");
																refreshIntent.putExtra(
																		"end",
																		"end");
																sendBroadcast(refreshIntent);
															}
														};
														handler.sendMessage(message);
													}

													// A failed list fetch is ignored; the comment is
													// already posted and commentList keeps its old
													// contents.
													@Override
													public void errorBackcall(
															Object reason) {
													}

												}, getApplicationContext());
									}

									@Override
									public void errorBackcall(Object reason) {
										Message msg = Message.obtain();
										msg.obj = new TaskHandler.Task() {
											@Override
											public void exec() {
												Toast.makeText(
														getApplicationContext(),
														"评论失败",
														Toast.LENGTH_SHORT)
														.show();
											}
										};
										handler.sendMessage(msg);
									}

								}, getApplicationContext());

			};
		}.start();
	}

	private void initListeners() {
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		sureButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 submitComment();
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_list_head_items_view);
		// 在主线程执行后台回调发来的任务
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Messages whose obj is not a Task are dropped.
				if (msg.obj instanceof TaskHandler.Task) {
					((TaskHandler.Task) msg.obj).exec();
				}
			}
		};
		appId = getIntent().getStringExtra("id");
		initViews();
		initListeners();
	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("CustomDialogActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CustomDialogActivity");
		MobclickAgent.onPause(this);
	}
}
