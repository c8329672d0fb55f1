/*
 * Exercises InstalledGameDao on a Robolectric database, checking that rows written through the DAO
 * are read back both by the DAO and by GameDataManager, which sees the same rows. Each test builds
 * rows with the game helper and then changes them through update and delete calls. It then asserts
 * on the lists, flags and fallback objects that readers get. The last test checks that a null
 * batch insert returns and leaves the DAO usable for later calls.
 */
package cn.lorvaria.phoneassist.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.lorvaria.phoneassist.common.InstalledGameData;
import cn.lorvaria.phoneassist.view.GameDataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InstalledGameDaoTest {
	private Context context;
	private InstalledGameDao dao;

	@Before
	public void setUp() throws Exception {
		// The DAO is taken from the context DbTestSupport prepares for this test, and the counts
		// asserted below assume no rows from earlier tests remain.
		context = DbTestSupport.freshContext();
		dao = InstalledGameDao.getInstance(context);
	}

	/**
	 * Every field is derived from id so rows can be told apart: for id 2 the name is "game 2", did
	 * is 20 and zq is "zq2". Playtime and count are fixed at 30 and 2, and addtype decides which
	 * group getGamesByAddType returns.
	 */
	private static InstalledGameData game(int id, String pkg, int addtype) {
		InstalledGameData g = new InstalledGameData();
		g.setId(id);
		g.setPackageName(pkg);
		g.setName("game " + id);
		g.setImageUrl("http://127.0.0.1/" + id + ".png");
		g.setPlaytime(30);
		g.setCount(2);
		g.setDid(id * 10);
		g.setAddtype(addtype);
		g.setZq("zq" + id);
		return g;
	}

	@Test
	public void insertedGameIsReadBackFloatingAndKnownToGameDataManager() {
		dao.insertGame(game(1, "com.example.a", 0));

		InstalledGameData g = GameDataManager.getInstance(context).getInstalledGame("com.example.a");
		assertEquals(1, g.getId());
		assertEquals("game 1", g.getName());
		assertEquals("http://127.0.0.1/1.png", g.getImageUrl());
		// The helper never sets a flag, so the stored "true" comes from the insert or read path
		// and marks the game as floating.
		assertEquals("true", g.getFlag());
		assertEquals(30, g.getPlaytime().intValue());
		assertEquals(2, g.getCount());
		assertEquals(0, g.getAddtype());
		assertEquals("zq1", g.getZq());
		// Last time is also filled in without the caller giving it, as a yyyy-MM-dd HH:mm:ss
		// timestamp.
		assertTrue(g.getLasttime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals(g.getPackageName(), dao.getGameByUid(g).getPackageName());
		assertEquals(Collections.singletonList("com.example.a"), GameDataManager.getInstance(context).getPackageNames());
		assertEquals(Collections.singletonList("com.example.a"), GameDataManager.getInstance(context).getGameNames());
		// A known package under a different name still counts as a new game, so the check depends
		// on the name as well as the package.
		assertFalse(dao.isNewGame("game 1", "com.example.a"));
		assertTrue(dao.isNewGame("game 2", "com.example.a"));
	}

	@Test
	public void updatesChangeFlagPlaytimeAndLastTime() {
		dao.insertGame(game(1, "com.example.a", 0));

		dao.updateFloatFlag("com.example.a", "false");
		assertEquals("false", dao.getGameByPackage("com.example.a").getFlag());
		// Setting the flag to "false" drops the package from both the DAO's floating list and
		// GameDataManager's package names, so both filter on the flag.
		assertTrue(dao.getFloatingPackages().isEmpty());
		assertTrue(GameDataManager.getInstance(context).getPackageNames().isEmpty());

		dao.updatePlaytime(95, "com.example.a");
		assertEquals(95, dao.getGameByPackage("com.example.a").getPlaytime().intValue());

		dao.updateLastTime("com.example.a");
		assertNotNull(dao.getGameByPackage("com.example.a").getLasttime());
	}

	@Test
	public void batchInsertIsSplitByAddType() {
		// A batch insert and a single insert are mixed to show both write to the same table. The
		// result is three rows: one with addtype 1 (id 2, hence did 20) and two with the default
		// 0.
		dao.insertGames(Arrays.asList(game(1, "com.example.a", 0), game(2, "com.example.b", 1)));
		dao.insertGame(game(3, "com.example.c", 0));

		assertEquals(3, dao.getAllGames().size());
		assertEquals(3, dao.getGameSummaries().size());
		assertEquals(3, GameDataManager.getInstance(context).getGameNames().size());
		List<InstalledGameData> added = dao.getGamesByAddType(1);
		assertEquals(1, added.size());
		assertEquals("com.example.b", added.get(0).getPackageName());
		assertEquals(20, added.get(0).getDid());
		assertEquals(2, dao.getGamesWithDefaultAddType().size());
		// The most recent insert is game 3, whose addtype is 0.
		assertEquals(0, dao.getLatestGame().getAddtype());
	}

	@Test
	public void deletesRemoveRowsAndMissingPackageGivesBlankGame() {
		dao.insertGames(Arrays.asList(game(1, "com.example.a", 0), game(2, "com.example.b", 0)));

		dao.deleteByPackage("com.example.a");
		assertEquals(Collections.singletonList("com.example.b"), dao.getPackageNames());
		assertEquals(Collections.singletonList("com.example.b"), GameDataManager.getInstance(context).getGameNames());
		// A package with no row yields an empty InstalledGameData rather than null, with a null
		// package name and id 0, so callers read fields without a null check.
		InstalledGameData missing = dao.getGameByPackage("com.example.a");
		assertNull(missing.getPackageName());
		assertEquals(0, missing.getId());

		dao.deleteAll();
		assertTrue(dao.getAllGames().isEmpty());
		// getLatestGame likewise returns a blank object when the table is empty.
		assertNull(dao.getLatestGame().getPackageName());
	}

	@Test
	public void aNullBatchIsOnlyLoggedAndLaterReadsStillAnswer() throws Exception {
		// On a thread of its own: a write lock left held would keep the batch's own reads waiting.
		Thread batch = new Thread(() -> dao.insertGames(null));
		// The thread is a daemon so a call stuck in insertGames cannot keep the test JVM alive.
		// join waits up to 20 seconds, and isAlive being false shows the call returned.
		batch.setDaemon(true);
		batch.start();
		batch.join(20000);
		assertFalse(batch.isAlive());
		// An insert and read afterwards prove the failed batch left no lock or state behind.
		dao.insertGame(game(1, "com.example.a", 0));
		assertEquals(1, dao.getAllGames().size());
	}
}
