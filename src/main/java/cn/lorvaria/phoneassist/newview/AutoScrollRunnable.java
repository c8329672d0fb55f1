package cn.lorvaria.phoneassist.newview;

import android.os.Handler;

import com.yarolegovich.discretescrollview.DiscreteScrollView;

/**
 * Must run on its own thread. run() blocks in a loop, sleeping 5 s between steps and posting each
 * step to the handler's thread.
 */
public class AutoScrollRunnable implements Runnable {
    private DiscreteScrollView scrollView;
    private boolean running = true;
    private Handler handler;

    public AutoScrollRunnable(DiscreteScrollView scrollView, Handler handler) {
        this.scrollView = scrollView;
        this.handler = handler;
    }

    @Override
    public void run() {
        while (running) {
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The step is skipped while the user holds the view. scrollView is re-checked
                    // here because stop() can null it from another thread.
                    if (scrollView != null && !scrollView.isPressed())
                        scrollView.smoothScrollToPosition(scrollView.getCurrentItem() + 1);
                }
            });
        }
    }

    /**
     * The loop ends only after the current sleep, so one more step can still be posted.
     */
    public void pause() {
        running = false;
    }

    public void resume() {
        running = true;
    }

    public void stop() {
        running = false;
        scrollView = null;
    }
}
