/*
 * Shows an app's comment thread from the Cyan comment SDK in a list, lets a logged-in user post a
 * rated comment, and fetches more comments when the list is scrolled to its end. onCreateView
 * inflates the page once and reads the app id and name from the arguments. showData then resets
 * the page, and loadSDk loads the topic keyed by the app id before fetching that page of comments
 * into listData, which backs the adapter. The scroll listener repeats the topic load and appends
 * the next page. A submission goes to currentTopicId and, on success, reloads from page 1. The
 * loading and commentflag fields stop overlapping fetches and repeated submissions.
 */
package cn.lorvaria.phoneassist.newfragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import cn.lorvaria.phoneassist.adapter.AppCommentAdapter;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.gametools.NetTool;
import cn.lorvaria.phoneassist.usermanager.UserLoginPage;
import cn.lorvaria.phoneassist.view.DrawableCenterTextView;

import com.lidroid.xutils.ToastUtils;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.entity.Comment;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.SubmitResp;
import com.sohu.cyan.android.sdk.http.response.TopicCommentsResp;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class AppCommentFragment extends Fragment {
	private View empeyView;
	private CyanSdk sdk;

	private LinearLayout linDialog;
	private RelativeLayout commentPage;
	private ProgressBar barComment;
	private EditText editComment;
	private TextView txtCancle, txtSure;
	private RatingBar ratinBar;
	private DrawableCenterTextView show;
	private ListView listComment;
	private int appId;
	private View error_layout;
	private SharedPreferences preferences;	
	/**
	 * The 1-based page number passed to getTopicComments. showData resets it to 1 and each scroll
	 * fetch increments it.
	 */
	private int page = 1;

	/**
	 * Star rating from the RatingBar, truncated to an int when a comment is submitted.
	 */
	private int intScote;
	/**
	 * User id read from preferences at submit time; -1, the default when no "uid" is stored, is
	 * treated as not logged in.
	 */
	private int uid;
	private String title;
	/**
	 * Total page count reported by the topic load; scroll loading runs only while page <=
	 * totalpage.
	 */
	private int totalpage;	
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
	
	/**
	 * Row maps for the adapter, built by getListItemData. loadSDk clears and refills it, and
	 * scroll fetches append to it. The adapter is handed this same list, so notifyDataSetChanged
	 * shows changes made in place.
	 */
	private final List<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
	/**
	 * Gates scroll-driven loading, because onScroll fires repeatedly while the last row stays
	 * visible. It is cleared before a fetch and set back on topic failure, when the comments page
	 * arrives or fails, or when offline.
	 */
	private boolean loading = true;// 上拉获取数据flag
	/**
	 * Cleared when a submission starts and set back on every outcome, so taps during a pending
	 * submission are ignored.
	 */
	private boolean commentflag = true;
	private AppCommentAdapter appListAdapter;
	/**
	 * Topic id of this instance's thread, set only by loadSDk's topic load.
	 */
	private long currentTopicId;
	
	
	/**
	 * Static, so every instance shares one topic id. Each topic load and each comments response
	 * overwrites it. New comments are submitted to currentTopicId, this instance's own topic.
	 */
	public static long topicId = 0;

	public AppCommentFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated page is kept in commentPage, so a later onCreateView returns the same view
		// without reloading data. The parent check below detaches it first, because a view can
		// only have one parent.
		if (commentPage == null) {
			commentPage = (RelativeLayout) inflater.inflate(
					R.layout.app_detail_comment_page, null);
			preferences = getActivity().getSharedPreferences("phoneassist", Context.MODE_PRIVATE);
			Bundle bundle = getArguments();
			
				sdk = CyanSdk.getInstance(getActivity());
		

			if (bundle != null) {
				// The "id" argument must be an Integer and "name" a String. A missing "id" makes
				// the unboxing throw.
				appId = (Integer) bundle.getSerializable("id");
				title=(String) bundle.getSerializable("name");
			}
			// FindView must run before IntView and showData, which use the fields it fills.
			FindView();
			IntView();
			showData();
		}
		ViewGroup viewGroup = (ViewGroup) commentPage.getParent();
		if (viewGroup != null) {
			viewGroup.removeView(commentPage);
		}
		return commentPage;
	}

	
	/**
	 * Loads the topic, then fetches the comments page held in page, replacing listData. If no
	 * network is available, it shows the error layout, and a tap on that layout retries through
	 * showData. Both failure callbacks fall back to the list with the empty view.
	 */
	private void loadSDk() {
		if (NetTool.isConnecting(getActivity().getApplicationContext())) {
			error_layout.setVisibility(View.GONE);
			sdk.loadTopic(appId + "", NetAddress.getComment(new String[][] { { "aid", appId + "" } }), title, null, 200, 200, "floor",
					"time_asc", 1, 5, new CyanRequestListener<TopicLoadResp>() {

						@Override
						public void onRequestFailed(CyanException e) {							
							listComment.setVisibility(View.VISIBLE);
							listComment.setEmptyView(empeyView);
							barComment.setVisibility(View.GONE);
						}

						@Override
						public void onRequestSucceeded(TopicLoadResp resp) {
							
							topicId = resp.topic_id;
							
							// topicId is static and is also overwritten by other instances and by
							// scroll fetches, so submissions use currentTopicId instead.
							currentTopicId = resp.topic_id;
							totalpage = resp.total_page_no;
							// Requests that page, 20 comments per page, newest first.
							sdk.getTopicComments(topicId, 20, page, "floor", "time_desc", 1, 5,
									new CyanRequestListener<TopicCommentsResp>() {

										@Override
										public void onRequestFailed(
												CyanException e) {
											listComment.setVisibility(View.VISIBLE);
											listComment.setEmptyView(empeyView);
											barComment.setVisibility(View.GONE);
										}

										@Override
										public void onRequestSucceeded(
												TopicCommentsResp resp) {
											 topicId = resp.topic_id;
											barComment.setVisibility(View.GONE);
											List<Comment> latest = resp.comments;

											// Clearing first makes a reload replace the rows
											// instead of adding duplicates.
											listData.clear();											
											if (latest != null) {												
												for (Comment cm : latest) {
													// Comments that return null from getListItemData are
													// skipped.
													if(getListItemData(cm)!=null)
														listData.add(getListItemData(cm));
												}
											} 
											// With no rows, an existing adapter is notified so it
											// shows the emptied list. Otherwise a new adapter is
											// built on each load.
											if(listData==null||listData.size()==0){
												if (appListAdapter != null) {
													appListAdapter.notifyDataSetChanged();
												}
												listComment.setEmptyView(empeyView);
											}else{
												appListAdapter = new AppCommentAdapter(getActivity(), listData, listComment,appId,topicId);												
												listComment.setAdapter(appListAdapter);												
												listComment.setVisibility(View.VISIBLE);
												barComment.setVisibility(View.GONE);
											}
										}
									});
						}
					});
		} else {
			listComment.setVisibility(View.VISIBLE);
			barComment.setVisibility(View.GONE);
			error_layout.setVisibility(View.VISIBLE);
			error_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showData();
				}
			});

		}
	}

	/**
	 * Maps a comment to a row keyed by the names the adapter reads. A comment whose nested
	 * comments list is non-empty gives null and is left out of the list. Both "id" and "commendid"
	 * hold comment_id. create_time is read as epoch milliseconds and formatted with sdf as
	 * "yyyy-MM-dd HH:mm".
	 */
	private HashMap<String, Object> getListItemData(Comment cm) {
		HashMap<String, Object> itemData=new HashMap<String, Object>();	
		if (cm.comments.size() == 0) {
			itemData.put("id", cm.comment_id);
			itemData.put("nickname", cm.passport.nickname);
			itemData.put("score", cm.score);
			itemData.put("commendid", cm.comment_id);
			itemData.put("count",cm.support_count);
			itemData.put("time", sdf.format(new Date(cm.create_time)));
			itemData.put("content", cm.content);
			itemData.put("from", cm.ip_location);
			itemData.put("reply_count", cm.reply_count);
		}else{
			itemData=null;
		}
		return itemData;
	}

	@SuppressWarnings("deprecation")
	private void FindView() {
		listComment = (ListView) commentPage
				.findViewById(R.id.app_comment_list);
		barComment = (ProgressBar) commentPage.findViewById(R.id.loading_tishi);
		ratinBar = (RatingBar) commentPage.findViewById(R.id.ratingbarId);
		editComment = (EditText) commentPage.findViewById(R.id.comment_edittext);
		txtCancle = (TextView) commentPage
				.findViewById(R.id.comment_sub_btn_cancle);
		txtSure = (TextView) commentPage.findViewById(R.id.comment_sub_btn_sure);
		linDialog = (LinearLayout) commentPage
				.findViewById(R.id.comment_dialog);
		show = (DrawableCenterTextView) commentPage
				.findViewById(R.id.dct_commit);
		error_layout = commentPage
				.findViewById(R.id.public_baseactivity_error_include);
	}

	@SuppressLint("ClickableViewAccessibility")
	private void IntView() {

		// The empty view is found here, so loadSDk's callbacks depend on IntView having run first.
		empeyView = commentPage.findViewById(R.id.emety);
		show.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				ShowDialog();
				// The floating button is hidden while the input panel is open. Cancel and a valid
				// submit show it again.
				show.setVisibility(View.GONE);
			}
		});

		txtCancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				linDialog.setVisibility(View.GONE);				
				listComment.setEmptyView(empeyView);
				show.setVisibility(View.VISIBLE);
			}

		});

		txtSure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Text under 5 characters only shows a toast and keeps the panel open. For
				// example, "good" (4 characters) is rejected, while "great" (5) is submitted. The
				// panel closes right away without waiting for the result.
				if (editComment.getText().toString().length() < 5) {
					Toast.makeText(getActivity().getApplicationContext(),
							"评论最少5个字哦", Toast.LENGTH_SHORT).show();

				} else {
					CommitCommentSdk();
					linDialog.setVisibility(View.GONE);					
					show.setVisibility(View.VISIBLE);
				}
				listComment.setEmptyView(empeyView);
			}
		});
		

		listComment.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// Fires when the last row is visible, pages remain and no fetch is pending. For
				// example, with totalpage 3, fetches start while page is 1, 2 and 3, requesting
				// pages 2, 3 and 4. After that, page 4 fails the check.
				if (view.getLastVisiblePosition() == view.getCount() - 1
						&& page <= totalpage && loading) {
					// Cleared before any async work, so the repeated onScroll calls while the last
					// row stays visible start no second fetch.
					loading = false;
					
					// page is advanced before the request and stays advanced if the request fails
					// or the device is offline, so the next trigger asks for the following page.
					page++;
					if (NetTool.isConnecting(getActivity().getApplicationContext())) {
						error_layout.setVisibility(View.GONE);
						sdk.loadTopic(appId + "", NetAddress.getComment(new String[][] { { "aid", appId + "" } }), title, null, 200, 200,
								"floor", "time_asc", 1, 5, new CyanRequestListener<TopicLoadResp>() {

									@Override
									public void onRequestFailed(
											CyanException e) {
										if (getActivity() != null)
											ToastUtils.show(getActivity(), "获取评论失败");
										loading = true;
									}

									@Override
									public void onRequestSucceeded(TopicLoadResp resp) {

										topicId = resp.topic_id;
										
										
										// Reads page when this callback runs, so it fetches the
										// page that was current at that moment.
										sdk.getTopicComments(topicId, 20, page, "floor", "time_desc", 1, 5,
												new CyanRequestListener<TopicCommentsResp>() {

													@Override
													public void onRequestFailed(CyanException e) {
														if (getActivity() != null)
															ToastUtils.show(getActivity(), "获取评论失败");
														loading = true;
													}

													@Override
													public void onRequestSucceeded(TopicCommentsResp resp) {
														topicId = resp.topic_id;
														barComment.setVisibility(View.GONE);
														List<Comment> latest = resp.comments;

														// Appends to the existing list and notifies
														// appListAdapter, creating it here when loadSDk
														// did not because the first page had no items.
														if (latest != null) {
															for (Comment cm : latest) {
																if(getListItemData(cm)!=null)
																listData.add(getListItemData(cm));
															}
															if (appListAdapter == null) {
																appListAdapter = new AppCommentAdapter(getActivity(), listData, listComment,appId,topicId);
																listComment.setAdapter(appListAdapter);
															} else {
																appListAdapter.notifyDataSetChanged();
															}
														}
														loading = true;

													}
												});
										// Loading reopens once the comments page arrives or fails.
									}
								});

					} else {
						listComment.setVisibility(View.VISIBLE);
						barComment.setVisibility(View.GONE);
						error_layout.setVisibility(View.VISIBLE);
						error_layout.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								showData();
							}
						});
						// Resetting loading lets a later scroll retry once the network is back.
						// The error layout's tap reloads from page 1.
						loading = true;
					}
					
				}
			}
		});

	}

	@SuppressLint("ShowToast")
	private void CommitCommentSdk() {
		// 加标记为了屏蔽用户多次点击导致多次发送请求
		if (commentflag) {
			commentflag = false;
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editComment.getWindowToken(), 0);
			float score = ratinBar.getRating();
			// Truncates toward zero, so a 3.5-star rating is sent as 3.
			intScote = new Float(score).intValue();
			uid = preferences.getInt("uid", -1);
	

			if (-1 != uid) {
				try {
					if (NetTool.isConnecting(getActivity().getApplicationContext())) {
						sdk = CyanSdk.getInstance(getActivity());
						sdk.submitComment(currentTopicId, editComment.getText().toString(), 0L, "", 42,
								intScote, "metadata",
								new CyanRequestListener<SubmitResp>() {

									@Override
									public void onRequestSucceeded(
											SubmitResp resp) {
										
										// If the fragment is detached, only the flag is reset, so
										// no call is made on a null activity.
										if (getActivity() == null) {
											commentflag = true;
											return;
										}
										Toast.makeText(getActivity().getApplicationContext(), "评论成功", Toast.LENGTH_SHORT).show();
										// Reloads the topic and comments from page 1
										// so the new comment is listed.
										page = 1;
										loadSDk();										
										editComment.setText("");
										commentflag = true;
									}

									@Override
									public void onRequestFailed(CyanException e) {
										if (getActivity() == null) {
											commentflag = true;
											return;
										}
										String errorMsg = e.error_msg;
										// A server message containing "is empty" is shown as the
										// localized empty-content message. Any other message is
										// shown as received.
										if (errorMsg.contains("is empty")) {
											Toast.makeText(getActivity().getApplicationContext(), "评论失败:评论内容不能为空", Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(getActivity().getApplicationContext(), "评论失败:" + errorMsg, Toast.LENGTH_SHORT).show();
										}
										commentflag = true;
									}
								});
					} else {
						commentflag = true;
						Toast.makeText(getActivity().getApplicationContext(), "网络断开啦", Toast.LENGTH_SHORT).show();
					}
				} catch (CyanException e) {
					commentflag = true;
					Toast.makeText(getActivity(), e.error_msg, Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}				
			} else {
				commentflag = true;
				Toast.makeText(getActivity(), "请登录", Toast.LENGTH_LONG).show();
				Intent intent = new Intent(getActivity(), UserLoginPage.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

			}
		}
	}

	/**
	 * Opens the input panel and hides the empty view so it does not show through. The cancel and
	 * submit handlers set the empty view on the list again.
	 */
	private void ShowDialog() {
		linDialog.setVisibility(View.VISIBLE);
		empeyView.setVisibility(View.GONE);
		
		
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}	
	/**
	 * Reloads from page 1. onCreateView calls it, and so does the error layout tap.
	 */
	private void showData() {
		page = 1;		
			loadSDk();
		
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
	}
}
