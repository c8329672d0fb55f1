/*
 * Reads, inserts and deletes rows of the collect table through the shared DatabaseHelper,
 * following the same acquire, transaction, finally-release pattern as the ad store. Queries map
 * each cursor row into a CollectData by column name and return whatever was read, empty when
 * nothing matches or an error occurs. save and delete log SQLException and return normally. The
 * instance and the helper are both created lazily on first use.
 */
package cn.lorvaria.phoneassist.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cn.lorvaria.phoneassist.common.CollectData;
import cn.lorvaria.phoneassist.gametools.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class CollectDataStore {

	/**
	 * Shared by every instance and set only once, by the first constructor to run.
	 */
	private static DatabaseHelper dbHelper;
	private static CollectDataStore instance;
	private final Context context;

	public CollectDataStore(Context context) {
		this.context = context;
		if (dbHelper == null) {
			DatabaseHelper.initialize(context);
			dbHelper = DatabaseHelper.getInstance();
		}
	}

	/**
	 * Not synchronized: two threads calling it at once could each build an instance, though both
	 * end up using the same static helper.
	 */
	public static CollectDataStore getInstance(Context context) {
		if (instance == null) {
			instance = new CollectDataStore(context);
		}
		return instance;
	}

	@SuppressLint("NewApi")
	public List<CollectData> queryAll() {
		List<CollectData> list = new ArrayList<CollectData>();
		try {
			SQLiteDatabase db = dbHelper
					.acquireDatabase(DatabaseHelper.READ);
			db.beginTransaction();
			Cursor cursor = null;
			try {
			cursor = db
					.rawQuery(
							"select aid, title, shorttitle, desc, pubdate, litpic, arcurl from collect ",
							new String[] {});
			while (cursor.moveToNext()) {
				CollectData d = new CollectData();

				// The same column-to-setter mapping appears in queryByAid; changing the columns
				// means changing both.
				d.setAid(cursor.getInt(cursor.getColumnIndex("aid")));
				d.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				d.setShortTitle(cursor.getString(cursor
						.getColumnIndex("shorttitle")));
				d.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
				d.setPubdate(cursor.getString(cursor.getColumnIndex("pubdate")));
				d.setLitpic(cursor.getString(cursor.getColumnIndex("litpic")));
				d.setArcurl(cursor.getString(cursor.getColumnIndex("arcurl")));
				list.add(d);
			}

			db.setTransactionSuccessful();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				// endTransaction without setTransactionSuccessful rolls back, which is harmless
				// for a read.
				db.endTransaction();
				dbHelper.releaseDatabase(DatabaseHelper.READ, db);
			}

		} catch (Exception e) {
			// Catches every exception type, including a missing column, and returns the rows
			// collected so far.
			LogUtil.logException(e);
		}
		return list;
	}

	@SuppressLint("NewApi")
	public synchronized void save(CollectData history) {
		try {
			SQLiteDatabase db = dbHelper
					.acquireDatabase(DatabaseHelper.WRITE);
			db.beginTransaction();
			try {
				// aid is the primary key, so saving an aid already stored throws SQLException,
				// which is logged below, and the transaction ends without success so nothing is
				// written.
				db.execSQL(
						"insert into collect(aid, title, shorttitle, desc, pubdate, litpic, arcurl) values(?,?,?,?,?,?,?) ",
						new Object[] { history.getAid(), history.getTitle(),
								history.getShortTitle(), history.getDesc(),
								history.getPubdate(), history.getLitpic(),
								history.getArcurl() });
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				dbHelper.releaseDatabase(DatabaseHelper.WRITE, db);
			}
		} catch (SQLException e) {
			LogUtil.logException(e);
		}

	}

	public void delete(int aid) {

		try {
			SQLiteDatabase db = dbHelper
					.acquireDatabase(DatabaseHelper.WRITE);
			db.beginTransaction();
			try {
				// The int aid is concatenated directly; an aid with no row deletes nothing and
				// raises no error.
				db.execSQL("delete from collect where aid = " + aid);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				dbHelper.releaseDatabase(DatabaseHelper.WRITE, db);
			}
		} catch (SQLException e) {
			LogUtil.logException(e);
		}

	}

	/**
	 * Returns at most one element, since aid is the primary key; an empty list means no stored row
	 * or a failed read.
	 */
	public List<CollectData> queryByAid(int aid) {
		List<CollectData> list = new ArrayList<CollectData>();
		try {
			SQLiteDatabase db = dbHelper
					.acquireDatabase(DatabaseHelper.READ);
			db.beginTransaction();
			Cursor cursor = null;
			try {
			cursor = db
					.rawQuery(
							"select aid, title, shorttitle, desc, pubdate, litpic, arcurl from collect where aid="+ aid,
							new String[] {});
			while (cursor.moveToNext()) {
				CollectData d = new CollectData();

				d.setAid(cursor.getInt(cursor.getColumnIndex("aid")));
				d.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				d.setShortTitle(cursor.getString(cursor
						.getColumnIndex("shorttitle")));
				d.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
				d.setPubdate(cursor.getString(cursor.getColumnIndex("pubdate")));
				d.setLitpic(cursor.getString(cursor.getColumnIndex("litpic")));
				d.setArcurl(cursor.getString(cursor.getColumnIndex("arcurl")));
				list.add(d);
			}

			db.setTransactionSuccessful();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				db.endTransaction();
				dbHelper.releaseDatabase(DatabaseHelper.READ, db);
			}

		} catch (Exception e) {
			LogUtil.logException(e);
		}
		return list;
	}

}
