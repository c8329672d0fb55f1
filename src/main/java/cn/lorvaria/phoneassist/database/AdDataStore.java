/*
 * Reads, inserts and deletes rows of the adverdata table through the shared DatabaseHelper. Each
 * method acquires the database in READ or WRITE mode and runs its statement inside a transaction.
 * In a finally block it ends the transaction and releases the database, so the helper's writing
 * flag and read count stay balanced even when a statement throws. Errors are caught and logged or
 * dropped, so callers never see an exception.
 */
package cn.lorvaria.phoneassist.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cn.lorvaria.phoneassist.common.adData;
import cn.lorvaria.phoneassist.gametools.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class AdDataStore {

	/**
	 * Static and shared by all instances; the first constructor call initializes the helper and
	 * later ones reuse it.
	 */
	private static DatabaseHelper dbHelper;
	private static AdDataStore instance;
	private final Context context;

	public AdDataStore(Context context) {
		this.context = context;
		if (dbHelper == null) {
			DatabaseHelper.initialize(context);
			dbHelper = DatabaseHelper.getInstance();
		}
	}

	/**
	 * Lazy, unsynchronized singleton; the context from the first call is the one kept.
	 */
	public static AdDataStore getInstance(Context context) {
		if (instance == null) {
			instance = new AdDataStore(context);
		}
		return instance;
	}

	@SuppressLint("NewApi")
	public List<adData> queryByLitpic(String litpic) {
		List<adData> list = new ArrayList<adData>();
		try {
			// Reads also go through a transaction so that endTransaction and release always pair
			// with this acquire.
			SQLiteDatabase db = dbHelper
					.acquireDatabase(DatabaseHelper.READ);
			db.beginTransaction();
			Cursor cursor = null;
			try {
			cursor = db
					.rawQuery(
							"select aid, url, litpic, name, token,status from adverdata where litpic=?",
							new String[] { litpic });
			while (cursor.moveToNext()) {
				adData d = new adData();

				// Columns are looked up by name, so they must match the select list above.
				d.setAid(cursor.getInt(cursor.getColumnIndex("aid")));
				d.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				d.setLitpic(cursor.getString(cursor.getColumnIndex("litpic")));
				d.setName(cursor.getString(cursor.getColumnIndex("name")));
				d.setToken(cursor.getString(cursor.getColumnIndex("token")));
				d.setStatus(cursor.getInt(cursor.getColumnIndex("status")));

				list.add(d);

			}
			db.setTransactionSuccessful();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				// The transaction is ended before the database is released, and both run even when
				// the query throws.
				db.endTransaction();
				dbHelper.releaseDatabase(DatabaseHelper.READ, db);
			}

		} catch (Exception e) {
			// On any failure the returned list holds the rows read before it, possibly none.
			LogUtil.logException(e);
		}
		return list;
	}

	@SuppressLint("NewApi")
	public synchronized void saveAd(adData ad, int tag) {
		try {
			SQLiteDatabase db = dbHelper
					.acquireDatabase(DatabaseHelper.WRITE);
			db.beginTransaction();
			try {
				// aid is the primary key, so inserting an aid that is already stored raises
				// SQLException. That exception is caught below and no row is written. tag is
				// stored as status.
				db.execSQL(
						"insert into adverdata(aid, url, litpic, name, token,status) values(?,?,?,?,?,?) ",
						new Object[] { ad.getAid(), ad.getUrl(),
								ad.getLitpic(), ad.getName(),
								ad.getToken(), tag });
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				dbHelper.releaseDatabase(DatabaseHelper.WRITE, db);
			}
		} catch (SQLException e) {
			e.toString();
		}

	}

	public void deleteAd(int aid) {

		try {
			SQLiteDatabase db = dbHelper
					.acquireDatabase(DatabaseHelper.WRITE);
			db.beginTransaction();
			try {
				// aid is an int, so the concatenation always produces a plain numeric literal;
				// deleting an absent aid changes no row.
				db.execSQL("delete from adverdata where aid = " + aid);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				dbHelper.releaseDatabase(DatabaseHelper.WRITE, db);
			}
		} catch (SQLException e) {
			LogUtil.logException(e);
		}

	}

}
