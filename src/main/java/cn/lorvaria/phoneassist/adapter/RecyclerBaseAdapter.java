package cn.lorvaria.phoneassist.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter base: every row is inflated from one layout, and subclasses bind an item
 * of the list to it.
 */
public abstract class RecyclerBaseAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder> {

	protected Context context;
	protected List<T> items = new ArrayList<T>();
	/** Item布局资源Id. */
	protected int layoutId;

	public RecyclerBaseAdapter(RecyclerView recyclerView, int layoutId) {
		this.context = recyclerView.getContext();
		this.layoutId = layoutId;
	}

	/**
	 * 设置新的纪录项并通知数据激活, replacing what the list held.
	 */
	public void setData(List<T> newItems) {
		items.clear();
		if (newItems != null) {
			items.addAll(newItems);
		}
		notifyDataSetChanged();
	}

	/**
	 * 添加一批新的纪录项到尾部并通知数据激活.
	 */
	public void addMoreData(List<T> newItems) {
		if (newItems != null && !newItems.isEmpty()) {
			int start = items.size();
			items.addAll(newItems);
			notifyItemRangeInserted(start, newItems.size());
		}
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
		RecyclerViewHolder holder = new RecyclerViewHolder(view);
		initItem(holder);
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerViewHolder holder, int position) {
		bindItem(holder, position, items.get(position));
	}

	/**
	 * 初始化Holder, once for each row created.
	 */
	protected abstract void initItem(RecyclerViewHolder holder);

	/**
	 * 捆绑数据 of the item at position.
	 */
	protected abstract void bindItem(RecyclerViewHolder holder, int position, T item);
}
