/*
 * Holder pairing an app key with a version code, plus a long id; the two-argument constructor
 * leaves id at 0 until setId is called.
 */
package cn.lorvaria.phoneassist.common;

public class IgnoreUpdateData {
	private long id;
	private int versioncode;
	private String appkey;

	public IgnoreUpdateData() {
	}

	public IgnoreUpdateData(int versioncode, String appkey) {
		this.versioncode = versioncode;
		this.appkey = appkey;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getVersioncode() {
		return versioncode;
	}

	public void setVersioncode(int versioncode) {
		this.versioncode = versioncode;
	}

	public String getAppkey() {
		return appkey;
	}

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}
}
