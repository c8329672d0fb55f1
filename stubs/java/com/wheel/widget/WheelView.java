// Stand-in for the android-wheel picker library (com.wheel.widget), which no registry here serves.
// A small working picker: a vertical column of the adapter's rows around the current item (the current
// one in full colour, its neighbours dimmed). Dragging a finger moves the current item by one row for
// each row height dragged; listeners hear every change and the start and end of a drag.
package com.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.wheel.widget.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends LinearLayout {

	private AbstractWheelTextAdapter adapter;
	private int currentItem;
	/** Rows shown; 0 shows as many as fit the view's height. */
	private int visibleItems;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private float lastY;
	private boolean scrolling;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		rebuild();
	}

	public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
		adapter = viewAdapter;
		rebuild();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Indices outside the adapter's items are ignored. */
	public void setCurrentItem(int index) {
		if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		rebuild();
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, currentItem);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private void rebuild() {
		removeAllViews();
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int rows = visibleItems > 0 ? visibleItems : rowsThatFit();
		int first = Math.max(0, currentItem - rows / 2);
		int last = Math.min(adapter.getItemsCount() - 1, currentItem + rows / 2);
		for (int i = first; i <= last; i++) {
			View row = adapter.getItem(i, null, this);
			row.setAlpha(i == currentItem ? 1f : 0.4f);
			addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	/** An odd number of rows filling the height; one while the view has no height yet. */
	private int rowsThatFit() {
		if (getHeight() == 0) {
			return 1;
		}
		View probe = adapter.getItem(currentItem, null, this);
		probe.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int rows = getHeight() / Math.max(1, probe.getMeasuredHeight());
		return Math.max(1, rows % 2 == 0 ? rows - 1 : rows);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (visibleItems == 0 && h != oldh) {
			post(new Runnable() {
				@Override
				public void run() {
					rebuild();
				}
			});
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			int rowHeight = getChildCount() > 0 ? getChildAt(0).getHeight() : 0;
			if (rowHeight <= 0 || adapter == null) {
				return true;
			}
			// Dragging up brings the later items in.
			int rowsMoved = (int) ((lastY - event.getY()) / rowHeight);
			if (rowsMoved != 0) {
				if (!scrolling) {
					scrolling = true;
					for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
						listener.onScrollingStarted(this);
					}
				}
				lastY -= rowsMoved * rowHeight;
				int target = Math.max(0, Math.min(adapter.getItemsCount() - 1, currentItem + rowsMoved));
				setCurrentItem(target);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (scrolling) {
				scrolling = false;
				for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
					listener.onScrollingFinished(this);
				}
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
