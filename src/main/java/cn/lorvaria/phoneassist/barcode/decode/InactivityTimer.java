/*
 * Finishes an activity once five minutes pass without a reset. Each resetTimer cancels any pending
 * task and schedules a new FinishListener on a single daemon thread. stop cancels the task and
 * shuts the executor down, after which resetTimer's schedule call is rejected with
 * RejectedExecutionException.
 */
package cn.lorvaria.phoneassist.barcode.decode;

import android.app.Activity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public final class InactivityTimer {
    /**
     * 5 * 60 = 300 seconds.
     */
    private static final int INACTIVITY_DELAY_SECONDS = 5 * 60;
    private final ScheduledExecutorService executor = Executors
            .newSingleThreadScheduledExecutor(new DaemonThreadFactory());
    private final Activity activity;
    private ScheduledFuture<?> inactivityFuture = null;

    public InactivityTimer(Activity activity) {
        this.activity = activity;
        resetTimer();
    }

    public void resetTimer() {
        cancelTimer();
        inactivityFuture = executor.schedule(new FinishListener(activity),
                INACTIVITY_DELAY_SECONDS, TimeUnit.SECONDS);
    }

    private void cancelTimer() {
        if (inactivityFuture != null) {
            // cancel(true) also interrupts the finish task if it is already running; the field is
            // cleared so a second cancel does nothing.
            inactivityFuture.cancel(true);
            inactivityFuture = null;
        }
    }

    public void stop() {
        cancelTimer();
        executor.shutdown();
    }

    private static final class DaemonThreadFactory implements ThreadFactory {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable);
            // Daemon threads do not keep the process's JVM alive while a timer is pending.
            thread.setDaemon(true);
            return thread;
        }
    }

}
