/*
 * Holds a name string, an int id, an int icoRes and an int pagetype, each with a getter and
 * setter.
 */
package cn.lorvaria.phoneassist.common;

public class ClassifyAppListItemData {
	private int pagetype;
	public int getPagetype() {
		return pagetype;
	}

	public void setPagetype(int pagetype) {
		this.pagetype = pagetype;
	}

	private String nameString;
	private int id;

	private int icoRes;
 
	public ClassifyAppListItemData() {

	}

	/**
	 * Does not take pagetype, so it stays 0 until setPagetype is called. The no-arg constructor
	 * leaves all the ints at 0 and nameString null.
	 */
	public ClassifyAppListItemData(String nameString, int id, int icoRes) {
		this.nameString = nameString;
		this.id = id;
		this.icoRes = icoRes;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNameString() {
		return nameString;
	}

	public void setNameString(String nameString) {
		this.nameString = nameString;
	}

	public int getIcoRes() {
		return icoRes;
	}

	public void setIcoRes(int icoRes) {
		this.icoRes = icoRes;
	}
}
