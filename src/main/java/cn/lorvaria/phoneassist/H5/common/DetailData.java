package cn.lorvaria.phoneassist.H5.common;

import java.io.Serializable;

/**
 * The detail of one H5 game as DetailFragment shows it: its screenshots and its introduction (HTML).
 * Filled by Gson; kept Serializable because it travels in the fragment's arguments.
 */
public class DetailData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String[] imgurls;
	private String introduce;

	public String[] getImgurls() {
		return imgurls;
	}

	public String getIntroduce() {
		return introduce;
	}
}
