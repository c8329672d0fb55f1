// Stand-in for swipelistview's SwipeListView (com.fortysevendeg.swipelistview), which no registry here
// serves. A ListView whose rows slide left on a horizontal drag: the row's view with the id "front" moves
// aside, leaving offsetLeft pixels of it in sight, and shows what lies behind it. One row is open at a time.
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class SwipeListView extends ListView {

	private float offsetLeft;
	private BaseSwipeListViewListener listener;
	private final int touchSlop;
	private float downX, downY;
	private int downPosition = INVALID_POSITION;
	private View downFront;
	private boolean swiping;
	private int openedPosition = INVALID_POSITION;

	public SwipeListView(Context context) {
		this(context, null);
	}

	/**
	 * No swipe attributes are read from attrs here (mode, offsets, front and back view ids),
	 * unlike the library. This stub finds the front view by the id named "front" and swipes left
	 * only.
	 */
	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOffsetLeft(float offsetLeft) {
		this.offsetLeft = offsetLeft;
	}

	public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
		this.listener = listener;
	}

	/** Closes the open row and reports the position to onDismiss, which removes it from the data. */
	public void dismiss(int position) {
		closeOpenedItems();
		if (listener != null) {
			// onDismiss is called at once, unlike the library, which first animates the row away.
			listener.onDismiss(new int[]{position});
		}
	}

	public void closeOpenedItems() {
		if (openedPosition == INVALID_POSITION) {
			return;
		}
		int position = openedPosition;
		openedPosition = INVALID_POSITION;
		View front = frontViewAt(position);
		if (front != null) {
			front.setTranslationX(0);
		}
		if (listener != null) {
			listener.onClosed(position, true);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				downPosition = pointToPosition((int) downX, (int) downY);
				downFront = frontViewAt(downPosition);
				swiping = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = ev.getX() - downX;
				if (!swiping && downFront != null && Math.abs(dx) > touchSlop
						&& Math.abs(dx) > Math.abs(ev.getY() - downY)) {
					swiping = true;
					if (getParent() != null) {
						getParent().requestDisallowInterceptTouchEvent(true);
					}
					return true;
				}
				break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!swiping) {
			return super.onTouchEvent(ev);
		}
		float distance = Math.max(0, downFront.getWidth() - offsetLeft);
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				float start = downPosition == openedPosition ? -distance : 0;
				float x = Math.max(-distance, Math.min(0, start + ev.getX() - downX));
				downFront.setTranslationX(x);
				if (listener != null) {
					listener.onMove(downPosition, x);
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				swiping = false;
				if (downFront.getTranslationX() < -distance / 2) {
					if (openedPosition != downPosition) {
						closeOpenedItems();
					}
					downFront.setTranslationX(-distance);
					openedPosition = downPosition;
					if (listener != null) {
						listener.onOpened(downPosition, false);
					}
				} else {
					downFront.setTranslationX(0);
					if (openedPosition == downPosition) {
						openedPosition = INVALID_POSITION;
					}
					if (listener != null) {
						listener.onClosed(downPosition, true);
					}
				}
				return true;
		}
		return true;
	}

	/** Recycled rows come back closed, except the one row that is open. */
	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		for (int i = 0; i < getChildCount(); i++) {
			View front = frontOf(getChildAt(i));
			if (front != null && getFirstVisiblePosition() + i != openedPosition) {
				front.setTranslationX(0);
			}
		}
	}

	private View frontViewAt(int position) {
		if (position == INVALID_POSITION) {
			return null;
		}
		return frontOf(getChildAt(position - getFirstVisiblePosition()));
	}

	private View frontOf(View row) {
		int id = getResources().getIdentifier("front", "id", getContext().getPackageName());
		return row == null || id == 0 ? null : row.findViewById(id);
	}
}
