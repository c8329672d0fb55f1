package cn.lorvaria.phoneassist.common;

/**
 * One day's group of screenshots: the folder name is the date key (yyyyMMdd), with the number of
 * images and the path of the first one as its cover.
 */
public class ImageBean {
	private String folderName;
	private int imageCount;
	private String topImagePath;

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public int getImageCount() {
		return imageCount;
	}

	public void setImageCount(int imageCount) {
		this.imageCount = imageCount;
	}

	public void setTopImagePath(String topImagePath) {
		this.topImagePath = topImagePath;
	}
}
