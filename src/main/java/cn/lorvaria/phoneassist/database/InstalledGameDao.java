/*
 * Stores and queries installed-game rows in the installedgame table through AppDatabaseHelper,
 * which lends a database via acquireDatabase in read or write mode and takes it back via
 * releaseDatabase. Reads map selected columns onto InstalledGameData or collect package names,
 * newest lasttime first where ordered. Writes run in a transaction. Inserts, floatflag updates and
 * package deletions then reread the table and push the floating-package list, and for inserts and
 * deletions the full package list, into GameDataManager so those lists follow the table. Errors
 * are logged rather than thrown, except where only SQLException is caught.
 */
package cn.lorvaria.phoneassist.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cn.lorvaria.phoneassist.common.InstalledGameData;
import cn.lorvaria.phoneassist.gametools.LogUtil;
import cn.lorvaria.phoneassist.view.GameDataManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

//已安装游戏
public class InstalledGameDao {
    /**
     * Lends out read and write databases; each acquireDatabase here is followed by releaseDatabase
     * with the same mode.
     */
    private AppDatabaseHelper dbManager;
    /**
     * Single instance created on the first getInstance call.
     */
    private static InstalledGameDao instance = null;
    /**
     * Context kept from the first getInstance call and handed to GameDataManager after writes.
     */
    private Context context;

    /**
     * initialize must run before getInstance so the helper is set up with this context. No
     * database is opened here; each method acquires one when it runs.
     */
    private InstalledGameDao(Context context) {
        this.context = context;
        if (dbManager == null) {
            AppDatabaseHelper.initialize(context);
            dbManager = AppDatabaseHelper.getInstance();
        }
    }

    /**
     * Creates the instance on the first call only; contexts passed on later calls are ignored.
     */
    public static InstalledGameDao getInstance(Context context) {
        if (instance == null) {
            instance = new InstalledGameDao(context);
        }
        return instance;
    }

    /**
     * 查询指定addtype游戏
     */

    public List<InstalledGameData> getGamesByAddType(int AddType) {
        List<InstalledGameData> list = new ArrayList<InstalledGameData>();
        try {
            SQLiteDatabase readDb = dbManager.acquireDatabase(AppDatabaseHelper.MODE_READ);
            // lasttime is written by insertGame and updateLastTime as yyyy-MM-dd HH:mm:ss text.
            // Its fixed-width, zero-padded fields make text order match time order, so order by
            // lasttime desc puts the latest first.
            Cursor cursor = readDb.rawQuery("select id,uid,package,gamename, imageurl,floatflag,playtime,count" +
                    ",did,addtype,lasttime,zq from installedgame where addtype = ? order by lasttime desc", new String[]{AddType + ""});
            while (cursor.moveToNext()) {
                InstalledGameData data = new InstalledGameData();
                data.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
                data.setId(cursor.getInt(cursor.getColumnIndex("id")));
                data.setPackageName(cursor.getString(cursor.getColumnIndex("package")));
                data.setFlag(cursor.getString(cursor.getColumnIndex("floatflag")));
                data.setPlaytime(cursor.getInt(cursor.getColumnIndex("playtime")));
                data.setName(cursor.getString(cursor.getColumnIndex("gamename")));
                data.setImageUrl(cursor.getString(cursor.getColumnIndex("imageurl")));
                data.setCount(cursor.getInt(cursor.getColumnIndex("count")));
                data.setDid(cursor.getInt(cursor.getColumnIndex("did")));
                data.setAddtype(cursor.getInt(cursor.getColumnIndex("addtype")));
                data.setLasttime(cursor.getString(cursor.getColumnIndex("lasttime")));
                data.setZq(cursor.getString(cursor.getColumnIndex("zq")));
                list.add(data);
            }
            cursor.close();
            // Released only after the cursor is closed, since the cursor reads through this
            // database.
            dbManager.releaseDatabase(AppDatabaseHelper.MODE_READ, readDb);
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        return list;
    }

    /**
     * 查询addtype为默认值游戏
     */

    public List<InstalledGameData> getGamesWithDefaultAddType() {
        List<InstalledGameData> list = new ArrayList<InstalledGameData>();
        try {
            SQLiteDatabase readDb = dbManager.acquireDatabase(AppDatabaseHelper.MODE_READ);
            Cursor cursor = readDb.rawQuery("select id,uid,package,gamename, imageurl,floatflag,playtime,count" +
                    ",did,addtype,lasttime,zq from installedgame where addtype is null or addtype = 0 order by lasttime desc", new String[]{});
            while (cursor.moveToNext()) {
                InstalledGameData data = new InstalledGameData();
                data.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
                data.setId(cursor.getInt(cursor.getColumnIndex("id")));
                data.setPackageName(cursor.getString(cursor.getColumnIndex("package")));
                data.setFlag(cursor.getString(cursor.getColumnIndex("floatflag")));
                data.setPlaytime(cursor.getInt(cursor.getColumnIndex("playtime")));
                data.setName(cursor.getString(cursor.getColumnIndex("gamename")));
                data.setImageUrl(cursor.getString(cursor.getColumnIndex("imageurl")));
                data.setCount(cursor.getInt(cursor.getColumnIndex("count")));
                data.setDid(cursor.getInt(cursor.getColumnIndex("did")));
                data.setAddtype(cursor.getInt(cursor.getColumnIndex("addtype")));
                data.setLasttime(cursor.getString(cursor.getColumnIndex("lasttime")));
                data.setZq(cursor.getString(cursor.getColumnIndex("zq")));
                list.add(data);
            }
            cursor.close();
            dbManager.releaseDatabase(AppDatabaseHelper.MODE_READ, readDb);
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        return list;
    }

    /**
     * 查询游戏
     */
    public List<InstalledGameData> getAllGames() {
        List<InstalledGameData> list = new ArrayList<InstalledGameData>();
        try {
            SQLiteDatabase readDb = dbManager.acquireDatabase(AppDatabaseHelper.MODE_READ);
            Cursor cursor = readDb.rawQuery("select id,uid,package,gamename," +
                    "imageurl,floatflag,playtime,count,did," +
                    "addtype,lasttime,zq from installedgame " +
                    "order by lasttime desc", new String[]{});

            while (cursor.moveToNext()) {
                InstalledGameData data = new InstalledGameData();
                data.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
                data.setId(cursor.getInt(cursor.getColumnIndex("id")));
                data.setPackageName(cursor.getString(cursor.getColumnIndex("package")));
                data.setFlag(cursor.getString(cursor.getColumnIndex("floatflag")));
                data.setPlaytime(cursor.getInt(cursor.getColumnIndex("playtime")));
                data.setName(cursor.getString(cursor.getColumnIndex("gamename")));
                data.setImageUrl(cursor.getString(cursor.getColumnIndex("imageurl")));
                data.setCount(cursor.getInt(cursor.getColumnIndex("count")));
                data.setDid(cursor.getInt(cursor.getColumnIndex("did")));
                data.setAddtype(cursor.getInt(cursor.getColumnIndex("addtype")));
                data.setLasttime(cursor.getString(cursor.getColumnIndex("lasttime")));
                data.setZq(cursor.getString(cursor.getColumnIndex("zq")));
                list.add(data);
            }
            cursor.close();
            dbManager.releaseDatabase(AppDatabaseHelper.MODE_READ, readDb);
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        return list;
    }

    /**
     * limit 0,1 skips no rows and takes one, which after the descending sort is the addtype 0 game
     * used most recently. With no such row, or on error, the result is a fresh InstalledGameData
     * with no fields set. floatflag and count are not selected, so they are never filled.
     */
    public InstalledGameData getLatestGame() {
        InstalledGameData data = new InstalledGameData();
        try {
            SQLiteDatabase readDb = dbManager.acquireDatabase(AppDatabaseHelper.MODE_READ);
            Cursor cursor = readDb.rawQuery("select id,uid,package,gamename, imageurl,playtime,did,addtype,lasttime,zq " +
                    "from installedgame where addtype = 0 order by lasttime desc limit 0,1", new String[]{});
            while (cursor.moveToNext()) {
                data.setId(cursor.getInt(cursor.getColumnIndex("id")));
                data.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
                data.setPackageName(cursor.getString(cursor.getColumnIndex("package")));
                data.setName(cursor.getString(cursor.getColumnIndex("gamename")));
                data.setImageUrl(cursor.getString(cursor.getColumnIndex("imageurl")));
                data.setPlaytime(cursor.getInt(cursor.getColumnIndex("playtime")));
                data.setDid(cursor.getInt(cursor.getColumnIndex("did")));
                data.setAddtype(cursor.getInt(cursor.getColumnIndex("addtype")));
                data.setLasttime(cursor.getString(cursor.getColumnIndex("lasttime")));
                data.setZq(cursor.getString(cursor.getColumnIndex("zq")));
            }
            cursor.close();
            dbManager.releaseDatabase(AppDatabaseHelper.MODE_READ, readDb);
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        return data;
    }

    /**
     * A lighter listing of all games: floatflag, count and did are not selected, so they are never
     * set on the returned items.
     */
    public List<InstalledGameData> getGameSummaries() {
        List<InstalledGameData> list = new ArrayList<InstalledGameData>();
        try {
            SQLiteDatabase readDb = dbManager.acquireDatabase(AppDatabaseHelper.MODE_READ);
            Cursor cursor = readDb.rawQuery("select id, uid" +
                    ", package, gamename, imageurl, playtime,addtype,lasttime,zq from installedgame " +
                    "order by lasttime desc", new String[]{});
            while (cursor.moveToNext()) {
                InstalledGameData data = new InstalledGameData();
                data.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
                data.setId(cursor.getInt(cursor.getColumnIndex("id")));
                data.setPackageName(cursor.getString(cursor.getColumnIndex("package")));
                data.setPlaytime(cursor.getInt(cursor.getColumnIndex("playtime")));
                data.setName(cursor.getString(cursor.getColumnIndex("gamename")));
                data.setImageUrl(cursor.getString(cursor.getColumnIndex("imageurl")));
                data.setAddtype(cursor.getInt(cursor.getColumnIndex("addtype")));
                data.setLasttime(cursor.getString(cursor.getColumnIndex("lasttime")));
                data.setZq(cursor.getString(cursor.getColumnIndex("zq")));
                list.add(data);
            }
            cursor.close();
            dbManager.releaseDatabase(AppDatabaseHelper.MODE_READ, readDb);
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        return list;
    }

    /**
     * Matches only the exact text 'true', the value insertGame stores for floatflag; any other
     * text, including another letter case, leaves the package out.
     */
    public List<String> getFloatingPackages() {
        List<String> packages = new ArrayList<String>();
        try {
            SQLiteDatabase readDb = dbManager.acquireDatabase(AppDatabaseHelper.MODE_READ);
            Cursor cursor = readDb.rawQuery("select package from installedgame where floatflag = 'true'", null);
            while (cursor.moveToNext()) {
                packages.add(cursor.getString(cursor.getColumnIndex("package")));
            }
            cursor.close();
            dbManager.releaseDatabase(AppDatabaseHelper.MODE_READ, readDb);
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        return packages;
    }

    /**
     * Same query as getInstalledPackageNames; passing null or an empty array both mean no bound
     * arguments.
     */
    public List<String> getPackageNames() {
        List<String> packages = new ArrayList<String>();
        try {
            SQLiteDatabase readDb = dbManager.acquireDatabase(AppDatabaseHelper.MODE_READ);
            Cursor cursor = readDb.rawQuery("select package from installedgame", null);
            while (cursor.moveToNext()) {
                packages.add(cursor.getString(cursor.getColumnIndex("package")));
            }
            cursor.close();
            dbManager.releaseDatabase(AppDatabaseHelper.MODE_READ, readDb);
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        return packages;
    }

    public List<String> getInstalledPackageNames() {
        List<String> packages = new ArrayList<String>();
        try {
            SQLiteDatabase readDb = dbManager.acquireDatabase(AppDatabaseHelper.MODE_READ);
            Cursor cursor = readDb.rawQuery("select package from installedgame", new String[]{});
            while (cursor.moveToNext()) {
                packages.add(cursor.getString(cursor.getColumnIndex("package")));
            }
            cursor.close();
            dbManager.releaseDatabase(AppDatabaseHelper.MODE_READ, readDb);
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        return packages;
    }


    /**
     * Sets floatflag on every row of this package; only the text 'true' counts as floating in
     * getFloatingPackages. After a write that succeeds or fails with SQLException, the floating
     * list is reread and stored in GameDataManager. Other exceptions propagate and skip that
     * refresh.
     */
    public void updateFloatFlag(String packagename, String flag) {
        try {
            SQLiteDatabase writeDb = dbManager.acquireDatabase(AppDatabaseHelper.MODE_WRITE);
            writeDb.beginTransaction();
            try {
                writeDb.execSQL("update installedgame set floatflag = ? where package = ? ", new Object[]{flag, packagename});
                writeDb.setTransactionSuccessful();
            } finally {
                writeDb.endTransaction();
            }
            dbManager.releaseDatabase(AppDatabaseHelper.MODE_WRITE, writeDb);
        } catch (SQLException e) {
            LogUtil.logException(e);
        }

        GameDataManager.getInstance(context).setPackageNames(getFloatingPackages());
    }

    /**
     * Inserts one row with floatflag forced to 'true' and lasttime set to now, ignoring any flag
     * or time on data. uid is not in the column list, so it is never written from data.
     */
    public void insertGame(InstalledGameData data) {
        try {
            SQLiteDatabase writeDb = dbManager.acquireDatabase(AppDatabaseHelper.MODE_WRITE);
            writeDb.beginTransaction();
            try {
                // The formatter uses the device's default time zone; its pattern gives a
                // 19-character text whose order matches time order.
                SimpleDateFormat simpl = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                writeDb.execSQL("insert into installedgame(id, package," +
                        " gamename, imageurl, floatflag" +
                        ", playtime, count, did,addtype,lasttime,zq) values(?,?,?,?,?,?,?,?,?,?,?) ", new Object[]{data.getId(),
                        data.getPackageName(), data.getName(), data.getImageUrl(), "true",
                        data.getPlaytime(), data.getCount(), data.getDid(), data.getAddtype(), simpl.format(new Date()),data.getZq()});
                writeDb.setTransactionSuccessful();
            } finally {
                // endTransaction and releaseDatabase both run in finally, so the write database is
                // handed back even when the insert throws.
                writeDb.endTransaction();
                dbManager.releaseDatabase(AppDatabaseHelper.MODE_WRITE, writeDb);
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }

        // Refreshed only after the write database is released, because each of these reads
        // acquires a read database of its own. Both lists are rebuilt from the whole table, not
        // patched.
        GameDataManager.getInstance(context).setPackageNames(getFloatingPackages());
        GameDataManager.getInstance(context).setGameNames(getInstalledPackageNames());
    }

    /**
     * Inserts all items in one transaction. If any insert throws, setTransactionSuccessful is
     * skipped and the whole batch is rolled back; for example, a failure on the third of five
     * items leaves none stored. An empty list commits nothing and still refreshes the
     * GameDataManager lists.
     */
    public void insertGames(List<InstalledGameData> datas) {

        try {
            SQLiteDatabase writeDb = dbManager.acquireDatabase(AppDatabaseHelper.MODE_WRITE);
            writeDb.beginTransaction();
            try {
                for (InstalledGameData data : datas) {
                    // The formatter and timestamp are created per item, so rows in one batch can
                    // differ by a second if the loop crosses a second boundary.
                    SimpleDateFormat simpl = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    writeDb.execSQL("insert into installedgame(id," +
                            " package, gamename, imageurl, floatflag" +
                            ", playtime, count, did, addtype,lasttime,zq) values(?,?,?,?,?,?,?,?,?,?,?) ", new Object[]{data.getId(),
                            data.getPackageName(), data.getName(), data.getImageUrl(),
                            "true", data.getPlaytime(), data.getCount(), data.getDid(), data.getAddtype(),
                            simpl.format(new Date()),data.getZq()});
                }
                writeDb.setTransactionSuccessful();
            } finally {
                writeDb.endTransaction();
                dbManager.releaseDatabase(AppDatabaseHelper.MODE_WRITE, writeDb);
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }

        GameDataManager.getInstance(context).setPackageNames(getFloatingPackages());
        GameDataManager.getInstance(context).setGameNames(getInstalledPackageNames());
    }

    /**
     * Writes the given playtime to every row of this package without touching lasttime;
     * updateLastTime does that separately. Only SQLException is caught.
     */
    public void updatePlaytime(double playtime, String packagename) {
        try {
            SQLiteDatabase writeDb = dbManager.acquireDatabase(AppDatabaseHelper.MODE_WRITE);
            writeDb.beginTransaction();
            try {
                writeDb.execSQL("update installedgame set playtime = ? where package = ? ", new Object[]{playtime, packagename});
                writeDb.setTransactionSuccessful();
            } finally {
                writeDb.endTransaction();
            }
            dbManager.releaseDatabase(AppDatabaseHelper.MODE_WRITE, writeDb);
        } catch (SQLException e) {
            LogUtil.logException(e);
        }
    }

    /**
     * Returns true only when no row has both this name and this package, so a row with the same
     * package under another name still counts as new. A failed query leaves count at 0 and so also
     * returns true.
     */
    public boolean isNewGame(String gamename, String packagename) {
        int count = 0;
        try {
            SQLiteDatabase readDb = dbManager.acquireDatabase(AppDatabaseHelper.MODE_READ);
            Cursor cursor = readDb.rawQuery("select count(id) from installedgame where gamename = ? and package = ?",
                    new String[]{gamename, packagename});
            while (cursor.moveToNext()) {
                // The column is found by the text count(id), SQLite's name for an unaliased
                // aggregate.
                count = cursor.getInt(cursor.getColumnIndex("count(id)"));
            }
            cursor.close();
            dbManager.releaseDatabase(AppDatabaseHelper.MODE_READ, readDb);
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
     * Stamps the package's rows with the current time in the same format insertGame uses, which
     * moves the game ahead in lists ordered by lasttime.
     */
    public void updateLastTime(String pckname) {
        try {
            SQLiteDatabase writeDb = dbManager.acquireDatabase(AppDatabaseHelper.MODE_WRITE);
            writeDb.beginTransaction();
            try {
                SimpleDateFormat simpl = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                writeDb.execSQL("update installedgame set lasttime = ? where package = ? ", new Object[]{simpl.format(new Date()), pckname});
                writeDb.setTransactionSuccessful();
            } finally {
                writeDb.endTransaction();
            }
            dbManager.releaseDatabase(AppDatabaseHelper.MODE_WRITE, writeDb);
        } catch (SQLException e) {
            LogUtil.logException(e);
        }
    }


    /**
     * If no row matches, the result is an empty InstalledGameData. If several match, each
     * overwrites the previous, so the last row read wins. did is not selected.
     */
    public InstalledGameData getGameByPackage(String packagename) {
        InstalledGameData data = new InstalledGameData();
        try {
            SQLiteDatabase readDb = dbManager.acquireDatabase(AppDatabaseHelper.MODE_READ);
            Cursor cursor = readDb.rawQuery("select uid, id, package, gamename, imageurl" +
                    ", floatflag, playtime, count, addtype,lasttime,zq " +
                    "from installedgame where package = ?", new String[]{packagename});
            while (cursor.moveToNext()) {
                data.setId(cursor.getInt(cursor.getColumnIndex("id")));
                data.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
                data.setPackageName(cursor.getString(cursor.getColumnIndex("package")));
                data.setName(cursor.getString(cursor.getColumnIndex("gamename")));
                data.setImageUrl(cursor.getString(cursor.getColumnIndex("imageurl")));
                data.setFlag(cursor.getString(cursor.getColumnIndex("floatflag")));
                data.setPlaytime(cursor.getInt(cursor.getColumnIndex("playtime")));
                data.setCount(cursor.getInt(cursor.getColumnIndex("count")));
                data.setAddtype(cursor.getInt(cursor.getColumnIndex("addtype")));
                data.setLasttime(cursor.getString(cursor.getColumnIndex("lasttime")));
                data.setZq(cursor.getString(cursor.getColumnIndex("zq")));
            }
            cursor.close();
            dbManager.releaseDatabase(AppDatabaseHelper.MODE_READ, readDb);
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        return data;
    }


    /**
     * Only the uid of the passed object is used as the key; that object is left unchanged and a
     * new one is returned, empty when no row has the uid. As in getGameByPackage, the last
     * matching row wins and did is not read.
     */
    public InstalledGameData getGameByUid(InstalledGameData data){
        InstalledGameData result = new InstalledGameData();
        try {
            SQLiteDatabase readDb = dbManager.acquireDatabase(AppDatabaseHelper.MODE_READ);

            Cursor cursor = readDb.rawQuery("select uid, id, package, gamename, imageurl" +
                    ", floatflag, playtime,count, addtype, lasttime, zq from installedgame where uid = ?", new String[]{data.getUid()+""});
            while (cursor.moveToNext()) {
                result.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
                result.setId(cursor.getInt(cursor.getColumnIndex("id")));
                result.setPackageName(cursor.getString(cursor.getColumnIndex("package")));
                result.setPlaytime(cursor.getInt(cursor.getColumnIndex("playtime")));
                result.setName(cursor.getString(cursor.getColumnIndex("gamename")));
                result.setImageUrl(cursor.getString(cursor.getColumnIndex("imageurl")));
                result.setFlag(cursor.getString(cursor.getColumnIndex("floatflag")));
                result.setCount(cursor.getInt(cursor.getColumnIndex("count")));
                result.setAddtype(cursor.getInt(cursor.getColumnIndex("addtype")));
                result.setLasttime(cursor.getString(cursor.getColumnIndex("lasttime")));
                result.setZq(cursor.getString(cursor.getColumnIndex("zq")));
            }
            cursor.close();
            dbManager.releaseDatabase(AppDatabaseHelper.MODE_READ, readDb);
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        return result;
    }



    /**
     * Removes every row for the package, then rebuilds both GameDataManager lists from the table.
     * When the delete succeeds, the package drops out of both lists.
     */
    public void deleteByPackage(String packagename) {
        try {
            SQLiteDatabase writeDb = dbManager.acquireDatabase(AppDatabaseHelper.MODE_WRITE);
            writeDb.beginTransaction();
            try {
                writeDb.execSQL("delete from installedgame where package = ? ", new Object[]{packagename});
                writeDb.setTransactionSuccessful();
            } finally {
                writeDb.endTransaction();
            }
            dbManager.releaseDatabase(AppDatabaseHelper.MODE_WRITE, writeDb);
        } catch (SQLException e) {
            LogUtil.logException(e);
        }

        GameDataManager.getInstance(context).setPackageNames(getFloatingPackages());
        GameDataManager.getInstance(context).setGameNames(getInstalledPackageNames());
    }

    /**
     * Empties the table through delete with a null where clause, which removes all rows. Unlike
     * deleteByPackage, it does not refresh the GameDataManager lists.
     */
    public void deleteAll() {
        try {
            SQLiteDatabase writeDb = dbManager.acquireDatabase(AppDatabaseHelper.MODE_WRITE);
            writeDb.beginTransaction();
            try {
                writeDb.delete("installedgame", null, null);
                writeDb.setTransactionSuccessful();
            } finally {
                writeDb.endTransaction();
            }
            dbManager.releaseDatabase(AppDatabaseHelper.MODE_WRITE, writeDb);
        } catch (SQLException e) {
            LogUtil.logException(e);
        }
    }
}
