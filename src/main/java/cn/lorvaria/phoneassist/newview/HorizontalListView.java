/*
 * Scrolling is tracked as a horizontal distance. currentX is where the children are laid out now,
 * and nextX is where gestures, the fling Scroller or setSelection want them; each onLayout moves
 * the children by the difference. That pass drops children that left the view into removedViews,
 * asks the adapter for new ones at either edge, and lays all children in a row starting at
 * displayOffset. leftViewIndex and rightViewIndex bracket the attached children, so child i is
 * adapter position leftViewIndex + 1 + i.
 */
package cn.lorvaria.phoneassist.newview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * A list that lays its adapter's views out side by side and scrolls them sideways (drag and fling).
 * Only the views that are on screen are attached; views that scroll off are handed back to the
 * adapter as convertView. A tap on an item reports it through the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /** Adapter position of the view just left of the first attached one. */
    private int leftViewIndex = -1;
    /** Adapter position of the view just right of the last attached one. */
    private int rightViewIndex = 0;
    private int currentX;
    private int nextX;
    /**
     * Largest scroll distance; Integer.MAX_VALUE means the last item has not been laid out yet, so
     * scrolling right is not capped.
     */
    private int maxX = Integer.MAX_VALUE;
    /** Left edge of the first attached view, relative to this view. */
    private int displayOffset = 0;
    private boolean dataChanged = false;
    private final Scroller scroller;
    private final GestureDetector gesture;
    /**
     * Views that were detached or used only for measuring; they are polled as convertView for the
     * next getView, so one view may serve different positions.
     */
    private final Queue<View> removedViews = new LinkedList<View>();

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Only flags the change; the next onLayout rebuilds the children and keeps the scroll
            // distance.
            dataChanged = true;
            invalidate();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            // An invalidated data set drops all children and the scroll position.
            reset();
            invalidate();
            requestLayout();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch stops a running fling, so the strip stays where the finger lands.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left, which scrolls the content
                // further right; onLayout applies the bounds.
                nextX += (int) distanceX;
                requestLayout();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The fling starts at nextX with the opposite of the finger's velocity and is
                // bounded to 0..maxX; onLayout reads its position frame by frame.
                scroller.fling(nextX, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    // Children sit edge to edge, so the first whose left..right span holds the
                    // tap's x is the item hit; y is not checked.
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        // With leftViewIndex 4 (positions 0 to 4 scrolled off), child 0 is
                        // position 5 and child 2 is position 7.
                        int position = leftViewIndex + 1 + i;
                        performItemClick(child, position, adapter.getItemId(position));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregistering keeps changes to the old adapter from reaching this view after it is
        // replaced.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        // reset also removes all children, so the new adapter starts at position 0 with no scroll.
        reset();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * Scrolls so that the given item stands at the left edge.
     */
    @Override
    public void setSelection(int position) {
        // The target distance is the sum of the widths of the items before the position, stopping
        // at the adapter count: items 100, 120 and 80 px wide with position 2 give x = 220.
        int x = 0;
        if (adapter != null) {
            for (int i = 0; i < position && i < adapter.getCount(); i++) {
                // Each measuring view goes back into removedViews, so a single view can serve
                // every step of the loop.
                View child = adapter.getView(i, removedViews.poll(), this);
                measureItem(child);
                x += child.getMeasuredWidth();
                removedViews.offer(child);
            }
        }
        // nextX takes effect only at layout, where it is clamped to 0..maxX; the fling is stopped
        // so its position does not replace nextX.
        scroller.forceFinished(true);
        nextX = x;
        requestLayout();
    }

    /**
     * Returns to the empty, unscrolled state; children removed here are not put into removedViews.
     */
    private synchronized void reset() {
        leftViewIndex = -1;
        rightViewIndex = 0;
        displayOffset = 0;
        currentX = 0;
        nextX = 0;
        maxX = Integer.MAX_VALUE;
        scroller.forceFinished(true);
        removeAllViewsInLayout();
    }

    private void measureItem(View child) {
        LayoutParams params = child.getLayoutParams();
        // Before the first layout getHeight() is 0, and the height spec then falls back to
        // unspecified.
        int available = getHeight() - getPaddingTop() - getPaddingBottom();
        // A fixed width in the layout params is forced; match_parent and wrap_content are negative
        // constants, so those items choose their own width.
        int widthSpec = params != null && params.width >= 0
                ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec;
        if (params != null && params.height >= 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
        } else if (available > 0) {
            // Without a fixed height an item may be at most as high as the space inside the
            // padding.
            heightSpec = MeasureSpec.makeMeasureSpec(available, MeasureSpec.AT_MOST);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(widthSpec, heightSpec);
    }

    private void addAndMeasureChild(View child, int viewPos) {
        LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        // viewPos -1 appends at the right end and 0 inserts at the left; preventRequestLayout true
        // adds the child without requesting another layout while onLayout is filling.
        addViewInLayout(child, viewPos, params, true);
        measureItem(child);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Without a fixed height the strip is as high as its first item.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && adapter != null
                && adapter.getCount() > 0) {
            // The measuring view is borrowed from removedViews and put back, so it is later reused
            // as a convertView.
            View child = adapter.getView(0, removedViews.poll(), this);
            measureItem(child);
            removedViews.offer(child);
            int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            // resolveSize keeps the height within an AT_MOST limit from the parent.
            setMeasuredDimension(getMeasuredWidth(), resolveSize(height, heightMeasureSpec));
        }
    }

    @Override
    protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        if (dataChanged) {
            // After a data change the children are rebuilt from position 0, and nextX is set to
            // the old distance so the steps below scroll back to it; maxX is unknown again until
            // the last item is reached.
            int oldX = currentX;
            reset();
            nextX = oldX;
            dataChanged = false;
        }
        // While a fling runs, its current position replaces nextX for this pass.
        if (scroller.computeScrollOffset()) {
            nextX = scroller.getCurrX();
        }
        // Clamp to 0..maxX; reaching either end stops the fling.
        if (nextX <= 0) {
            nextX = 0;
            scroller.forceFinished(true);
        }
        if (nextX >= maxX) {
            nextX = maxX;
            scroller.forceFinished(true);
        }
        // dx is how far the children move this pass; scrolling right (nextX growing) gives a
        // negative dx: currentX 300 and nextX 340 give dx -40.
        int dx = currentX - nextX;
        // Order matters: removal and filling test the old child positions shifted by dx, and only
        // positionItems actually moves the children.
        removeNonVisibleItems(dx);
        fillList(dx);
        positionItems(dx);
        currentX = nextX;
        // A running fling keeps asking for layout, one pass per posted message, until the scroller
        // finishes.
        if (!scroller.isFinished()) {
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    private void fillList(int dx) {
        // With no children both edges start at 0, so filling begins at the left of the view.
        int edge = 0;
        View child = getChildAt(getChildCount() - 1);
        if (child != null) {
            edge = child.getRight();
        }
        fillListRight(edge, dx);
        edge = 0;
        child = getChildAt(0);
        if (child != null) {
            edge = child.getLeft();
        }
        fillListLeft(edge, dx);
    }

    private void fillListRight(int rightEdge, int dx) {
        // Adds items to the right while the current right edge, moved by dx, is still inside the
        // width.
        while (rightEdge + dx < getWidth() && rightViewIndex < adapter.getCount()) {
            View child = adapter.getView(rightViewIndex, removedViews.poll(), this);
            addAndMeasureChild(child, -1);
            rightEdge += child.getMeasuredWidth();
            // When the last item is added, maxX becomes the distance that puts its right edge at
            // the view's right edge, never below 0: currentX 200, right edge 900 and width 480
            // give 620.
            if (rightViewIndex == adapter.getCount() - 1) {
                // The last item is in: from here on the strip cannot scroll further right.
                maxX = Math.max(0, currentX + rightEdge - getWidth());
            }
            rightViewIndex++;
        }
    }

    private void fillListLeft(int leftEdge, int dx) {
        // Adds items on the left while the first child's left edge, moved by dx, is still right of
        // 0; each one moves displayOffset left by its width.
        while (leftEdge + dx > 0 && leftViewIndex >= 0) {
            View child = adapter.getView(leftViewIndex, removedViews.poll(), this);
            addAndMeasureChild(child, 0);
            leftEdge -= child.getMeasuredWidth();
            leftViewIndex--;
            displayOffset -= child.getMeasuredWidth();
        }
    }

    private void removeNonVisibleItems(int dx) {
        View child = getChildAt(0);
        // A child that will lie fully left of 0 after the move is dropped; displayOffset grows by
        // its width so the next child keeps its place.
        while (child != null && child.getRight() + dx <= 0) {
            displayOffset += child.getMeasuredWidth();
            removedViews.offer(child);
            removeViewInLayout(child);
            leftViewIndex++;
            child = getChildAt(0);
        }
        child = getChildAt(getChildCount() - 1);
        // On the right, a child whose left edge moves to the width or beyond is dropped and
        // rightViewIndex steps back to its position.
        while (child != null && child.getLeft() + dx >= getWidth()) {
            removedViews.offer(child);
            removeViewInLayout(child);
            rightViewIndex--;
            child = getChildAt(getChildCount() - 1);
        }
    }

    private void positionItems(int dx) {
        if (getChildCount() > 0) {
            // displayOffset is the first child's left edge; dx moves it, and the rest follow edge
            // to edge.
            displayOffset += dx;
            int left = displayOffset;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int width = child.getMeasuredWidth();
                // Items are top-aligned below the top padding, each at its own measured height.
                child.layout(left, getPaddingTop(), left + width,
                        getPaddingTop() + child.getMeasuredHeight());
                left += width;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The gesture detector sees every event even when a child handles it, so drags that start
        // on clickable items still scroll.
        boolean handled = super.dispatchTouchEvent(ev);
        handled |= gesture.onTouchEvent(ev);
        return handled;
    }
}
