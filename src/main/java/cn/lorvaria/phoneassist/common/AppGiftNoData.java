/*
 * Carries one gift package and, once one has been stored, its card number. The constructor sets
 * every field except id and cardNo. Those two start at 0 and null and are filled later through
 * setId and setCardNo. No other field has a setter.
 */
package cn.lorvaria.phoneassist.common;

import java.io.Serializable;

/**
 * 礼包（卡号）数据。status: 0 可领号，-2 淘号，-3 已过期。
 */
public class AppGiftNoData implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private int aid;
	private String title;
	private String dateline;
	private String endline;
	private String intro;
	private String reward;
	private String operat;
	private int did;
	private int status;
	private int proportion;
	private String icon;
	private String packagename;
	private int versioncode;
	private String dname;
	private int money;
	/** 领到的卡号 */
	private String cardNo;

	/**
	 * aid comes first and id is not a parameter. The long run of String arguments must keep this
	 * exact order, because a swap compiles without error.
	 */
	public AppGiftNoData(int aid, String title, String dateline, String endline, String intro,
			String reward, String operat, int did, int status, int proportion, String icon,
			String packagename, int versioncode, String dname, int money) {
		this.aid = aid;
		this.title = title;
		this.dateline = dateline;
		this.endline = endline;
		this.intro = intro;
		this.reward = reward;
		this.operat = operat;
		this.did = did;
		this.status = status;
		this.proportion = proportion;
		this.icon = icon;
		this.packagename = packagename;
		this.versioncode = versioncode;
		this.dname = dname;
		this.money = money;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getAid() {
		return aid;
	}

	public String getTitle() {
		return title;
	}

	public String getDateline() {
		return dateline;
	}

	public String getEndline() {
		return endline;
	}

	public String getIntro() {
		return intro;
	}

	public String getReward() {
		return reward;
	}

	public String getOperat() {
		return operat;
	}

	public int getDid() {
		return did;
	}

	public int getStatus() {
		return status;
	}

	public int getProportion() {
		return proportion;
	}

	public String getIcon() {
		return icon;
	}

	public String getDname() {
		return dname;
	}

	public int getMoney() {
		return money;
	}

	/**
	 * Null until setCardNo is called, so a null result means no card number has been stored for
	 * this gift yet.
	 */
	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}
}
