package cn.lorvaria.phoneassist.common;

import java.io.Serializable;

/**
 * 专辑列表项。专辑轮播与专辑列表只建它的列表，不填内容。
 */
public class CollectionListItemData implements Serializable {

	private static final long serialVersionUID = 1L;
}
