package cn.lorvaria.phoneassist.common;

/**
 * Path and title of one image, with the number of images in the list it belongs to.
 */
public class PicSimpleInfo {
	private String url;
	private int count;
	private String title;

	public void setUrl(String url) {
		this.url = url;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
