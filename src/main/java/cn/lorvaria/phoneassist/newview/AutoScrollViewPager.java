/*
 * Auto scroll runs as one Runnable posted on this view's message queue. startAutoScroll clears any
 * pending post and schedules a new one; each run advances a page and posts itself again while
 * autoScroll is set; stopAutoScroll clears both the flag and the post. dispatchTouchEvent stops
 * and restarts that cycle, and stoppedByTouch records that the pause came from a touch, so lifting
 * a finger does not start scrolling that was off.
 */
package cn.lorvaria.phoneassist.newview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that moves on to the next page every interval while auto scroll is on, and back to the
 * first page after the last. With stopScrollWhenTouch set, a touch pauses it until the finger is
 * lifted.
 */
public class AutoScrollViewPager extends ViewPager {

    private long interval = 5000;
    private boolean stopScrollWhenTouch = true;
    private boolean autoScroll = false;
    private boolean stoppedByTouch = false;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            // With fewer than two pages nothing moves, but the task still posts itself again, so
            // scrolling begins once more pages are added.
            if (adapter != null && adapter.getCount() > 1) {
                int next = getCurrentItem() + 1;
                // Wraps from the last page to the first: with 4 pages, current item 3 gives next
                // 4, which is not below 4, so item 0 is shown.
                setCurrentItem(next < adapter.getCount() ? next : 0, true);
            }
            if (autoScroll) {
                postDelayed(this, interval);
            }
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        autoScroll = true;
        // Removing first keeps repeated starts from queuing two tasks, which would advance two
        // pages per interval.
        removeCallbacks(scrollTask);
        postDelayed(scrollTask, interval);
    }

    public void stopAutoScroll() {
        autoScroll = false;
        removeCallbacks(scrollTask);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        this.stopScrollWhenTouch = stopScrollWhenTouch;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (stopScrollWhenTouch) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN && autoScroll) {
                stoppedByTouch = true;
                stopAutoScroll();
            } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && stoppedByTouch) {
                stoppedByTouch = false;
                startAutoScroll();
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
