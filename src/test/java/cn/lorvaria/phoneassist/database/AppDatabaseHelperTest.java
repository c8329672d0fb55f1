/*
 * Checks two things about AppDatabaseHelper. Opening a version-11 phoneassist.db adds the newer
 * columns, so rows with did and zq can be stored. A write acquire also blocks for as long as a
 * read handle is still held.
 */
package cn.lorvaria.phoneassist.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.lorvaria.phoneassist.common.InstalledGameData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseHelperTest {
	private Context context;

	@Before
	public void setUp() throws Exception {
		context = DbTestSupport.freshContext();
	}

	@Test
	public void upgradeAddsTheNewColumnsToAnOldFile() {
		// A fresh test application may have no databases directory yet, and openOrCreateDatabase
		// needs it to exist.
		context.getDatabasePath("phoneassist.db").getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("phoneassist.db"), null);
		// The old table has no did or zq column; the later insert and read only succeed if the
		// upgrade adds them.
		old.execSQL("create table installedgame(uid integer primary key autoincrement, id integer, package varchar(100),"
				+ " gamename varchar(100), imageurl varchar(200), floatflag varchar(10), playtime integer)");
		// Version 11 makes the helper treat the file as old and upgrade it when the DAO opens it.
		old.setVersion(11);
		old.close();

		InstalledGameData g = new InstalledGameData();
		g.setPackageName("com.example.a");
		g.setAddtype(1);
		g.setDid(4);
		g.setZq("zone");
		InstalledGameDao.getInstance(context).insertGame(g);

		InstalledGameData back = InstalledGameDao.getInstance(context).getGamesByAddType(1).get(0);
		assertEquals("zone", back.getZq());
		assertEquals(4, back.getDid());
	}

	@Test
	public void writerWaitsUntilTheLastReaderIsReleased() throws Exception {
		// initialize has to run before getInstance.
		AppDatabaseHelper.initialize(context);
		final AppDatabaseHelper helper = AppDatabaseHelper.getInstance();
		SQLiteDatabase read = helper.acquireDatabase(AppDatabaseHelper.MODE_READ);
		final CountDownLatch written = new CountDownLatch(1);
		new Thread(new Runnable() {
			@Override
			public void run() {
				SQLiteDatabase db = helper.acquireDatabase(AppDatabaseHelper.MODE_WRITE);
				helper.releaseDatabase(AppDatabaseHelper.MODE_WRITE, db);
				written.countDown();
			}
		}).start();

		// The writer has not finished within 400 ms while the read handle is held, which shows it
		// is waiting.
		assertEquals(false, written.await(400, TimeUnit.MILLISECONDS));
		helper.releaseDatabase(AppDatabaseHelper.MODE_READ, read);
		// Releasing the last reader lets the waiting writer through.
		assertTrue(written.await(5, TimeUnit.SECONDS));
	}
}
