/*
 * Binds a list of comment maps to ListView rows, reading nickname, time, from, content, score and
 * count by key. The constructor installs the list's item click listener, which opens
 * CommentReplyActivity with the tapped comment's fields as extras. getView reuses rows through an
 * AppCommentCache stored in each row's tag. Its like button sends a DING action through the Cyan
 * SDK. The list reference is kept rather than copied, so a successful like writes the new count
 * into the caller's map.
 */
package cn.lorvaria.phoneassist.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import cn.lorvaria.phoneassist.CommentReplyActivity;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.imagetools.AsyncImageLoader;
import cn.lorvaria.phoneassist.fragment2.AppCommentFragment;
import cn.lorvaria.phoneassist.view.ButtonClickAnimationUtil;

import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.CommentActionResp;

import java.util.HashMap;
import java.util.List;

public class AppCommentAdapter extends BaseAdapter {
	private final Activity context;
	private final List<HashMap<String, Object>> appItemList;
	private final AsyncImageLoader asyncImageLoader;
	private final ListView listView;
	private final int id;
	@SuppressWarnings("unused")
	private final String textString = "";
	@SuppressWarnings("unused")
	private final int intScote = 0;
	private Handler messageHandler;
	/**
	 * Topic id sent with every like request; the reply screen gets AppCommentFragment.topicId
	 * instead.
	 */
	private final long topicid;
	private final CyanSdk sdk;

	public AppCommentAdapter(Activity activity,
			final List<HashMap<String, Object>> AppListItemDataList,
			ListView listView, int id, long topicid) {
		this.listView = listView;
		asyncImageLoader = new AsyncImageLoader();
		this.id = id;
		appItemList = AppListItemDataList;
		context = activity;
		this.topicid = topicid;
		sdk = CyanSdk.getInstance(activity);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long itemId) {
				// Each extra is read from the tapped row's map and cast: commendid to Long,
				// reply_count to Integer, score to Float. A map holding a different type throws
				// ClassCastException.
				Intent intent = new Intent(context, CommentReplyActivity.class);
				intent.putExtra("convertion_person",
						(String) AppListItemDataList.get(position).get(
								"nickname"));
				intent.putExtra("convertion_date",
						(String) AppListItemDataList.get(position).get("time"));
				intent.putExtra("convertion_content",
						(String) AppListItemDataList.get(position).get(
								"content"));
				intent.putExtra("comment_id",
						(Long) AppListItemDataList.get(position).get(
								"commendid"));
				intent.putExtra("reply_count", (Integer) AppListItemDataList
						.get(position).get("reply_count"));
				intent.putExtra("score",
						(Float) AppListItemDataList.get(position).get("score"));
				intent.putExtra("from",
						(String) AppListItemDataList.get(position).get("from"));
				intent.putExtra("topicId", AppCommentFragment.topicId);
				context.startActivity(intent);
			}
		});
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final Activity activity = context;

		View rowView = convertView;
		AppCommentCache viewCache;
		// A view is inflated only when none is offered for reuse or the offered one has no tag.
		// Otherwise its holder is reused, so each row view does its findViewById lookups once.
		if (rowView == null || rowView.getTag() == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.app_detail_comment_list, null);
			viewCache = new AppCommentCache(rowView);
			rowView.setTag(viewCache);
		} else {
			viewCache = (AppCommentCache) rowView.getTag();
		}
		final HashMap<String, Object> AppCommentListData = appItemList
				.get(position);
		// Each value is converted with toString, so a map missing any of these keys throws
		// NullPointerException.
		viewCache.getNameTextView().setText(
				AppCommentListData.get("nickname").toString());
		viewCache.getTimeTextView().setText(
				AppCommentListData.get("time").toString());
		viewCache.getFromtxt().setText(
				AppCommentListData.get("from").toString());
		viewCache.getCommentTextView().setText(
				AppCommentListData.get("content").toString());
		ImageView starImgView;
		int starNum = 0;
		// The score is matched by its string form, so only exactly 0.0 through 5.0 set a count.
		// For example, a Float 4.0 prints "4.0" and gives 4, while 3.5 matches nothing and leaves
		// starNum at 0.
		if (AppCommentListData.get("score").toString().equals("0.0"))
			starNum = 0;
		else if (AppCommentListData.get("score").toString().equals("1.0"))
			starNum = 1;
		else if (AppCommentListData.get("score").toString().equals("2.0"))
			starNum = 2;
		else if (AppCommentListData.get("score").toString().equals("3.0"))
			starNum = 3;
		else if (AppCommentListData.get("score").toString().equals("4.0"))
			starNum = 4;
		else if (AppCommentListData.get("score").toString().equals("5.0"))
			starNum = 5;
		starImgView = viewCache.getStarImgView();
		// Counts 5 down to 2 pick their own drawable; anything else, including 0, falls to
		// app_grade_1, so scores 0.0 and 1.0 look the same.
		starImgView.setImageResource(starNum == 5 ? R.drawable.app_grade_5
				: starNum == 4 ? R.drawable.app_grade_4 : starNum == 3 ? R.drawable.app_grade_3
						: starNum == 2 ? R.drawable.app_grade_2
								: R.drawable.app_grade_1);
		viewCache.getDingNum().setText(
				AppCommentListData.get("count").toString());
		// Final copy so the nested callbacks can reach this row's views.
		final AppCommentCache cache = viewCache;
		// The listener is replaced on every bind, so a recycled button always acts on the map and
		// position it currently shows.
		viewCache.getDingBtn().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The like request is sent from the callback given to ButtonClickAnimationUtil,
				// not straight from the click.
				ButtonClickAnimationUtil.animateClickView(v,
						new ButtonClickAnimationUtil.ClickAnimation() {

							@Override
							public void onClick(View view) {

								sdk.commentAction(
										topicid,
										(Long) AppCommentListData.get("commendid"),
										CyanSdk.CommentActionType.DING,
										new CyanRequestListener<CommentActionResp>() {

											// A failed request does nothing: no message, the count
											// is unchanged and the button stays enabled.
											@Override
											public void onRequestFailed(
													CyanException e) {

											}

											@Override
											public void onRequestSucceeded(
													CommentActionResp resp) {
												// On success the count returned by the server is stored
												// and, if this view still shows the comment, shown with
												// the button disabled. The next bind enables it again,
												// because setOnClickListener makes a view clickable.
												AppCommentListData.put("count", resp.count);
												// The row may have been recycled for another item
												// before the response arrives. getPositionForView
												// gives the button's list position, and subtracting
												// the header count turns it into an adapter
												// position. With one header, list position 4 is item
												// 3. Only a match updates the visible text.
												if (listView.getPositionForView(cache.getDingBtn())
														- listView.getHeaderViewsCount() == position) {
													cache.getDingNum().setText(
															resp.count + "");
													cache.getDingBtn()
															.setClickable(false);
												}
												// The toast text means "like succeeded".
												Toast.makeText(context, "点赞成功",
														Toast.LENGTH_SHORT)
														.show();

											}
										});
							}
						});

			}
		});
		return rowView;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so getView is never asked to read it.
		return (appItemList == null || appItemList.size() == 0) ? 0
				: appItemList.size();
	}

	@Override
	public Object getItem(int position) {
		// Null for a null or empty list; otherwise the position must be in range.
		return (appItemList == null || appItemList.size() == 0) ? null
				: appItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids change whenever the list changes.
		return position;
	}
}
