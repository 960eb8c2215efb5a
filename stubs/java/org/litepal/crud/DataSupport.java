// Stand-in for LitePal's DataSupport: base class of the stored models, over the platform SQLite.
// A model's table is named after its class; its columns are its (and its superclasses') plain
// fields of int, long, float, boolean or String type, and its long field "id" is the autoincrement
// primary key.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DataSupport {

    /**
     * Inserts this object when its id is 0 (and sets the new id), otherwise writes every column to
     * the row with its id; an id with no row is inserted as a new row. False when the database
     * refused the insert.
     */
    public boolean save() {
        Table table = Table.of(getClass());
        long id = table.getId(this);
        if (id != 0) {
            SQLiteDatabase db = table.db();
            int rows = db.update(Table.quote(table.name), table.values(this, false),
                    Table.ID + " = ?", new String[]{String.valueOf(id)});
            if (rows > 0) {
                return true;
            }
        }
        return insert(table);
    }

    /** Same as save(). */
    public boolean saveFast() {
        return save();
    }

    /**
     * Writes to the row with this id only the fields that are not at their type's default (0,
     * false, null), as LitePal does. Returns the number of rows changed.
     */
    public int update(long id) {
        Table table = Table.of(getClass());
        return table.db().update(Table.quote(table.name), table.values(this, true), Table.ID + " = ?",
                new String[]{String.valueOf(id)});
    }

    /** Deletes the row with this object's id. Returns the number of rows deleted. */
    public int delete() {
        Table table = Table.of(getClass());
        long id = table.getId(this);
        return table.db().delete(Table.quote(table.name), Table.ID + " = ?",
                new String[]{String.valueOf(id)});
    }

    /** Saves only when no row matches the conditions (clause with ?, then its arguments). */
    public boolean saveIfNotExist(String... conditions) {
        if (where(conditions).findFirst(getClass()) != null) {
            return false;
        }
        return save();
    }

    /**
     * When rows match the conditions, writes every column (id excepted) of this object to each of
     * them and takes the last one's id; otherwise inserts this object as a new row.
     */
    public boolean saveOrUpdate(String... conditions) {
        Table table = Table.of(getClass());
        List<?> matches = where(conditions).find(getClass());
        if (matches.isEmpty()) {
            return insert(table);
        }
        SQLiteDatabase db = table.db();
        ContentValues cv = table.values(this, false);
        for (Object row : matches) {
            long id = table.getId(row);
            db.update(Table.quote(table.name), cv, Table.ID + " = ?", new String[]{String.valueOf(id)});
            table.setId(this, id);
        }
        return true;
    }

    private boolean insert(Table table) {
        long id = table.db().insert(Table.quote(table.name), null, table.values(this, false));
        if (id == -1) {
            return false;
        }
        table.setId(this, id);
        return true;
    }

    /** A query whose first condition is the where clause (with ?) and the rest its arguments. */
    public static ClusterQuery where(String... conditions) {
        ClusterQuery query = new ClusterQuery();
        query.setConditions(conditions);
        return query;
    }

    /** A query over every row; the columns are not used. */
    public static ClusterQuery select(String... columns) {
        // The columns are ignored and every field is loaded, whereas LitePal's select fills only
        // the named columns.
        return new ClusterQuery();
    }

    /** Deletes the rows that match the conditions (all rows when none). Returns how many. */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        ClusterQuery query = where(conditions);
        Table table = Table.of(modelClass);
        return table.db().delete(Table.quote(table.name), query.whereClause, query.whereArgs);
    }

    /** Every row, in id order. */
    public static <T> List<T> findAll(Class<T> modelClass) {
        Table table = Table.of(modelClass);
        return query(table, "SELECT * FROM " + Table.quote(table.name) + " ORDER BY " + Table.ID, null);
    }

    static <T> List<T> query(Table table, String sql, String[] args) {
        List<T> list = new ArrayList<>();
        Cursor c = table.db().rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                list.add(table.<T>load(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    static String[] tail(String[] conditions) {
        return conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
    }
}
