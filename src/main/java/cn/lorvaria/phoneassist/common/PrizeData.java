/*
 * Only the title and picture address are kept; Gson skips other keys in the item's JSON, and
 * absent keys leave the fields null.
 */
package cn.lorvaria.phoneassist.common;

import java.io.Serializable;

/**
 * 积分商城商品，由 Gson 按字段名从接口 JSON 填充。
 */
public class PrizeData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String litpic;

	public String getTitle() {
		return title;
	}

	public String getLitpic() {
		return litpic;
	}
}
