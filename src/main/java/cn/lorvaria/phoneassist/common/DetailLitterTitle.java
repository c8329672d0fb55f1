package cn.lorvaria.phoneassist.common;

import java.io.Serializable;

/**
 * 详情页攻略区的一个小标签（资料区的一类），由 Gson 从 m=zq 回应的 ziliao.type 读出；id 是 ziliao.list 的键。
 */
public class DetailLitterTitle implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String typename;

	public String getId() {
		return id;
	}

	public String getTypename() {
		return typename;
	}
}
