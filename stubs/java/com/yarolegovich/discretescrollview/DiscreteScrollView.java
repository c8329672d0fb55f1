// Stand-in for discrete-scrollview's DiscreteScrollView (com.yarolegovich), which no registry here serves.
// A horizontal RecyclerView that snaps one item to its centre, knows that item, and hands each
// item's distance from the centre to a transformer.
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class DiscreteScrollView extends RecyclerView {
	private final LinearLayoutManager layoutManager;
	private final LinearSnapHelper snapHelper = new LinearSnapHelper();
	private DiscreteScrollItemTransformer transformer;
	private boolean slideOnFling = true;
	private int currentItem;

	public DiscreteScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
		setLayoutManager(layoutManager);
		snapHelper.attachToRecyclerView(this);
		addOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				if (newState == SCROLL_STATE_IDLE) {
					View centre = snapHelper.findSnapView(layoutManager);
					if (centre != null) {
						currentItem = getChildAdapterPosition(centre);
					}
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				applyTransformer();
			}
		});
	}

	/**
	 * This stub ignores the argument, while the library's version sets how long the move to the
	 * next item takes.
	 */
	public void setItemTransitionTimeMillis(int millis) {
		// the snap's own animation is used
	}

	public void setSlideOnFling(boolean result) {
		slideOnFling = result;
	}

	/** How many items are laid out beyond each side of the visible ones. */
	public void setOffscreenItems(int items) {
		// Here this only sets the size of RecyclerView's cache of detached views; the library's
		// version makes its layout manager lay out that many extra items.
		setItemViewCacheSize(items);
	}

	public void setItemTransformer(DiscreteScrollItemTransformer transformer) {
		this.transformer = transformer;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	@Override
	public boolean fling(int velocityX, int velocityY) {
		if (!slideOnFling) {
			int step = velocityX > 0 ? 1 : velocityX < 0 ? -1 : 0;
			smoothScrollToPosition(currentItem + step);
			return true;
		}
		return super.fling(velocityX, velocityY);
	}

	@Override
	public void scrollToPosition(int position) {
		currentItem = position;
		super.scrollToPosition(position);
	}

	@Override
	public void smoothScrollToPosition(int position) {
		if (getAdapter() == null || position < 0 || position >= getAdapter().getItemCount()) {
			return;
		}
		currentItem = position;
		super.smoothScrollToPosition(position);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		applyTransformer();
	}

	private void applyTransformer() {
		if (transformer == null) {
			return;
		}
		float centre = getWidth() / 2f;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			float childCentre = (child.getLeft() + child.getRight()) / 2f;
			float position = child.getWidth() == 0 ? 0 : (childCentre - centre) / child.getWidth();
			transformer.transformItem(child, Math.max(-1f, Math.min(1f, position)));
		}
	}
}
