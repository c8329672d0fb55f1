// Stand-in for discrete-scrollview's InfiniteScrollAdapter (com.yarolegovich), which no registry here serves.
// Wraps an adapter so that its items repeat without end; getRealPosition maps back into it.
package com.yarolegovich.discretescrollview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public class InfiniteScrollAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {
	private static final int CENTER = Integer.MAX_VALUE / 2;
	private final RecyclerView.Adapter<T> wrapped;

	private InfiniteScrollAdapter(RecyclerView.Adapter<T> wrapped) {
		this.wrapped = wrapped;
		wrapped.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}
		});
	}

	public static <T extends RecyclerView.ViewHolder> InfiniteScrollAdapter<T> wrap(RecyclerView.Adapter<T> adapter) {
		return new InfiniteScrollAdapter<T>(adapter);
	}

	private boolean repeats() {
		return wrapped.getItemCount() > 1;
	}

	public int getRealPosition(int position) {
		return repeats() ? position % wrapped.getItemCount() : position;
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		wrapped.onAttachedToRecyclerView(recyclerView);
		if (repeats()) {
			// starts in the middle on the wrapped adapter's first item, so both directions go on
			recyclerView.scrollToPosition(CENTER - CENTER % wrapped.getItemCount());
		}
	}

	@Override
	public int getItemCount() {
		return repeats() ? Integer.MAX_VALUE : wrapped.getItemCount();
	}

	@Override
	public int getItemViewType(int position) {
		return wrapped.getItemViewType(getRealPosition(position));
	}

	@Override
	public T onCreateViewHolder(ViewGroup parent, int viewType) {
		return wrapped.onCreateViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(T holder, int position) {
		wrapped.onBindViewHolder(holder, getRealPosition(position));
	}
}
