package cn.lorvaria.phoneassist.gametools;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Runs doInBackground on the platform's thread pool and then onPostExecute on the main thread.
 * onPostExecute is called even after cancel(), with a null result if the work never ran or was
 * interrupted, so the task can check isCancelled() there.
 */
public abstract class BackgroundTask<Params, Progress, Result> {

	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private volatile boolean cancelled;
	private FutureTask<Result> future;

	protected abstract Result doInBackground(Params... params);

	protected void onPostExecute(Result result) {
	}

	public final boolean isCancelled() {
		return cancelled;
	}

	public final void execute(final Params... params) {
		future = new FutureTask<Result>(new Callable<Result>() {
			@Override
			public Result call() throws Exception {
				return doInBackground(params);
			}
		}) {
			@Override
			protected void done() {
				Result result = null;
				if (!isCancelled()) {
					try {
						result = get();
					} catch (Exception e) {
						LogUtil.logException(e);
					}
				}
				final Result r = result;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						onPostExecute(r);
					}
				});
			}
		};
		AsyncTask.THREAD_POOL_EXECUTOR.execute(future);
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		cancelled = true;
		return future != null && future.cancel(mayInterruptIfRunning);
	}
}
