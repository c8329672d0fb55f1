/*
 * Wraps one comment row and returns its child views. Each view is found by id on the first request
 * and kept in a field, so later calls skip findViewById.
 */
package cn.lorvaria.phoneassist.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.phoneassist.R;

public class CommentViewHolder {

	
    private ImageView avatar;
    private TextView popName, content, time, form, dingCount;
    private Button dingButton ;

    /**
     * Set once at construction; every lookup searches only inside this view.
     */
    private final View root;
	public CommentViewHolder(View root) {
        this.root = root;
    }

    /**
     * The assignment inside the conditional both caches and returns the found view. If the id is
     * absent from root, null is returned and the next call searches again. The other getters
     * follow the same pattern.
     */
    public ImageView getAvatar() {
        return avatar == null ? this.avatar = (ImageView) this.root
                .findViewById(R.id.app_detail_comment_img) : this.avatar;
    }

    public TextView getPopName() {
        return popName == null ? this.popName = (TextView) this.root
                .findViewById(R.id.app_detail_comment_popname) : this.popName;
    }

    public TextView getContent() {
        return content == null ? this.content = (TextView) this.root
                .findViewById(R.id.app_detail_comment_neirong) : this.content;
    }

    public TextView getTime() {
        return time == null ? this.time = (TextView) this.root
                .findViewById(R.id.app_detail_comment_time) : this.time;
    }

    public TextView getForm() {
        return form == null ? this.form = (TextView) this.root
                .findViewById(R.id.form) : this.form;
    }

    public Button getDingButton() {
        return dingButton == null ? this.dingButton = (Button) this.root
                .findViewById(R.id.ding) : this.dingButton;
    }

    public TextView getDingCount() {
        return dingCount == null ? this.dingCount = (TextView) this.root
                .findViewById(R.id.ding_count) : this.dingCount;
    }

}
