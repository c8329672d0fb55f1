package cn.lorvaria.phoneassist.common;

/**
 * One e-book file found on storage: file name, modified date, extension, path and
 * size label.
 */
public class TxtBookInfo {
	private String name;
	private String time;
	private String type;
	private String path;
	private String size;

	public void setName(String name) {
		this.name = name;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setSize(String size) {
		this.size = size;
	}
}
