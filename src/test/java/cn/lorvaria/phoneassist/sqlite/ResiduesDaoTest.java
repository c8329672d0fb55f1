/*
 * Exercises ResiduesDao in two ways. Clean-file rows go in through saveResiduesData and come back
 * through the query, list and delete-by-name calls. Residues and search rows are inserted with raw
 * SQL through PrebuiltDatabaseHelper's writable database and read back through the DAO. setUp gets
 * the DAO for a fresh context before each test.
 */
package cn.lorvaria.phoneassist.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.lorvaria.phoneassist.common.CleanFile;
import cn.lorvaria.phoneassist.common.FilesData;
import cn.lorvaria.phoneassist.database.DbTestSupport;
import cn.lorvaria.phoneassist.database.PrebuiltDatabaseHelper;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** ResiduesDao over the prebuilt appresidues.db. */
@RunWith(RobolectricTestRunner.class)
public class ResiduesDaoTest {
	private ResiduesDao dao;

	@Before
	public void setUp() throws Exception {
		dao = ResiduesDao.getInstance(DbTestSupport.freshContext());
	}

	private static CleanFile cleanFile(String name, String pkg, String path) {
		CleanFile f = new CleanFile();
		f.setName(name);
		f.setPackagename(pkg);
		f.setFilepath(path);
		return f;
	}

	@Test
	public void cleanFileIsStoredCheckedAndDeletedByName() {
		// True here means there is no matching row yet; after the save below, the same query
		// returns false.
		assertTrue(dao.queryIsResiduesData("com.example.a", "/sdcard/a"));
		dao.saveResiduesData(cleanFile("a", "com.example.a", "/sdcard/a"));
		// The second save has the same name and a second path: both rows are kept, and deleting by
		// the name removes both.
		dao.saveResiduesData(cleanFile("a", "com.example.a", "/sdcard/a2"));

		assertFalse(dao.queryIsResiduesData("com.example.a", "/sdcard/a"));
		List<CleanFile> files = dao.getCleanFileList();
		assertEquals(2, files.size());
		// The list's first row is the first one saved.
		assertEquals("com.example.a", files.get(0).getPackagename());
		assertEquals("/sdcard/a", files.get(0).getFilepath());

		dao.deleteResiduesData("a");
		assertTrue(dao.getCleanFileList().isEmpty());
	}

	@Test
	public void residuesAndSearchListAreReadFromTheInstalledFile() {
		// Writing straight into the database that the DAO reads lets the test fill the residues
		// and searchdb tables, which have no save method in the DAO.
		SQLiteDatabase db = PrebuiltDatabaseHelper.getInstance().getWritableDatabase();
		db.execSQL("insert into residues(name, packagename, filepath) values('cache', 'com.example.a', '/sdcard/a/cache')");
		db.execSQL("insert into residues(name, packagename, filepath) values('logs', 'com.example.b', '/sdcard/b/logs')");
		db.execSQL("insert into searchdb(title, en, entitle, weight) values('Abyss Quest', 'aq', 'abyss', 2)");
		db.execSQL("insert into searchdb(title, en, entitle, weight) values('Racer', 'ab', 'racer', 1)");

		// Only the row with the given package comes back, with its name mapped to the file name.
		List<FilesData> files = dao.getFiles("com.example.b");
		assertEquals(1, files.size());
		assertEquals("logs", files.get(0).getFileName());
		assertEquals("/sdcard/b/logs", files.get(0).getFilepath());
		assertEquals(2, dao.getResiduesFileList().size());
		// Racer is returned although its title does not start with A, and it comes before Abyss
		// Quest, which is not the insertion order.
		assertEquals(Arrays.asList("Racer", "Abyss Quest"), dao.getSearchList("A"));
	}
}
