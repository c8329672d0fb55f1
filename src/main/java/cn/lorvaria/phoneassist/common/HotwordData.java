package cn.lorvaria.phoneassist.common;

/**
 * 热门标签: one tag name of the tags list.
 */
public class HotwordData {

	private String name;

	public HotwordData(String name) {
		this.name = name;
	}
}
