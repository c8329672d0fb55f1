/*
 * Collects one updatable app's details as the PC link lists it, filled one field at a time through
 * setters; every value, the id included, is a String.
 */
package cn.lorvaria.phoneassist.common;

/**
 * One app update as the PC link lists it.
 */
public class UpdataListPc {
	private String name;
	private String size;
	private String updateURL;
	/**
	 * The two version strings are kept side by side; nothing in this class compares them or says
	 * which one is installed and which one is offered.
	 */
	private String version1;
	private String version2;
	private String iconPath;
	private String imageUrl;
	private String packagename;
	private String token;
	private String id;

	public void setName(String name) {
		this.name = name;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setUpdateURL(String updateURL) {
		this.updateURL = updateURL;
	}

	public void setVersion1(String version1) {
		this.version1 = version1;
	}

	public void setVersion2(String version2) {
		this.version2 = version2;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setId(String id) {
		this.id = id;
	}
}
