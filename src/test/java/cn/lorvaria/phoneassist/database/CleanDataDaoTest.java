/*
 * Tests CleanDataDao over the prebuilt appresidues.db, using new singletons for each test.
 * Clean-file rows go through the dao. Residue and searchdb rows are inserted directly through
 * PrebuiltDatabaseHelper's writable database. The tests cover clean files stored, looked up by
 * package and path, and deleted, residue and title lookups, and the installed file keeping its
 * rows after the singletons are dropped.
 */
package cn.lorvaria.phoneassist.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.lorvaria.phoneassist.common.CleanFile;
import cn.lorvaria.phoneassist.common.FilesData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** CleanDataDao over appresidues.db, which PrebuiltDatabaseHelper copies from the assets. */
@RunWith(RobolectricTestRunner.class)
public class CleanDataDaoTest {
	private Context context;

	@Before
	public void setUp() throws Exception {
		context = DbTestSupport.freshContext();
	}

	private static CleanFile cleanFile(String name, String pkg, String path) {
		CleanFile f = new CleanFile();
		f.setName(name);
		f.setPackagename(pkg);
		f.setFilepath(path);
		return f;
	}

	/** The asset ships the tables empty; rows for the read-only tables are written here. */
	private static void addListedRows() {
		// The tests call this only after CleanDataDao.getInstance(context) has run.
		SQLiteDatabase db = PrebuiltDatabaseHelper.getInstance().getWritableDatabase();
		db.execSQL("insert into residues(name, packagename, filepath) values('cache', 'com.example.a', '/sdcard/a/cache')");
		db.execSQL("insert into residues(name, packagename, filepath) values('logs', 'com.example.b', '/sdcard/b/logs')");
		db.execSQL("insert into searchdb(title, en, entitle, weight) values('Abyss Quest', 'aq', 'abyss', 2)");
		db.execSQL("insert into searchdb(title, en, entitle, weight) values('Racer', 'ab', 'racer', 1)");
		// Chess is the only row with no "a" in its title, en or entitle; the other two rows differ
		// in weight and en.
		db.execSQL("insert into searchdb(title, en, entitle, weight) values('Chess', 'ch', 'chess', 0)");
	}

	@Test
	public void cleanFileIsStoredCheckedAndDeletedByName() {
		CleanDataDao dao = CleanDataDao.getInstance(context);
		// An empty table means any package and path pair counts as new.
		assertTrue(dao.isCleanFileNew("com.example.a", "/sdcard/a"));
		dao.insertCleanFile(cleanFile("a", "com.example.a", "/sdcard/a"));
		dao.insertCleanFile(cleanFile("b", "com.example.b", "/sdcard/b"));

		assertFalse(dao.isCleanFileNew("com.example.a", "/sdcard/a"));
		// Same package but a different path is still new, so both values must match.
		assertTrue(dao.isCleanFileNew("com.example.a", "/sdcard/other"));
		List<CleanFile> files = dao.getCleanFiles();
		assertEquals(2, files.size());
		assertEquals("a", files.get(0).getName());
		assertEquals("com.example.a", files.get(0).getPackagename());
		assertEquals("/sdcard/a", files.get(0).getFilepath());

		dao.deleteCleanFileByName("a");
		assertEquals(1, dao.getCleanFiles().size());
		// Deleting by name makes the pair count as new again.
		assertTrue(dao.isCleanFileNew("com.example.a", "/sdcard/a"));
	}

	@Test
	public void residuesAndSearchTitlesAreReadFromTheInstalledFile() {
		CleanDataDao dao = CleanDataDao.getInstance(context);
		addListedRows();

		List<FilesData> residues = dao.getResiduesByPackage("com.example.a");
		assertEquals(1, residues.size());
		// The id is read from the table, so a stored row has a positive id.
		assertTrue(residues.get(0).getId() > 0);
		assertEquals("cache", residues.get(0).getFileName());
		assertEquals("/sdcard/a/cache", residues.get(0).getFilepath());
		assertEquals(2, dao.getAllResidues().size());
		// Searching "a" leaves out Chess and returns Racer before Abyss Quest.
		assertEquals(Arrays.asList("Racer", "Abyss Quest"), dao.searchTitles("a"));
		assertTrue(dao.searchTitles("zz").isEmpty());
	}

	@Test
	public void installedFileIsKeptOnTheNextStart() throws Exception {
		CleanDataDao.getInstance(context).insertCleanFile(cleanFile("a", "com.example.a", "/sdcard/a"));

		// Drops and reopens the singletons on the same test application; the earlier row still
		// being there shows the file on disk was kept.
		DbTestSupport.freshContext();
		assertEquals(1, CleanDataDao.getInstance(context).getCleanFiles().size());
	}
}
