/*
 * Reads, inserts and deletes rows of the adverdata table in the database that CollectDBHelper
 * owns. Each method takes a read or write connection from getDataBase, works inside a transaction
 * and hands the connection back through closeDataBase with the same flag. getInstance makes one
 * shared instance built from the first Context passed in.
 */
package cn.lorvaria.phoneassist.sqlite;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cn.lorvaria.phoneassist.common.adData;
import cn.lorvaria.phoneassist.gametools.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class AddDataDao {
	private final Context context;
	private static CollectDBHelper openHelper;
	private static AddDataDao collectDao;

	public AddDataDao(Context context) {
		this.context = context;
		// openHelper is static and init builds the helper only once, so later instances and
		// CollectDao all reuse the same helper.
		if (openHelper == null) {
			CollectDBHelper.init(context);
			openHelper = CollectDBHelper.getInstance();
		}
	}

	public static AddDataDao getInstance(Context context) {
		if (collectDao == null) {
			collectDao = new AddDataDao(context);
		}
		return collectDao;
	}
	
	@SuppressLint("NewApi")
	public List<adData> getCollectList(String url) {
		List<adData> list = new ArrayList<adData>();
		try {
			SQLiteDatabase db = openHelper
					.getDataBase(CollectDBHelper.ReadDB);
			db.beginTransaction();
			Cursor cursor = db
					.rawQuery(
							"select aid, url, litpic, name, token,status from adverdata where litpic=?",
							new String[] { url });
			while (cursor.moveToNext()) {
				adData collectData = new adData();
				// getColumnIndex looks columns up by name, so the order of the select list doesn't
				// matter.
				collectData.setAid(cursor.getInt(cursor.getColumnIndex("aid")));
				collectData.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				collectData.setLitpic(cursor.getString(cursor.getColumnIndex("litpic")));
				collectData.setName(cursor.getString(cursor.getColumnIndex("name")));
				collectData.setToken(cursor.getString(cursor.getColumnIndex("token")));
				collectData.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
				list.add(collectData);
			}
			cursor.close();
			db.setTransactionSuccessful();
			db.endTransaction();
			openHelper.closeDataBase(CollectDBHelper.ReadDB, db);
		} catch (Exception e) {
			e.toString();
		}
		return list;
	}

	/**
	 * 保存广告数据
	 * 
	 * @param collectData
	 */
	@SuppressLint("NewApi")
	public synchronized void saveAdverData(adData collectData, int status) {
		try {
			SQLiteDatabase db = openHelper
					.getDataBase(CollectDBHelper.WritDB);
			db.beginTransaction();
			try {
				// aid is the primary key, so inserting an existing aid raises SQLException. It is
				// caught below and the row is not saved. The status argument is stored in place of
				// the object's own status.
				db.execSQL(
						"insert into adverdata(aid, url, litpic, name, token,status) values(?,?,?,?,?,?) ",
						new Object[] { collectData.getAid(),
								collectData.getUrl(),
								collectData.getLitpic(),
								collectData.getName(),
								collectData.getToken(),
								status});

				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				openHelper.closeDataBase(CollectDBHelper.WritDB, db);
			}
		} catch (SQLException e) {
			e.toString();
		}
	}
	/**
	 * 根据aid删除广告
	 * 
	 * @param aid
	 */
	public void delete(int aid) {
		
		try {
			SQLiteDatabase db = openHelper.getDataBase(CollectDBHelper.WritDB);
			db.beginTransaction();
			try {
				// aid is an int, so the concatenation always yields a numeric literal. An aid that
				// has no row deletes nothing.
				db.execSQL("delete from adverdata where aid = " + aid);
				db.setTransactionSuccessful();
			} finally {// 否则在执行时报错就不会执行db.endTransaction()
				db.endTransaction();
				openHelper.closeDataBase(CollectDBHelper.WritDB, db);
			}
		} catch (SQLException e) {
			LogUtil.error(e);
		}
	}
	
}
