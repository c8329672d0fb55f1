/*
 * Filled only through setters, since it declares no constructor and no getters. Both lists start
 * null and stay null until their setter is called.
 */
package cn.lorvaria.phoneassist.common;

import java.io.Serializable;
import java.util.List;

/**
 * 首页轮播的一项。channel 8 的项带游戏（bannerDataList），channel 22 的项带专辑（collectDataList）。
 */
public class BaData implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String title;
	private String litpic;
	private int channel;
	/**
	 * Its elements must be Serializable, as BannerData is, or serializing this item fails.
	 */
	private List<BannerData> bannerDataList;
	private List<CollectionListItemData> collectDataList;

	public void setId(int id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setLitpic(String litpic) {
		this.litpic = litpic;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public void setBannerDataList(List<BannerData> bannerDataList) {
		this.bannerDataList = bannerDataList;
	}

	public void setCollectDataList(List<CollectionListItemData> collectDataList) {
		this.collectDataList = collectDataList;
	}
}
