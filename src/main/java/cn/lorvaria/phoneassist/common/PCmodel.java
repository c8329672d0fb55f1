/*
 * Has setters but no getters, so its values can only be read by reflection, as a field-based JSON
 * writer does. Such a writer emits leng and apksize as quoted strings and num as a bare number.
 */
package cn.lorvaria.phoneassist.common;

/**
 * One app as the PC link lists it (sent as JSON before its icon's bytes).
 */
public class PCmodel {
	private String version;
	private String packagename;
	private String iconname;
	private String leng;
	private String apksize;
	private String appname;
	/**
	 * Defaults to 0 when setNum is not called.
	 */
	private int num;
	private String location;

	public void setVersion(String version) {
		this.version = version;
	}

	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}

	public void setIconname(String iconname) {
		this.iconname = iconname;
	}

	public void setLeng(String leng) {
		this.leng = leng;
	}

	public void setApksize(String apksize) {
		this.apksize = apksize;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public void setLocation(String location) {
		this.location = location;
	}
}
