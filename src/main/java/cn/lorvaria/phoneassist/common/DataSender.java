package cn.lorvaria.phoneassist.common;

import android.content.Context;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

/**
 * Face sharing's sending side: on its own hotspot it waits for the receiver to connect, then sends
 * each chosen app's APK.
 */
public class DataSender extends DataTransfer {
	/** How long the sender waits for a receiver, in ms. */
	public static int acceptTimeout = 60000;

	private final Context context;
	private final List<ShareFileEntity> files;
	private ServerSocket server;

	public DataSender(Context context, List<ShareFileEntity> files, DataTransferListener listener) {
		super(listener);
		this.context = context;
		this.files = files;
	}

	/**
	 * Sends all the files to the first receiver; an IOException when none comes in time, or when
	 * the transfer breaks.
	 */
	public void send() throws IOException {
		server = new ServerSocket(PORT);
		Socket socket = null;
		try {
			server.setSoTimeout(acceptTimeout);
			socket = server.accept();
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			out.writeInt(files.size());
			for (ShareFileEntity file : files) {
				File apk;
				try {
					apk = new File(context.getPackageManager().getApplicationInfo(file.getPackagename(), 0).sourceDir);
				} catch (Exception e) {
					throw new IOException("no APK for " + file.getPackagename(), e);
				}
				out.writeUTF(file.getGamename());
				out.writeUTF(file.getPackagename());
				out.writeUTF(file.getVersion() == null ? "" : file.getVersion());
				out.writeLong(apk.length());
				FileInputStream in = new FileInputStream(apk);
				try {
					copy(file, in, out, apk.length());
				} finally {
					in.close();
				}
			}
			socket.close();
		} finally {
			try {
				if (socket != null) {
					socket.close();
				}
			} finally {
				server.close();
			}
		}
	}

	public void stop() {
		try {
			if (server != null) {
				server.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
