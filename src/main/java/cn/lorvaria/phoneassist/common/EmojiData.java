/*
 * A mutable pair of post code and picture address, built empty and then filled through its two
 * setters.
 */
package cn.lorvaria.phoneassist.common;

import java.io.Serializable;

/**
 * 论坛表情：发帖时插入的代码和表情图片地址。
 */
public class EmojiData implements Serializable {

	/**
	 * A fixed serialVersionUID lets Java serialization match saved copies to this class after
	 * recompiling.
	 */
	private static final long serialVersionUID = 1L;

	private String code;
	private String imgurl;

	public void setCode(String code) {
		this.code = code;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getCode() {
		return code;
	}

	public String getImgurl() {
		return imgurl;
	}
}
