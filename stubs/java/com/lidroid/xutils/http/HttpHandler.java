/*
 * Stand-in for xUtils 2's com.lidroid.xutils.http.HttpHandler (xUtils 2 is served by no registry):
 * one file download by HTTP GET, run on a worker thread, with its state and its callback. Events go
 * to the callback on the main thread: onWait when queued, onStart, onLoading (at most every
 * LOADING_RATE_MS and once at the end), then one of onSuccess, onFailure or onCancelled.
 * autoResume continues a partial target file with a Range request (a server that answers 200
 * instead of 206 sends the whole file, which then replaces it); autoRename renames the finished file
 * to the name in the Content-Disposition header.
 */
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpHandler<T> implements Runnable {

	public enum State {
		WAITING, STARTED, LOADING, FAILURE, CANCELLED, SUCCESS
	}

	private static final int TIMEOUT_MS = 15000;
	private static final long LOADING_RATE_MS = 500;
	private static final Pattern FILENAME = Pattern.compile("filename\\s*=\\s*\"?([^\";]+)\"?");

	private final String url;
	private final String target;
	private final boolean autoResume;
	private final boolean autoRename;
	private volatile RequestCallBack<T> callback;
	private volatile State state = State.WAITING;
	private volatile boolean cancelled;
	private volatile int statusCode;

	public HttpHandler(String url, String target, boolean autoResume, boolean autoRename,
			RequestCallBack<T> callback) {
		this.url = url;
		this.target = target;
		this.autoResume = autoResume;
		this.autoRename = autoRename;
		this.callback = callback;
	}

	public RequestCallBack<T> getRequestCallBack() {
		return callback;
	}

	public void setRequestCallBack(RequestCallBack<T> callback) {
		this.callback = callback;
	}

	public State getState() {
		return state;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	/** Queues the download on the executor; the callback hears onWait first. */
	public void executeOnExecutor(Executor executor) {
		post(new Runnable() {
			@Override
			public void run() {
				RequestCallBack<T> cb = callback;
				if (cb != null && !cancelled) {
					cb.onWait();
				}
			}
		});
		executor.execute(this);
	}

	/**
	 * Stops the download: the state turns CANCELLED at once, nothing more is written to the file,
	 * and onCancelled follows when the worker's next read returns. A finished download stays as
	 * it is.
	 */
	public synchronized void cancel() {
		if (state == State.SUCCESS || state == State.FAILURE || cancelled) {
			return;
		}
		cancelled = true;
		state = State.CANCELLED;
	}

	@Override
	public void run() {
		if (cancelled) {
			finishCancelled();
			return;
		}
		setState(State.STARTED);
		post(new Runnable() {
			@Override
			public void run() {
				RequestCallBack<T> cb = callback;
				if (cb != null) {
					cb.onStart();
				}
			}
		});
		try {
			final File result = download();
			synchronized (this) {
				if (cancelled) {
					throw new IOException("cancelled");
				}
				state = State.SUCCESS;
			}
			post(new Runnable() {
				@SuppressWarnings("unchecked")
				@Override
				public void run() {
					RequestCallBack<T> cb = callback;
					if (cb != null) {
						cb.onSuccess(new ResponseInfo<T>((T) result, statusCode));
					}
				}
			});
		} catch (final Exception e) {
			boolean stopped;
			synchronized (this) {
				stopped = cancelled;
				if (!stopped) {
					state = State.FAILURE;
				}
			}
			if (stopped) {
				finishCancelled();
				return;
			}
			final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
			post(new Runnable() {
				@Override
				public void run() {
					RequestCallBack<T> cb = callback;
					if (cb != null) {
						cb.onFailure(error, error.getMessage());
					}
				}
			});
		}
	}

	private File download() throws IOException, HttpException {
		File file = new File(target);
		File dir = file.getAbsoluteFile().getParentFile();
		if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		long existing = autoResume && file.isFile() ? file.length() : 0;
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT_MS);
		conn.setReadTimeout(TIMEOUT_MS);
		if (existing > 0) {
			conn.setRequestProperty("Range", "bytes=" + existing + "-");
		}
		int code = conn.getResponseCode();
		statusCode = code;
		if (code == 416 && existing > 0) {
			// The range starts at the end of the file: it is already complete.
			loading(existing, existing);
			return rename(file, conn);
		}
		if (code >= 300) {
			throw new HttpException(code, conn.getResponseMessage());
		}
		boolean append = existing > 0 && code == HttpURLConnection.HTTP_PARTIAL;
		long current = append ? existing : 0;
		long length = conn.getContentLength();
		long total = length < 0 ? -1 : length + current;
		InputStream in = conn.getInputStream();
		OutputStream out = new FileOutputStream(file, append);
		try {
			byte[] buffer = new byte[8192];
			long last = 0;
			int n;
			while ((n = in.read(buffer)) != -1) {
				if (cancelled) {
					throw new IOException("cancelled");
				}
				out.write(buffer, 0, n);
				current += n;
				setState(State.LOADING);
				long now = System.currentTimeMillis();
				if (now - last >= LOADING_RATE_MS) {
					last = now;
					loading(total, current);
				}
			}
		} finally {
			out.close();
			in.close();
		}
		if (length >= 0 && current != total) {
			throw new IOException("connection closed after " + current + " of " + total + " bytes");
		}
		loading(total, current);
		return rename(file, conn);
	}

	private File rename(File file, HttpURLConnection conn) {
		if (!autoRename) {
			return file;
		}
		String disposition = conn.getHeaderField("Content-Disposition");
		if (disposition == null) {
			return file;
		}
		Matcher m = FILENAME.matcher(disposition);
		if (!m.find()) {
			return file;
		}
		File renamed = new File(file.getAbsoluteFile().getParentFile(), new File(m.group(1).trim()).getName());
		if (!renamed.exists() && file.renameTo(renamed)) {
			return renamed;
		}
		return file;
	}

	private void loading(final long total, final long current) {
		post(new Runnable() {
			@Override
			public void run() {
				RequestCallBack<T> cb = callback;
				if (cb != null && !cancelled) {
					cb.onLoading(total, current, false);
				}
			}
		});
	}

	private synchronized void setState(State newState) {
		if (!cancelled) {
			state = newState;
		}
	}

	private void finishCancelled() {
		post(new Runnable() {
			@Override
			public void run() {
				RequestCallBack<T> cb = callback;
				if (cb != null) {
					cb.onCancelled();
				}
			}
		});
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
