/*
 * Binds a list of comment maps to ListView rows and handles two actions on them. Tapping a row
 * opens CommentReplyActivity with that comment's fields copied into the intent. Tapping a row's
 * ding button plays a click animation, then sends a DING action through the Cyan SDK for the
 * adapter's topic. Each comment is a HashMap read by fixed keys. The ding result is written back
 * into the same map, so later redraws of that row show the new count.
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
import cn.lorvaria.phoneassist.view.ViewClickAnimator;

import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.CommentActionResp;

import java.util.HashMap;
import java.util.List;

@SuppressWarnings("unchecked")
public class CommentListAdapter extends BaseAdapter {
    private final int type;
    private Handler handler;
    private final List<HashMap<String, Object>> comments;
    private final Activity activity;
    private final ListView listView;
    private final DrawableCache commentHelper;
    private final long topicId;
    private final CyanSdk cyanSdk;
    private final String defaultText = "";
    private final int defaultInt = 0;

    public CommentListAdapter(Activity activity, List<HashMap<String, Object>> comments, ListView list, int type, long topicId) {
        listView = list;
        commentHelper = new DrawableCache();
        this.type = type;
        this.comments = comments;
        this.activity = activity;
        this.topicId = topicId;
        cyanSdk = CyanSdk.getInstance(activity.getApplicationContext());

        // Registered on the ListView in the constructor, so creating the adapter replaces any item
        // click listener the list already had. position indexes comments directly, with no offset
        // for header rows.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent activityIntent = new Intent();

                activityIntent.setClass(CommentListAdapter.this.activity, CommentReplyActivity.class);
                activityIntent.putExtra("convertion_person", (String) comments.get(position).get("nickname"));
                activityIntent.putExtra("convertion_date", (String) comments.get(position).get("time"));
                activityIntent.putExtra("convertion_content", (String) comments.get(position).get("content"));
                activityIntent.putExtra("comment_id", (Long) comments.get(position).get("commendid"));
                activityIntent.putExtra("reply_count", (Integer) comments.get(position).get("reply_count"));
                activityIntent.putExtra("score", (Float) comments.get(position).get("score"));
                activityIntent.putExtra("from", (String) comments.get(position).get("from"));
                // The topic id sent here comes from the static CommentListActivity.currentTopicId,
                // not from this adapter's topicId field.
                activityIntent.putExtra("topicId", Long.valueOf(CommentListActivity.currentTopicId));

                CommentListAdapter.this.activity.startActivity(activityIntent);
                return;
            }
        });
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated when there is no view to reuse or the reused view carries no
        // holder tag; otherwise the tagged holder is reused. The assignment inside the ternary
        // makes convertView non-null on both branches before setTag.
        CommentViewHolder holder = (convertView == null || convertView.getTag() == null)
                ? new CommentViewHolder(convertView = activity.getLayoutInflater().inflate(R.layout.news_app_detail_comment_list, null))
                : (CommentViewHolder) convertView.getTag();

        convertView.setTag(holder);

        HashMap<String, Object> item = comments.get(position);
        holder.getPopName().setText(item.get("nickname").toString());
        holder.getTime().setText(item.get("time").toString());
        holder.getForm().setText(item.get("from").toString());
        holder.getContent().setText(item.get("content").toString());

        // Maps the score's string form to a whole grade: a Float 3.0 prints "3.0" and gives 3. Any
        // other text, such as "2.5", falls through to 0.
        int grade = item.get("score").toString().equals("0.0") ? 0 :
                item.get("score").toString().equals("1.0") ? 1 :
                        item.get("score").toString().equals("2.0") ? 2 :
                                item.get("score").toString().equals("3.0") ? 3 :
                                        item.get("score").toString().equals("4.0") ? 4 :
                                                item.get("score").toString().equals("5.0") ? 5 : 0;

        ImageView avatarImageView = holder.getAvatar();
        // Grades 0 and 1 both show app_grade_1, since the last branch covers every grade below 2.
        int gradeImage = grade == 5 ? R.drawable.app_grade_5 :
                grade == 4 ? R.drawable.app_grade_4 :
                        grade == 3 ? R.drawable.app_grade_3 :
                                grade == 2 ? R.drawable.app_grade_2 : R.drawable.app_grade_1;

        avatarImageView.setImageResource(gradeImage);
        holder.getDingCount().setText(item.get("count").toString());
        // Tagging the button with the current map lets the network callback check whether this
        // recycled row still shows the same comment.
        holder.getDingButton().setTag(item);
        // The listener is replaced on each bind, so it refers to the item at the row's latest
        // position.
        holder.getDingButton().setOnClickListener(v -> {
            animateDing(item, holder, v);
        });

        return convertView;
    }

    private void animateDing(HashMap<String, Object> comment, CommentViewHolder holder, View view) {
        ViewClickAnimator.animateClick(view, v -> dingComment(comment, holder, v));
    }

    private void dingComment(HashMap<String, Object> comment, CommentViewHolder holder, View view) {
        // The comment id is read as a Long from the "commendid" key, and the action is sent for
        // the adapter's topicId.
        cyanSdk.commentAction(topicId, (Long) comment.get("commendid"), CyanSdk.CommentActionType.DING, new CyanRequestListener() {
            @Override
            public void onRequestSucceeded(Object response) {
                handleDingResponse((CommentActionResp) response);
            }

            public void handleDingResponse(CommentActionResp response) {
                // Stores the new count on the comment and, if this holder still shows it, updates
                // the row and blocks further clicks on that button.
                comment.put("count", response.count);
                // Compared by identity: if the row was recycled for another comment while the
                // request ran, only the map is updated and the visible row is left alone.
                if (holder.getDingButton().getTag() == comment) {
                    holder.getDingCount().setText("" + response.count);
                    holder.getDingButton().setClickable(false);
                }
                Toast.makeText(activity, "点赞成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRequestFailed(CyanException error) {
                // On failure, the map, count text and button stay as they were.
                Toast.makeText(activity, "点赞失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public int getCount() {
        // Returns 0 for a null list as well as an empty one.
        return comments == null ? 0 : comments.size() == 0 ? 0 : comments.size();
    }

    @Override
    public Object getItem(int position) {
        // A null or empty list gives null; otherwise position must be in range.
        return comments == null ? null : comments.size() == 0 ? null : comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
