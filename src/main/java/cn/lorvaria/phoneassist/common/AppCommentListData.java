/*
 * Holds one comment entry as five values: an int id, an int starNum, and strings for popName,
 * pubTime and the comment text. Each value is read and replaced through its own getter and setter.
 */
package cn.lorvaria.phoneassist.common;

public class AppCommentListData {
	private int id;
	private int starNum;
	private String popName;
	private String pubTime;
	private String comment;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getStarNum() {
		return starNum;
	}

	public void setStarNum(int starNum) {
		this.starNum = starNum;
	}

	public String getPopName() {
		return popName;
	}

	public void setPopName(String popName) {
		this.popName = popName;
	}

	public String getPubTime() {
		return pubTime;
	}

	public void setPubTime(String pubTime) {
		this.pubTime = pubTime;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * This is the only constructor, so every instance starts with all five values given. pubTime
	 * is kept as a plain string and is never parsed.
	 */
	public AppCommentListData(int id, int starNum, String popName,
			String pubTime, String comment) {
		this.id = id;
		this.starNum = starNum;
		this.popName = popName;
		this.pubTime = pubTime;
		this.comment = comment;
	}
}
