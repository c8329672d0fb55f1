package cn.lorvaria.phoneassist.adapter;

import android.view.View;

/**
 * Hears a click on one row of a HolderListAdapter, with the row's position.
 */
public interface ItemListener {
	void onItemClick(View itemView, int position);
}
