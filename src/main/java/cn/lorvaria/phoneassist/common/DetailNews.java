/*
 * Holds one article's id, titles and picture address with getters only and no setters or
 * constructor, so Gson fills the fields and the rest of the app reads them.
 */
package cn.lorvaria.phoneassist.common;

import java.io.Serializable;

/**
 * 详情页攻略区的一篇文章（热门、新闻、经验、视频、关卡列表的一项），由 Gson 从 m=zq 的回应读出。
 */
public class DetailNews implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String shorttitle;
	private String litpic;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getShorttitle() {
		return shorttitle;
	}

	public String getLitpic() {
		return litpic;
	}
}
