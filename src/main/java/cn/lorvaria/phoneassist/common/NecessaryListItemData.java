/*
 * The one constructor sets all seven fields in order, and there are no setters or getters, so
 * every value, including click, must be passed when the item is built.
 */
package cn.lorvaria.phoneassist.common;

/**
 * 必备页面的分类项, with the fields of one entry of the musthave list.
 */
public class NecessaryListItemData {

	private int aid;
	private int click;
	private String description;
	private String icon;
	private String pubdate;
	private String shorttitle;
	private String title;

	public NecessaryListItemData(int aid, int click, String description, String icon,
			String pubdate, String shorttitle, String title) {
		this.aid = aid;
		this.click = click;
		this.description = description;
		this.icon = icon;
		this.pubdate = pubdate;
		this.shorttitle = shorttitle;
		this.title = title;
	}
}
