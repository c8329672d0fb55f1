/*
 * Wraps one DbUtils handle around TaskStatusRecord rows, looked up by taskid or by appkey. save
 * inserts a record; markOpened then sets openstatus to 1 on each row with that taskid, and
 * isOpened reads it back through getByTaskId. Of the two deletes, only the one by taskid reports
 * errors.
 */
package cn.lorvaria.phoneassist.database;

import android.content.Context;

import cn.lorvaria.download.ContentDB;
import cn.lorvaria.phoneassist.common.TaskStatusRecord;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

/**
 * 任务状态上报记录：下载状态上报成功后保存，打开状态上报成功后标记为已打开(openstatus=1)。
 * 与任务下载记录同库(ContentDB.DNNAME)，数据库错误只打印，查询失败时按无记录处理。
 */
public class TaskStatusStore {
	/**
	 * Created lazily without synchronization; the first caller's context opens the database, and
	 * later contexts are ignored.
	 */
	private static TaskStatusStore instance;
	private DbUtils db;

	private TaskStatusStore(Context context) {
		db = DbUtils.create(context, ContentDB.DNNAME);
	}

	public static TaskStatusStore getInstance(Context context) {
		if (instance == null) {
			instance = new TaskStatusStore(context);
		}
		return instance;
	}

	public void save(TaskStatusRecord record) {
		try {
			db.save(record);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public TaskStatusRecord getByTaskId(int taskid) {
		try {
			// save never checks for an existing row, so several rows can share a taskid; findFirst
			// returns just one of them.
			return db.findFirst(Selector.from(TaskStatusRecord.class).where("taskid", "=", taskid));
		} catch (DbException e) {
			e.printStackTrace();
			return null;
		}
	}

	public TaskStatusRecord getByAppkey(String appkey) {
		try {
			return db.findFirst(Selector.from(TaskStatusRecord.class).where("appkey", "=", appkey));
		} catch (DbException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 是否已上报打开状态；没有记录时为false。
	 */
	public boolean isOpened(int taskid) {
		TaskStatusRecord record = getByTaskId(taskid);
		return record != null && record.getOpenstatus() == 1;
	}

	public void markOpened(int taskid) {
		// A blank record that carries only openstatus; naming "openstatus" as the one column to
		// update keeps the record's other empty fields from overwriting the row. If no row has
		// this taskid, nothing changes and isOpened stays false.
		TaskStatusRecord record = new TaskStatusRecord();
		record.setOpenstatus(1);
		try {
			db.update(record, WhereBuilder.b("taskid", "=", taskid), "openstatus");
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return 删除成功为true（没有记录也算成功），数据库出错为false
	 */
	public boolean deleteByTaskId(int taskid) {
		try {
			db.delete(TaskStatusRecord.class, WhereBuilder.b("taskid", "=", taskid));
			return true;
		} catch (DbException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Unlike deleteByTaskId, a database error here is only printed, so the caller cannot tell
	 * whether the delete worked.
	 */
	public void deleteByAppkey(String appkey) {
		try {
			db.delete(TaskStatusRecord.class, WhereBuilder.b("appkey", "=", appkey));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
