/*
 * Reads and writes a bundled SQLite database holding residue file entries for each package, a
 * cleanfile table of saved entries, and a searchdb table for search suggestions. One lazily
 * created instance opens the database through PrebuiltDatabaseHelper; every query method is
 * synchronized on that instance, fetches the database from the helper again, and runs one query or
 * statement. Reads run inside a transaction and return a list that stays empty, or only partly
 * filled, when an exception is caught and logged, so callers can't tell a failure from missing
 * rows. Writes and deletes log and swallow their errors.
 */
package cn.lorvaria.phoneassist.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cn.lorvaria.phoneassist.common.CleanFile;
import cn.lorvaria.phoneassist.common.FilesData;
import cn.lorvaria.phoneassist.database.PrebuiltDatabaseHelper;
import cn.lorvaria.phoneassist.gametools.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ResiduesDao {
	/**
	 * Created by the first getInstance call and reused for every later call.
	 */
	private static ResiduesDao residuesDao;
	private PrebuiltDatabaseHelper dbHelper;
	private SQLiteDatabase db;
	private Context context;

	/**
	 * installDatabase runs before the first getWritableDatabase; an IOException from it is only
	 * printed, and construction continues.
	 */
	private ResiduesDao(Context context) {
		this.context = context;
		if (dbHelper == null) {
			PrebuiltDatabaseHelper.initialize(context);
			dbHelper = PrebuiltDatabaseHelper.getInstance();
		}
		try {
			dbHelper.installDatabase();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Each method below overwrites this field with the database it fetches, so it only ever
		// holds the most recently used handle.
		db = dbHelper.getWritableDatabase();
	}

	/**
	 * The first caller's context builds the instance; later calls ignore their argument and get
	 * that same instance.
	 */
	public static ResiduesDao getInstance(Context context) {
		if (residuesDao == null) {
			residuesDao = new ResiduesDao(context);
		}
		return residuesDao;
	}

	/**
	 * Maps each residues row whose packagename equals the argument to a FilesData, id included. If
	 * an exception occurs, the rows mapped before it are still returned.
	 */
	public synchronized List<FilesData> getFiles(String packagename) {
		db = dbHelper.getReadableDatabase();
		db.beginTransaction();
		List<FilesData> fileDataList = new ArrayList<FilesData>();
		try {
			Cursor cursor = db
					.rawQuery(
							"select id,name, packagename,filepath from residues where packagename = ? ",
							new String[] { packagename });
			while (cursor.moveToNext()) {
				FilesData fileData = new FilesData();
				fileData.setId(cursor.getInt(cursor.getColumnIndex("id")));
				fileData.setFileName(cursor.getString(cursor
						.getColumnIndex("name")));
				fileData.setPackagename(cursor.getString(cursor
						.getColumnIndex("packagename")));
				fileData.setFilepath(cursor.getString(cursor
						.getColumnIndex("filepath")));
				fileDataList.add(fileData);
			}
			// The cursor is closed before the transaction ends and the database closes, so no
			// query is left pending on a closed connection.
			cursor.close();
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
			return fileDataList;
		} catch (Exception e) {
			LogUtil.error(e);
			// The exception may come after endTransaction at the earlier step, so ending again is
			// only attempted while a transaction is still open.
			if (db.inTransaction()) {
				db.endTransaction();
			}
			db.close();
		}
		return fileDataList;

	}

	/**
	 * Reads every residues row without the id column, so each FilesData keeps whatever id its
	 * constructor gives it.
	 */
	public synchronized List<FilesData> getResiduesFileList() {
		db = dbHelper.getReadableDatabase();
		db.beginTransaction();
		List<FilesData> cleanFileList = new ArrayList<FilesData>();
		try {
			Cursor cursor = db
					.rawQuery(
							"select name, packagename, filepath from residues",
							new String[] {});
			while (cursor.moveToNext()) {
				FilesData fileData = new FilesData();
				fileData.setFileName(cursor.getString(cursor
						.getColumnIndex("name")));
				fileData.setPackagename(cursor.getString(cursor
						.getColumnIndex("packagename")));
				fileData.setFilepath(cursor.getString(cursor
						.getColumnIndex("filepath")));
				cleanFileList.add(fileData);
			}
			cursor.close();
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
			return cleanFileList;
		} catch (Exception e) {
			LogUtil.error(e);
		}
		return cleanFileList;

	}

	/**
	 * Same pattern as the residues read, but over the cleanfile table and building CleanFile
	 * objects.
	 */
	public synchronized List<CleanFile> getCleanFileList() {
		db = dbHelper.getReadableDatabase();
		db.beginTransaction();
		List<CleanFile> cleanFileList = new ArrayList<CleanFile>();
		try {
			Cursor cursor = db
					.rawQuery(
							"select name, packagename, filepath from cleanfile",
							new String[] {});
			while (cursor.moveToNext()) {
				CleanFile fileData = new CleanFile();
				fileData.setName(cursor.getString(cursor.getColumnIndex("name")));
				fileData.setPackagename(cursor.getString(cursor
						.getColumnIndex("packagename")));
				fileData.setFilepath(cursor.getString(cursor
						.getColumnIndex("filepath")));
				cleanFileList.add(fileData);
			}
			cursor.close();
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
			return cleanFileList;
		} catch (Exception e) {
			LogUtil.error(e);
		}
		return cleanFileList;

	}

	/**
	 * The transaction is ended in finally, so a failed insert is rolled back because
	 * setTransactionSuccessful was never reached; the error is then logged rather than thrown.
	 */
	public synchronized void saveResiduesData(CleanFile cleanData) {
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			try {
				db.execSQL(
						"insert into cleanfile(name, packagename, filepath) values(?,?,?) ",
						new Object[] {cleanData.getName(),
								cleanData.getPackagename(),
								cleanData.getFilepath() });
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			db.close();
		} catch (Exception e) {
			LogUtil.error(e);
		}
	}

	/**
	 * Returns true when no cleanfile row has both this packagename and filepath, meaning the pair
	 * is not yet saved, and also when the query throws, since appid stays 0. String.valueOf turns
	 * a null argument into the text "null", which then matches only rows storing that text.
	 */
	public synchronized boolean queryIsResiduesData(String packagename,
			String filepath) {
		Cursor cursor;
		int appid = 0;
		try {
			db = dbHelper.getReadableDatabase();
			cursor = db
					.rawQuery(
							"select count(id) from cleanfile where packagename = ? and filepath = ?",
							new String[] { String.valueOf(packagename),
									String.valueOf(filepath) });
			while (cursor.moveToNext()) {
				// SQLite names an unaliased result column after its expression, hence "count(id)".
				// A count query yields one row, so the loop runs once.
				appid = cursor.getInt(cursor.getColumnIndex("count(id)"));
			}
			cursor.close();
		} catch (Exception e) {
			LogUtil.error(e);
		}
		if (appid == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Removes every cleanfile row with this name, however many there are; only SQLException is
	 * caught.
	 */
	public synchronized void deleteResiduesData(String name) {
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			try {
				db.execSQL("delete from cleanfile where name = ? ",
						new String[] { name });
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			db.close();
		} catch (SQLException e) {
			LogUtil.error(e);
		}
	}

	/**
	 * Prefix search over three columns. For example, keyword "ab" gives pattern "ab%", which
	 * matches any title, en or entitle starting with "ab". Any % or _ inside the keyword also acts
	 * as a wildcard. Results are ordered by weight ascending and only titles are returned, so one
	 * title can appear more than once.
	 */
	public synchronized List<String> getSearchList(String keyword) {
		db = dbHelper.getReadableDatabase();
		db.beginTransaction();
		List<String> suggest = new ArrayList<String>();
		try {

			String sql = "SELECT  * FROM searchdb where title like ? or en like ? or entitle like ? ORDER BY weight ASC";
			String pattern = keyword + "%";
			Cursor cursor = db.rawQuery(sql, new String[] { pattern, pattern,
					pattern });
			while (cursor.moveToNext()) {
				suggest.add(cursor.getString(cursor.getColumnIndex("title")));
			}
			cursor.close();
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
			return suggest;
		} catch (Exception e) {
			LogUtil.error(e);
		}
		return suggest;

	}

}
