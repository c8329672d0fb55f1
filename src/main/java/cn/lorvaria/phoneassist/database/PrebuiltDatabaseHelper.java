/*
 * Opens a ready-made SQLite database shipped in the app's assets, copying it into the app's
 * database directory when no usable copy is there. The Context constructor builds the full file
 * path with dbPath and passes version 1 to SQLiteOpenHelper. dbPath also stores the directory in
 * the static DB_DIR, which installDatabase, databaseExists and copyFromAssets all read. Because
 * onCreate and onUpgrade do nothing, the tables come only from the copied asset, so
 * installDatabase has to run before the helper opens the file.
 */
package cn.lorvaria.phoneassist.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PrebuiltDatabaseHelper extends SQLiteOpenHelper {

	private static String DB_DIR = "/data/data/cn.lorvaria.phoneassist/databases/";
	private static String DB_FILE_NAME = "appresidues.db";
	private static final int PREBUILT_VERSION = 1;
	private static PrebuiltDatabaseHelper instance;
	private SQLiteDatabase db = null; 
	private Context mContext;
	
	public PrebuiltDatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, null, version);
		this.mContext = context;
		dbPath(context);
	}

	/**
	 * Overwrites DB_DIR with the directory Android reports for this file name, plus a trailing
	 * separator, so later path joins use that location instead of the initial literal.
	 */
	private static String dbPath(Context context) {
		DB_DIR = context.getDatabasePath(DB_FILE_NAME).getParent() + File.separator;
		return DB_DIR + DB_FILE_NAME;
	}

	public static void initialize(Context context) {
		if(instance==null){
			instance = new PrebuiltDatabaseHelper(context);
		}
	}

	public static synchronized PrebuiltDatabaseHelper getInstance() {
	    return instance;
	}

	
	public PrebuiltDatabaseHelper(Context context, String name, int version) {
		this(context, name, null, version);
	}

	public PrebuiltDatabaseHelper(Context context, String name) {
		this(context, name, PREBUILT_VERSION);
	}

	public PrebuiltDatabaseHelper(Context context) {
		this(context, dbPath(context));
	}

	public void installDatabase() throws IOException {
		// A file that exists but cannot be opened read-write counts as absent, and it is deleted
		// and replaced.
		if (!databaseExists()) {
			File dir;
			try {
				dir = new File(DB_DIR);
				if (!dir.exists()) {
					dir.mkdirs();
				}

				File dbf = new File(DB_DIR + DB_FILE_NAME);
				if (dbf.exists()) {
					dbf.delete();
				}

				// Creates and closes an empty database file first; copyFromAssets then overwrites
				// its bytes with the asset.
				SQLiteDatabase.openOrCreateDatabase(dbf, null).close();
				copyFromAssets();
			} catch (IOException e) {
				// The IOException is passed on to callers.
				throw e;
			}
		}
		return;
	}

	private boolean databaseExists() {

		String myPath = DB_DIR + DB_FILE_NAME;
		SQLiteDatabase checkDB = null;
		try {
			checkDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READWRITE);
		} catch (Exception e) {
		}
		if (checkDB != null) {
			checkDB.close();
		}
		return checkDB != null ? true : false;
	}

	private void copyFromAssets() throws IOException {

		InputStream is = mContext.getAssets().open(DB_FILE_NAME);
		String outFileName = DB_DIR + DB_FILE_NAME;
		try {
			OutputStream os = new FileOutputStream(outFileName);
			try {
				byte[] buff = new byte[512];
				int len = 0;

				// Copies in 512-byte chunks until read reports no more bytes, which it does at end
				// of stream.
				while ((len = is.read(buff)) > 0) {
					os.write(buff, 0, len);
				}
				os.flush();
			} finally {
				os.close();
			}
		} finally {
			is.close();
		}
	}
	
	@Override
	public synchronized void close() {
		if (db != null)
			db.close();
		super.close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
