/*
 * Only title, pubdate, body, appID, packageName and versionCode can change after creation. Every
 * other field keeps the value it got from the JSON filling or the constructor.
 */
package cn.lorvaria.phoneassist.common;

import java.io.Serializable;

/**
 * 资讯/攻略/视频列表项。列表接口的 JSON 由 Gson 按字段名填充（aid 为文章 id 字符串）；
 * 手工解析的列表用构造方法，文章 id 存在 id 中。
 */
public class AppNewsListData implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String aid;
	private String title;
	private String shorttitle;
	private String description;
	private String litpic;
	private String pubdate;
	private String body;
	private int appID;
	private String packageName;
	private int versionCode;
	private String arcurl;

	/**
	 * Leaves every field at null or 0. The JSON filling then sets only the keys present, so id
	 * stays 0 unless the response has an id key.
	 */
	public AppNewsListData() {
	}

	/**
	 * Does not set aid, shorttitle or litpic, so on items built here getAid, getShorttitle and
	 * getLitpic return null.
	 */
	public AppNewsListData(int id, String title, String description, String pubdate, String body,
			int appID, String packageName, int versionCode, String arcurl) {
		this.id = id;
		this.title = title;
		this.description = description;
		this.pubdate = pubdate;
		this.body = body;
		this.appID = appID;
		this.packageName = packageName;
		this.versionCode = versionCode;
		this.arcurl = arcurl;
	}

	public int getId() {
		return id;
	}

	/**
	 * Holds the article id only on JSON-filled items; on hand-built items the id is read through
	 * getId instead.
	 */
	public String getAid() {
		return aid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getShorttitle() {
		return shorttitle;
	}

	public String getDescription() {
		return description;
	}

	public String getLitpic() {
		return litpic;
	}

	public String getPubdate() {
		return pubdate;
	}

	public void setPubdate(String pubdate) {
		this.pubdate = pubdate;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public int getAppID() {
		return appID;
	}

	public void setAppID(int appID) {
		this.appID = appID;
	}

	public String getPackageName() {
		return packageName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
}
