/*
 * Plain holder for one app's download progress: its id, an int progress, a double speed, total and
 * downloaded sizes, and a fractional progress value. Nothing here ties the fields together; each
 * is set on its own and units are whatever the caller stores.
 */
package cn.lorvaria.phoneassist.common;

public class HandlerData {
	private int appId;
	private int progress;
	private double speed;
	private long filesize;
	private long downsize;
	private double progressSize;
	

	public double getProgressSize() {
		return progressSize;
	}
	public void setProgressSize(double progressSize) {
		this.progressSize = progressSize;
	}
	public long getFilesize() {
		return filesize;
	}
	public void setFilesize(long filesize) {
		this.filesize = filesize;
	}
	public long getDownsize() {
		return downsize;
	}
	public void setDownsize(long downsize) {
		this.downsize = downsize;
	}
	public int getAppId() {
		return appId;
	}
	public void setAppId(int appId) {
		this.appId = appId;
	}
	public int getProgress() {
		return progress;
	}
	public void setProgress(int progress) {
		this.progress = progress;
	}
	public double getSpeed() {
		return speed;
	}
	public void setSpeed(double speed) {
		this.speed = speed;
	}
}
