/*
 * Lists comments held as string-keyed maps, binding nickname, time, source, content, a grade image
 * derived from the score and a like count into each row. A row tap opens CommentReplyActivity with
 * that comment's fields plus the topic id given to the constructor. The like button sends a DING
 * action through the Cyan SDK for that topic and comment id, then writes the returned count back
 * into the comment map, so later binds of the row show it too. If the activity is already
 * destroyed at construction, nothing is stored and getView returns null.
 */
package cn.lorvaria.phoneassist.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import cn.lorvaria.phoneassist.CommentReplyActivity;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.view.ViewClickAnimator;

import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.CommentActionResp;

import java.util.HashMap;
import java.util.List;

public class CommentListAdapter2 extends BaseAdapter {

    private final String sourceName = "";
    private final int mode = 0;
    private ListView listView;
    private List<HashMap<String, Object>> comments;
    private Activity activity = null;

    private CyanSdk cyanSdk = null;
    private long topicId = 0;
    private int pageType;
    private DrawableCache helper;

    private Handler handler;

    /**
     * API 17 is required because Activity.isDestroyed() only exists from that level on.
     */
    @RequiresApi(api = 17)
    public CommentListAdapter2(Activity activity,
                               final List<HashMap<String, Object>> comments,
                               ListView listView, final int pageType, long topicId) {
        // Returning here leaves activity, comments and the SDK unset; getCount then reports 0
        // because comments is null.
        if (activity!=null&&activity.isDestroyed()){
            return;
        }
        this.listView = listView;
        this.helper = new DrawableCache();
        this.pageType = pageType;
        this.comments = comments;
        this.activity = activity;
        this.topicId = topicId;
        if (activity!=null&&activity.isDestroyed()){
            return;
        }
        // The SDK instance is fetched with the application context rather than the activity.
        this.cyanSdk = CyanSdk.getInstance(activity.getApplicationContext());
        // The listener is set on the ListView itself, replacing any item-click listener already
        // installed there.
        listView.setOnItemClickListener((parent, view, position, id) -> openReply(comments, parent, view, position, id));
    }

    /**
     * Each value is cast to the type it must hold in the map: "commendid" a Long, "reply_count" an
     * Integer, "score" a Float and the text fields Strings; any other type throws
     * ClassCastException.
     */
    private void openReply(List comments, AdapterView parent, View view, int position, long id) {
        Intent intent = new Intent(activity, CommentReplyActivity.class);
        intent.putExtra("convertion_person", (String) ((HashMap) comments.get(position)).get("nickname"));
        intent.putExtra("convertion_date", (String) ((HashMap) comments.get(position)).get("time"));
        intent.putExtra("convertion_content", (String) ((HashMap) comments.get(position)).get("content"));
        intent.putExtra("comment_id", (Long) ((HashMap) comments.get(position)).get("commendid"));
        intent.putExtra("reply_count", (Integer) ((HashMap) comments.get(position)).get("reply_count"));
        intent.putExtra("score", (Float) ((HashMap) comments.get(position)).get("score"));
        intent.putExtra("from", (String) ((HashMap) comments.get(position)).get("from"));
        // The reply goes to the topic given to this adapter.
        intent.putExtra("topicId", Long.valueOf(topicId));
        activity.startActivity(intent);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (activity == null) {
            return null;
        }
        CommentViewHolder holder;
        // A view without a tag is inflated anew, so only views that carry a holder are reused.
        if (convertView == null || convertView.getTag() == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.app_detail_comment_list, null);
            holder = new CommentViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }
        final HashMap<String, Object> map = comments.get(position);

        // Every bound key must be present: a missing "nickname", "time", "from", "content",
        // "score" or "count" makes toString() throw NullPointerException.
        holder.getPopName().setText(map.get("nickname").toString());
        holder.getTime().setText(map.get("time").toString());
        holder.getForm().setText(map.get("from").toString());
        holder.getContent().setText(map.get("content").toString());
        // The score is matched by its text, so only the exact strings "1.0" to "5.0" give a grade;
        // "0.0", "2.5" or an integer 3 (text "3") all leave score at 0.
        int score = 0;
        if (!(map.get("score").toString().equals("0.0"))) {
            if (map.get("score").toString().equals("1.0")) {
                score = 1;
            } else if (map.get("score").toString().equals("2.0")) {
                score = 2;
            } else if (map.get("score").toString().equals("3.0")) {
                score = 3;
            } else if (map.get("score").toString().equals("4.0")) {
                score = 4;
            } else if (map.get("score").toString().equals("5.0")) {
                score = 5;
            }
        }

        // Scores 0 and 1 both fall through to app_grade_1; for example "4.0" becomes 4 and selects
        // app_grade_4.
        int resId = R.drawable.app_grade_1;
        if (score == 5) {
            resId = R.drawable.app_grade_5;
        } else if (score == 4) {
            resId = R.drawable.app_grade_4;
        } else if (score == 3) {
            resId = R.drawable.app_grade_3;
        } else if (score == 2) {
            resId = R.drawable.app_grade_2;
        }
        holder.getAvatar().setImageResource(resId);
        holder.getDingCount().setText(map.get("count").toString());
        // The tag records which comment map the row shows right now, which the like response
        // checks before touching the row.
        holder.getDingButton().setTag(map);

        // The response stores the new count on the comment and updates the holder only while it
        // still shows that comment.
        CommentViewHolder finalHolder = holder;
        // Setting a listener makes the button clickable again, so a recycled row whose button was
        // disabled after an earlier like accepts clicks for the comment now bound.
        holder.getDingButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The SDK request starts only once the click animation has finished.
                ViewClickAnimator.animateClick(v, new ViewClickAnimator.AnimationEndListener() {
                    @Override
                    public void onClick(View view) {
                        cyanSdk.commentAction(topicId, (Long) map.get("commendid"), CyanSdk.CommentActionType.DING, new CyanRequestListener() {
                            @Override
                            public void onRequestSucceeded(Object response) {
                                updateDingResult((CommentActionResp) response);
                            }

                            public void updateDingResult(CommentActionResp resp) {
                                map.put("count", resp.count);
                                if (finalHolder.getDingButton().getTag() == map) {
                                    finalHolder.getDingCount().setText(resp.count + "");
                                    finalHolder.getDingButton().setClickable(false);
                                }
                                Toast.makeText(activity, "点赞成功", Toast.LENGTH_SHORT).show();
                            }

                            // On failure the count and button stay as they were and a message says so.
                            @Override
                            public void onRequestFailed(CyanException e) {
                                Toast.makeText(activity, "点赞失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
            }
        });
        return convertView;
    }

    @Override
    public int getCount() {
        if (comments == null || comments.size() == 0) {
            return 0;
        }
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        if (comments != null && comments.size() != 0) {
            return comments.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
