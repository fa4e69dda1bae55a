package idn.dewa.wlb2c.unogg.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import idn.dewa.wlb2c.unogg.storage.navigation.NavigationDb;
import idn.dewa.wlb2c.unogg.storage.notification.NotificationDb;

/**
 * Owns unogg.db and hands schema creation and upgrades to each store's own class.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "unogg.db";
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Creates the notification tables first, then the navigation tables, in one fresh unogg.db.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //for notification
        NotificationDb.onCreate(db);

        //for navigation
        NavigationDb.onCreate(db);
    }

    /**
     * Both stores see the same old and new version, so raising DATABASE_VERSION runs each store's
     * onUpdate, notification first.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //for notification
        NotificationDb.onUpdate(db, oldVersion, newVersion);

        //for navigation
        NavigationDb.onUpdate(db, oldVersion, newVersion);
    }
}
