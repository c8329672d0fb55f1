/*
 * A mutable record of one file entry with an id, names, a path, a long size and a check flag, each
 * behind a plain getter and setter and reading 0, null or false until set.
 */
package cn.lorvaria.phoneassist.common;

public class FilesData {
	private int id;
	private String fileName;
	private String packagename;
	private String filepath;
	/**
	 * This is a long, so values above Integer.MAX_VALUE fit, matching the long that
	 * FileUtils.getDirSize returns.
	 */
	private long filesizes;
	/**
	 * Starts false, so a new entry is unchecked until setIscheck(true) is called.
	 */
	private boolean ischeck;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getPackagename() {
		return packagename;
	}

	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public long getFilesizes() {
		return filesizes;
	}

	public void setFilesizes(long filesizes) {
		this.filesizes = filesizes;
	}

	public boolean isIscheck() {
		return ischeck;
	}

	public void setIscheck(boolean ischeck) {
		this.ischeck = ischeck;
	}
}
