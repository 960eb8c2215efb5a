// Stand-in for LitePal's Connector: one SQLiteOpenHelper over the app's database file. The tables
// themselves are made by DataSupport when a model class is first used.
package org.litepal.tablemanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.LitePal;

public class Connector {

    /**
     * The name and version are fixed here rather than read from litepal.xml as LitePal does, and
     * this helper creates no tables.
     */
    private static final String DB_NAME = "dt96.db";

    private static SQLiteOpenHelper helper;
    private static Context helperContext;

    /**
     * The writable database. A database the caller closed is opened again by the helper, and a new
     * context given to LitePal.initialize gets a new helper.
     */
    public static synchronized SQLiteDatabase getDatabase() {
        Context context = LitePal.getContext();
        if (helper == null || helperContext != context) {
            if (helper != null) {
                helper.close();
            }
            helperContext = context;
            helper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }
}
