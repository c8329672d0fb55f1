/*
 * Holds one group heading; with no setter or constructor, only JSON filling sets title.
 */
package cn.lorvaria.phoneassist.common;

import java.io.Serializable;

/**
 * 精选首页中的分组标题（ItemListDataBase 的 data1，由 Gson 填充）。
 */
public class BestTitle implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;

	public String getTitle() {
		return title;
	}
}
