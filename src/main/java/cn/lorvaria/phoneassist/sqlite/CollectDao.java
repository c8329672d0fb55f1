/*
 * Reads, inserts and deletes bookmark rows in the collect table of the database from
 * CollectDBHelper, the same helper AddDataDao uses. Each method takes a read or write connection
 * through getDataBase, works inside a transaction, and in a finally block closes the cursor, ends
 * the transaction and releases the flag through closeDataBase. Errors go to LogUtil.error. The
 * read methods then return whatever list was built, and the write methods return without effect.
 */
package cn.lorvaria.phoneassist.sqlite;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cn.lorvaria.phoneassist.common.CollectData;
import cn.lorvaria.phoneassist.gametools.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class CollectDao {
	private final Context context;
	private static CollectDBHelper openHelper;
	private static CollectDao collectDao;

	/**
	 * Reuses the helper from CollectDBHelper.init, so a second DAO doesn't open a second helper.
	 */
	public CollectDao(Context context) {
		this.context = context;
		if (openHelper == null) {
			CollectDBHelper.init(context);
			openHelper = CollectDBHelper.getInstance();
		}
	}

	public static CollectDao getInstance(Context context) {
		if (collectDao == null) {
			collectDao = new CollectDao(context);
		}
		return collectDao;
	}

	@SuppressLint("NewApi")
	public List<CollectData> getCollectList() {
		List<CollectData> list = new ArrayList<CollectData>();
		try {
			SQLiteDatabase db = openHelper
					.getDataBase(CollectDBHelper.ReadDB);
			db.beginTransaction();
			Cursor cursor = null;
			try {
				cursor = db
						.rawQuery(
								"select aid, title, shorttitle, desc, pubdate, litpic, arcurl from collect ",
								new String[] {});
				while (cursor.moveToNext()) {
					CollectData collectData = new CollectData();
					collectData.setAid(cursor.getInt(cursor.getColumnIndex("aid")));
					collectData.setTitle(cursor.getString(cursor.getColumnIndex("title")));
					collectData.setShortTitle(cursor.getString(cursor.getColumnIndex("shorttitle")));
					collectData.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
					collectData.setPubdate(cursor.getString(cursor.getColumnIndex("pubdate")));
					collectData.setLitpic(cursor.getString(cursor.getColumnIndex("litpic")));
					collectData.setArcurl(cursor.getString(cursor.getColumnIndex("arcurl")));
					list.add(collectData);
				}
				// Reached only if the whole loop finishes. If it throws, endTransaction in finally
				// closes the transaction without marking it successful, and the catch logs and
				// returns the partial list.
				db.setTransactionSuccessful();
			} finally {
				// cursor stays null when rawQuery itself throws.
				if (cursor != null) {
					cursor.close();
				}
				db.endTransaction();
				// Runs even on failure, so the read count is always released.
				openHelper.closeDataBase(CollectDBHelper.ReadDB, db);
			}
		} catch (Exception e) {
			LogUtil.error(e);
		}
		return list;
	}

	/**
	 * 保存收藏数据
	 * 
	 * @param collectData
	 */
	@SuppressLint("NewApi")
	public synchronized void saveCollectData(CollectData collectData) {
		try {
			SQLiteDatabase db = openHelper
					.getDataBase(CollectDBHelper.WritDB);
			db.beginTransaction();
			try {
				db.execSQL(
						"insert into collect(aid, title, shorttitle, desc, pubdate, litpic, arcurl) values(?,?,?,?,?,?,?) ",
						new Object[] { collectData.getAid(),
								collectData.getTitle(),
								collectData.getShortTitle(),
								collectData.getDesc(), collectData.getPubdate(),
								collectData.getLitpic(), collectData.getArcurl() });

				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				// Clears isLockByExec even when the insert fails. Without it every later read get
				// would wait forever.
				openHelper.closeDataBase(CollectDBHelper.WritDB, db);
			}
		} catch (SQLException e) {
			// Only SQLException is caught; other runtime exceptions reach the caller.
			LogUtil.error(e);
		}
	}

	/**
	 * 根据aid删除收藏
	 * 
	 * @param aid
	 */
	public void delete(int aid) {
		
		try {
			SQLiteDatabase db = openHelper.getDataBase(CollectDBHelper.WritDB);
			db.beginTransaction();
			try {
				// A numeric literal, since aid is an int; a missing aid removes nothing.
				db.execSQL("delete from collect where aid = " + aid);
				db.setTransactionSuccessful();
			} finally {// 否则在执行时报错就不会执行db.endTransaction()
				db.endTransaction();
				openHelper.closeDataBase(CollectDBHelper.WritDB, db);
			}
		} catch (SQLException e) {
			LogUtil.error(e);
		}
	}

	/**
	 * 查找表
	 * 
	 * @return
	 */
	public List<CollectData> queryCollectData(int aid) {
		List<CollectData> list = new ArrayList<CollectData>();
		try {
			SQLiteDatabase db = openHelper
					.getDataBase(CollectDBHelper.ReadDB);
			db.beginTransaction();
			Cursor cursor = null;
			try {
				cursor = db.rawQuery(
						"select aid, title, shorttitle, desc, pubdate, litpic, arcurl from collect where aid="+aid, new String[] {});
				while (cursor.moveToNext()) {
					CollectData collectData = new CollectData();
					collectData.setAid(cursor.getInt(cursor.getColumnIndex("aid")));
					collectData.setTitle(cursor.getString(cursor.getColumnIndex("title")));
					collectData.setShortTitle(cursor.getString(cursor.getColumnIndex("shorttitle")));
					collectData.setDesc(cursor.getString(cursor.getColumnIndex("desc")));
					collectData.setPubdate(cursor.getString(cursor.getColumnIndex("pubdate")));
					collectData.setLitpic(cursor.getString(cursor.getColumnIndex("litpic")));
					collectData.setArcurl(cursor.getString(cursor.getColumnIndex("arcurl")));

					list.add(collectData);
				}
				db.setTransactionSuccessful();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				db.endTransaction();
				openHelper.closeDataBase(CollectDBHelper.ReadDB, db);
			}
		} catch (Exception e) {
			LogUtil.error(e);
		}
		return list;
	}
}
