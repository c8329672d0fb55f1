/*
 * Serializable wrapper around one pathurl string. There is no no-arg constructor, so the path must
 * be given when the object is built.
 */
package cn.lorvaria.phoneassist.common;

import java.io.Serializable;

public class BbsImageUrl implements Serializable {

	private static final long serialVersionUID = 1L;

	private String pathurl;

	public BbsImageUrl(String pathurl) {
		this.pathurl = pathurl;
	}

	public String getPathurl() {
		return pathurl;
	}

	public void setPathurl(String pathurl) {
		this.pathurl = pathurl;
	}
}
