package cn.lorvaria.phoneassist.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holder of one RecyclerBaseAdapter row. Views are looked up by id once and kept.
 */
public class RecyclerViewHolder extends RecyclerView.ViewHolder {

	private final SparseArray<View> views = new SparseArray<View>();

	private ItemListener itemListener;
	private int position;

	public RecyclerViewHolder(View itemView) {
		super(itemView);
	}

	/**
	 * The holder of a list row: a recycled row keeps its holder as its tag, a new one is inflated.
	 */
	public static RecyclerViewHolder create(View convertView, ViewGroup parent, int layoutId) {
		if (convertView != null && convertView.getTag() instanceof RecyclerViewHolder) {
			return (RecyclerViewHolder) convertView.getTag();
		}
		View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
		RecyclerViewHolder holder = new RecyclerViewHolder(view);
		view.setTag(holder);
		return holder;
	}

	public View getItemView() {
		return itemView;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * A click on the row tells the listener the row's current position.
	 */
	public void setItemListener(ItemListener listener) {
		this.itemListener = listener;
		itemView.setOnClickListener(listener == null ? null : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				itemListener.onItemClick(v, position);
			}
		});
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
