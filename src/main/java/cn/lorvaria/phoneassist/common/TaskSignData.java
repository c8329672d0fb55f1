/*
 * Carries the daily sign-in answer as Gson fills it; both values stay 0 when the JSON lacks them,
 * and there are no setters.
 */
package cn.lorvaria.phoneassist.common;

import java.io.Serializable;

/**
 * 每日签到信息（签到接口的 "data"，由 Gson 填充）：lasted 连续签到天数，money 金币。
 */
public class TaskSignData implements Serializable {

	private static final long serialVersionUID = 1L;

	private int lasted;
	private int money;

	public int getLasted() {
		return lasted;
	}

	public int getMoney() {
		return money;
	}
}
