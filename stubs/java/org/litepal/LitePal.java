// Stand-in for LitePal's entry point (org.litepal.LitePal): keeps the application context that
// Connector opens the database with.
package org.litepal;

import android.content.Context;

public class LitePal {

    private static Context context;

    public static void initialize(Context c) {
        context = c.getApplicationContext();
    }

    /** The context given to initialize, or null before it. */
    public static Context getContext() {
        return context;
    }
}
