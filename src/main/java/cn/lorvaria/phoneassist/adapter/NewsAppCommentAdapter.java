/*
 * Binds a list of comment maps to rows of news_app_detail_comment_list and connects each row to
 * the Cyan comment SDK. Each HashMap must hold keys such as nickname, time, from, content, score,
 * count and commendid. getView reads these values through toString, while the item-click handler
 * casts them to exact types. The constructor installs the ListView's item-click listener, which
 * opens CommentReplyActivity with the tapped comment's fields. The like button sends a DING action
 * for the adapter's topicid; on success it updates the row's count only if that row still shows
 * the same position.
 */
package cn.lorvaria.phoneassist.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import cn.lorvaria.phoneassist.CommentListActivity;
import cn.lorvaria.phoneassist.CommentReplyActivity;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.imagetools.AsyncImageLoader;
import cn.lorvaria.phoneassist.view.ButtonClickAnimationUtil;

import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.CommentActionResp;

import java.util.HashMap;
import java.util.List;

/**
 * 新闻/攻略 评论的Adapter
 */
public class NewsAppCommentAdapter extends BaseAdapter{
	/**
	 * item list
	 */
	private final  List<HashMap<String, Object>> appItemList;
	/**
	 * listview
	 */
	private final  ListView listView;
	/**
	 * asyncImageLoader
	 */
	private final  AsyncImageLoader asyncImageLoader;
	/**
	 * view id
	 */
	private final  int id;
	 private Handler messageHandler;
	private final  Activity context;
	private final  String textString = "";
	private final  int intScote = 0;
	private final long topicid;
	private final CyanSdk sdk;
	
	public NewsAppCommentAdapter(Activity activity,List<HashMap<String, Object>> AppListItemDataList,ListView listView,int id,long topicid) {
    	this.listView = listView;
    	asyncImageLoader = new AsyncImageLoader();
    	this.id = id;
    	this.appItemList = AppListItemDataList;
    	this.context = activity;
    	this.topicid = topicid;
    	sdk = CyanSdk.getInstance(activity);
		// Because the listener is attached in the constructor, building this adapter replaces any
		// item-click listener already set on the ListView. The position indexes appItemList
		// directly, with no subtraction for header rows.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
		    	Intent intent = new Intent(context,CommentReplyActivity.class);
	    		// Each cast needs the stored value to be exactly that type; for example commendid
	    		// must be a Long and score a Float, or the tap throws ClassCastException.
	    		intent.putExtra("convertion_person", (String)appItemList.get(position).get("nickname"));
	    		intent.putExtra("convertion_date", (String)appItemList.get(position).get("time"));
	    		intent.putExtra("convertion_content",(String)appItemList.get(position).get("content"));
	    		intent.putExtra("comment_id",(Long)appItemList.get(position).get("commendid"));
	    		intent.putExtra("reply_count",(Integer)appItemList.get(position).get("reply_count"));
	    		intent.putExtra("score", (Float)appItemList.get(position).get("score"));
	    		intent.putExtra("from", (String)appItemList.get(position).get("from"));
	    		// The topic id sent to the reply screen comes from the static
	    		// CommentListActivity.currentTopicId, not from this adapter's topicid field.
	    		intent.putExtra("topicId", Long.valueOf(CommentListActivity.currentTopicId));
	    		context.startActivity(intent);
			}
		});

	} 
	public View getView(int position, View convertView, ViewGroup parent){
		View rowView = convertView;
		AppCommentCache viewCache ;

		// A row without a tag is inflated afresh, so only rows built here are reused with their
		// AppCommentCache.
		if (rowView == null || rowView.getTag() ==null) {
			rowView = context.getLayoutInflater().inflate(R.layout.news_app_detail_comment_list,null);

			viewCache = new AppCommentCache(rowView);
			rowView.setTag(viewCache);
		}else {
			viewCache = (AppCommentCache) rowView.getTag();	
		}
		
		final HashMap<String, Object> AppCommentListData = appItemList.get(position);
		// Calling toString on a missing key throws NullPointerException, so every row map needs
		// the nickname, time, from and content keys.
		viewCache.getNameTextView().setText((String)AppCommentListData.get("nickname").toString());
		viewCache.getTimeTextView().setText((String)AppCommentListData.get("time").toString());
		viewCache.getFromtxt().setText((String)AppCommentListData.get("from").toString());
		viewCache.getCommentTextView().setText((String)AppCommentListData.get("content").toString());
		int starNum = 0;
		// The score is matched by its string form, so only the whole values 0.0 through 5.0 set a
		// star count. Any other value leaves starNum at 0.
		if (AppCommentListData.get("score").toString().equals("0.0")) {
			starNum = 0;
		}else if (AppCommentListData.get("score").toString().equals("1.0")){
			starNum = 1;
		}else if (AppCommentListData.get("score").toString().equals("2.0")){
			starNum = 2;
		}else if (AppCommentListData.get("score").toString().equals("3.0")){
			starNum = 3;
		}else if (AppCommentListData.get("score").toString().equals("4.0")){
			starNum = 4;
		}else if (AppCommentListData.get("score").toString().equals("5.0")){
			starNum = 5;
		}
		ImageView img = viewCache.getStarImgView();
		// Star counts of 0 and 1, and any unmatched score, all show app_grade_1.
		img.setImageResource(starNum == 5?R.drawable.app_grade_5 : starNum == 4 ? R.drawable.app_grade_4 : starNum == 3 ? R.drawable.app_grade_3 :starNum == 2 ? R.drawable.app_grade_2 : R.drawable.app_grade_1);
		viewCache.getDingNum().setText((String)AppCommentListData.get("count").toString());
		// These final copies let the asynchronous SDK callback reach this row's views and bound
		// position.
		final AppCommentCache cache = viewCache;
		final int rowPosition = position;
		// setOnClickListener also makes the button clickable again. A recycled row whose button
		// was disabled after an earlier like is therefore re-enabled on every bind.
		viewCache.getDingBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ButtonClickAnimationUtil.animateClickView(v, new ButtonClickAnimationUtil.ClickAnimation() {
					@Override
					public void onClick(View v) {
						sdk.commentAction(topicid, (Long)AppCommentListData.get("commendid"), CyanSdk.CommentActionType.DING, new CyanRequestListener<CommentActionResp>() {
							@Override
							public void onRequestSucceeded(CommentActionResp response) {
								// The callback can arrive after scrolling has recycled this row.
								// getPositionForView returns the row's current position, so the
								// count is written and the button disabled only while the row
								// still shows the liked comment. The toast is shown either way.
								if (listView.getPositionForView(cache.getDingNum()) == rowPosition) {
									cache.getDingNum().setText(response.count + "");
									cache.getDingBtn().setClickable(false);
								}
								Toast.makeText(context, "点赞成功", Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onRequestFailed(CyanException e) {
								
							}
						});
					}
				});
			}
		});
		
		return rowView;
	}
	
	/**
	 * getCount
	 */
	@Override
	public int getCount() {
		// A null or empty list counts as zero rows.
		return ((appItemList ==null) || (appItemList.size() == 0))? 0 :appItemList.size();
	}
	
	/**
	 * getItem
	 */
	@Override
	public Object getItem(int position) {
		// For a non-empty list the position is passed to get unchanged.
		return ((appItemList ==null) || (appItemList.size() == 0)) ? null : appItemList.get(position);
	}
	
	/**
	 * getItemId
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
}
