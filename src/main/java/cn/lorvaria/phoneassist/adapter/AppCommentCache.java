/*
 * View holder for one comment row. It keeps the inflated row and looks up each child view by id
 * the first time its getter is called, then returns the stored reference. AppCommentAdapter keeps
 * one in each row's tag, so a recycled row does not repeat the lookups.
 */
package cn.lorvaria.phoneassist.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.phoneassist.R;

public class AppCommentCache {
	private final View baseView;
	private ImageView starImgView;
	private TextView nameTextView;
	private TextView commentTextView;
	private TextView timeTextView;
	private TextView dingNum;
	private Button dingBtn;
	private TextView fromTextView;
	
	public TextView getFromtxt(){
		// If the layout has no such id, findViewById returns null, the field stays null, and the
		// lookup repeats on every call; the other lazy getters behave the same way.
		if(fromTextView==null){
			fromTextView=(TextView)baseView.findViewById(R.id.form);
		}
		return fromTextView;
		
	}
	public Button getDingBtn() {
		if (dingBtn == null) {
			dingBtn = (Button) baseView.findViewById(R.id.ding);
		}
		return dingBtn;
	}

	public TextView getDingNum() {
		if (dingNum == null) {
			dingNum = (TextView) baseView.findViewById(R.id.ding_count);
		}
		return dingNum;
	}

	/**
	 * The view must be the inflated comment row that contains all the ids these getters look up.
	 */
	public AppCommentCache(View baseView) {
		this.baseView = baseView;
	}

	public ImageView getStarImgView() {
		if (starImgView == null) {
			starImgView = (ImageView) baseView
					.findViewById(R.id.app_detail_comment_img);
		}
		return starImgView;
	}

	public TextView getNameTextView() {
		if (nameTextView == null) {
			nameTextView = (TextView) baseView
					.findViewById(R.id.app_detail_comment_popname);
		}
		return nameTextView;
	}

	public TextView getCommentTextView() {
		if (commentTextView == null) {
			commentTextView = (TextView) baseView
					.findViewById(R.id.app_detail_comment_neirong);
		}
		return commentTextView;
	}

	public TextView getTimeTextView() {
		if (timeTextView == null) {
			timeTextView = (TextView) baseView
					.findViewById(R.id.app_detail_comment_time);
		}
		return timeTextView;
	}
}
