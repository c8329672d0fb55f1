/*
 * A mutable pair of strings, each with a getter and setter and null until set, so an item can be
 * built empty and filled field by field.
 */
package cn.lorvaria.phoneassist.common;

/**
 * 热门搜索的一款游戏: its short name and icon address.
 */
public class SearchHotData {

	private String appName;
	private String icon_url;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getIcon_url() {
		return icon_url;
	}

	public void setIcon_url(String icon_url) {
		this.icon_url = icon_url;
	}
}
