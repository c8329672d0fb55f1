/*
 * A mutable record of one shared file. It is the object that DataTransfer.copy passes to its
 * listener's onBegin, onProgress and onEnd calls, which identifies the file each call concerns.
 * Its package name and version are among what the sender writes before each file's bytes. The
 * Drawable image is an in-memory object set in code.
 */
package cn.lorvaria.phoneassist.common;

import android.graphics.drawable.Drawable;

public class ShareFileEntity {
	private int id;
	private String packagename;
	private String gamename;
	private String imageurl;
	/**
	 * A float, unlike the long byte count that DataTransfer.copy keeps, so large whole numbers are
	 * not exact; with 24 bits of precision, 16777217 stores as 16777216.
	 */
	private float size;
	private String version;
	private int state;
	private String recevicetime;
	private Drawable image;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPackagename() {
		return packagename;
	}

	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}

	public String getGamename() {
		return gamename;
	}

	public void setGamename(String gamename) {
		this.gamename = gamename;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public float getSize() {
		return size;
	}

	public void setSize(float size) {
		this.size = size;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getRecevicetime() {
		return recevicetime;
	}

	public void setRecevicetime(String recevicetime) {
		this.recevicetime = recevicetime;
	}

	public Drawable getImage() {
		return image;
	}

	public void setImage(Drawable image) {
		this.image = image;
	}
}
