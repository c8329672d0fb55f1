/*
 * Reads the stream in the order DataSender writes it: an int count, then for each file three UTF
 * strings and a long length, followed by that many bytes. Any IOException stops all remaining
 * files and is logged, not rethrown.
 */
package cn.lorvaria.phoneassist.common;

import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Face sharing's receiving side: connects to the sender (the hotspot's gateway) and stores each
 * file it sends as NAME.apk in the folder given.
 */
public class DataReceiver extends DataTransfer {
	private final String saveDir;
	private final InetAddress host;

	public DataReceiver(String saveDir, InetAddress host, DataTransferListener listener) {
		super(listener);
		this.saveDir = saveDir;
		this.host = host;
	}

	public void receive() {
		Socket socket = new Socket();
		try {
			// Waits at most 10000 ms for the connection to be made before throwing.
			socket.connect(new InetSocketAddress(host, PORT), 10000);
			DataInputStream in = new DataInputStream(socket.getInputStream());
			int count = in.readInt();
			for (int i = 0; i < count; i++) {
				ShareFileEntity file = new ShareFileEntity();
				file.setGamename(in.readUTF());
				file.setPackagename(in.readUTF());
				file.setVersion(in.readUTF());
				long length = in.readLong();
				// getName drops any directory part of the sent name, so "a/b" is saved as "b.apk"
				// directly in saveDir.
				File target = new File(saveDir, new File(file.getGamename()).getName() + ".apk");
				FileOutputStream out = new FileOutputStream(target);
				boolean complete = false;
				try {
					copy(file, in, out, length);
					complete = true;
				} finally {
					out.close();
					if (!complete) {
						// Removes the partly written file when copy fails, before the exception
						// leaves the loop.
						target.delete();
					}
				}
			}
		} catch (IOException e) {
			Log.e("DataReceiver", "receive failed", e);
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}
}
