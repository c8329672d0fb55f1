/*
 * Set by one call to its 18-argument constructor and never changed afterwards, since it has no
 * setters. Being Serializable lets it sit inside the bannerDataList of a BaData.
 */
package cn.lorvaria.phoneassist.common;

import java.io.Serializable;

/**
 * 轮播中的游戏（轮播项 channel 为 8 时的 data）。
 */
public class BannerData implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String title;
	private String icon;
	private float size;
	private int rank;
	private int classid;
	private int channel;
	private String versions;
	private String token;
	private String appkey;
	private String typename;
	private int versioncode;
	private boolean ka;
	private boolean zt;
	private String remark;
	private int did;
	private String litpic;
	private String zq;

	/**
	 * Arguments are positional with runs of one type, such as rank, classid and channel. A wrong
	 * order compiles yet stores each value in the wrong field.
	 */
	public BannerData(int id, String title, String icon, float size, int rank, int classid,
			int channel, String versions, String token, String appkey, String typename,
			int versioncode, boolean ka, boolean zt, String remark, int did, String litpic,
			String zq) {
		this.id = id;
		this.title = title;
		this.icon = icon;
		this.size = size;
		this.rank = rank;
		this.classid = classid;
		this.channel = channel;
		this.versions = versions;
		this.token = token;
		this.appkey = appkey;
		this.typename = typename;
		this.versioncode = versioncode;
		this.ka = ka;
		this.zt = zt;
		this.remark = remark;
		this.did = did;
		this.litpic = litpic;
		this.zq = zq;
	}
}
