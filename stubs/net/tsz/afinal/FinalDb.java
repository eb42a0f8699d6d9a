// Stand-in for afinal's net.tsz.afinal.FinalDb (afinal is served by no registry): a small ORM over
// android.database.sqlite with only the methods the app calls. A class is stored in the table that
// @Table names (else its class name with '.' replaced by '_'), made on first use; each field is a
// column named after the field, except static, final and @Transient ones and types other than
// String, int, long, boolean, float, double (and their boxes) and java.util.Date (stored as
// millis). The key is the @Id field (else a field named "id" or "_id"); an int or long key is
// autoincremented when it is 0 or null at save time.
package net.tsz.afinal;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;
import net.tsz.afinal.annotation.sqlite.Transient;
import net.tsz.afinal.db.sqlite.DbModel;

/**
 * An ORM over android.database.sqlite in which every call first resolves the entity's class
 * through table, which caches field metadata per class and creates the table once per open
 * database. Writes build SQL from that column list and bind values through bindValue, while reads
 * rebuild each row with the no-argument constructor and Column.read, skipping NULL columns so
 * those fields keep their defaults.
 */
public class FinalDb {
	private static final Map<String, FinalDb> INSTANCES = new HashMap<String, FinalDb>();
	private static final Map<Class<?>, TableInfo> TABLES = new HashMap<Class<?>, TableInfo>();

	private final SQLiteDatabase db;
	private final Set<String> madeTables = Collections.synchronizedSet(new HashSet<String>());

	private FinalDb(SQLiteDatabase db) {
		this.db = db;
	}

	/** One instance per database file while it stays open. */
	public static synchronized FinalDb create(Context context, String dbName) {
		String path = context.getDatabasePath(dbName).getPath();
		FinalDb finalDb = INSTANCES.get(path);
		if (finalDb == null || !finalDb.db.isOpen()) {
			finalDb = new FinalDb(context.getApplicationContext().openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
			INSTANCES.put(path, finalDb);
		}
		return finalDb;
	}

	/** Inserts the entity; a row with the same key is replaced. */
	public void save(Object entity) {
		insert(entity);
	}

	/** Saves and writes an autoincremented key back into the entity; false when the insert fails. */
	public boolean saveBindId(Object entity) {
		TableInfo table = table(entity.getClass());
		long rowId;
		try {
			rowId = insert(entity);
		} catch (SQLException e) {
			return false;
		}
		if (rowId == -1) {
			return false;
		}
		if (table.autoIncrement && isEmptyKey(table.id.get(entity))) {
			setValue(entity, table.id, rowId);
		}
		return true;
	}

	public void saveList(List<?> entities) {
		db.beginTransaction();
		try {
			for (Object entity : entities) {
				insert(entity);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void update(Object entity) {
		TableInfo table = table(entity.getClass());
		List<Object> args = new ArrayList<Object>();
		StringBuilder sql = new StringBuilder("UPDATE ").append(table.quoted).append(" SET ");
		for (Column column : table.columns) {
			if (column != table.id) {
				sql.append(args.isEmpty() ? "" : ", ").append(column.quoted).append("=?");
				args.add(column.bindValue(entity));
			}
		}
		if (args.isEmpty()) {
			return;
		}
		args.add(table.id.bindValue(entity));
		db.execSQL(sql.append(" WHERE ").append(table.id.quoted).append("=?").toString(), args.toArray());
	}

	public void delete(Object entity) {
		TableInfo table = table(entity.getClass());
		deleteById(entity.getClass(), table.id.get(entity));
	}

	public void deleteById(Class<?> clazz, Object id) {
		TableInfo table = table(clazz);
		db.delete(table.quoted, table.id.quoted + "=?", new String[] { String.valueOf(id) });
	}

	/** Deletes every row when where is null or empty. */
	public void deleteByWhere(Class<?> clazz, String where) {
		db.delete(table(clazz).quoted, TextUtils.isEmpty(where) ? null : where, null);
	}

	public <T> List<T> findAll(Class<T> clazz) {
		return query(clazz, null, null, null);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String where) {
		return query(clazz, TextUtils.isEmpty(where) ? null : where, null, null);
	}

	/** The rows where selects, its ? marks taking args in turn. */
	public <T> List<T> findAllByWhere(Class<T> clazz, String where, String... args) {
		return query(clazz, where, args, null);
	}

	/** All rows, ordered by the column orderBy, descending. */
	public <T> List<T> findAllDESC(Class<T> clazz, String orderBy) {
		return query(clazz, null, null, orderBy + " DESC");
	}

	/** null when no row has that key. */
	public <T> T findById(Object id, Class<T> clazz) {
		TableInfo table = table(clazz);
		List<T> list = query(clazz, table.id.quoted + "=?", new String[] { String.valueOf(id) }, null);
		return list.isEmpty() ? null : list.get(0);
	}

	/** The first row of the query, null when it gives none. */
	public DbModel findDbModelBySQL(String sql) {
		List<DbModel> list = findDbModelListBySQL(sql);
		return list.isEmpty() ? null : list.get(0);
	}

	public List<DbModel> findDbModelListBySQL(String sql) {
		List<DbModel> list = new ArrayList<DbModel>();
		Cursor cursor = db.rawQuery(sql, null);
		try {
			while (cursor.moveToNext()) {
				DbModel model = new DbModel();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					model.set(cursor.getColumnName(i), cursor.isNull(i) ? null : cursor.getString(i));
				}
				list.add(model);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/** false when the statement fails. */
	public boolean execSql(String sql) {
		try {
			db.execSQL(sql);
			return true;
		} catch (SQLException e) {
			return false;
		}
	}

	private long insert(Object entity) {
		TableInfo table = table(entity.getClass());
		List<Column> columns = new ArrayList<Column>();
		for (Column column : table.columns) {
			if (column != table.id || !table.autoIncrement || !isEmptyKey(column.get(entity))) {
				columns.add(column);
			}
		}
		// afinal's own insert SQL is a plain INSERT INTO, so saving a duplicate key fails there;
		// this stub writes INSERT OR REPLACE, which silently overwrites the existing row instead.
		StringBuilder sql = new StringBuilder("INSERT OR REPLACE INTO ").append(table.quoted);
		if (columns.isEmpty()) {
			sql.append(" DEFAULT VALUES");
		} else {
			StringBuilder marks = new StringBuilder();
			for (Column column : columns) {
				sql.append(marks.length() == 0 ? " (" : ", ").append(column.quoted);
				marks.append(marks.length() == 0 ? "?" : ", ?");
			}
			sql.append(") VALUES (").append(marks).append(')');
		}
		SQLiteStatement statement = db.compileStatement(sql.toString());
		try {
			for (int i = 0; i < columns.size(); i++) {
				DatabaseUtils.bindObjectToProgram(statement, i + 1, columns.get(i).bindValue(entity));
			}
			return statement.executeInsert();
		} finally {
			statement.close();
		}
	}

	private <T> List<T> query(Class<T> clazz, String where, String[] args, String orderBy) {
		TableInfo table = table(clazz);
		List<T> list = new ArrayList<T>();
		Cursor cursor = db.query(table.quoted, null, where, args, null, null, orderBy);
		try {
			while (cursor.moveToNext()) {
				T entity = newInstance(clazz);
				for (Column column : table.columns) {
					int index = cursor.getColumnIndex(column.column);
					if (index >= 0 && !cursor.isNull(index)) {
						column.read(entity, cursor, index);
					}
				}
				list.add(entity);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/** The table of the class, made in this database on first use. */
	private TableInfo table(Class<?> clazz) {
		TableInfo table;
		synchronized (TABLES) {
			table = TABLES.get(clazz);
			if (table == null) {
				table = new TableInfo(clazz);
				TABLES.put(clazz, table);
			}
		}
		if (!madeTables.contains(table.name)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table.quoted).append(" (");
			for (Column column : table.columns) {
				if (column != table.columns.get(0)) {
					sql.append(", ");
				}
				sql.append(column.quoted).append(' ').append(column.sqlType());
				if (column == table.id) {
					sql.append(table.autoIncrement ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
				}
			}
			db.execSQL(sql.append(')').toString());
			madeTables.add(table.name);
		}
		return table;
	}

	private static boolean isEmptyKey(Object value) {
		return value == null || ((Number) value).longValue() == 0;
	}

	private static void setValue(Object entity, Column column, long value) {
		Class<?> type = column.field.getType();
		try {
			if (type == int.class || type == Integer.class) {
				column.field.set(entity, (int) value);
			} else {
				column.field.set(entity, value);
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static <T> T newInstance(Class<T> clazz) {
		try {
			Constructor<T> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			return constructor.newInstance();
		} catch (Exception e) {
			throw new IllegalStateException("cannot make " + clazz.getName(), e);
		}
	}

	private static class TableInfo {
		final String name;
		final String quoted;
		final List<Column> columns = new ArrayList<Column>();
		Column id;
		final boolean autoIncrement;

		TableInfo(Class<?> clazz) {
			Table tableAnnotation = clazz.getAnnotation(Table.class);
			name = tableAnnotation != null ? tableAnnotation.name() : clazz.getName().replace('.', '_');
			quoted = '"' + name + '"';
			Column byName = null;
			Set<String> seen = new HashSet<String>();
			for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					int mod = field.getModifiers();
					if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || field.isAnnotationPresent(Transient.class)
							|| Column.sqlType(field.getType()) == null) {
						continue;
					}
					Id idAnnotation = field.getAnnotation(Id.class);
					String columnName = idAnnotation != null && idAnnotation.column().length() > 0 ? idAnnotation.column() : field.getName();
					if (!seen.add(columnName.toLowerCase())) {
						continue;
					}
					field.setAccessible(true);
					Column column = new Column(field, columnName);
					columns.add(column);
					if (idAnnotation != null && id == null) {
						id = column;
					} else if (byName == null && (columnName.equals("id") || columnName.equals("_id"))) {
						byName = column;
					}
				}
			}
			if (id == null) {
				id = byName;
			}
			if (id == null) {
				throw new IllegalStateException(clazz.getName() + " has no @Id field and no field named id or _id");
			}
			Class<?> type = id.field.getType();
			autoIncrement = type == int.class || type == Integer.class || type == long.class || type == Long.class;
		}
	}

	private static class Column {
		final Field field;
		final String column;
		final String quoted;

		Column(Field field, String column) {
			this.field = field;
			this.column = column;
			quoted = '"' + column + '"';
		}

		static String sqlType(Class<?> type) {
			if (type == String.class) {
				return "TEXT";
			}
			if (type == int.class || type == Integer.class || type == long.class || type == Long.class
					|| type == boolean.class || type == Boolean.class || type == Date.class) {
				return "INTEGER";
			}
			if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
				return "REAL";
			}
			return null;
		}

		String sqlType() {
			return sqlType(field.getType());
		}

		Object get(Object entity) {
			try {
				return field.get(entity);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}

		/** The value as SQLite stores it: booleans as 1 or 0, dates as millis. */
		Object bindValue(Object entity) {
			Object value = get(entity);
			if (value instanceof Boolean) {
				return ((Boolean) value) ? 1L : 0L;
			}
			if (value instanceof Date) {
				return ((Date) value).getTime();
			}
			return value;
		}

		void read(Object entity, Cursor cursor, int index) {
			Class<?> type = field.getType();
			Object value;
			if (type == String.class) {
				value = cursor.getString(index);
			} else if (type == int.class || type == Integer.class) {
				value = cursor.getInt(index);
			} else if (type == long.class || type == Long.class) {
				value = cursor.getLong(index);
			} else if (type == boolean.class || type == Boolean.class) {
				String s = cursor.getString(index);
				value = "1".equals(s) || "true".equalsIgnoreCase(s);
			} else if (type == float.class || type == Float.class) {
				value = cursor.getFloat(index);
			} else if (type == double.class || type == Double.class) {
				value = cursor.getDouble(index);
			} else {
				value = new Date(cursor.getLong(index));
			}
			try {
				field.set(entity, value);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
