/*
 * Checks TaskStatusStore's save, lookup by task id or app key, opened marking and deletion. setUp
 * clears the singleton's static instance field by reflection before each test, so every test gets
 * a store newly built from the application context instead of the one cached by the previous test.
 */
package cn.lorvaria.phoneassist.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.lorvaria.phoneassist.common.TaskStatusRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The task status records the pages save after reporting a download, and mark once the open is reported. */
@RunWith(RobolectricTestRunner.class)
public class TaskStatusStoreTest {
	private TaskStatusStore store;

	@Before
	public void setUp() throws Exception {
		// Without this reset getInstance would hand back the store built in an earlier test.
		Field instance = TaskStatusStore.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		store = TaskStatusStore.getInstance(RuntimeEnvironment.getApplication());
	}

	@Test
	public void recordIsSavedMarkedOpenedAndDeleted() {
		store.save(new TaskStatusRecord(501, "com.example.a", 0, 1, 0));
		store.save(new TaskStatusRecord(502, "com.example.b", 0, 1, 0));

		assertEquals("com.example.a", store.getByTaskId(501).getAppkey());
		assertEquals(502, store.getByAppkey("com.example.b").getTaskid());
		assertFalse(store.isOpened(501));
		store.markOpened(501);
		assertTrue(store.isOpened(501));
		// Marking a record opened leaves its download status at the 1 it was saved with.
		assertEquals(1, store.getByTaskId(501).getDownloadstatus());
		assertFalse(store.isOpened(502));

		// deleteByTaskId reports true when a row existed to delete.
		assertTrue(store.deleteByTaskId(501));
		assertNull(store.getByTaskId(501));
		store.deleteByAppkey("com.example.b");
		assertNull(store.getByAppkey("com.example.b"));
	}

	@Test
	public void withoutARecordNothingIsOpened() {
		// Marking an unknown task creates no record, and isOpened then answers false.
		store.markOpened(501);
		assertNull(store.getByTaskId(501));
		assertFalse(store.isOpened(501));
	}
}
