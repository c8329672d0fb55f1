// Stand-in for BaseRecyclerViewAdapterHelper's BaseQuickAdapter (com.chad.library), which no registry here serves.
// A RecyclerView adapter over a list, one layout per item, with header, footer and empty views and
// an item click listener whose position leaves the header out.
package com.chad.library.adapter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
	public static final int HEADER_VIEW = 0x00000111;
	public static final int FOOTER_VIEW = 0x00000333;
	public static final int EMPTY_VIEW = 0x00000555;

	public interface OnItemClickListener {
		void onItemClick(BaseQuickAdapter adapter, View view, int position);
	}

	protected Context mContext;
	protected LayoutInflater mLayoutInflater;
	protected int mLayoutResId;
	protected List<T> mData;
	private LinearLayout mHeaderLayout;
	private LinearLayout mFooterLayout;
	private FrameLayout mEmptyLayout;
	private boolean headerAndEmpty;
	private OnItemClickListener onItemClickListener;

	public BaseQuickAdapter(int layoutResId, List<T> data) {
		mData = data == null ? new ArrayList<T>() : data;
		mLayoutResId = layoutResId;
	}

	public BaseQuickAdapter(List<T> data) {
		this(0, data);
	}

	protected abstract void convert(K helper, T item);

	public List<T> getData() {
		return mData;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	private int headerCount() {
		return mHeaderLayout == null || mHeaderLayout.getChildCount() == 0 ? 0 : 1;
	}

	private int footerCount() {
		return mFooterLayout == null || mFooterLayout.getChildCount() == 0 ? 0 : 1;
	}

	private boolean showsEmpty() {
		return mEmptyLayout != null && mData.isEmpty();
	}

	public int getHeaderLayoutCount() {
		return headerCount();
	}

	public void addHeaderView(View header) {
		if (mHeaderLayout == null) {
			mHeaderLayout = new LinearLayout(header.getContext());
			mHeaderLayout.setOrientation(LinearLayout.VERTICAL);
			mHeaderLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		mHeaderLayout.addView(header);
		notifyDataSetChanged();
	}

	public void removeAllHeaderView() {
		if (mHeaderLayout != null) {
			mHeaderLayout.removeAllViews();
			notifyDataSetChanged();
		}
	}

	public void addFooterView(View footer) {
		if (mFooterLayout == null) {
			mFooterLayout = new LinearLayout(footer.getContext());
			mFooterLayout.setOrientation(LinearLayout.VERTICAL);
			mFooterLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		mFooterLayout.addView(footer);
		notifyDataSetChanged();
	}

	public void setEmptyView(View emptyView) {
		if (mEmptyLayout == null) {
			mEmptyLayout = new FrameLayout(emptyView.getContext());
			mEmptyLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		mEmptyLayout.removeAllViews();
		mEmptyLayout.addView(emptyView);
		notifyDataSetChanged();
	}

	/** Whether the header stays above the empty view when the list is empty. */
	public void setHeaderAndEmpty(boolean isHeadAndEmpty) {
		headerAndEmpty = isHeadAndEmpty;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		if (showsEmpty()) {
			// In the empty state, only the header can join the empty view in this stub; the
			// library also counts a footer when its footer-and-empty flag is set, and otherwise
			// adds a load-more row.
			return 1 + (headerAndEmpty ? headerCount() : 0);
		}
		return headerCount() + mData.size() + footerCount();
	}

	@Override
	public int getItemViewType(int position) {
		if (showsEmpty()) {
			return headerAndEmpty && headerCount() == 1 && position == 0 ? HEADER_VIEW : EMPTY_VIEW;
		}
		if (position < headerCount()) {
			return HEADER_VIEW;
		}
		int index = position - headerCount();
		if (index < mData.size()) {
			return getDefItemViewType(index);
		}
		return FOOTER_VIEW;
	}

	protected int getDefItemViewType(int position) {
		return 0;
	}

	protected int getLayoutId(int viewType) {
		return mLayoutResId;
	}

	@SuppressWarnings("unchecked")
	protected K createBaseViewHolder(View view) {
		// This stub always builds a plain BaseViewHolder and casts it to K, unlike the library,
		// which creates the holder class named by the adapter's type argument.
		return (K) new BaseViewHolder(view);
	}

	private static View detached(View view) {
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		return view;
	}

	@Override
	public K onCreateViewHolder(ViewGroup parent, int viewType) {
		mContext = parent.getContext();
		mLayoutInflater = LayoutInflater.from(mContext);
		switch (viewType) {
			case HEADER_VIEW:
				return createBaseViewHolder(detached(mHeaderLayout));
			case FOOTER_VIEW:
				return createBaseViewHolder(detached(mFooterLayout));
			case EMPTY_VIEW:
				return createBaseViewHolder(detached(mEmptyLayout));
		}
		final K holder = createBaseViewHolder(mLayoutInflater.inflate(getLayoutId(viewType), parent, false));
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(BaseQuickAdapter.this, v, holder.getLayoutPosition() - headerCount());
				}
			}
		});
		return holder;
	}

	@Override
	public void onBindViewHolder(K holder, int position) {
		int type = holder.getItemViewType();
		if (type != HEADER_VIEW && type != FOOTER_VIEW && type != EMPTY_VIEW) {
			convert(holder, mData.get(position - headerCount()));
		}
	}
}
