/*
 * Mutable record of one file entry: name, package name, file path, size, version name and code,
 * and an icon. Each field has a plain getter and setter, and no value is checked.
 */
package cn.lorvaria.phoneassist.common;

import android.graphics.drawable.Drawable;

public class CleanFile {
	private String name;
	private String packagename;
	private String filepath;
	private long size;
	private String versionName;
	private int versionCode;
	/**
	 * A live Drawable rather than a resource id. The class is not Serializable, so the holder
	 * cannot be passed as a Serializable value.
	 */
	private Drawable icons;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPackagename() {
		return packagename;
	}

	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public Drawable getIcons() {
		return icons;
	}

	public void setIcons(Drawable icons) {
		this.icons = icons;
	}
}
