/*
 * Stand-in for xUtils 2's com.lidroid.xutils.DbUtils (xUtils 2 is served by no registry): a small
 * object store over SQLite. Each entity class gets a table (named after the class, made on first
 * use) with a column per field of a simple type: whole numbers and booleans (INTEGER, booleans as
 * 1/0), float/double (REAL), String, char and enums (TEXT, enums by name). Static and transient
 * fields and fields of other types are not stored. A whole-number field named "id" (or "_id") is the
 * primary key: saving an entity whose id is 0 lets SQLite assign one, which is written back into the
 * entity; a non-zero id is stored as given. Entity classes need a no-argument constructor. All SQL
 * errors come out as DbException. One instance per database file, shared by all callers.
 */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DbUtils {

	public interface DbUpgradeListener {
		void onUpgrade(DbUtils db, int oldVersion, int newVersion);
	}

	private static final String DEFAULT_DB_NAME = "xUtils.db";
	private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();
	private static final Map<Class<?>, Table> TABLES = new HashMap<Class<?>, Table>();

	private final SQLiteDatabase database;
	private final Set<String> createdTables = new HashSet<String>();

	private DbUtils(SQLiteDatabase database) {
		this.database = database;
	}

	public static DbUtils create(Context context) {
		return create(context, DEFAULT_DB_NAME);
	}

	public static DbUtils create(Context context, String dbName) {
		return create(context, dbName, 1, null);
	}

	/**
	 * Opens (or creates) the database. When the file holds another version than dbVersion, the
	 * listener (if any) is told before the new version is recorded.
	 */
	public static DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener listener) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		String path = app.getDatabasePath(dbName).getAbsolutePath();
		DbUtils db;
		synchronized (INSTANCES) {
			db = INSTANCES.get(path);
			if (db == null || !db.database.isOpen()) {
				db = new DbUtils(app.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
				INSTANCES.put(path, db);
			}
		}
		synchronized (db) {
			int oldVersion = db.database.getVersion();
			if (oldVersion != dbVersion) {
				if (oldVersion != 0 && listener != null) {
					listener.onUpgrade(db, oldVersion, dbVersion);
				}
				db.database.setVersion(dbVersion);
			}
		}
		return db;
	}

	public synchronized void save(Object entity) throws DbException {
		insert(entity);
	}

	/** Saves the entity and writes the assigned id into it; true when a row was added. */
	public synchronized boolean saveBindingId(Object entity) throws DbException {
		return insert(entity) != -1;
	}

	/** Updates the row with the entity's id, or saves the entity when there is no such row. */
	public synchronized void saveOrUpdate(Object entity) throws DbException {
		Table table = prepare(entity.getClass());
		Object id = table.idValue(entity);
		if (id != null && exists(table, id)) {
			try {
				database.update(table.quotedName, table.values(entity, null, false),
						table.idColumn() + " = ?", new String[] { String.valueOf(id) });
			} catch (SQLException e) {
				throw new DbException(e);
			}
		} else {
			insert(entity);
		}
	}

	/** Writes the given columns (all but the id when none are named) into every row that matches. */
	public synchronized void update(Object entity, WhereBuilder whereBuilder, String... updateColumnNames)
			throws DbException {
		Table table = prepare(entity.getClass());
		try {
			database.update(table.quotedName, table.values(entity, updateColumnNames, false),
					whereBuilder.getSql(), whereBuilder.getArgs());
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	/** Deletes the row with the entity's id. */
	public synchronized void delete(Object entity) throws DbException {
		Table table = prepare(entity.getClass());
		Object id = table.idValue(entity);
		if (id == null) {
			throw new DbException("no id to delete " + entity.getClass().getName() + " by");
		}
		try {
			database.delete(table.quotedName, table.idColumn() + " = ?", new String[] { String.valueOf(id) });
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	public synchronized void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
		Table table = prepare(entityType);
		try {
			database.delete(table.quotedName, whereBuilder.getSql(), whereBuilder.getArgs());
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	/** All rows, in the order they were added; an empty list when there are none. */
	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		return findAll(Selector.from(entityType));
	}

	public synchronized <T> List<T> findAll(Selector selector) throws DbException {
		return query(selector, false);
	}

	/** The first matching row, or null. */
	public synchronized <T> T findFirst(Selector selector) throws DbException {
		List<T> list = query(selector, true);
		return list.isEmpty() ? null : list.get(0);
	}

	private long insert(Object entity) throws DbException {
		Table table = prepare(entity.getClass());
		Object id = table.idValue(entity);
		try {
			long rowId = database.insertOrThrow(table.quotedName, null, table.values(entity, null, id != null));
			if (id == null && table.id != null && rowId != -1) {
				table.setId(entity, rowId);
			}
			return rowId;
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	private boolean exists(Table table, Object id) throws DbException {
		Cursor c = null;
		try {
			c = database.rawQuery("SELECT 1 FROM " + table.quotedName + " WHERE " + table.idColumn() + " = ?",
					new String[] { String.valueOf(id) });
			return c.moveToFirst();
		} catch (SQLException e) {
			throw new DbException(e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	@SuppressWarnings("unchecked")
	private <T> List<T> query(Selector selector, boolean first) throws DbException {
		Table table = prepare(selector.getEntityType());
		StringBuilder sql = new StringBuilder("SELECT * FROM ").append(table.quotedName);
		String[] args = null;
		WhereBuilder where = selector.getWhereBuilder();
		if (where != null) {
			sql.append(" WHERE ").append(where.getSql());
			args = where.getArgs();
		}
		if (table.id != null) {
			sql.append(" ORDER BY ").append(table.idColumn());
		}
		if (first) {
			sql.append(" LIMIT 1");
		}
		List<T> list = new ArrayList<T>();
		Cursor c = null;
		try {
			c = database.rawQuery(sql.toString(), args);
			while (c.moveToNext()) {
				list.add((T) table.read(c));
			}
		} catch (SQLException e) {
			throw new DbException(e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	/** The table of the class, made in this database if it is not there yet. */
	private Table prepare(Class<?> entityType) throws DbException {
		Table table;
		synchronized (TABLES) {
			table = TABLES.get(entityType);
			if (table == null) {
				table = new Table(entityType);
				TABLES.put(entityType, table);
			}
		}
		if (!createdTables.contains(table.quotedName)) {
			try {
				database.execSQL(table.createSql());
			} catch (SQLException e) {
				throw new DbException(e);
			}
			createdTables.add(table.quotedName);
		}
		return table;
	}

	private static final class Table {
		final Class<?> type;
		final String quotedName;
		final Field id;
		final List<Field> columns = new ArrayList<Field>();

		Table(Class<?> type) throws DbException {
			this.type = type;
			this.quotedName = quote(type.getName().replace('.', '_').replace('$', '_'));
			Field idField = null;
			Set<String> names = new HashSet<String>();
			for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					int mod = f.getModifiers();
					if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
							|| sqlType(f.getType()) == null || !names.add(f.getName())) {
						continue;
					}
					f.setAccessible(true);
					if (idField == null && (f.getName().equals("id") || f.getName().equals("_id"))
							&& sqlType(f.getType()).equals("INTEGER") && !isBoolean(f.getType())) {
						idField = f;
					} else {
						columns.add(f);
					}
				}
			}
			this.id = idField;
			if (id == null && columns.isEmpty()) {
				throw new DbException(type.getName() + " has no field to store");
			}
		}

		String idColumn() throws DbException {
			if (id == null) {
				throw new DbException(type.getName() + " has no id field");
			}
			return quote(id.getName());
		}

		String createSql() {
			StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quotedName).append(" (");
			boolean firstColumn = true;
			if (id != null) {
				sb.append(quote(id.getName())).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
				firstColumn = false;
			}
			for (Field f : columns) {
				if (!firstColumn) {
					sb.append(", ");
				}
				sb.append(quote(f.getName())).append(' ').append(sqlType(f.getType()));
				firstColumn = false;
			}
			return sb.append(')').toString();
		}

		/** The id when the entity has one set (non-zero), else null. */
		Object idValue(Object entity) throws DbException {
			if (id == null) {
				return null;
			}
			Object v = get(id, entity);
			return v == null || ((Number) v).longValue() == 0 ? null : v;
		}

		void setId(Object entity, long rowId) throws DbException {
			Class<?> t = id.getType();
			Object v;
			if (t == int.class || t == Integer.class) {
				v = (int) rowId;
			} else if (t == short.class || t == Short.class) {
				v = (short) rowId;
			} else if (t == byte.class || t == Byte.class) {
				v = (byte) rowId;
			} else {
				v = rowId;
			}
			try {
				id.set(entity, v);
			} catch (IllegalAccessException e) {
				throw new DbException(e);
			}
		}

		ContentValues values(Object entity, String[] only, boolean withId) throws DbException {
			ContentValues cv = new ContentValues();
			if (withId) {
				put(cv, id.getName(), get(id, entity));
			}
			if (only == null || only.length == 0) {
				for (Field f : columns) {
					put(cv, f.getName(), get(f, entity));
				}
			} else {
				for (String name : only) {
					Field f = column(name);
					put(cv, f.getName(), get(f, entity));
				}
			}
			return cv;
		}

		private Field column(String name) throws DbException {
			for (Field f : columns) {
				if (f.getName().equals(name)) {
					return f;
				}
			}
			throw new DbException(type.getName() + " has no column " + name);
		}

		Object read(Cursor c) throws DbException {
			Object entity;
			try {
				Constructor<?> constructor = type.getDeclaredConstructor();
				constructor.setAccessible(true);
				entity = constructor.newInstance();
			} catch (Exception e) {
				throw new DbException(e);
			}
			if (id != null) {
				set(entity, id, c);
			}
			for (Field f : columns) {
				set(entity, f, c);
			}
			return entity;
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		private static void set(Object entity, Field f, Cursor c) throws DbException {
			int index = c.getColumnIndex(f.getName());
			if (index < 0) {
				return;
			}
			Class<?> t = f.getType();
			Object v;
			if (c.isNull(index)) {
				if (t.isPrimitive()) {
					return;
				}
				v = null;
			} else if (t == int.class || t == Integer.class) {
				v = c.getInt(index);
			} else if (t == long.class || t == Long.class) {
				v = c.getLong(index);
			} else if (t == short.class || t == Short.class) {
				v = c.getShort(index);
			} else if (t == byte.class || t == Byte.class) {
				v = (byte) c.getInt(index);
			} else if (isBoolean(t)) {
				v = c.getInt(index) != 0;
			} else if (t == float.class || t == Float.class) {
				v = c.getFloat(index);
			} else if (t == double.class || t == Double.class) {
				v = c.getDouble(index);
			} else if (t == char.class || t == Character.class) {
				String s = c.getString(index);
				if (s.isEmpty()) {
					return;
				}
				v = s.charAt(0);
			} else if (t.isEnum()) {
				try {
					v = Enum.valueOf((Class<? extends Enum>) t, c.getString(index));
				} catch (IllegalArgumentException e) {
					v = null;
				}
			} else {
				v = c.getString(index);
			}
			try {
				f.set(entity, v);
			} catch (IllegalAccessException e) {
				throw new DbException(e);
			}
		}

		private static Object get(Field f, Object entity) throws DbException {
			try {
				return f.get(entity);
			} catch (IllegalAccessException e) {
				throw new DbException(e);
			}
		}

		private static void put(ContentValues cv, String key, Object v) {
			if (v == null) {
				cv.putNull(key);
			} else if (v instanceof Boolean) {
				cv.put(key, ((Boolean) v) ? 1 : 0);
			} else if (v instanceof Integer || v instanceof Short || v instanceof Byte) {
				cv.put(key, ((Number) v).intValue());
			} else if (v instanceof Long) {
				cv.put(key, (Long) v);
			} else if (v instanceof Float || v instanceof Double) {
				cv.put(key, ((Number) v).doubleValue());
			} else if (v instanceof Enum) {
				cv.put(key, ((Enum<?>) v).name());
			} else {
				cv.put(key, String.valueOf(v));
			}
		}

		private static boolean isBoolean(Class<?> t) {
			return t == boolean.class || t == Boolean.class;
		}

		private static String sqlType(Class<?> t) {
			if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
					|| t == Short.class || t == byte.class || t == Byte.class || isBoolean(t)) {
				return "INTEGER";
			}
			if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
				return "REAL";
			}
			if (t == String.class || t == char.class || t == Character.class || t.isEnum()) {
				return "TEXT";
			}
			return null;
		}

		private static String quote(String name) {
			return "\"" + name + "\"";
		}
	}
}
