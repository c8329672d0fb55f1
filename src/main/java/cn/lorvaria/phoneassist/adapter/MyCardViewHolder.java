package cn.lorvaria.phoneassist.adapter;

import android.view.View;

/**
 * Tag of a card list row, made once per inflated row so a recycled row can be told from a new one.
 */
public class MyCardViewHolder {
	public final View itemView;

	public MyCardViewHolder(View itemView) {
		this.itemView = itemView;
	}
}
