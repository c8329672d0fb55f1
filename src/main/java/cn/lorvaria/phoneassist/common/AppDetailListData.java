/*
 * Holder set once through its 21-argument constructor, with no setters; typename and size are the
 * only values that can be read back.
 */
package cn.lorvaria.phoneassist.common;

import java.io.Serializable;

/**
 * 游戏详情（详情接口解析结果）。size 带单位，如 "35.2M"。
 */
public class AppDetailListData implements Serializable {

	/**
	 * Kept fixed so that adding a field still leaves earlier serialized copies readable; changing
	 * a field's type would not.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String icon;
	private String typename;
	private String description;
	private String versions;
	private String size;
	private int rank;
	private String pubdate;
	private String accreditname;
	private String exp;
	private String language;
	private String downs;
	private String[] imgurls;
	private String classname;
	private String token;
	private String appkey;
	private String corpname;
	private int kacount;
	private int did;
	private String url;

	/**
	 * Arguments are positional and many share a type, so swapping two of them, for example kacount
	 * and did, still compiles but stores each value in the other field.
	 */
	public AppDetailListData(int id, String name, String icon, String typename,
			String description, String versions, String size, int rank, String pubdate,
			String accreditname, String exp, String language, String downs, String[] imgurls,
			String classname, String token, String appkey, String corpname, int kacount,
			int did, String url) {
		this.id = id;
		this.name = name;
		this.icon = icon;
		this.typename = typename;
		this.description = description;
		this.versions = versions;
		this.size = size;
		this.rank = rank;
		this.pubdate = pubdate;
		this.accreditname = accreditname;
		this.exp = exp;
		this.language = language;
		this.downs = downs;
		this.imgurls = imgurls;
		this.classname = classname;
		this.token = token;
		this.appkey = appkey;
		this.corpname = corpname;
		this.kacount = kacount;
		this.did = did;
		this.url = url;
	}

	public String getTypename() {
		return typename;
	}

	public String getSize() {
		return size;
	}
}
