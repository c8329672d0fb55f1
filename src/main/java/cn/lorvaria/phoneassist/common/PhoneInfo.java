package cn.lorvaria.phoneassist.common;

/**
 * Screen size in pixels, MAC address, model and OS release of this device.
 */
public class PhoneInfo {
	private int width;
	private int height;
	private String macAddtess;
	private String model;
	private String release;

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setMacAddtess(String macAddtess) {
		this.macAddtess = macAddtess;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setRelease(String release) {
		this.release = release;
	}
}
