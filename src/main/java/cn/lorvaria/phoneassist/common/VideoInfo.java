package cn.lorvaria.phoneassist.common;

/**
 * One video from the media library. length and itemsize are filled in when the
 * thumbnail is sent: its byte count and how many videos are left to send.
 */
public class VideoInfo {
	private String id;
	private String title;
	private String album;
	private String type;
	private String artname;
	private String url;
	private String time;
	private String size;
	private String addtime;
	private int length;
	private int itemsize;

	public void setId(String id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setArtname(String artname) {
		this.artname = artname;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public void setItemsize(int itemsize) {
		this.itemsize = itemsize;
	}
}
