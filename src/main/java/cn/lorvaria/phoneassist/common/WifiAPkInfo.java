package cn.lorvaria.phoneassist.common;

/**
 * The PC's install command: the APK's file name and its size in bytes (the bytes follow on the file socket).
 */
public class WifiAPkInfo {
	private String file_name;
	private long file_size;

	public String getFile_name() {
		return file_name;
	}

	public long getFile_size() {
		return file_size;
	}

}
