/*
 * Owns the single adverdata.db helper and creates the adverdata and collect tables. getDataBase
 * and closeDataBase add a flag scheme on top of it. A write get sets isLockByExec, and a read get
 * waits in 100 ms steps until that flag is cleared, then counts itself in isLockByQuery. Callers
 * must pass the same flag to closeDataBase as they did to getDataBase, or the write flag stays set
 * and later reads spin.
 */
package cn.lorvaria.phoneassist.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CollectDBHelper extends SQLiteOpenHelper {
	private final static int VERSION = 1;
	private static final String DBNAME = "adverdata.db";
	private static CollectDBHelper helper;
	public static final int ReadDB = 1;
	public static final int WritDB = 2;
	/**
	 * true from a write getDataBase until the matching write closeDataBase.
	 */
	private boolean isLockByExec = false;
	/**
	 * Goes up with each read get and down with each read close.
	 */
	private int isLockByQuery = 0;
	/**
	 * Empty arrays used only as monitors for synchronized blocks and notifyAll.
	 */
	public byte[] getConnKey = new byte[] {};
	public byte[] closeConnKey = new byte[] {};

	private CollectDBHelper(Context context) { // 初始化
		super(context, DBNAME, null, VERSION);
	}

	/**
	 * Only the first Context creates the helper; later calls keep it.
	 */
	public static void init(Context context) {
		if (helper == null) {
			helper = new CollectDBHelper(context);
		}
	}

	public static CollectDBHelper getInstance() { // 获得instance
		return helper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) { // 建立数据库 和 表单
		// Runs only when the database file is first created. With VERSION 1 and an empty
		// onUpgrade, changing these statements doesn't alter an existing database.
		db.execSQL("CREATE TABLE IF NOT EXISTS adverdata (aid integer primary key , url varchar(200), litpic varchar(200), name varchar(100), token varchar(100),status integer)");
		db.execSQL("CREATE TABLE IF NOT EXISTS collect (aid integer primary key , title varchar(100), shorttitle varchar(100), desc varchar(100), pubdate varchar(100), litpic varchar(100), arcurl varchar(100))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public SQLiteDatabase getDataBase(int flag) { // 数据库连接队列化一次只能一个连接
		SQLiteDatabase db = null;
		synchronized (getConnKey) {
			switch (flag) {
			case ReadDB:
				// The reader holds getConnKey while it sleeps, so other getDataBase calls wait
				// too. closeDataBase locks closeConnKey instead, so it can still clear the flag
				// and end the wait.
				while (isLockByExec) {
					try {
						Thread.currentThread();
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
				}
				isLockByQuery++;
				db = super.getReadableDatabase();
				break;
			case WritDB:
				// A writer doesn't wait for open readers or for another writer. It sets the flag
				// and proceeds.
				isLockByExec = true;
				db = super.getWritableDatabase();
				break;
			// Any other flag value returns null.
			default:
				break;
			}
			getConnKey.notifyAll();
		}
		return db;
	}

	public void closeDataBase(int flag, SQLiteDatabase db) { // 释放连接锁标记
		synchronized (closeConnKey) {
			switch (flag) {
			case ReadDB:
				isLockByQuery--;
				break;
			case WritDB:
				isLockByExec = false;
				break;
			default:
				break;
			}
			closeConnKey.notifyAll();
		}
	}

	@Override
	public synchronized void close() { // 数据库关闭
		super.close();
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

}
