package cn.lorvaria.phoneassist.common;

/**
 * One screenshot in a day's group: its path, whether it is checked, and whether its check box
 * shows (edit mode).
 */
public class ImageBeanInfo {
	private String imagePath;
	private boolean check;
	private boolean visible;

	public ImageBeanInfo(String imagePath, boolean check, boolean visible) {
		this.imagePath = imagePath;
		this.check = check;
		this.visible = visible;
	}

	public String getImagePath() {
		return imagePath;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
