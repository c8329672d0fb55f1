/*
 * Keeps one row view and finds its four child widgets lazily: each getter looks its widget up by
 * id on the first call and returns the stored reference after that. ClassifyAppListAdapter stores
 * an instance as the row's tag, so a recycled row skips the repeated lookups.
 */
package cn.lorvaria.phoneassist.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.phoneassist.R;

public class ClassViewCache {

	private final View baseView;
	private TextView textView;
	private ImageView imageView;
	private TextView textappname1;
	private TextView textappname2;

	public ClassViewCache(View baseView) {
		this.baseView = baseView;
	}

	public TextView getTextView() {
		// If the id is not in the row layout, findViewById returns null and the lookup runs again
		// on every call.
		if (textView == null) {
			textView = (TextView) baseView.findViewById(R.id.ClassifyText);
		}
		return textView;
	}

	public TextView getTextappname1() {
		if (textappname1 == null) {
			textappname1 = (TextView) baseView.findViewById(R.id.txtappname1);
		}
		return textappname1;
	}

	public TextView getTextappname2() {
		if (textappname2 == null) {
			textappname2 = (TextView) baseView.findViewById(R.id.txtappname2);
		}
		return textappname2;
	}

	public ImageView getImageView() {
		if (imageView == null) {
			imageView = (ImageView) baseView.findViewById(R.id.classify_list_item_ico_img);
		}
		return imageView;
	}

}
