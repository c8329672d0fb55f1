/*
 * Extends ScrollView to forward overscroll events to one registered listener, passing whether the
 * vertical offset was clamped at the scroll range limit.
 */
package cn.lorvaria.phoneassist.newview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 监听滑动到底部的ScrollView
 */

public class BottomScrollView extends ScrollView {

    private OnScrollToBottomListener listener;

    public BottomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomScrollView(Context context) {
        super(context);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // An overscroll at the top edge (offset 0) is filtered out, so the listener hears only
        // about overscrolls away from the top.
        if (scrollY != 0) {
            if (listener != null) {
                // There is only one listener slot, so it stays null until the setter is called.
                listener.onScrolledToBottom(clampedY);
            }
        }
    }

    public void setOnScrollToBottomLintener(OnScrollToBottomListener listener) {
        this.listener = listener;
    }

    /**
     * 滑动到底部的事件监听器
     */
    public interface OnScrollToBottomListener {
        public void onScrolledToBottom(boolean ys);
    }
}
