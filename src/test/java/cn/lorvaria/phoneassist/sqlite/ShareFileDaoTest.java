/*
 * Saves received share entries through ShareFileDao and reads them back newest first. It then
 * updates one row's state and deletes rows by id, including an id that has no row, before cleanDB
 * empties the table. Each test gets the DAO for a fresh context.
 */
package cn.lorvaria.phoneassist.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cn.lorvaria.phoneassist.common.ShareFileEntity;
import cn.lorvaria.phoneassist.database.DbTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareFileDaoTest {
	private ShareFileDao dao;

	@Before
	public void setUp() throws Exception {
		dao = ShareFileDao.getInstance(DbTestSupport.freshContext());
	}

	/**
	 * State 5 is set so the test can show it is not stored: a saved entry reads back state 0.
	 */
	private static ShareFileEntity received(String name) {
		ShareFileEntity e = new ShareFileEntity();
		e.setPackagename("com.example." + name);
		e.setGamename(name);
		e.setImageurl("http://127.0.0.1/" + name + ".png");
		e.setSize(3.5f);
		e.setVersion("2.0");
		e.setState(5);
		return e;
	}

	@Test
	public void receivedFilesAreListedNewestFirstAsNotInstalled() {
		dao.saveShareData(received("first"));
		dao.saveShareData(received("second"));

		List<ShareFileEntity> all = dao.getAllShareFile();
		assertEquals(2, all.size());
		ShareFileEntity e = all.get(0);
		assertEquals("second", e.getGamename());
		assertEquals("com.example.second", e.getPackagename());
		assertEquals("http://127.0.0.1/second.png", e.getImageurl());
		assertEquals(3.5f, e.getSize(), 0f);
		assertEquals("2.0", e.getVersion());
		assertEquals(0, e.getState());
		// The receive time is filled in on save, although this entry never sets it.
		assertNotNull(e.getRecevicetime());
	}

	@Test
	public void stateUpdateAndDeletesApplyById() {
		dao.saveShareData(received("first"));
		dao.saveShareData(received("second"));
		// Index 1 is the first entry saved, because the list is newest first.
		int firstId = dao.getAllShareFile().get(1).getId();

		// Sets state 1 on that id only; the other row keeps 0.
		dao.updateStateData(1, firstId);
		assertEquals(1, dao.getAllShareFile().get(1).getState());
		assertEquals(0, dao.getAllShareFile().get(0).getState());

		dao.deleteShareData(String.valueOf(firstId));
		// An id with no row deletes nothing and throws nothing.
		dao.deleteShareData("999");
		assertEquals(1, dao.getAllShareFile().size());
		assertEquals("second", dao.getAllShareFile().get(0).getGamename());

		dao.cleanDB();
		assertTrue(dao.getAllShareFile().isEmpty());
	}
}
