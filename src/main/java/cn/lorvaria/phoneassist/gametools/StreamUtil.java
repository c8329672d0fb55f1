package cn.lorvaria.phoneassist.gametools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtil {

	/**
	 * Reads the stream to its end and closes it. A null stream (HttpUtils.openStream gives null
	 * when every attempt failed) throws, so the caller's retry loop counts it as a failure.
	 */
	public static byte[] readBytes(InputStream is) throws IOException {
		if (is == null) {
			throw new IOException("no stream");
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} finally {
			is.close();
		}
	}
}
