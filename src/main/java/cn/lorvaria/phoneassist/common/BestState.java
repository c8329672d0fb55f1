package cn.lorvaria.phoneassist.common;

import java.io.Serializable;

/**
 * 精选首页数据中一项的 data3 部分（由 Gson 填充）；页面不读它的内容。
 */
public class BestState implements Serializable {

	private static final long serialVersionUID = 1L;
}
