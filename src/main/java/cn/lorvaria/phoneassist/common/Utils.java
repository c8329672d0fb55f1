package cn.lorvaria.phoneassist.common;

import android.os.Environment;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Face sharing's helpers: where received files are kept, and Wi-Fi's int addresses.
 */
public class Utils {

	/** The folder of received files ("gamedogfile" under the external storage), with a slash. */
	public static String getSDCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/gamedogfile/";
	}

	/** An IPv4 address as DhcpInfo holds it: the lowest byte first. */
	public static InetAddress intToInetAddress(int address) {
		byte[] bytes = { (byte) address, (byte) (address >> 8), (byte) (address >> 16), (byte) (address >> 24) };
		try {
			return InetAddress.getByAddress(bytes);
		} catch (UnknownHostException e) {
			throw new AssertionError(e);
		}
	}
}
