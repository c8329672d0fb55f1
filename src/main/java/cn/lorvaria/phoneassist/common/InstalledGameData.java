/*
 * A mutable record of one game entry, holding ids, a package name, a name, an image address,
 * counters and text fields. It also carries values that can only be set in code: a Drawable icon,
 * a check flag and a long size. Every field has a getter and setter, and nothing is derived from
 * another field. Numbers start at 0, the strings and the icon start null, and ischeck starts
 * false.
 */
package cn.lorvaria.phoneassist.common;

import android.graphics.drawable.Drawable;

public class InstalledGameData {
	/**
	 * uid, id and did are three separate ints that none of the code here links, so each must be
	 * set on its own.
	 */
	private int uid;
	private int id;
	private String packageName;
	private String name;
	private String imageUrl;
	private String flag;
	private int playtime;
	private int count;
	private int did;
	private int addtype;
	/**
	 * lasttime is kept as text, so any formatting, such as StringUtils.friendly_time, is left to
	 * the code that reads it.
	 */
	private String lasttime;
	private String zq;
	/**
	 * A live Drawable rather than an address, so it must be set in code after the entry is built.
	 */
	private Drawable icon;
	private boolean ischeck;
	/**
	 * This is a long, so the value is not limited to the int range, and it stays 0 until
	 * setSizelength is called.
	 */
	private long sizelength;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	/**
	 * The int field is autoboxed on return, so the result is never null, and an unset play time
	 * reads 0.
	 */
	public Integer getPlaytime() {
		return playtime;
	}

	public void setPlaytime(int playtime) {
		this.playtime = playtime;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getDid() {
		return did;
	}

	public void setDid(int did) {
		this.did = did;
	}

	public int getAddtype() {
		return addtype;
	}

	public void setAddtype(int addtype) {
		this.addtype = addtype;
	}

	public String getLasttime() {
		return lasttime;
	}

	public void setLasttime(String lasttime) {
		this.lasttime = lasttime;
	}

	public String getZq() {
		return zq;
	}

	public void setZq(String zq) {
		this.zq = zq;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public boolean isIscheck() {
		return ischeck;
	}

	public void setIscheck(boolean ischeck) {
		this.ischeck = ischeck;
	}

	public long getSizelength() {
		return sizelength;
	}

	public void setSizelength(long sizelength) {
		this.sizelength = sizelength;
	}
}
