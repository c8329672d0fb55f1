/*
 * Owns the app's one SQLite database file. It creates the tables on first open and adds later
 * columns on upgrade, and it hands out database handles through a hand-built reader/writer gate.
 * Callers run initialize with a Context first, then fetch the shared object with getInstance.
 * Every acquireDatabase call must be paired with a releaseDatabase call in the same mode, because
 * readerCount and writeLocked only return to their idle values through release.
 */
package cn.lorvaria.phoneassist.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.lorvaria.phoneassist.gametools.LogUtil;

public class AppDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Mode flags passed to both acquireDatabase and releaseDatabase. Any other value skips both
	 * switch branches, so acquire returns null and release changes nothing.
	 */
	public static final int MODE_READ = 1;
	public static final int MODE_WRITE = 2;
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on databases created with a lower
	 * version.
	 */
	private static final int DB_VERSION = 12;
	private static final String DB_NAME = "phoneassist.db";
	/**
	 * Set once by initialize; getInstance returns null until then.
	 */
	private static AppDatabaseHelper instance;
	/**
	 * Gate state: writeLocked is true between a MODE_WRITE acquire and its release, and
	 * readerCount counts MODE_READ handles not yet released.
	 */
	private boolean writeLocked = false;
	private int readerCount = 0;
	/**
	 * Used only as monitors: acquireDatabase serializes callers on readLock, while reader
	 * increments and all releases happen under writeLock.
	 */
	public byte[] readLock = new byte[0];
	public byte[] writeLock = new byte[0];

	private AppDatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}


	/**
	 * Creates the shared helper on the first call only; contexts passed to later calls are
	 * ignored.
	 */
	public static void initialize(Context context) {
		if(instance==null){
			instance = new AppDatabaseHelper(context);
		}
	}


	public static AppDatabaseHelper getInstance() {
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every statement uses IF NOT EXISTS, so running onCreate against a database that already
		// holds some of these tables leaves those tables untouched.
		db.execSQL("CREATE TABLE IF NOT EXISTS filedownlog " +
				"(id integer primary key autoincrement, " + "downpath varchar(100), "
				+ "threadid INTEGER, " + "downlength INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS onDonefile" +
				" (id integer primary key autoincrement," + "app_id integer, "
				+ "ico_url varchar(40), " + "name varchar(20), "
				+ "size float," + "version varchar(5)," + "grade integer," + "apk_path varchar(40),"
				+ "version_code integer,"+ "package_name varchar(40), "+"state integer,token varchar(100),zq varchar(200),did integer)");
		// Already includes wlink, zq and did, the columns that onUpgrade adds to older copies of
		// this table.
		db.execSQL("Create TABLE  IF NOT EXISTS  MAIN.[t_down_misson]( [app_id] int, [name] varchar(100), [ico_url] varchar(200), [progress] int(3)," +
				"[state] int(1),[apk_url] varchar(200),[size] float(10),[token] varchar(20),[ver] varchar(20),[grade] int(1)" +
				",version_code integer," +
				"package_name varchar(40)," +
				"did Integer," +
				"zq varchar(200)," +
				"wlink varchar(200))");
		db.execSQL("Create TABLE IF NOT EXISTS unzipinstall (" +
				"id integer primary key autoincrement," +
				"app_id integer," +
				"apk_url varchar(200)," +
				"state int(1)," +
				"flag int(1))");
		db.execSQL("Create TABLE IF NOT EXISTS  MAIN.[t_update_ignore]( [package_name] varchar(40), version_code integer)");
		db.execSQL("Create TABLE IF NOT EXISTS installedgame(uid integer primary key autoincrement, id integer,count integer," +
				"did integer," +
				"package varchar(100), gamename varchar(100), imageurl varchar(200), floatflag varchar(10), addtype integer, " +
				"lasttime varchar(40), " +
				"zq varchar(200), " +
				"playtime integer)");
		db.execSQL("Create TABLE IF NOT EXISTS shoucang(id integer primary key autoincrement, name varchar(100), imageurl varchar(100), state integer, grade integer," +
				" litpic varchar(100), classId integer, size float, token varchar(100), version varchar(100), packageName varchar(100), verionCode integer," +
				" shorttitle varchar(100), zt integer, ka integer, typename varchar(100),type integer,did Integer,zq varchar(200))");
		db.execSQL("Create TABLE IF NOT EXISTS sharefile("+
		"id integer primary key autoincrement,"+
		"packagename varchar(100), "+
		"gamename varchar(100), "+
		"imageurl varchar(200), "+
		"[size] float(10), "+
		"version varchar(5),"+
		"state integer,"+
		"recevicetime time)"
		);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs the same ALTER list whatever oldVersion is. Each ALTER is in its own try, so a
		// column that already exists, which SQLite rejects, does not stop the remaining ones.
		try{
			db.execSQL("ALTER TABLE t_down_misson ADD COLUMN wlink varchar(200);");
		}catch (Exception e){}

		try{
			db.execSQL("ALTER TABLE shoucang ADD COLUMN zq varchar(200);");
		}catch (Exception e){e.printStackTrace();}
		try{
			db.execSQL("ALTER TABLE shoucang ADD COLUMN did integer;");
		}catch (Exception e){e.printStackTrace();}

		try{
			db.execSQL("ALTER TABLE installedgame ADD COLUMN zq varchar(200) ;");
		}catch (Exception e){e.printStackTrace();}
		try{
			db.execSQL("ALTER TABLE t_down_misson ADD COLUMN zq varchar(200);");
		}catch (Exception e){e.printStackTrace();}
		try{
			db.execSQL("ALTER TABLE t_down_misson ADD COLUMN did integer;");
		}catch (Exception e){e.printStackTrace();}
		try{
			db.execSQL("ALTER TABLE onDonefile ADD COLUMN did integer;");
		}catch (Exception e){e.printStackTrace();}
		try{
			db.execSQL("ALTER TABLE onDonefile ADD COLUMN zq varchar(200);");
		}catch (Exception e){e.printStackTrace();}
		try{
			db.execSQL("ALTER TABLE installedgame ADD COLUMN addtype integer;");
		}catch (Exception e){e.printStackTrace();}
		try{
			db.execSQL("ALTER TABLE installedgame ADD COLUMN lasttime varchar(40);");
		}catch(Exception e){e.printStackTrace();}
		try{
			db.execSQL("ALTER TABLE installedgame ADD COLUMN count integer;");
		}catch(Exception e){e.printStackTrace();}
		try {
			db.execSQL("ALTER TABLE installedgame ADD COLUMN did integer;");
		}catch (Exception e){e.printStackTrace();}




	}

	// Readers wait while a writer holds the database; a writer also waits until no reader is left.
	public SQLiteDatabase acquireDatabase(int openMode) {
		SQLiteDatabase sdb = null;
		// Only one acquirer at a time gets past this monitor, so a waiting writer blocks every
		// later reader and writer until releases bring readerCount to 0 and writeLocked to false.
		synchronized (readLock) {
			switch (openMode) {
				case MODE_READ:
					while (this.writeLocked == true) {
						try {
							Thread.currentThread().sleep(100);
						} catch (InterruptedException e) {
							LogUtil.logErrorAt("线程阻塞失败");
							LogUtil.logException(e);
						}
					}
					synchronized (writeLock) {
						readerCount++;
					}
					sdb = super.getReadableDatabase();
					break;
				case MODE_WRITE:
					// Example: with two readers open, the writer polls every 100 ms until both
					// have called releaseDatabase and readerCount drops from 2 to 0.
					while (writeLocked == true || readerCount > 0) {
						try {
							Thread.currentThread().sleep(100);
						} catch (InterruptedException e) {
							LogUtil.logErrorAt("线程阻塞失败");
							LogUtil.logException(e);
						}
					}
					// Stays true until releaseDatabase is called with MODE_WRITE, which keeps new
					// readers and writers polling until then.
					writeLocked = true;
					sdb = super.getWritableDatabase();
					break;
			}
			readLock.notifyAll();
			return sdb;
		}
	}

	// Undoes the bookkeeping done by acquireDatabase for the given mode.
	public void releaseDatabase(int openMode, SQLiteDatabase db) {
		// Synchronizes on writeLock rather than readLock, so a release can go through while
		// another thread holds readLock and polls in acquireDatabase. That release is what lets
		// those polling loops end.
		synchronized (writeLock) {
			switch (openMode) {
				case MODE_READ:
					readerCount--;
					break;
				case MODE_WRITE:
					writeLocked = false;
					break;
			}
			writeLock.notifyAll();
		}
	}

	@Override
	public synchronized void close() {
		super.close();
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}
}
