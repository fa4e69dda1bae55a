/*
 * Reads and writes the navigation table through DatabaseHelper. Callers must call open before any
 * query or insert and close afterwards, because every method uses the database field that open
 * sets. Entries are keyed by their unique name; lookups by name return a single column value, or
 * "" when no row has that name.
 */
package idn.dewa.wlb2c.unogg.storage.navigation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import idn.dewa.wlb2c.unogg.storage.DatabaseHelper;

import java.util.ArrayList;

public class NavigationDataSource {

    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;

    public NavigationDataSource(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * Until this runs, database is null and every other method fails.
     */
    public void open() {
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Closes the helper's connection; open has to be called again before further use.
     */
    public void close() {
        dbHelper.close();
    }

    // A row with the same name is replaced, so the shipped navigation can be written at every start.
    public long insertNavigation(Navigation navigation) {
        ContentValues values = new ContentValues();
        values.put(NavigationDb.COLUMN_NAME, navigation.getName());
        values.put(NavigationDb.COLUMN_URL, navigation.getUrl());
        values.put(NavigationDb.COLUMN_ICON_URL, navigation.getIconUrl());
        // SQLite's REPLACE deletes the conflicting row and inserts a fresh one with a new _id. So
        // after MainActivity rewrites all names at startup, the rows follow the resource array
        // order.
        return database.insertWithOnConflict(NavigationDb.TABLE_NAVIGATION, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Ordered by _id, which is insertion order. An empty table gives an empty list.
     */
    public ArrayList<Navigation> getNavigation() {
        ArrayList<Navigation> list = new ArrayList<>();
        Cursor cursor = database.query(NavigationDb.TABLE_NAVIGATION, null, null, null, null, null,
                NavigationDb.COLUMN_ID);
        while (cursor.moveToNext()) {
            list.add(new Navigation(
                    cursor.getString(cursor.getColumnIndexOrThrow(NavigationDb.COLUMN_NAME)),
                    cursor.getString(cursor.getColumnIndexOrThrow(NavigationDb.COLUMN_URL)),
                    cursor.getString(cursor.getColumnIndexOrThrow(NavigationDb.COLUMN_ICON_URL))));
        }
        cursor.close();
        return list;
    }

    /**
     * Names come in the same _id order as getNavigation.
     */
    public ArrayList<String> getNavigationName() {
        ArrayList<String> names = new ArrayList<>();
        for (Navigation navigation : getNavigation()) {
            names.add(navigation.getName());
        }
        return names;
    }

    public String getUrlByName(String name) {
        return getColumnByName(NavigationDb.COLUMN_URL, name);
    }

    public String getIconUrlByName(String name) {
        return getColumnByName(NavigationDb.COLUMN_ICON_URL, name);
    }

    /**
     * name is unique, so at most one row matches. With no match the result is "", while a matching
     * row holding NULL in that column gives null.
     */
    private String getColumnByName(String column, String name) {
        String value = "";
        Cursor cursor = database.query(NavigationDb.TABLE_NAVIGATION, new String[]{column},
                NavigationDb.COLUMN_NAME + " = ?", new String[]{name}, null, null, null);
        if (cursor.moveToFirst()) {
            value = cursor.getString(0);
        }
        cursor.close();
        return value;
    }
}
