// Stand-in for xrecyclerview's XRecyclerView (com.jcodecraeer.xrecyclerview), which no registry here serves.
// A RecyclerView with header views, an empty view, pull-down refresh and load-more at the end of the list.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class XRecyclerView extends RecyclerView {

	public interface LoadingListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final int TYPE_HEADER_BASE = -10000;

	private final List<View> headerViews = new ArrayList<View>();
	private LoadingListener loadingListener;
	private View emptyView;
	private Adapter<ViewHolder> innerAdapter;
	private boolean loadingMoreEnabled = true;
	private boolean refreshing;
	private boolean loadingMore;
	private int refreshProgressStyle;
	private int loadingMoreProgressStyle;
	private float downY = -1;
	private final int refreshDistance;

	private final AdapterDataObserver dataObserver = new AdapterDataObserver() {
		@Override
		public void onChanged() {
			if (getAdapter() != null) {
				getAdapter().notifyDataSetChanged();
			}
			checkEmpty();
		}

		@Override
		public void onItemRangeInserted(int positionStart, int itemCount) {
			if (getAdapter() != null) {
				getAdapter().notifyItemRangeInserted(positionStart + headerViews.size(), itemCount);
			}
			checkEmpty();
		}

		@Override
		public void onItemRangeRemoved(int positionStart, int itemCount) {
			if (getAdapter() != null) {
				getAdapter().notifyItemRangeRemoved(positionStart + headerViews.size(), itemCount);
			}
			checkEmpty();
		}

		@Override
		public void onItemRangeChanged(int positionStart, int itemCount) {
			if (getAdapter() != null) {
				getAdapter().notifyItemRangeChanged(positionStart + headerViews.size(), itemCount);
			}
		}
	};

	public XRecyclerView(Context context) {
		this(context, null);
	}

	public XRecyclerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		refreshDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 8;
	}

	public void setLoadingListener(LoadingListener listener) {
		loadingListener = listener;
	}

	public void setRefreshProgressStyle(int style) {
		refreshProgressStyle = style;
	}

	public void setLoadingMoreProgressStyle(int style) {
		loadingMoreProgressStyle = style;
	}

	public void setLoadingMoreEnabled(boolean enabled) {
		loadingMoreEnabled = enabled;
	}

	/** Shown instead of the list while the adapter has no items. */
	public void setEmptyView(View view) {
		emptyView = view;
		checkEmpty();
	}

	/** Header views sit above the adapter's rows and scroll with them. */
	public void addHeaderView(View view) {
		headerViews.add(view);
		if (getAdapter() != null) {
			getAdapter().notifyDataSetChanged();
		}
	}

	/** Ends a refresh started by the pull-down gesture, so the next pull can start another. */
	public void refreshComplete() {
		refreshing = false;
	}

	/** Ends a load-more, so reaching the end of the list again asks for the next page. */
	public void loadMoreComplete() {
		loadingMore = false;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setAdapter(Adapter adapter) {
		if (innerAdapter != null) {
			innerAdapter.unregisterAdapterDataObserver(dataObserver);
		}
		innerAdapter = adapter;
		if (adapter == null) {
			super.setAdapter(null);
			return;
		}
		adapter.registerAdapterDataObserver(dataObserver);
		super.setAdapter(new WrapAdapter());
		checkEmpty();
	}

	private void checkEmpty() {
		if (emptyView == null || innerAdapter == null) {
			return;
		}
		boolean empty = innerAdapter.getItemCount() == 0;
		emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
		setVisibility(empty ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onScrollStateChanged(int state) {
		super.onScrollStateChanged(state);
		if (state != SCROLL_STATE_IDLE || loadingListener == null || !loadingMoreEnabled
				|| loadingMore || refreshing || innerAdapter == null) {
			return;
		}
		LayoutManager layoutManager = getLayoutManager();
		if (!(layoutManager instanceof LinearLayoutManager)) {
			return;
		}
		int last = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
		int count = layoutManager.getItemCount();
		if (count > headerViews.size() && last >= count - 1) {
			loadingMore = true;
			loadingListener.onLoadMore();
		}
	}

	/** A downward drag of the list while it is at its top starts a refresh. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = e.getRawY();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (downY >= 0 && e.getAction() == MotionEvent.ACTION_UP && !refreshing
						&& loadingListener != null && !canScrollVertically(-1)
						&& e.getRawY() - downY > refreshDistance) {
					refreshing = true;
					loadingListener.onRefresh();
				}
				downY = -1;
				break;
		}
		return super.dispatchTouchEvent(e);
	}

	/** Puts the header views in front of the caller's adapter. */
	private class WrapAdapter extends Adapter<ViewHolder> {

		@Override
		public int getItemViewType(int position) {
			if (position < headerViews.size()) {
				return TYPE_HEADER_BASE + position;
			}
			return innerAdapter.getItemViewType(position - headerViews.size());
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			int header = viewType - TYPE_HEADER_BASE;
			if (header >= 0 && header < headerViews.size()) {
				View view = headerViews.get(header);
				if (view.getParent() instanceof ViewGroup) {
					((ViewGroup) view.getParent()).removeView(view);
				}
				return new ViewHolder(view) {
				};
			}
			return innerAdapter.onCreateViewHolder(parent, viewType);
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			if (position >= headerViews.size()) {
				innerAdapter.onBindViewHolder(holder, position - headerViews.size());
			}
		}

		@Override
		public int getItemCount() {
			return headerViews.size() + innerAdapter.getItemCount();
		}
	}
}
