/*
 * Places the adapter's drawables on a circle inside the view's smaller side, each by how many
 * steps it lies from selectedPosition, so the selected item sits at the top. onDraw and
 * onTouchEvent both work out the layout again through itemState and itemTransformer, so the
 * squares drawn are the squares hit-tested. A release over an item reports the click first. Then,
 * if the item was not the selected one, the selection moves there, the view redraws and the
 * selection is reported.
 */
package com.gallalio.wheelsample.com.gallalio.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.gallalio.wheelsample.com.gallalio.wheelview.adapter.WheelAdapter;
import com.gallalio.wheelsample.com.gallalio.wheelview.transformer.FadingSelectionTransformer;
import com.gallalio.wheelsample.com.gallalio.wheelview.transformer.WheelItemTransformer;
import com.gallalio.wheelsample.com.gallalio.wheelview.transformer.WheelSelectionTransformer;

/**
 * A wheel of the adapter's drawables set round a circle, the selected one at the top on a disc of
 * the selection colour. A tap on an item reports a click (with whether it was already selected)
 * and turns the wheel so that the item becomes the selected one.
 */
public class WheelView extends View {

    public interface OnWheelItemSelectListener {
        void onWheelItemSelected(WheelView parent, int position);
    }

    public interface OnWheelItemClickListener {
        void onWheelItemClick(WheelView parent, int position, boolean isSelected);
    }

    /** Where an item stands: its centre, and its angle from the selection as a share of one step (-1..1). */
    public static class ItemState {
        /**
         * Set from the whole step count clamped to -1..1, so it only takes the values -1, 0 or 1.
         */
        private float relativePosition;
        private int centerX, centerY, radius;

        public float getRelativePosition() {
            return relativePosition;
        }
    }

    private WheelAdapter adapter;
    private OnWheelItemSelectListener selectListener;
    private OnWheelItemClickListener clickListener;
    private int selectedPosition;
    private final ShapeDrawable selectionDrawable = new ShapeDrawable(new OvalShape());
    private final WheelSelectionTransformer selectionTransformer = new FadingSelectionTransformer();
    private final WheelItemTransformer itemTransformer = new WheelItemTransformer() {
        @Override
        public void transform(ItemState itemState, Rect drawableBounds) {
            // A square of side 2 * radius around the item's centre.
            drawableBounds.set(itemState.centerX - itemState.radius, itemState.centerY - itemState.radius,
                    itemState.centerX + itemState.radius, itemState.centerY + itemState.radius);
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // Resetting keeps selectedPosition from pointing past a shorter list; with an empty list
        // onDraw returns before using it.
        selectedPosition = 0;
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectListener listener) {
        selectListener = listener;
    }

    public void setOnWheelItemClickListener(OnWheelItemClickListener listener) {
        clickListener = listener;
    }

    public void setSelectionColor(int color) {
        selectionDrawable.getPaint().setColor(color);
        invalidate();
    }

    /** The state of item position on the wheel as it stands now. */
    private ItemState itemState(int position) {
        int count = adapter.getCount();
        int size = Math.min(getWidth(), getHeight());
        ItemState state = new ItemState();
        // Take a 400 x 300 view: size is 300, the item radius 37 and the wheel radius 113, so
        // items reach at most 150 from the centre and stay inside the view.
        state.radius = size / 8;
        int wheelRadius = size / 2 - state.radius;
        // Java's % can be negative, hence the added count and the second %; the result is then
        // folded to the shorter way round. With count 5, selected 3 and position 1: -2 % 5 = -2,
        // plus 5 gives 3, % 5 gives 3, and 3 > 2 makes it -2.
        int steps = ((position - selectedPosition) % count + count) % count;
        if (steps > count / 2) {
            steps -= count;
        }
        // Steps 0 gives -π/2, straight up because screen y grows downward; with count 4, steps 1
        // gives 0, the right-hand side.
        double angle = 2 * Math.PI * steps / count - Math.PI / 2;
        state.centerX = getWidth() / 2 + (int) (wheelRadius * Math.cos(angle));
        state.centerY = getHeight() / 2 + (int) (wheelRadius * Math.sin(angle));
        state.relativePosition = Math.max(-1, Math.min(1, steps));
        return state;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // itemState divides by the count, so an empty adapter must return here.
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        Rect bounds = new Rect();
        ItemState selected = itemState(selectedPosition);
        itemTransformer.transform(selected, bounds);
        // A negative inset grows the square by a sixth on each side: a 74 px item gives a 98 px
        // disc.
        bounds.inset(-bounds.width() / 6, -bounds.height() / 6);
        selectionDrawable.setBounds(bounds);
        selectionTransformer.transform(selectionDrawable, selected);
        selectionDrawable.draw(canvas);
        // bounds is reused: each transform overwrites it before setBounds takes its values.
        for (int i = 0; i < adapter.getCount(); i++) {
            Drawable drawable = adapter.getDrawable(i);
            itemTransformer.transform(itemState(i), bounds);
            drawable.setBounds(bounds);
            drawable.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With an adapter every event is claimed, so the gesture goes on to reach ACTION_UP;
        // without an adapter no event is claimed.
        if (adapter == null || event.getAction() != MotionEvent.ACTION_UP) {
            return adapter != null;
        }
        Rect bounds = new Rect();
        // Where squares overlap, the lower adapter index wins.
        for (int i = 0; i < adapter.getCount(); i++) {
            itemTransformer.transform(itemState(i), bounds);
            if (bounds.contains((int) event.getX(), (int) event.getY())) {
                boolean wasSelected = i == selectedPosition;
                if (clickListener != null) {
                    // isSelected tells whether the tapped item was already the selection before
                    // this tap.
                    clickListener.onWheelItemClick(this, i, wasSelected);
                }
                if (!wasSelected) {
                    selectedPosition = i;
                    invalidate();
                    if (selectListener != null) {
                        selectListener.onWheelItemSelected(this, i);
                    }
                }
                return true;
            }
        }
        // A tap between items is consumed too, with no callback.
        return true;
    }
}
