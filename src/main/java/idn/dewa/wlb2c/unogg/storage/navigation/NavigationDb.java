/*
 * Schema and upgrade for the navigation table, whose unique name column lets a re-insert by name
 * replace the old row.
 */
package idn.dewa.wlb2c.unogg.storage.navigation;

import android.database.sqlite.SQLiteDatabase;

public class NavigationDb {

    public static final String TABLE_NAVIGATION = "navigation";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_URL = "url";
    public static final String COLUMN_ICON_URL = "icon_url";

    /**
     * The unique constraint on name is what turns insertNavigation's CONFLICT_REPLACE into a
     * replace by name instead of a duplicate row.
     */
    private static final String DATABASE_CREATE = "create table " + TABLE_NAVIGATION + " ("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_NAME + " text not null unique, "
            + COLUMN_URL + " text, "
            + COLUMN_ICON_URL + " text)";

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE);
    }

    /**
     * Drops the table with all its rows and creates it again empty; MainActivity refills it at its
     * next start.
     */
    public static void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAVIGATION);
        onCreate(db);
    }
}
