/*
 * Shows a feedback conversation from the feedback SDK as a chat list and lets the user send new
 * messages into it. onCreate wires the views, takes the agent's default conversation, attaches
 * ReplyAdapter and runs one sync. initViews must run before the adapter is set, because it is what
 * fills replyList. The adapter reads the conversation's reply list on every count and bind, so
 * after a send or sync only notifyDataSetChanged is needed to redraw. A fixed greeting is always
 * shown as the first row, ahead of the stored replies.
 */
package cn.lorvaria.phoneassist;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;

import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.List;

public class FeedBackActivity extends Activity {

	private static final String TAG = FeedBackActivity.class.getName();

	private FeedbackAgent feedbackAgent;
	/**
	 * Assigned in onCreate before the adapter is attached; the send handler and every adapter call
	 * read it, so they depend on that order.
	 */
	private Conversation conversation;

	private ListView replyList;
	private EditText replyInput;

	private ReplyAdapter replyAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.fb_activity_conversation);

		this.initViews();

		feedbackAgent = new FeedbackAgent(this);
		conversation = feedbackAgent.getDefaultConversation();

		replyAdapter = new ReplyAdapter(this);
		replyList.setAdapter(replyAdapter);

		syncConversation();

	}

	private void initViews() {
		this.replyList = (ListView) findViewById(R.id.umeng_fb_reply_list);
		this.replyInput = (EditText) findViewById(R.id.umeng_fb_reply_content);

		replyInput
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// On losing focus the hint is restored from the view's tag, so the layout
						// must give this field a tag or toString throws.
						if (!hasFocus) {
							replyInput.setHint(replyInput.getTag()
									.toString());
						}
					}
				});
		findViewById(R.id.lin_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		findViewById(R.id.umeng_fb_send).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String content = replyInput.getEditableText()
								.toString().trim();
						// Input is trimmed first, so whitespace-only text counts as empty and only
						// shows the toast.
						if (TextUtils.isEmpty(content)) {
							Toast.makeText(FeedBackActivity.this, "请输入内容！",
									Toast.LENGTH_SHORT).show();
						} else {
							replyInput.getEditableText().clear();

							// The reply is added to the local conversation and then synced; the
							// listener's onSendUserReply calls notifyDataSetChanged so the new row
							// appears.
							conversation.addUserReply(content);
							syncConversation();

							// hide the soft keyboard
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							// The cast result is checked because getSystemService may return null,
							// in which case the keyboard is simply left open.
							if (imm != null) {
								imm.hideSoftInputFromWindow(
										replyInput.getWindowToken(), 0);
							}
						}
					}
				});

		replyList.setOnScrollListener(new AbsListView.OnScrollListener() {

			private int scrollState;

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				this.scrollState = scrollState;

			}

		});
	}

	/**
	 * Starts a sync with a listener whose send callback redraws the list; it runs once from
	 * onCreate and again after each message the user sends.
	 */
	void syncConversation() {
		Conversation.SyncListener listener = new Conversation.SyncListener() {

			@Override
			public void onSendUserReply(List<Reply> replyList) {
				replyAdapter.notifyDataSetChanged();
			}

			@Override
			public void onReceiveDevReply(List<DevReply> replyList) {
			}
		};
		conversation.sync(listener);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page tracking started here is paired with the end call in onPause under the same page
		// name.
		MobclickAgent.onPageStart("FeedBackActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FeedBackActivity");
		MobclickAgent.onPause(this);
	}

	/**
	 * Row 0 is the greeting; row n with n of at least 1 maps to conversation reply n - 1.
	 */
	class ReplyAdapter extends BaseAdapter {
		LayoutInflater inflater;
		Context context;

		public ReplyAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
		}

		// DevReply has no accessible constructor, so it is created via reflection
		private DevReply createDevReply(String content) {
			// Looks up the five-String constructor and fills it with the greeting plus fixed
			// strings; any reflection failure is printed and null is returned.
			try {
				Constructor<DevReply> constructor = DevReply.class
						.getDeclaredConstructor(String.class, String.class,
								String.class, String.class, String.class);
				constructor.setAccessible(true);
				return constructor.newInstance(content, "appkey", "userid",
						"feedback_id", "user_name");
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			return null;
		}

		@Override
		public int getCount() {
			// The extra row is the greeting, so 3 replies give a count of 4 and a null list still
			// gives 1.
			List<Reply> replies = conversation.getReplyList();

			if (replies != null) {
				return replies.size() + 1;
			}

			return 1;
		}

		@Override
		public Object getItem(int position) {
			if (position == 0) {
				return createDevReply("你好，我是产品经理，欢迎您给我们提供产品使用感受和建议。");
			}
			// Position 3 maps to reply index 2; for position 0 a new DevReply is built on each
			// call.
			return conversation.getReplyList().get(position - 1);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parentView) {
			View item = convertView;
			ReplyViewHolder holder;
			// Recycled rows reuse the holder kept in their tag, so findViewById runs only when a
			// row is first inflated.
			if (item == null) {
				item = inflater.inflate(R.layout.fb_list_item, null);
				holder = new ReplyViewHolder();
				holder.content = (TextView) item
						.findViewById(R.id.umeng_fb_reply_content);
				holder.date = (TextView) item
						.findViewById(R.id.umeng_fb_reply_date);
				item.setTag(holder);
			} else {
				holder = (ReplyViewHolder) item.getTag();
			}

			Reply reply = null;
			if (position == 0) {
				reply = createDevReply("你好，我是产品经理，欢迎您给我们提供产品使用感受和建议。");
			} else {
				reply = (Reply) conversation.getReplyList().get(position - 1);
			}

			// Fresh params are made on each bind: a recycled row may carry the opposite alignment,
			// and adding LEFT to params already holding RIGHT would keep both rules.
			RelativeLayout.LayoutParams replyParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);

			// If createDevReply returned null for row 0, the row is returned with no text or
			// layout changes.
			if (reply != null) {
				boolean isDevReply = reply instanceof DevReply;

				// Developer replies sit on the left on a gray background, user replies on the
				// right on a green one.
				if (isDevReply) {
					replyParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					holder.content.setLayoutParams(replyParams);
					holder.content.setBackgroundResource(R.drawable.fb_gray_bg);
				} else {
					replyParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					holder.content.setLayoutParams(replyParams);
					holder.content.setBackgroundResource(R.drawable.fb_green_bg);
				}

				// The greeting row hides the date and sets its text directly; every other row
				// shows its reply's date in the default locale's date-time style and its content.
				if (position == 0 && isDevReply) {
					holder.date.setVisibility(View.GONE);
					holder.content.setText("你好，我是产品经理，欢迎您给我们提供产品使用感受和建议。");
				} else {
					holder.date.setVisibility(View.VISIBLE);
					holder.date.setText(SimpleDateFormat.getDateTimeInstance()
							.format(reply.getDatetime()));
					holder.content.setText(reply.getContent());
				}
			}

			return item;

		}

		class ReplyViewHolder {
			TextView content;
			TextView date;
		}

	}

}
