/*
 * Set once through its constructor and exposed through no getter or setter. Being Serializable
 * lets it travel inside a BaData's collectDataList when the BaData is serialized.
 */
package cn.lorvaria.phoneassist.common;

import java.io.Serializable;

/**
 * 专辑列表项（热门合辑列表、专辑列表的一项），带服务器给的专辑信息。
 */
public class CollectionListItemData implements Serializable {

	private static final long serialVersionUID = 1L;

	private int aid;
	private int click;
	private String description;
	private String icon;
	private String title;
	private String litpic;
	private String pubdate;

	public CollectionListItemData(int aid, int click, String description,
			String icon, String title, String litpic, String pubdate) {
		this.aid = aid;
		this.click = click;
		this.description = description;
		this.icon = icon;
		this.title = title;
		this.litpic = litpic;
		this.pubdate = pubdate;
	}
}
