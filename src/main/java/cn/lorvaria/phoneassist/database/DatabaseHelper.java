/*
 * Opens the adverdata.db SQLite file, creates its two tables on first open, and hands out database
 * objects while tracking a writing flag and a read count. Only one helper exists, and initialize
 * must run before getInstance returns anything other than null. acquireDatabase serializes all
 * acquires on readLock. A READ acquire waits while a write is held and counts the reader, while a
 * WRITE acquire marks writing. releaseDatabase undoes these, so each acquire must be matched by a
 * release with the same action.
 */
package cn.lorvaria.phoneassist.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "adverdata.db";
	/**
	 * Version 1 with an empty onUpgrade, so a schema change here would not alter tables in an
	 * existing file.
	 */
	private static final int DB_VERSION = 1;

	public static final int READ = 1;
	public static final int WRITE = 2;

	private static DatabaseHelper instance;

	/**
	 * volatile so that a reader polling under readLock sees the write release made under writeLock
	 * on another thread.
	 */
	private volatile boolean writing = false;
	/**
	 * Changed only while holding readLock, in both acquire and release.
	 */
	private int readCount = 0;
	/**
	 * Zero-length arrays used purely as monitor objects.
	 */
	public byte[] readLock = new byte[0];
	public byte[] writeLock = new byte[0];

	private DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Unsynchronized; the first context passed creates the helper and later contexts are ignored.
	 */
	public static void initialize(Context context) {
		if (instance == null) {
			instance = new DatabaseHelper(context);
		}
	}

	public static DatabaseHelper getInstance() {
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TABLE IF NOT EXISTS adverdata (");
		// In SQLite an integer primary key is the row id, so a second row with the same aid fails
		// to insert.
		sb.append("aid integer primary key , ");
		sb.append("url varchar(200), ");
		sb.append("litpic varchar(200), ");
		sb.append("name varchar(100), ");
		sb.append("token varchar(100),");
		sb.append("status integer");
		sb.append(")");
		db.execSQL(sb.toString());

		StringBuffer sb1 = new StringBuffer();
		sb1.append("CREATE TABLE IF NOT EXISTS collect (");
		sb1.append("aid integer primary key , ");
		sb1.append("title varchar(100), ");
		sb1.append("shorttitle varchar(100), ");
		sb1.append("desc varchar(100), ");
		sb1.append("pubdate varchar(100), ");
		sb1.append("litpic varchar(100), ");
		sb1.append("arcurl varchar(100)");
		sb1.append(")");
		db.execSQL(sb1.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	
	@Override
	public synchronized void close() {
		super.close();
	}
	
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

	public SQLiteDatabase acquireDatabase(int action) {
		synchronized (this.readLock) {
			SQLiteDatabase db = null;
			switch (action) {
			case READ:
				// The wait happens while holding readLock, so every other acquire blocks too. For
				// example, if a write is released 250 ms in, the reader checks at 0, 100, 200 and
				// 300 ms and proceeds after three sleeps.
				while (writing) {
					try {
						Thread.currentThread();
						// An interrupt is ignored and the loop keeps polling until writing is
						// false.
						Thread.sleep(100L);
					} catch (InterruptedException e) {
					}
				}
				readCount += 1;
				db = super.getReadableDatabase();
				break;
			case WRITE:
				// Sets the flag that makes later READ acquires wait until releaseDatabase(WRITE)
				// clears it.
				writing = true;
				db = super.getWritableDatabase();
				break;
			}

			this.readLock.notifyAll();
			return db;
		}
	}

	/**
	 * A write release uses writeLock, a different monitor from the one acquire uses. This lets a
	 * writer clear the flag while a reader is polling inside acquireDatabase. A read release
	 * changes readCount under readLock, as acquire does, and takes no other lock.
	 */
	public void releaseDatabase(int action, SQLiteDatabase db) {
		if (action == READ) {
			synchronized (this.readLock) {
				readCount -= 1;
			}
			return;
		}
		synchronized (this.writeLock) {
			switch (action) {
			case WRITE:
				writing = false;
				break;
			}
			
			this.writeLock.notifyAll();
		}
	}

}
