package cn.lorvaria.phoneassist.common;

/**
 * An apk file found by a scan: its name and last-modified time in milliseconds.
 */
public class ApklastTime {
	private long time;
	private String name;

	public void setTime(long time) {
		this.time = time;
	}

	public void setName(String name) {
		this.name = name;
	}
}
