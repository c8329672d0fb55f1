/*
 * All five fields have setters, but only title, pubdate and the video list have getters; aid and
 * url are set and have no getter here.
 */
package cn.lorvaria.phoneassist.common;

import java.io.Serializable;
import java.util.List;

/**
 * 攻略/视频详情。list 为正文中的视频地址。
 */
public class NewsDetailInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String aid;
	private String title;
	private String url;
	/**
	 * Kept as text; StringUtils.friendly_time2 turns seconds or yyyy-MM-dd HH:mm:ss into
	 * yyyy-MM-dd HH:mm and returns any other text unchanged.
	 */
	private String pubdate;
	/**
	 * Null until setList is called.
	 */
	private List<String> list;

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPubdate() {
		return pubdate;
	}

	public void setPubdate(String pubdate) {
		this.pubdate = pubdate;
	}

	public List<String> getList() {
		return list;
	}

	public void setList(List<String> list) {
		this.list = list;
	}
}
