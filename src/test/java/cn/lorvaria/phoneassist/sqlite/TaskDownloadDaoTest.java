/*
 * Writes task rows with DbUtils into the download database, the same one TaskDownloadDao is opened
 * on. It checks the DAO's lookups by taskid and by package, its state and run-time updates, and
 * the isRunOneMin threshold. It also shows that an update naming only the state column keeps the
 * stored time. For a missing package, reads give null, 0 or false, and its updates add no row.
 */
package cn.lorvaria.phoneassist.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.lorvaria.download.ContentDB;
import cn.lorvaria.phoneassist.common.TaskDownloadInfo;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Task records as the pages keep them: saved with DbUtils into the download database (as
 * DownloadButtonController does), then read, updated and deleted through TaskDownloadDao.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskDownloadDaoTest {
	private DbUtils db;
	private TaskDownloadDao dao;

	@Before
	public void setUp() throws Exception {
		// The DAO is a static singleton, so clearing it makes getInstance build one for this
		// test's application instead of reusing an earlier test's.
		Field instance = TaskDownloadDao.class.getDeclaredField("taskDownloadDao");
		instance.setAccessible(true);
		instance.set(null, null);
		Context context = RuntimeEnvironment.getApplication();
		db = DbUtils.create(context, ContentDB.DNNAME);
		dao = TaskDownloadDao.getInstance(context);
	}

	@Test
	public void taskRecordIsStoredReadUpdatedAndDeleted() throws Exception {
		db.save(new TaskDownloadInfo(11, 501, "", 0, "com.example.a", "A", -1l, -1));
		// As the checks below read them, the second argument is the taskid, the third the task
		// key, the fourth the state, the fifth the package used as appkey and the last the play
		// time.
		db.save(new TaskDownloadInfo(12, 502, "key", 1, "com.example.b", "B", 0, 3));

		assertEquals(2, dao.getTaskDownloadList().size());
		TaskDownloadInfo b = dao.getTaskDownloadInfoByTaskid(502);
		assertEquals("com.example.b", b.getAppkey());
		assertEquals("key", b.getTaskkey());
		assertEquals(3, b.getPlaytime());
		assertEquals(501, dao.getTaskDownloadInfo("com.example.a").getTaskid());

		dao.updataTaskState("com.example.b", 5);
		// The threshold is minutes times 60000: for 3 minutes, 179999 ms reads false and 180000 ms
		// reads true.
		dao.updataTaskRunTime("com.example.b", 3 * 60 * 1000 - 1);
		assertEquals(5, dao.getTaskDownloadInfo("com.example.b").getState());
		assertFalse(dao.isRunOneMin("com.example.b", 3));
		dao.updataTaskRunTime("com.example.b", 3 * 60 * 1000);
		assertTrue(dao.isRunOneMin("com.example.b", 3));

		// Deleting by package removes task 502 and leaves 501.
		dao.deleteTaskDownloadInfo("com.example.b");
		assertNull(dao.getTaskDownloadInfoByTaskid(502));
		assertEquals(1, dao.getTaskDownloadList().size());
	}

	@Test
	public void stateUpdateByTaskidWritesOnlyTheStateColumn() throws Exception {
		db.save(new TaskDownloadInfo(11, 501, "", 5, "com.example.a", "A", 0, 1));
		dao.updataTaskRunTime("com.example.a", 90000);
		// A copy still holding time 0 is written back with only the state column named, so the
		// stored 90000 ms must survive.
		TaskDownloadInfo stale = new TaskDownloadInfo(11, 501, "", 5, "com.example.a", "A", 0, 1);

		stale.setState(6);
		db.update(stale, WhereBuilder.b("taskid", "=", 501), "state");

		TaskDownloadInfo stored = dao.getTaskDownloadInfoByTaskid(501);
		assertEquals(6, stored.getState());
		assertEquals(90000, stored.getTime());
	}

	@Test
	public void missingTaskReadsAsNoneAndIsNotCreatedByUpdates() {
		assertNull(dao.getTaskDownloadInfoByTaskid(501));
		assertNull(dao.getTaskDownloadInfo("com.example.a"));
		assertEquals(0, dao.getTaskRunTime("com.example.a"));
		// With no row, even one minute counts as not reached.
		assertFalse(dao.isRunOneMin("com.example.a", 0 + 1));

		dao.updataTaskState("com.example.a", 5);
		// Neither update inserts a row for an unknown package.
		dao.updataTaskRunTime("com.example.a", 60000);
		assertTrue(dao.getTaskDownloadList().isEmpty());
	}
}
