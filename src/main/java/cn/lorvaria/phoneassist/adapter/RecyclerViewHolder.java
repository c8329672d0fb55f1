package cn.lorvaria.phoneassist.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holder of one RecyclerBaseAdapter row. Views are looked up by id once and kept.
 */
public class RecyclerViewHolder extends RecyclerView.ViewHolder {

	private final SparseArray<View> views = new SparseArray<View>();

	public RecyclerViewHolder(View itemView) {
		super(itemView);
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int id) {
		View view = views.get(id);
		if (view == null) {
			view = itemView.findViewById(id);
			views.put(id, view);
		}
		return (T) view;
	}

	public TextView getTextView(int id) {
		return getView(id);
	}

	public ImageView getImageView(int id) {
		return getView(id);
	}
}
