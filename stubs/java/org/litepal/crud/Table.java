// Part of the LitePal stand-in: maps a DataSupport subclass to its table (name, id field, columns),
// creates the table on first use, and moves values between objects and rows.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.annotation.Column;
import org.litepal.tablemanager.Connector;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class Table {

    static final String ID = "id";

    private static final Map<Class<?>, Table> TABLES = new HashMap<>();
    /** Tables already checked on readyDb; a reopened database is checked again. */
    private static final Set<String> READY = new HashSet<>();
    private static SQLiteDatabase readyDb;

    final Class<?> modelClass;
    final String name;
    /** The field named "id" in the class hierarchy, or null. */
    final Field idField;
    /** Column fields, id excluded. */
    final List<Field> columns = new ArrayList<>();

    private Table(Class<?> modelClass) {
        this.modelClass = modelClass;
        this.name = modelClass.getSimpleName().toLowerCase(Locale.US);
        Field id = null;
        Set<String> seen = new HashSet<>();
        // The subclass's field wins when a name appears twice in the hierarchy.
        for (Class<?> c = modelClass; c != null && c != DataSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()) {
                    continue;
                }
                Column column = f.getAnnotation(Column.class);
                if (column != null && column.ignore()) {
                    continue;
                }
                String key = f.getName().toLowerCase(Locale.US);
                if (ID.equals(key)) {
                    if (id == null && f.getName().equals(ID) && f.getType() == long.class) {
                        f.setAccessible(true);
                        id = f;
                    }
                    continue;
                }
                if (sqlType(f.getType()) == null || !seen.add(key)) {
                    continue;
                }
                f.setAccessible(true);
                columns.add(f);
            }
        }
        this.idField = id;
    }

    static synchronized Table of(Class<?> modelClass) {
        Table t = TABLES.get(modelClass);
        if (t == null) {
            t = new Table(modelClass);
            TABLES.put(modelClass, t);
        }
        return t;
    }

    /** The database, with this table created. */
    SQLiteDatabase db() {
        SQLiteDatabase db = Connector.getDatabase();
        synchronized (Table.class) {
            if (readyDb != db) {
                READY.clear();
                readyDb = db;
            }
            if (!READY.contains(name)) {
                create(db);
                READY.add(name);
            }
        }
        return db;
    }

    /**
     * Tables are made one class at a time on first use, and an existing table is never altered,
     * whereas LitePal creates the tables listed in litepal.xml and changes their columns when its
     * version rises.
     */
    private void create(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(name))
                .append(" (").append(ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : columns) {
            sql.append(", ").append(quote(f.getName())).append(' ').append(sqlType(f.getType()));
        }
        db.execSQL(sql.append(')').toString());
    }

    long getId(Object obj) {
        if (idField == null) {
            return 0;
        }
        try {
            return idField.getLong(obj);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    void setId(Object obj, long id) {
        if (idField == null) {
            return;
        }
        try {
            idField.setLong(obj, id);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Column values of obj, id excluded; with onlyNonDefault, fields at their type's default are left out. */
    ContentValues values(Object obj, boolean onlyNonDefault) {
        ContentValues cv = new ContentValues();
        for (Field f : columns) {
            Object v;
            try {
                v = f.get(obj);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            if (onlyNonDefault && isDefault(f, v)) {
                continue;
            }
            String col = f.getName();
            if (v == null) {
                cv.putNull(col);
            } else if (v instanceof Boolean) {
                cv.put(col, ((Boolean) v) ? 1 : 0);
            } else if (v instanceof Integer) {
                cv.put(col, (Integer) v);
            } else if (v instanceof Long) {
                cv.put(col, (Long) v);
            } else if (v instanceof Float) {
                cv.put(col, (Float) v);
            } else {
                cv.put(col, v.toString());
            }
        }
        return cv;
    }

    /** A new object of the model class filled from the cursor's current row. */
    <T> T load(Cursor c) {
        try {
            Constructor<?> ctor = modelClass.getDeclaredConstructor();
            ctor.setAccessible(true);
            Object obj = ctor.newInstance();
            int idIndex = c.getColumnIndex(ID);
            if (idIndex >= 0 && !c.isNull(idIndex)) {
                setId(obj, c.getLong(idIndex));
            }
            for (Field f : columns) {
                int i = c.getColumnIndex(f.getName());
                if (i < 0) {
                    continue;
                }
                Class<?> t = f.getType();
                if (c.isNull(i)) {
                    if (!t.isPrimitive()) {
                        f.set(obj, null);
                    }
                } else if (t == String.class) {
                    f.set(obj, c.getString(i));
                } else if (t == int.class) {
                    f.set(obj, c.getInt(i));
                } else if (t == long.class) {
                    f.set(obj, c.getLong(i));
                } else if (t == float.class) {
                    f.set(obj, c.getFloat(i));
                } else if (t == boolean.class) {
                    f.set(obj, c.getInt(i) != 0);
                }
            }
            @SuppressWarnings("unchecked")
            T result = (T) obj;
            return result;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot load " + modelClass.getName(), e);
        }
    }

    static String quote(String identifier) {
        return '"' + identifier + '"';
    }

    /**
     * Only these five types become columns, and fields of other types, such as double, Date or
     * boxed numbers, are skipped, whereas LitePal stores those too.
     */
    private static String sqlType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        }
        if (t == int.class || t == long.class || t == boolean.class) {
            return "INTEGER";
        }
        if (t == float.class) {
            return "REAL";
        }
        return null;
    }

    /** Primitives are at their default when 0 or false; Strings when null. */
    private static boolean isDefault(Field f, Object v) {
        if (v == null) {
            return true;
        }
        if (!f.getType().isPrimitive()) {
            return false;
        }
        if (v instanceof Boolean) {
            return !((Boolean) v);
        }
        return ((Number) v).doubleValue() == 0;
    }
}
