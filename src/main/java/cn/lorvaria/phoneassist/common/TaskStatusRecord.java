/*
 * Mutable record of one task's progress: a task id, an app key and three integer status fields,
 * plus an id of its own.
 */
package cn.lorvaria.phoneassist.common;

public class TaskStatusRecord {
   
	private int id;
	private int taskid;
	private String appkey;
	/**
	 * The three status values are stored as given; no range is checked.
	 */
	private int startstatus;
	private int downloadstatus;
	private int openstatus;

	
	/**
	 * Leaves every field at its default: 0 for the integers and null for appkey.
	 */
	public TaskStatusRecord() {

	}
		
	/**
	 * id is not set here and stays 0 until setId is called.
	 */
	public TaskStatusRecord(int taskid, String appkey, int startstatus,
			int downloadstatus, int openstatus) {
		
		this.taskid = taskid;
		this.appkey = appkey;
		this.startstatus = startstatus;
		this.downloadstatus = downloadstatus;
		this.openstatus = openstatus;
	}

	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	 
	public String getAppkey() {
		return appkey;
	}

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}
	
	public int getTaskid() {
		return taskid;
	}
	public void setTaskid(int taskid) {
		this.taskid = taskid;
	}
	public int getStartstatus() {
		return startstatus;
	}
	public void setStartstatus(int startstatus) {
		this.startstatus = startstatus;
	}
	public int getDownloadstatus() {
		return downloadstatus;
	}
	public void setDownloadstatus(int downloadstatus) {
		this.downloadstatus = downloadstatus;
	}
	public int getOpenstatus() {
		return openstatus;
	}
	public void setOpenstatus(int openstatus) {
		this.openstatus = openstatus;
	}

       
}
