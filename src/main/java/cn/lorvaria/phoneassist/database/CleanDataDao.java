/*
 * Reads and updates a database that PrebuiltDatabaseHelper installs, through one shared instance
 * obtained from getInstance. The constructor installs the database file before opening it. Each
 * query or write then fetches a new handle from the helper into the shared database field, runs
 * its statement, mostly inside a transaction, and closes the handle after a successful run. The
 * data covers leftover files per package (residues), a cleanfile table that can be listed,
 * checked, added to and deleted from by name, and prefix search over searchdb titles. Every query
 * and write method is synchronized on the instance, so they run one at a time.
 */
package cn.lorvaria.phoneassist.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cn.lorvaria.phoneassist.common.CleanFile;
import cn.lorvaria.phoneassist.common.FilesData;
import cn.lorvaria.phoneassist.gametools.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CleanDataDao {
    /**
     * Helper that installs and opens the database; set once in the constructor.
     */
    private PrebuiltDatabaseHelper dbHelper;
    /**
     * Handle shared across calls; each method first replaces it with a fresh one from dbHelper,
     * because most methods close it when they finish.
     */
    private SQLiteDatabase database;
    /**
     * Lazily created single instance returned by getInstance.
     */
    private static CleanDataDao instance = null;
    private Context context;

    /**
     * Initializes the helper with the context before asking for its instance, then installs the
     * database file before opening it. An IOException from installation is only printed, so
     * construction still goes on to open whatever database the helper provides.
     */
    private CleanDataDao(Context context) {
        this.context = context;
        if (dbHelper == null) {
            PrebuiltDatabaseHelper.initialize(context);
            dbHelper = PrebuiltDatabaseHelper.getInstance();
        }
        try {
            dbHelper.installDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        }
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Creates the instance on the first call only; the context passed then is the one kept, and
     * contexts passed on later calls are ignored.
     */
    public static CleanDataDao getInstance(Context context) {
        if (instance == null) {
            instance = new CleanDataDao(context);
        }
        return instance;
    }

    /**
     * 根据packagename获取遗留文件
     */
    public synchronized List<FilesData> getResiduesByPackage(String pckname) {
        database = dbHelper.getReadableDatabase();
        database.beginTransaction();
        List<FilesData> list = new ArrayList<FilesData>();
        try {
            // The package name is bound as a parameter and matched exactly; an unknown package
            // yields an empty list.
            Cursor cursor = database.rawQuery("select id,name, packagename,filepath from residues where packagename = ? ", new String[]{pckname});
            while (cursor.moveToNext()) {
                FilesData data = new FilesData();
                data.setId(cursor.getInt(cursor.getColumnIndex("id")));
                data.setFileName(cursor.getString(cursor.getColumnIndex("name")));
                data.setPackagename(cursor.getString(cursor.getColumnIndex("packagename")));
                data.setFilepath(cursor.getString(cursor.getColumnIndex("filepath")));
                list.add(data);
            }
            // The cursor is closed before the transaction is committed and ended, and the handle
            // is closed last, so the next call must reopen it from dbHelper.
            cursor.close();
            database.setTransactionSuccessful();
            database.endTransaction();
            database.close();
        } catch (Exception e) {
            LogUtil.logException(e);
            // The transaction is ended only if the handle is still open and inside one, so
            // endTransaction is not called on a closed database. The list returned holds whatever
            // rows were read before the error.
            if (database.isOpen() && database.inTransaction()) {
                database.endTransaction();
            }
        }

        return list;
    }


    /**
     * 获取所有遗留文件
     */
    public synchronized List<FilesData> getAllResidues() {
        database = dbHelper.getReadableDatabase();
        database.beginTransaction();
        List<FilesData> list = new ArrayList<FilesData>();
        try {
            // Unlike getResiduesByPackage, the id column is not selected, so id is never set on
            // the returned items.
            Cursor cursor = database.rawQuery("select name, packagename, filepath from residues", new String[]{});
            while (cursor.moveToNext()) {
                FilesData data = new FilesData();
                data.setFileName(cursor.getString(cursor.getColumnIndex("name")));
                data.setPackagename(cursor.getString(cursor.getColumnIndex("packagename")));
                data.setFilepath(cursor.getString(cursor.getColumnIndex("filepath")));
                list.add(data);
            }
            cursor.close();
            database.setTransactionSuccessful();
            database.endTransaction();
            database.close();
        } catch (Exception e) {
            // Errors are only logged; the caller gets the rows collected so far, possibly none.
            LogUtil.logException(e);
        }
        return list;
    }

    /**
     * 获取清理文件
     */
    public synchronized List<CleanFile> getCleanFiles() {
        database = dbHelper.getReadableDatabase();
        database.beginTransaction();
        List<CleanFile> list = new ArrayList<CleanFile>();
        try {
            // Maps each cleanfile row's name, package and path onto a CleanFile; id is not read.
            Cursor cursor = database.rawQuery("select name, packagename, filepath from cleanfile", new String[]{});
            while (cursor.moveToNext()) {
                CleanFile data = new CleanFile();
                data.setName(cursor.getString(cursor.getColumnIndex("name")));
                data.setPackagename(cursor.getString(cursor.getColumnIndex("packagename")));
                data.setFilepath(cursor.getString(cursor.getColumnIndex("filepath")));
                list.add(data);
            }
            cursor.close();
            database.setTransactionSuccessful();
            database.endTransaction();
            database.close();
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        return list;
    }

    /**
     * Inserts one row in its own transaction. endTransaction runs in finally, so the transaction
     * is closed even when the insert throws, and because setTransactionSuccessful was skipped that
     * insert is rolled back. Errors are logged, not rethrown.
     */
    public synchronized void insertCleanFile(CleanFile data) {
        try {
            database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            try {
                database.execSQL("insert into cleanfile(name,packagename,filepath) values(?,?,?) ", new Object[]{data.getName(),
                        data.getPackagename(), data.getFilepath()});
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            database.close();
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    /**
     * Returns true when no cleanfile row has both this package and this path; for example, a count
     * of 2 gives false. If the query fails, count stays 0 and the method returns true.
     */
    public synchronized boolean isCleanFileNew(String pkgname, String filepath) {

        int count = 0;
        try {
            database = dbHelper.getReadableDatabase();
            Cursor cursor = database.rawQuery("select count(id) from cleanfile where packagename = ? and filepath = ?",
                    new String[]{pkgname, filepath});
            while (cursor.moveToNext()) {
                // The column is looked up by the text count(id), which is the name SQLite gives an
                // aggregate result column that has no alias.
                count = cursor.getInt(cursor.getColumnIndex("count(id)"));
            }
            cursor.close();
        } catch (Exception e) {
            LogUtil.logException(e);
        }

        if (count == 0) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Deletes every cleanfile row with this exact name, whatever its package. Only SQLException is
     * caught, so other runtime exceptions reach the caller.
     */
    public synchronized void deleteCleanFileByName(String name) {
        try {
            database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            try {
                database.execSQL("delete from cleanfile where name = ? ", new String[]{name});
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            database.close();
        } catch (SQLException e) {
            LogUtil.logException(e);
        }
    }

    //获取搜索结果
    public synchronized List<String> searchTitles(String input) {
        database = dbHelper.getReadableDatabase();
        database.beginTransaction();
        List<String> userList = new ArrayList<String>();
        try {
            String sql = "SELECT  * FROM searchdb where title like ?"
                    + " or en like ?" + " or entitle like ? ORDER BY weight ASC";
            // Appending % makes each of title, en and entitle match by prefix. Input ab gives the
            // pattern ab%, which matches abc but not cab, and an empty input gives %, which
            // matches every non-null value. Results are sorted by ascending weight, and only the
            // title is returned.
            String pattern = input + "%";
            Cursor cursor = database.rawQuery(sql, new String[]{pattern, pattern, pattern});
            while (cursor.moveToNext()) {
                userList.add(cursor.getString(cursor.getColumnIndex("title")));
            }
            cursor.close();
            database.setTransactionSuccessful();
            database.endTransaction();
            database.close();
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        return userList;
    }
}
