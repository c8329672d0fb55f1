/*
 * Read-only from the app's side except finishLoad: the fields from the interface have only
 * getters, while the picture flag starts false and changes through its setter.
 */
package cn.lorvaria.phoneassist.common;

import java.io.Serializable;

/**
 * 专辑（合集），由 Gson 按字段名从接口 JSON 填充；pubdate 为秒数。
 */
public class NewCollectitemData implements Serializable {

	private static final long serialVersionUID = 1L;

	private int aid;
	private String title;
	private String description;
	private String litpic;
	/**
	 * Stays a digit-only String of seconds, which StringUtils.friendly_time and friendly_time2
	 * both accept and turn into a date.
	 */
	private String pubdate;
	/** 图片是否已加载，不来自接口 */
	private boolean finishLoad;

	public int getAid() {
		return aid;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getLitpic() {
		return litpic;
	}

	public String getPubdate() {
		return pubdate;
	}

	public boolean isFinishLoad() {
		return finishLoad;
	}

	public void setFinishLoad(boolean finishLoad) {
		this.finishLoad = finishLoad;
	}
}
