/*
 * Serializable image record with id, thumbnail path, full path, and selection flag.
 */
package cn.lorvaria.phoneassist.common;

import java.io.Serializable;

/**
 * 传递过来的图片对象
 *
 */
public class ImageItem implements Serializable {
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;

}
