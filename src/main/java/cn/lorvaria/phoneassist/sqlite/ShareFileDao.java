/*
 * Keeps a record of shared items in the sharefile table of the app database, and supports listing,
 * updating their state, adding, deleting one, or clearing all. A lazily created singleton holds
 * the AppDatabaseHelper. Each method acquires a database from the helper in read or write mode and
 * hands it back with releaseDatabase using the same mode. Writes run in a transaction that is
 * ended in finally. Errors are logged and not passed to the caller.
 */
package cn.lorvaria.phoneassist.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cn.lorvaria.phoneassist.common.ShareFileEntity;
import cn.lorvaria.phoneassist.database.AppDatabaseHelper;
import cn.lorvaria.phoneassist.gametools.LogUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ShareFileDao {
	/**
	 * Set by the first getInstance call; the same instance is returned afterward.
	 */
	private static ShareFileDao shareFileDao;
	private AppDatabaseHelper dbHelper;
	private Context context;

	private ShareFileDao(Context context) {
		this.context = context;
		if (dbHelper == null) {
			AppDatabaseHelper.initialize(context);
			dbHelper = AppDatabaseHelper.getInstance();
		}
	}
	/**
	 * Only the first caller's context is used to initialize the helper.
	 */
	public static ShareFileDao getInstance(Context context) {
		if (shareFileDao == null) {
			shareFileDao = new ShareFileDao(context);
		}
		return shareFileDao;
	}

	/**
	 * Returns all rows with the highest id first. If mapping a row throws, the finally block still
	 * closes the cursor and releases the database, and the rows gathered so far are returned.
	 */
	public List<ShareFileEntity> getAllShareFile() {
		
		List<ShareFileEntity> shareEntityList = new ArrayList<ShareFileEntity>();
		try {	
			
			SQLiteDatabase db = dbHelper.acquireDatabase(AppDatabaseHelper.MODE_READ);
			Cursor cursor = null;
			try {
			cursor = db
					.rawQuery(
							"select id,packagename,gamename,imageurl,size,version,state,recevicetime from sharefile order by id desc",
							new String[] {});
			
			while (cursor.moveToNext()) {
				ShareFileEntity sfData = new ShareFileEntity();

				sfData.setId(cursor.getInt(cursor.getColumnIndex("id")));
				
				sfData.setPackagename(cursor.getString(cursor
						.getColumnIndex("packagename")));
				
				sfData.setGamename(cursor.getString(cursor
						.getColumnIndex("gamename")));
				
				sfData.setImageurl(cursor.getString(cursor
						.getColumnIndex("imageurl")));
				
				// Size is read back as a float, matching the value stored by saveShareData.
				sfData.setSize(cursor.getFloat(cursor
						.getColumnIndex("size")));
				
				sfData.setVersion(cursor.getString(cursor
						.getColumnIndex("version")));
				
				sfData.setState(cursor.getInt(cursor
						.getColumnIndex("state")));
				
				sfData.setRecevicetime(cursor.getString(cursor
						.getColumnIndex("recevicetime")));
				
				shareEntityList.add(sfData);
			}
			
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				// Released with MODE_READ to match the mode it was acquired in.
				dbHelper.releaseDatabase(AppDatabaseHelper.MODE_READ,db);
			}
			return shareEntityList;
		} catch (Exception e) {
			LogUtil.error(e);
		}
		return shareEntityList;
	}
	
	
	/**
	 * Sets state on the row with this id; if no row matches, nothing changes and no error is
	 * raised.
	 */
	public void updateStateData(int state,int id) {
		SQLiteDatabase db;
		try {
			db=dbHelper.acquireDatabase(AppDatabaseHelper.MODE_WRITE);
			db.beginTransaction();
			try {
				db.execSQL(
						"update sharefile set state = ? where id = ? ",
						new Object[] {state,id});
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			dbHelper.releaseDatabase(AppDatabaseHelper.MODE_WRITE, db);
		} catch (SQLException e) {
			LogUtil.error(e);
		}
	}
	
	/**
	 * Inserts a row with state forced to 0 and the current time as recevicetime. The id comes from
	 * the table, and any id on the entity is ignored. execSQL binds the Date through its
	 * toString() text, which getAllShareFile reads back as a string.
	 */
	public void saveShareData(ShareFileEntity sfData){
		SQLiteDatabase db;
		try {
			db=dbHelper.acquireDatabase(AppDatabaseHelper.MODE_WRITE);
			db.beginTransaction();
			try {
				db.execSQL(
						"insert into sharefile(packagename,gamename,imageurl,size,version,state,recevicetime) values(?,?,?,?,?,?,?) ",
						new Object[] {sfData.getPackagename(), sfData.getGamename(),sfData.getImageurl(),sfData.getSize(),sfData.getVersion(),0,new Date() });
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			dbHelper.releaseDatabase(AppDatabaseHelper.MODE_WRITE, db);
		} catch (Exception e) {
			LogUtil.error(e);
		}
		
	}
	
	/**
	 * Deletes the row whose id equals the given string, bound as a text argument.
	 */
	public void deleteShareData(String id){
		SQLiteDatabase db;
		try {
			db=dbHelper.acquireDatabase(AppDatabaseHelper.MODE_WRITE);
			db.beginTransaction();
			try {
				db.execSQL(
						"delete from sharefile where id = ? ",
						new Object[] {id});
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			dbHelper.releaseDatabase(AppDatabaseHelper.MODE_WRITE, db);
		} catch (SQLException e) {
			LogUtil.error(e);
		}
		
	}
	
	
	/**
	 * A delete with a null where clause removes every row in sharefile.
	 */
	public void cleanDB(){
		SQLiteDatabase db;
		try {
			db=dbHelper.acquireDatabase(AppDatabaseHelper.MODE_WRITE);
			db.beginTransaction();
			try {
				db.delete("sharefile", null, null);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			dbHelper.releaseDatabase(AppDatabaseHelper.MODE_WRITE, db);
		} catch (SQLException e) {
			LogUtil.error(e);
		}
		
	}

}
