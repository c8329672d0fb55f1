/*
 * Shows the comment list for one app and lets a logged-in user post a rated comment through the
 * Cyan SDK. onCreateView inflates the layout once and keeps it in rootView, reads the app id and
 * name from the arguments, then calls setupViews to find the widgets, loadData to attach the click
 * and scroll listeners, and reloadComments to fetch page 1. Every fetch first loads the app's
 * topic and then requests a page of 20 comments in it. buildCommentMap drops comments that have
 * nested replies, and the rest fill the comments list behind CommentListAdapter2. The canLoadMore
 * and canSubmit flags stop paging and submit requests from overlapping, and a successful submit
 * reloads from page 1.
 */
package cn.lorvaria.phoneassist.fragment2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.adapter.CommentListAdapter2;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.gametools.HttpUtils;
import cn.lorvaria.phoneassist.usermanager.UserLoginPage;
import cn.lorvaria.phoneassist.view.DrawableCenterTextView;

import com.android.volley.VolleyError;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.lidroid.xutils.ToastUtils;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.entity.Comment;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.SubmitResp;
import com.sohu.cyan.android.sdk.http.response.TopicCommentsResp;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class AppCommentFragment extends BaseFragment{

	/**
	 * Static, so the value is shared by every instance. submitComment posts to ownTopicId, the
	 * topic loaded by this instance.
	 */
	public static long topicId;
	/**
	 * Only loadComments' topic load sets this, so it keeps its default of 0 until that load has
	 * succeeded.
	 */
	private long ownTopicId;
	private CyanSdk cyanSdk;
	private RatingBar ratingBar;
	private EditText commentInput;
	private TextView cancelButton, submitButton;
	private int appId;
	private String appName;
	private ListView commentList;
	/**
	 * One-based page number passed to getTopicComments; reloadComments sets it to 1 and the scroll
	 * listener raises it before each next-page request.
	 */
	private int page = 1;
	private final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm", Locale.getDefault());
	/**
	 * The same list instance is handed to CommentListAdapter2: loadComments clears and refills it,
	 * while scrolling appends to it, and the adapter is rebuilt or notified after each change.
	 */
	private final List<HashMap<String, Object>> comments = new ArrayList<HashMap<String, Object>>();
	private int rating;
	private int userId;
	private SharedPreferences preferences;
	/**
	 * canLoadMore is false while a next-page request is in flight, canSubmit while a submit is in
	 * flight; each outcome handled below sets the flag back to true.
	 */
	private boolean canLoadMore = true, canSubmit = true;
	/**
	 * Taken from the topic load in loadComments and used by the scroll listener as the upper bound
	 * for page.
	 */
	private int totalPages;
	private CommentListAdapter2 adapter;
	private ProgressBar loadingBar;
	private View emptyView;
	private DrawableCenterTextView commitButton;
	private View rootView;
	private LinearLayout commentDialog;
	private View errorView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across view recreation, so setup and the first load run only
		// on the first call and later calls reuse the same list and listeners.
		if(rootView == null){
			rootView = (RelativeLayout) inflater.inflate(
					R.layout.app_detail_comment_page, null);
			preferences = getActivity().getSharedPreferences("phoneassist",
					Context.MODE_PRIVATE);
			Bundle extras = getArguments();
			cyanSdk = CyanSdk.getInstance(getActivity().getApplicationContext());
			if (null != extras) {
				// Without arguments appId stays 0 and appName stays null, and those values are
				// what the topic load then sends.
				appId = Integer.valueOf(extras.getInt("id"));
				appName = extras.getString("name");
			}
			
			setupViews();
			// loadData has to run after setupViews because it attaches listeners to the views
			// found there.
			loadData();
			reloadComments();
		}
		// A cached rootView may still be attached to the previous container, and a view can have
		// only one parent, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if(parent != null)
			parent.removeView(rootView);
		return rootView;
	}
	
	/*显示评论栏*/
	public void showCommentBar(){
		YoYo.with(Techniques.SlideInUp).duration(500)
		.playOn(rootView.findViewById(R.id.bottom_layout_pl));
	}
	
	/*隐藏评论栏*/
	public void hideCommentBar(){
		YoYo.with(Techniques.SlideOutDown).duration(500)
		.playOn(rootView.findViewById(R.id.bottom_layout_pl));
	}
	
	@Override
	public void setupViews() {
		commentList = (ListView) rootView.findViewById(R.id.app_comment_list);
		loadingBar = (ProgressBar) rootView.findViewById(R.id.loading_tishi);
		ratingBar = (RatingBar) rootView.findViewById(R.id.ratingbarId);
		commentInput = (EditText) rootView.findViewById(R.id.comment_edittext);
		cancelButton = (TextView) rootView.findViewById(R.id.comment_sub_btn_cancle);
		submitButton = (TextView) rootView.findViewById(R.id.comment_sub_btn_sure);
		commentDialog = (LinearLayout) rootView.findViewById(R.id.comment_dialog);
		commitButton = (DrawableCenterTextView) rootView.findViewById(R.id.dct_commit);
		errorView = rootView.findViewById(R.id.public_baseactivity_error_include);
	}
	
	@Override
	public void loadData() {
		// emptyView is found here rather than in setupViews; the cancel and submit handlers below
		// pass it to the list.
		emptyView = rootView.findViewById(R.id.emety);
		commitButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the input dialog and hides the commit button; the cancel and submit
				// handlers undo both.
				showCommentDialog();
				YoYo.with(Techniques.SlideOutDown).duration(500)
				.playOn(commitButton);
				commitButton.setVisibility(View.GONE);
			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// setEmptyView hands control of emptyView's visibility back to the ListView,
				// undoing the GONE that showCommentDialog set.
				commentList.setEmptyView(emptyView);
				YoYo.with(Techniques.SlideOutUp).duration(500)
				.playOn(commentDialog);
				YoYo.with(Techniques.SlideInUp).duration(500)
				.playOn(commitButton);
				commitButton.setVisibility(View.VISIBLE);
				commentDialog.setVisibility(View.GONE);
			}
		});
		submitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Text under 5 characters is rejected locally and the dialog stays open: "good"
				// (4) only shows a toast, while "great!" (6) is submitted.
				if(commentInput.getText().toString().length()<5){
					Toast.makeText(getActivity().getApplicationContext(), "评论最少5个字哦", Toast.LENGTH_SHORT).show();
				}else{
					// The dialog closes as soon as the request starts, not when it finishes;
					// submitComment reports the result with a toast.
					submitComment();
					YoYo.with(Techniques.SlideOutUp).duration(500)
					.playOn(commentDialog);
					YoYo.with(Techniques.SlideInUp).duration(500)
					.playOn(commitButton);
					commentDialog.setVisibility(View.GONE);
					commitButton.setVisibility(View.VISIBLE);
				}
				commentList.setEmptyView(emptyView);
			}
		});
		
		commentList.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// This fires when the last item is visible. canLoadMore is cleared first so that
				// the many onScroll calls during one fling start only one request. The page check
				// runs before the increment, so with page = 1 the first trigger asks for page 2.
				// totalPages counts loadTopic's pages of 200, not the pages of 20 fetched here.
				if (view.getLastVisiblePosition() == view.getCount() - 1
						&& page <= totalPages && canLoadMore) {
					canLoadMore = false;
					page++;
					// page has already been incremented here. Offline, the else branch below takes
					// it back, and the retry button goes through reloadComments, which puts it back
					// to 1.
					if(HttpUtils.isNetworkAvailable(getActivity().getApplicationContext())){
						errorView.setVisibility(View.GONE);
					// The topic is loaded again before each page so that the listener has the
					// current topic id; unlike loadComments, this path does not update totalPages
					// or ownTopicId.
					cyanSdk.loadTopic("" + appId,
							NetAddress.getComment(new String[][] { { "aid",
									"" + appId } }), appName, null, 200, 200,
							"floor", "time_asc", 1, 5,
							new CyanRequestListener<TopicLoadResp>() {
								@Override
								public void onRequestSucceeded(TopicLoadResp t) {
									topicId = t.topic_id;
									// 分页获取评论
									cyanSdk.getTopicComments(topicId, 20,
											page, "floor",
											"time_desc", 1, 5,
											new CyanRequestListener<TopicCommentsResp>() {
												@Override
												public void onRequestSucceeded(TopicCommentsResp t) {
													topicId = t.topic_id;
													loadingBar
															.setVisibility(View.GONE);
													List<Comment> newComments = t
															.comments;
													if (null != newComments) {
														// Results are appended after what is already listed,
														// so scrolled pages accumulate below page 1; the
														// null check skips comments that have replies.
														for (Comment comment : newComments) {
															if (null != buildCommentMap(comment))
																comments.add(buildCommentMap(comment));
														}
														// The adapter is null here only if no earlier load
														// built one, for example when page 1 came back
														// empty.
														if (adapter == null) {
															adapter = new CommentListAdapter2(
																	getActivity(), comments,
																	commentList, appId,
																	topicId);
															commentList.setAdapter(adapter);
														} else {
															adapter.notifyDataSetChanged();
														}
														}
													canLoadMore = true;
													}

												@Override
												public void onRequestFailed(CyanException e) {
													if (getActivity() != null)
														ToastUtils.show(getActivity(), "获取评论失败");
													canLoadMore = true;
												}
											});
									// This is re-enabled when the requested page of comments
									// arrives, because getTopicComments completes asynchronously.
								}

								@Override
								public void onRequestFailed(CyanException e) {
									if (getActivity() != null)
										ToastUtils.show(getActivity(), "获取评论失败");
									canLoadMore = true;
								}
							});
					}else{
						commentList.setVisibility(View.VISIBLE);
						loadingBar.setVisibility(View.GONE);
						errorView.setVisibility(View.VISIBLE);
						errorView.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								reloadComments();
							}
						});
						page--;
						canLoadMore = true;
					}
				}
			}
		});
	}

	/**
	 * Fetches the comments for the current page (1 after reloadComments) and replaces the list
	 * contents. It also records the topic id that submitComment uses and the page count that
	 * paging uses.
	 */
	private void loadComments() {
		if(HttpUtils.isNetworkAvailable(getActivity().getApplicationContext())){
			errorView.setVisibility(View.GONE);
		//加载topic
		cyanSdk.loadTopic("" + appId,
				NetAddress.getComment(new String[][] { { "aid",
						"" + appId } }), appName, null, 200, 200,
				"floor", "time_asc", 1, 5,
				new CyanRequestListener<TopicLoadResp>() {

					@Override
					public void onRequestSucceeded(TopicLoadResp t) {
						topicId = t.topic_id;
						ownTopicId = t.topic_id;
						totalPages = t.total_page_no;
						// 获取第一页评论
						cyanSdk.getTopicComments(t.topic_id, 20, page,
								"floor", "time_desc", 1, 5,
								new CyanRequestListener<TopicCommentsResp>() {

									@Override
									public void onRequestSucceeded(TopicCommentsResp t) {
										topicId = t.topic_id;
										loadingBar.setVisibility(View.GONE);
										List<Comment> newComments = t.comments;
										// Clearing first means a reload after a submit shows a
										// fresh first page instead of appending it to the old
										// entries.
										comments.clear();
										if (null != newComments) {
											for (Comment comment : newComments) {
												if (null != buildCommentMap(comment))
													comments.add(buildCommentMap(comment));
											}
										}
										// Every non-empty load builds a new adapter bound to this
										// response's topic id; an empty page only notifies an
										// existing adapter, so it shows the now-cleared list.
										if(null != comments && comments.size() != 0){
											adapter = new CommentListAdapter2(
													getActivity(), comments,
													commentList, appId,
													topicId);
											commentList.setAdapter(adapter);
											commentList.setVisibility(View.VISIBLE);
											loadingBar.setVisibility(View.GONE);
										}else{
											if (adapter != null)
												adapter.notifyDataSetChanged();
											commentList.setEmptyView(emptyView);
										}
									}
									@Override
									public void onRequestFailed(CyanException e) {
										// On failure the loading bar is hidden and the empty view
										// takes the list's place; unlike the paging failures, no
										// toast is shown.
										commentList.setVisibility(View.VISIBLE);
										commentList.setEmptyView(emptyView);
										loadingBar.setVisibility(View.GONE);
									}
								});
					}

					@Override
					public void onRequestFailed(CyanException e) {
						commentList.setVisibility(View.VISIBLE);
						commentList.setEmptyView(emptyView);
						loadingBar.setVisibility(View.GONE);
					}
				});
	}else{
		// Offline, nothing is requested: the error view is shown, and tapping it calls
		// reloadComments, which tries again from page 1.
		commentList.setVisibility(View.VISIBLE);
		loadingBar.setVisibility(View.GONE);
		errorView.setVisibility(View.VISIBLE);
		errorView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				reloadComments();
			}
		});
	}
	}

	/* 只有不含子评论的评论才生成条目,否则返回null */
	private HashMap<String, Object> buildCommentMap(Comment comment) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Only comments with an empty nested comments list become entries; the callers treat null
		// as "skip".
		if(comment.comments.size() == 0){
		map.put("id", comment.comment_id);
		map.put("nickname", comment.passport.nickname);
		map.put("score", comment.score);
		// "commendid" carries the same comment id as "id".
		map.put("commendid", comment.comment_id);
		map.put("count", comment.support_count);

		// Date reads create_time as milliseconds since the epoch; the shared formatter renders it
		// as yyyy-MM-dd HH:mm in the default locale.
		map.put("time", dateFormat.format(new Date(comment.create_time)));
		map.put("content", comment.content);
		map.put("from", comment.ip_location);
		map.put("reply_count", comment.reply_count);
		return map;
		}else
			return null;
	}

	@Override
	public void onRequestError(VolleyError error) {
	}

	@Override
	public void onDataLoaded(String requestUrl, boolean success) {
	}

	private void submitComment() {
		// Clearing canSubmit here blocks a second submit while one is pending; each branch below
		// restores it.
		if (canSubmit) {
			canSubmit = false;
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Closes the soft keyboard that was opened for the comment input.
			imm.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
			float original = ratingBar.getRating();
			// intValue truncates toward zero, so a 3.5-star rating is sent as 3 and half a star as
			// 0.
			rating = (new Float(original)).intValue();
			// -1 is the default when no uid is stored and means not logged in; that case opens
			// UserLoginPage instead of submitting.
			userId = preferences.getInt("uid", -1);
			if (-1 != userId)
				try {
					if (HttpUtils.isNetworkAvailable(getActivity()
							.getApplicationContext())) {
						cyanSdk = CyanSdk.getInstance(getActivity());
						// The integer rating is sent together with the comment text in this single
						// call.
						cyanSdk.submitComment(ownTopicId, commentInput.getText()
								.toString(), 0, "", 42, rating, "metadata",
								new CyanRequestListener<SubmitResp>() {

									@Override
									public void onRequestSucceeded(SubmitResp t) {
										// If the callback arrives after the fragment has left its
										// activity, there is no context for a toast, so only
										// canSubmit is reset.
										if (getActivity() == null) {
											canSubmit = true;
											return;
										}
										Toast.makeText(
												getActivity()
														.getApplicationContext(),
												"评论成功", Toast.LENGTH_SHORT).show();
										// A successful post reloads from page 1 so the new comment
										// appears, then clears the input.
										reloadComments();
										commentInput.setText("");
										canSubmit = true;
									}

									@Override
									public void onRequestFailed(CyanException e) {
										if (getActivity() == null) {
											canSubmit = true;
											return;
										}
										String errorMsg = e.error_msg;
										// A server message containing "is empty" gets a fixed
										// text; any other message is shown as received, after a
										// fixed prefix.
										if (errorMsg.contains("is empty"))
											Toast.makeText(
													getActivity()
															.getApplicationContext(),
													"评论失败:评论内容不能为空",
													Toast.LENGTH_SHORT).show();
										else
											Toast.makeText(
													getActivity()
															.getApplicationContext(),
													"评论失败:" + errorMsg,
													Toast.LENGTH_SHORT).show();
										canSubmit = true;
									}
								});
					} else {
						canSubmit = true;
						Toast.makeText(getActivity().getApplicationContext(),
								"网络断开啦", Toast.LENGTH_SHORT).show();
					}
				} catch (CyanException e) {
					// A CyanException thrown directly by the submit call is shown as a toast and
					// also re-enables submitting.
					canSubmit = true;
					Toast.makeText(getActivity(), e.error_msg, Toast.LENGTH_SHORT)
							.show();
					e.printStackTrace();
				}
			else {
				canSubmit = true;
				showToast("请登录", Toast.LENGTH_SHORT);
				Intent intent = new Intent(getActivity(), UserLoginPage.class);
				// FLAG_ACTIVITY_CLEAR_TOP reuses a login activity already in the task and removes
				// the activities above it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}
	}

	private void showCommentDialog() {
		commentDialog.setVisibility(View.VISIBLE);
		YoYo.with(Techniques.SlideInUp).duration(500)
		.playOn(commentDialog);
	    // The empty view is hidden while the user types; the cancel and submit handlers call
	    // setEmptyView to bring back its automatic visibility.
	    emptyView.setVisibility(View.GONE);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	private void reloadComments() {
		// Resetting page before loading makes every reload (first open, retry, after a submit)
		// start at page 1.
		page = 1;
		loadComments();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page start here is paired with the page end in onPause so that the analytics library
		// can time the page.
		MobclickAgent.onPageStart("AppCommentFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AppCommentFragment");
	}
}
