/*
 * Shows a thread's comments as rows and lets the logged-in user delete their own. Each row is
 * inflated fresh, filled from a Comment, and shows a delete icon only when the author equals the
 * user name saved in the "phoneassist" preferences. Confirming the dialog sends a GET request with
 * the comment, thread and post ids through the shared Volley queue. The reply is parsed by
 * NetAddress.getDeleteReply, and the list change is wrapped in a TaskHandler.Task and sent to a
 * handler on the main looper, where the comment is removed and the list refreshed.
 */
package cn.lorvaria.phoneassist.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.Comment;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.common.StringUtils;
import cn.lorvaria.phoneassist.gametools.TaskHandler;
import cn.lorvaria.phoneassist.gametools.ToastUtils2;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.List;

import org.json.JSONObject;

/**
 * 评论列表适配器
 */
public class CommentAdapter extends BaseAdapter {

    private List<Comment> comments;
    private Context context;
    /**
     * threadId and postId go into every delete request together with the comment id.
     */
    private int threadId;
    private int postId;
    private RequestQueue requestQueue;
    private SharedPreferences prefs;
    private Handler handler;

    public CommentAdapter(Activity activity, List<Comment> comments, int threadId, int postId) {
        this.context = activity;
        this.comments = comments;
        this.threadId = threadId;
        this.postId = postId;
        // Bound to the main looper, so messages sent to it are handled on the UI thread whichever
        // thread sends them.
        this.handler = new TaskHandler(Looper.getMainLooper());
        this.requestQueue = MainApplication.requestQueue;
        this.prefs = context.getSharedPreferences("phoneassist", Context.MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        // A null list counts as empty; getView itself still needs a non-null list.
        if (comments != null) {
            return comments.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (comments != null) {
            return comments.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Comment comment = comments.get(position);
        // A new row is inflated on every call and convertView is not reused.
        View view = View.inflate(context, R.layout.bbs_reply_list_item, null);
        TextView tv_name_reply = (TextView) ViewFinder.findViewByIdCached(view, R.id.tv_bbs_name_reply); //用户名字
        TextView tv_date_reply = (TextView) ViewFinder.findViewByIdCached(view, R.id.tv_bbs_date_reply); //回复时间
        TextView tv_messgae_reply = (TextView) ViewFinder.findViewByIdCached(view, R.id.tv_bbs_message_reply);//回复内容

        final ImageView iv_delete_comment = (ImageView) ViewFinder.findViewByIdCached(view, R.id.iv_bbs_comment_delete);//删除评论

        tv_name_reply.setText(comment.getAuthor());
        tv_date_reply.setText(StringUtils.friendly_time(comment.getDateline()));
        tv_messgae_reply.setText(comment.getComment());
        
        /**这里要判断用户名是否和登陆用户名相同,相同就显示删除功能**/
        if(comment.getAuthor().equals(prefs.getString("userName", ""))){
        	iv_delete_comment.setVisibility(View.VISIBLE);
        	iv_delete_comment.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Nothing is sent until the user confirms; the cancel button only dismisses
					// the dialog.
					new AlertDialog.Builder(context)
					.setIcon(R.drawable.float_icon).setTitle("温馨提示").setMessage("您确定要删除此评论?")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Passes the comment id; the row to remove is later found by that id,
							// not by this position.
							deleteComment(comment.getId(),position);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
				}
			});
        }else{
        	iv_delete_comment.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * 删除评论
     */
    private void deleteComment(int id,int position) {
    	final int posit = position;
    	final int commentId = id;
    	String deleteUrl = "http://bbs.forum.example/api/zhushouapi.php?" +
        		"action=deletecomment" +
        		"&id="+id+
        		"&tid="+threadId+
        		"&pid="+postId;
        // Method 0 is Volley's GET; the ids travel in the query string and no request body is
        // sent.
        JsonObjectRequest deleteReq = new JsonObjectRequest(0,
        		deleteUrl,null,
        		
                new Response.Listener() {

                    @Override
                    public void onResponse(Object response) {
                        handleResponse((JSONObject) response);
                    }

                    public void handleResponse(JSONObject response) {
                        // objects[0] is read as an Integer status and objects[1] as the text to
                        // show; other types would throw ClassCastException here.
                        Object[] objects = NetAddress.getDeleteReply(response);
                        final int intValue = (Integer) objects[0];
                        final String text = (String) objects[1];
                        Message msg = Message.obtain();
                        msg.obj = new TaskHandler.Task() {
                            @Override
                            public void exec() {
                            	// Status 1 means deleted: the comment is searched for again by id
                            	// rather than taken from the row position, so removals made since
                            	// the row was bound cannot remove the wrong entry.
                            	if(intValue == 1){
    								for (int i = 0; i < comments.size(); i++) {
    									if (comments.get(i).getId() == commentId) {
    										comments.remove(i);
    										// Ids are taken as unique, so the loop stops at the
    										// first match.
    										break;
    									}
    								}
    								notifyDataSetChanged();
    								ToastUtils2.showToast(context, text);
    							}else{
    								// Any other status shows a fixed failure text and leaves the
    								// list untouched.
    								ToastUtils2.showToast(context, "删除失败!");
    						}
                            }
                        };
                        handler.sendMessage(msg);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Timeouts and network errors, once the retry is used up, end here and
                        // leave the list as it is.
                        ToastUtils2.showToast(context, "请检查网络是否连接正常");
                    }
                }) {
            // The first try times out after 2500 ms and one retry is allowed; with multiplier 1.0
            // Volley grows the retry's timeout by 2500 ms to 5000 ms.
            private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2500, 1, 1.0f);

            @Override
            public RetryPolicy getRetryPolicy() {
                return retryPolicy;
            }
        };
        // Caching is turned off so a repeated delete always reaches the server.
        deleteReq.setShouldCache(false);
        requestQueue.add(deleteReq);
    }
}
