package cn.lorvaria.phoneassist.common;

/**
 * A finished download: where its APK lies and its state (3 once installed, else 4).
 */
public class AppData {

	private final String apkPath;

	private final int state;

	public AppData(String apkPath, int state) {
		this.apkPath = apkPath;
		this.state = state;
	}

	public String getApkPath() {
		return apkPath;
	}

	public int getState() {
		return state;
	}
}
