/*
 * Holds the detail of one game or app read from JSON. It declares no constructor and no setters,
 * so no code in this class gives the fields values; they are filled by reflection. A key missing
 * from the response leaves its field at null, 0 or false.
 */
package cn.lorvaria.phoneassist.common;

import com.google.gson.annotations.SerializedName;

/**
 * 游戏/应用详情（接口 m=android&a=view 的返回），字段名与 JSON 键一致，由 Gson 直接填充。
 */
public class AppDetailData {

	/**
	 * Kept as a String here, while AppItemData and AppGiftNoData hold aid as an int, so comparing
	 * values across these types needs a conversion.
	 */
	private String aid;
	/** 接口中游戏名称的键为 title */
	@SerializedName("title")
	private String name;
	private String icon;
	private String size;
	private int rank;
	private String classid;
	private String channelname;
	private String versions;
	private String token;
	private String appkey;
	private String typename;
	private String versioncode;
	private boolean ka;
	private boolean zt;
	private String zq;
	private String remark;
	private String did;
	private String litpic;
	private String accreditname;
	private String wlink;
	/**
	 * Filled from a JSON array, and null when the response carries no array for it.
	 */
	private String[] imgurls;
	private String description;
	/** 发布时间（秒） */
	private String pubdate;
	/** 礼包数量 */
	private int kacount;
	/** 详情页地址，用于分享 */
	private String url;

	public String getAid() {
		return aid;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public String getSize() {
		return size;
	}

	public int getRank() {
		return rank;
	}

	public String getClassid() {
		return classid;
	}

	public String getChannelname() {
		return channelname;
	}

	public String getVersions() {
		return versions;
	}

	public String getToken() {
		return token;
	}

	public String getAppkey() {
		return appkey;
	}

	public String getTypename() {
		return typename;
	}

	public String getVersioncode() {
		return versioncode;
	}

	public boolean isKa() {
		return ka;
	}

	public boolean isZt() {
		return zt;
	}

	public String getZq() {
		return zq;
	}

	public String getRemark() {
		return remark;
	}

	public String getDid() {
		return did;
	}

	public String getLitpic() {
		return litpic;
	}

	public String getAccreditname() {
		return accreditname;
	}

	public String getWlink() {
		return wlink;
	}

	/**
	 * Returns the stored array itself, so a caller that changes an element changes this object
	 * too.
	 */
	public String[] getImgurls() {
		return imgurls;
	}

	public String getDescription() {
		return description;
	}

	public String getPubdate() {
		return pubdate;
	}

	public int getKacount() {
		return kacount;
	}

	public String getUrl() {
		return url;
	}
}
