/*
 * Inherits id, typename and Serializable from DetailLitterTitle, and its DetailNews items are
 * Serializable too.
 */
package cn.lorvaria.phoneassist.common;

import java.util.List;

/**
 * 详情页视频区的一个子分类（标签），带“更多”链接和它的视频列表，由 Gson 从 m=zq 回应的 shipin.children 读出。
 */
public class DetailshipinChildren extends DetailLitterTitle {

	private static final long serialVersionUID = 1L;

	private String typelink;
	/**
	 * Null when the answer omits lists, since Gson leaves absent fields unset.
	 */
	private List<DetailNews> lists;

	public String getTypelink() {
		return typelink;
	}

	public List<DetailNews> getLists() {
		return lists;
	}
}
