package cn.lorvaria.phoneassist.common;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * What face sharing's sender and receiver share: the port, the copy of one file's bytes, and the
 * listener's calls, made on the main thread since the listeners are screens. On the socket, the
 * sender writes the number of files, then for each its name, package, version, length and bytes.
 */
abstract class DataTransfer {
	public static final int PORT = 9527;

	private final Handler main = new Handler(Looper.getMainLooper());
	final DataTransferListener listener;

	DataTransfer(DataTransferListener listener) {
		this.listener = listener;
	}

	void copy(final ShareFileEntity file, InputStream in, OutputStream out, final long length)
			throws IOException {
		main.post(new Runnable() {
			@Override
			public void run() {
				listener.onBegin(file);
			}
		});
		byte[] buffer = new byte[64 * 1024];
		long done = 0;
		while (done < length) {
			int n = in.read(buffer, 0, (int) Math.min(buffer.length, length - done));
			if (n < 0) {
				throw new IOException("the other side stopped at " + done + " of " + length);
			}
			out.write(buffer, 0, n);
			done += n;
			final long now = done;
			main.post(new Runnable() {
				@Override
				public void run() {
					listener.onProgress(file, now, length);
				}
			});
		}
		out.flush();
		main.post(new Runnable() {
			@Override
			public void run() {
				listener.onEnd(file);
			}
		});
	}
}
