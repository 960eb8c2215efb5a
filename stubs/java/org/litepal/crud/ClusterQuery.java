// Stand-in for LitePal's ClusterQuery: the query built by DataSupport.where / select, with order,
// find, findFirst, max and min. Values always travel as ? arguments.
package org.litepal.crud;

import android.database.Cursor;

import java.util.List;

public class ClusterQuery {

    String whereClause;
    String[] whereArgs;
    private String orderBy;

    ClusterQuery() {
    }

    void setConditions(String[] conditions) {
        if (conditions != null && conditions.length > 0 && conditions[0] != null && !conditions[0].isEmpty()) {
            whereClause = conditions[0];
            whereArgs = DataSupport.tail(conditions);
        }
    }

    /** Sorts the results, e.g. "time_created asc". */
    public ClusterQuery order(String column) {
        orderBy = column;
        return this;
    }

    /** The matching rows; an empty list when none. */
    public <T> List<T> find(Class<T> modelClass) {
        return DataSupport.query(Table.of(modelClass), sql(Table.of(modelClass), false), whereArgs);
    }

    /** The first matching row, or null. */
    public <T> T findFirst(Class<T> modelClass) {
        List<T> list = DataSupport.query(Table.of(modelClass), sql(Table.of(modelClass), true), whereArgs);
        return list.isEmpty() ? null : list.get(0);
    }

    /** The largest value of the column among the matching rows; 0 when there are none. */
    public <T> T max(Class<?> modelClass, String columnName, Class<T> columnType) {
        return aggregate("MAX", modelClass, columnName, columnType);
    }

    /** The smallest value of the column among the matching rows; 0 when there are none. */
    public <T> T min(Class<?> modelClass, String columnName, Class<T> columnType) {
        return aggregate("MIN", modelClass, columnName, columnType);
    }

    private <T> T aggregate(String function, Class<?> modelClass, String columnName, Class<T> columnType) {
        Table table = Table.of(modelClass);
        StringBuilder sql = new StringBuilder("SELECT ").append(function).append('(').append(columnName)
                .append(") FROM ").append(Table.quote(table.name));
        if (whereClause != null) {
            sql.append(" WHERE ").append(whereClause);
        }
        Cursor c = table.db().rawQuery(sql.toString(), whereArgs);
        try {
            boolean empty = !c.moveToFirst() || c.isNull(0);
            // The result is always read as a Long, so columnType.cast succeeds only for a type
            // that a Long fits, such as Long.class, whereas LitePal also returns int, float and
            // double results.
            return columnType.cast(empty ? 0L : c.getLong(0));
        } finally {
            c.close();
        }
    }

    private String sql(Table table, boolean first) {
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(Table.quote(table.name));
        if (whereClause != null) {
            sql.append(" WHERE ").append(whereClause);
        }
        if (orderBy != null) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        if (first) {
            sql.append(" LIMIT 1");
        }
        return sql.toString();
    }
}
