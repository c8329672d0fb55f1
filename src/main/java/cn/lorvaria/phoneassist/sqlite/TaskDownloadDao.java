/*
 * Stores download task records as TaskDownloadInfo rows through xUtils DbUtils, in the database
 * named by ContentDB.DNNAME. A single lazily created instance serves every caller. Records are
 * looked up by taskid or appkey. The state and time updates first load the record by appkey, then
 * write back only that one column, and do nothing if no record exists. A DbException is printed,
 * and the method returns its default: an empty list, null, or 0.
 */
package cn.lorvaria.phoneassist.sqlite;

import android.content.Context;

import cn.lorvaria.download.ContentDB;
import cn.lorvaria.phoneassist.common.TaskDownloadInfo;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载任务持久化
 */
public class TaskDownloadDao {
	private static TaskDownloadDao taskDownloadDao;
	private DbUtils db;
	private Context context;

	private TaskDownloadDao(Context context) {
		this.context = context;
		// DbUtils.create opens the named database, creating it if needed, for the ORM calls below.
		db = DbUtils.create(context, ContentDB.DNNAME);
	}

	public static TaskDownloadDao getInstance(Context context) {
		if (taskDownloadDao == null) {
			taskDownloadDao = new TaskDownloadDao(context);
		}
		return taskDownloadDao;
	}

	public List<TaskDownloadInfo> getTaskDownloadList() {
		List<TaskDownloadInfo> list = new ArrayList<TaskDownloadInfo>();
		try {
			// If findAll throws, the empty list created above is returned instead.
			list = db.findAll(TaskDownloadInfo.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}

	public TaskDownloadInfo getTaskDownloadInfoByTaskid(int taskid) {
		TaskDownloadInfo taskDownloadInfo = null;
		try {
			taskDownloadInfo = db.findFirst(Selector.from(
					TaskDownloadInfo.class).where("taskid", "=", taskid));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return taskDownloadInfo;
	}

	public TaskDownloadInfo getTaskDownloadInfo(String appkey) {
		TaskDownloadInfo data = null;
		try {
			data = db.findFirst(Selector.from(TaskDownloadInfo.class).where(
					"appkey", "=", appkey));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return data;
	}

	public void deleteTaskDownloadInfo(String appkey) {
		try {
			db.delete(TaskDownloadInfo.class,
					WhereBuilder.b("appkey", "=", appkey));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Changes only the "state" column of rows with this appkey. The record is read first, so a
	 * missing appkey is a no-op.
	 */
	public void updataTaskState(String appkey,int state){
		try {
			TaskDownloadInfo data = getTaskDownloadInfo(appkey);
			if(data != null){
				data.setState(state);
				db.update(data, WhereBuilder.b("appkey", "=", appkey), "state");
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same read-then-update pattern as the state update, writing only the "time" column.
	 */
	public void updataTaskRunTime(String appkey,long time){
		try {
			TaskDownloadInfo data = getTaskDownloadInfo(appkey);
			if(data != null){
				data.setTime(time);
				db.update(data, WhereBuilder.b("appkey", "=", appkey), "time");
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns 0 when no record has this appkey or the lookup fails.
	 */
	public long  getTaskRunTime(String appkey){
		long time=0l;
		try {
			TaskDownloadInfo data = db.findFirst(Selector.from(TaskDownloadInfo.class).where(
					"appkey", "=", appkey));
			if(data != null){
				time = data.getTime();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return time;
	}
	
	public Boolean isRunOneMin(String appkey ,int min){
		// The stored time is treated as milliseconds and divided with integer division. For
		// example, 119999 ms gives 1 minute, so min=2 returns false and min=1 returns true. A
		// missing task reads as 0, which returns true only when min is 0 or less.
		return  getTaskRunTime(appkey)/(60*1000)>=min ? true : false;
	}
}
