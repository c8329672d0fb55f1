package cn.lorvaria.phoneassist.database;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import cn.lorvaria.phoneassist.db.DownloadDb;
import cn.lorvaria.phoneassist.sqlite.AddDataDao;
import cn.lorvaria.phoneassist.sqlite.CollectDBHelper;
import cn.lorvaria.phoneassist.sqlite.CollectDao;
import cn.lorvaria.phoneassist.sqlite.ResiduesDao;
import cn.lorvaria.phoneassist.sqlite.ShareFileDao;
import cn.lorvaria.phoneassist.sqlite.TaskDownloadDao;
import cn.lorvaria.phoneassist.view.GameDataManager;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The stores and helpers are process-wide singletons; each test gets a new application with its own
 * files, so the singletons are dropped before each test, and the prebuilt database directory
 * (an absolute device path) is pointed at the test application's database directory.
 */
public final class DbTestSupport {
	private static final Class<?>[] SINGLETONS = { AdDataStore.class, CollectDataStore.class,
			DatabaseHelper.class, FavoriteStore.class, InstalledGameDao.class, AppDatabaseHelper.class,
			CleanDataDao.class, PrebuiltDatabaseHelper.class, AddDataDao.class, CollectDao.class,
			CollectDBHelper.class, ResiduesDao.class, ShareFileDao.class, TaskDownloadDao.class, GameDataManager.class,
			DownloadDb.class };

	private DbTestSupport() {
	}

	public static Context freshContext() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		for (Class<?> c : SINGLETONS) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (!Modifier.isStatic(m) || Modifier.isFinal(m) || f.getType().isPrimitive()
						|| f.getType() == String.class) {
					continue;
				}
				f.setAccessible(true);
				Object old = f.get(null);
				if (old instanceof SQLiteOpenHelper) {
					((SQLiteOpenHelper) old).close();
				}
				f.set(null, null);
			}
		}
		Field dir = PrebuiltDatabaseHelper.class.getDeclaredField("DB_DIR");
		dir.setAccessible(true);
		dir.set(null, context.getDatabasePath("appresidues.db").getParent() + "/");
		return context;
	}
}
