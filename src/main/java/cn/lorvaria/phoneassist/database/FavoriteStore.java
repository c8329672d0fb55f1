/*
 * Stores favorites in the shoucang table and reads them back as AppListItemData objects. Each
 * method takes a handle from the shared AppDatabaseHelper in read or write mode, runs one SQL
 * statement, and returns the handle through releaseDatabase in the same mode. Errors are logged,
 * so readers then return an empty or partial list and writers return silently. Rows carry a type
 * column: saveFavorite always writes 0, saveFavoriteByName writes a caller-given type, and
 * isNotFavorite and getFavoritesType1 look only at type 1 rows.
 */
package cn.lorvaria.phoneassist.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cn.lorvaria.phoneassist.common.AppListItemData;
import cn.lorvaria.phoneassist.gametools.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class FavoriteStore {

	/**
	 * Created by the first getInstance call and kept afterwards; contexts passed to later calls
	 * are ignored.
	 */
	private static FavoriteStore instance;
	private final Context context;
	private AppDatabaseHelper dbHelper;

	private FavoriteStore(Context context) {
		this.context = context;
		// In a freshly built object dbHelper is still null, so this branch always runs: it
		// initializes the shared helper with this context and fetches it.
		if(dbHelper==null){
			AppDatabaseHelper.initialize(this.context);
			dbHelper = AppDatabaseHelper.getInstance();
		}
	}

	public static FavoriteStore getInstance(Context context) {
		if(instance==null){
			instance = new FavoriteStore(context);
		}
		return instance;
	}

	/**
	 * Returns the rows whose primary key equals gameid, whatever their type. That is at most one
	 * row, since id is the primary key, and an empty list if there is none or the query fails. did
	 * and zq are not selected, so those fields are not set on the result.
	 */
	public  List<AppListItemData> queryById(int gameid) {
		List<AppListItemData> list = new ArrayList<AppListItemData>();
		try {
			SQLiteDatabase database = dbHelper
					.acquireDatabase(AppDatabaseHelper.MODE_READ);
			// gameid is an int, so the concatenated text holds only digits and an optional minus
			// sign.
			Cursor cursor = database
					.rawQuery(
							"select id,classId,litpic,shorttitle,state,grade,name,imageurl,size,token,version,packageName,verionCode,zt,ka,typename,type from shoucang where id="
									+ gameid, new String[] {});
			while (cursor.moveToNext()) {
				AppListItemData  appListItem = new AppListItemData();
				appListItem.setId(cursor.getInt(cursor.getColumnIndex("id")));
				appListItem.setName(cursor.getString(cursor
						.getColumnIndex("name")));
				appListItem.setImageUrl(cursor.getString(cursor
						.getColumnIndex("imageurl")));
				appListItem.setSize(cursor.getFloat(cursor
						.getColumnIndex("size")));
				appListItem.setToken(cursor.getString(cursor
						.getColumnIndex("token")));
				appListItem.setVersion(cursor.getString(cursor
						.getColumnIndex("version")));
				appListItem.setPackageName(cursor.getString(cursor
						.getColumnIndex("packageName")));
				appListItem.setGrade(cursor.getInt(cursor
						.getColumnIndex("grade")));
				appListItem.setState(cursor.getInt(cursor
						.getColumnIndex("state")));
				appListItem.setClassId(cursor.getInt(cursor
						.getColumnIndex("classId")));
				appListItem.setVerionCode(cursor.getInt(cursor
						.getColumnIndex("verionCode")));
				appListItem.setShortName(cursor.getString(cursor.getColumnIndex("shorttitle")));
				appListItem.setLitpic(cursor.getString(cursor.getColumnIndex("litpic")));
				appListItem.setTypename(cursor.getString(cursor.getColumnIndex("typename")));
				appListItem.setType(cursor.getInt(cursor.getColumnIndex("type")));
				// zt and ka are stored as integers and only the value 1 becomes true; for example
				// 0 or 2 both become false.
				if(cursor.getInt(cursor.getColumnIndex("zt"))==1){
					appListItem.setZT(true);
				}else{
					appListItem.setZT(false);
				}
				if(cursor.getInt(cursor.getColumnIndex("ka"))==1){
					appListItem.setKA(true);
				}else{
					appListItem.setKA(false);
				}
				list.add(appListItem);
			}
			cursor.close();
			dbHelper.releaseDatabase(AppDatabaseHelper.MODE_READ, database);
		} catch (Exception e) {
			LogUtil.logException(e);
		}
		return list;
	}

	/**
	 * Lists type 0 favorites, highest id first, and unlike the other two readers it also fills did
	 * and zq.
	 */
	public  List<AppListItemData> getFavoritesType0() {
		List<AppListItemData> list = new ArrayList<AppListItemData>();
		try {
			SQLiteDatabase database = dbHelper
					.acquireDatabase(AppDatabaseHelper.MODE_READ);
			// order by id desc reverses the key order; for example rows with ids 3, 7 and 5 come
			// back as 7, 5, 3.
			Cursor cursor = database
					.rawQuery(
							"select id,name,imageurl,size,token,version,packageName,classId,litpic,shorttitle,state,grade,verionCode,zt,ka,typename,type,did,zq from shoucang where type = 0 order by id desc",
							new String[] {});
			while (cursor.moveToNext()) {
				AppListItemData  appListItem = new AppListItemData();
				appListItem.setId(cursor.getInt(cursor.getColumnIndex("id")));
				appListItem.setDid(cursor.getInt(cursor.getColumnIndex("did")));
				appListItem.setName(cursor.getString(cursor
						.getColumnIndex("name")));
				appListItem.setImageUrl(cursor.getString(cursor
						.getColumnIndex("imageurl")));
				appListItem.setSize(cursor.getFloat(cursor
						.getColumnIndex("size")));
				appListItem.setToken(cursor.getString(cursor
						.getColumnIndex("token")));
				appListItem.setVersion(cursor.getString(cursor
						.getColumnIndex("version")));
				appListItem.setPackageName(cursor.getString(cursor
						.getColumnIndex("packageName")));
				appListItem.setGrade(cursor.getInt(cursor
						.getColumnIndex("grade")));
				appListItem.setState(cursor.getInt(cursor
						.getColumnIndex("state")));
				appListItem.setClassId(cursor.getInt(cursor
						.getColumnIndex("classId")));
				appListItem.setVerionCode(cursor.getInt(cursor
						.getColumnIndex("verionCode")));
				appListItem.setShortName(cursor.getString(cursor.getColumnIndex("shorttitle")));
				appListItem.setLitpic(cursor.getString(cursor.getColumnIndex("litpic")));
				appListItem.setTypename(cursor.getString(cursor.getColumnIndex("typename")));
				appListItem.setType(cursor.getInt(cursor.getColumnIndex("type")));
				appListItem.setZq(cursor.getString(cursor.getColumnIndex("zq")));
				if(cursor.getInt(cursor.getColumnIndex("zt"))==1){
					appListItem.setZT(true);
				}else{
					appListItem.setZT(false);
				}
				if(cursor.getInt(cursor.getColumnIndex("ka"))==1){
					appListItem.setKA(true);
				}else{
					appListItem.setKA(false);
				}
				list.add(appListItem);
			}
			cursor.close();
			dbHelper.releaseDatabase(AppDatabaseHelper.MODE_READ, database);
		} catch (Exception e) {
			LogUtil.logException(e);
		}
		return list;
	}

	/**
	 * Lists type 1 favorites, highest id first. did and zq are not selected, so those fields are
	 * not set.
	 */
	public  List<AppListItemData> getFavoritesType1() {
		List<AppListItemData> list = new ArrayList<AppListItemData>();
		try {
			SQLiteDatabase database = dbHelper
					.acquireDatabase(AppDatabaseHelper.MODE_READ);
			Cursor cursor = database
					.rawQuery(
							"select classId,litpic,shorttitle,state,grade,id,name,imageurl,size,token,version,packageName,verionCode,zt,ka,typename,type from shoucang where type = 1 order by id desc",
							new String[] {});
			while (cursor.moveToNext()) {
				AppListItemData  appListItem = new AppListItemData();
				appListItem.setId(cursor.getInt(cursor.getColumnIndex("id")));
				appListItem.setName(cursor.getString(cursor
						.getColumnIndex("name")));
				appListItem.setImageUrl(cursor.getString(cursor
						.getColumnIndex("imageurl")));
				appListItem.setSize(cursor.getFloat(cursor
						.getColumnIndex("size")));
				appListItem.setToken(cursor.getString(cursor
						.getColumnIndex("token")));
				appListItem.setVersion(cursor.getString(cursor
						.getColumnIndex("version")));
				appListItem.setPackageName(cursor.getString(cursor
						.getColumnIndex("packageName")));
				appListItem.setGrade(cursor.getInt(cursor
						.getColumnIndex("grade")));

				appListItem.setState(cursor.getInt(cursor
						.getColumnIndex("state")));
				appListItem.setClassId(cursor.getInt(cursor
						.getColumnIndex("classId")));
				appListItem.setVerionCode(cursor.getInt(cursor
						.getColumnIndex("verionCode")));
				appListItem.setShortName(cursor.getString(cursor.getColumnIndex("shorttitle")));
				appListItem.setLitpic(cursor.getString(cursor.getColumnIndex("litpic")));
				appListItem.setTypename(cursor.getString(cursor.getColumnIndex("typename")));
				appListItem.setType(cursor.getInt(cursor.getColumnIndex("type")));
				if(cursor.getInt(cursor.getColumnIndex("zt"))==1){
					appListItem.setZT(true);
				}else{
					appListItem.setZT(false);
				}
				if(cursor.getInt(cursor.getColumnIndex("ka"))==1){
					appListItem.setKA(true);
				}else{
					appListItem.setKA(false);
				}
				list.add(appListItem);
			}
			cursor.close();
			dbHelper.releaseDatabase(AppDatabaseHelper.MODE_READ, database);
		} catch (Exception e) {
			LogUtil.logException(e);
		}
		return list;
	}


	/**
	 * Inserts or overwrites the favorite keyed by its id. REPLACE deletes any row with the same
	 * primary key and inserts this one, so saving the same id twice leaves one row holding the
	 * latest values. The type column is always written as 0, so these rows show up in
	 * getFavoritesType0.
	 */
	public  void saveFavorite(AppListItemData appListItem){
		try {
			SQLiteDatabase database = dbHelper
					.acquireDatabase(AppDatabaseHelper.MODE_WRITE);
			// setTransactionSuccessful is reached only if execSQL returns, so endTransaction in
			// the finally block rolls the statement back when it throws.
			database.beginTransaction();
			try {
				database.execSQL(
						"replace into shoucang(id, name, imageurl, size, token, version,packageName,verionCode,zt,ka,shorttitle,classId,grade,litpic,state,typename,type,did,zq) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ",
						new Object[] { appListItem.getId(),
								appListItem.getName(),
								appListItem.getImageUrl(),
								appListItem.getSize(),
								appListItem.getToken(),
								appListItem.getVersion(),
								appListItem.getPackageName(),
								appListItem.getVerionCode() ,
								appListItem.getZT(),
								appListItem.getKA(),
								appListItem.getShorttitle(),
								appListItem.getClassId(),
								appListItem.getGrade(),
								appListItem.getLitpic(),
								appListItem.getState(),
								appListItem.getTypename(),
								0,
								appListItem.getDid(),
								appListItem.getZq()});
				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
			dbHelper.releaseDatabase(AppDatabaseHelper.MODE_WRITE, database);

		} catch (Exception e) {
			LogUtil.logException(e);

		}
	}

	/**
	 * Adds a row that sets only name, shorttitle and type, storing litpic in name and typename in
	 * shorttitle. No id is given, so the autoincrement key picks a new one. Because shoucang has
	 * no other unique column, REPLACE never matches an existing row, and calling this twice with
	 * the same values creates two rows. isNotFavorite reads the same column pairing back.
	 */
	public  void saveFavoriteByName(String litpic,String typename,int type){
		try {
			SQLiteDatabase database = dbHelper
					.acquireDatabase(AppDatabaseHelper.MODE_WRITE);
			database.beginTransaction();
			try {
				database.execSQL(
						"replace into shoucang(name,shorttitle,type) values(?,?,?) ",
						new Object[] { litpic,
								typename,
								type });
				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
			dbHelper.releaseDatabase(AppDatabaseHelper.MODE_WRITE, database);

		} catch (Exception e) {
			LogUtil.logException(e);

		}

	}

	/**
	 * Returns true when no type 1 row has name equal to litpic and shorttitle equal to typename,
	 * and false otherwise. If the query throws, count stays 0 and the method also returns true.
	 */
	public boolean isNotFavorite(String litpic,String typename){
		int count = 0;
		try {
			SQLiteDatabase database = dbHelper
					.acquireDatabase(AppDatabaseHelper.MODE_READ);
			// String.valueOf turns a null argument into the text "null", so a null litpic only
			// matches a row whose name is that text.
			Cursor cursor = database
					.rawQuery(
							"select count(id) from shoucang where name = ? "
									+ "and shorttitle = ? and type = 1",
							new String[] { String.valueOf(litpic), String.valueOf(typename) });
			while (cursor.moveToNext()) {
				// An aggregate count query yields exactly one row, so this loop body runs once.
				// The column is looked up by the expression text that SQLite uses as its label.
				count = cursor.getInt(cursor.getColumnIndex("count(id)"));
			}
			cursor.close();
			dbHelper.releaseDatabase(AppDatabaseHelper.MODE_READ, database);
		} catch (Exception e) {
			LogUtil.logException(e);
		}
		if(count==0){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Removes the row with this id, whichever type it has; an id with no row changes nothing. Only
	 * SQLException is caught here, so other runtime exceptions reach the caller.
	 */
	public  void deleteById(int id) {
		try {
			SQLiteDatabase database = dbHelper
					.acquireDatabase(AppDatabaseHelper.MODE_WRITE);
			database.beginTransaction();
			try {
				database.execSQL("delete from shoucang where id = "
						+ id);
				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
			dbHelper.releaseDatabase(AppDatabaseHelper.MODE_WRITE, database);
		} catch (SQLException e) {
			LogUtil.logException(e);

		}
	}

}
