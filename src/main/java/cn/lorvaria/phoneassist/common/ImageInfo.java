package cn.lorvaria.phoneassist.common;

/**
 * One image from the media library. leng and picsize are filled in when the image is
 * sent: how many images are left and the byte count of its thumbnail.
 */
public class ImageInfo {
	private String id;
	private String title;
	private String type;
	private String url;
	private String size;
	private String addtime;
	private int leng;
	private String picsize;

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public void setLeng(int leng) {
		this.leng = leng;
	}

	public void setPicsize(String picsize) {
		this.picsize = picsize;
	}
}
