/*
 * Schema and upgrade for the notification table, which stores every notification field as one row
 * without any uniqueness rule.
 */
package idn.dewa.wlb2c.unogg.storage.notification;

import android.database.sqlite.SQLiteDatabase;

public class NotificationDb {

    public static final String TABLE_NOTIFICATION = "notification";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_USERNAME = "username";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_BODY = "body";
    public static final String COLUMN_WEB_BODY = "web_body";
    public static final String COLUMN_IS_LINK = "is_link";
    public static final String COLUMN_LINK_URI = "link_uri";
    public static final String COLUMN_MESSAGE_ID = "message_id";
    public static final String COLUMN_NOTIF_MESSAGE = "notif_message";
    public static final String COLUMN_NOTIF_TYPE = "notif_type";
    public static final String COLUMN_NOTIF_IMAGE = "notif_image";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_IS_READ = "is_read";

    /**
     * username compares without regard to case. date is text, so its sort order is string order.
     * is_link and is_read hold 0 or 1 as integers. With no unique column beyond _id, repeated
     * messages are kept as separate rows.
     */
    private static final String DATABASE_CREATE = "create table " + TABLE_NOTIFICATION + " ("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_USERNAME + " text collate nocase, "
            + COLUMN_TITLE + " text, "
            + COLUMN_BODY + " text, "
            + COLUMN_WEB_BODY + " text, "
            + COLUMN_IS_LINK + " integer, "
            + COLUMN_LINK_URI + " text, "
            + COLUMN_MESSAGE_ID + " text, "
            + COLUMN_NOTIF_MESSAGE + " text, "
            + COLUMN_NOTIF_TYPE + " text, "
            + COLUMN_NOTIF_IMAGE + " text, "
            + COLUMN_DATE + " text, "
            + COLUMN_IS_READ + " integer)";

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE);
    }

    /**
     * Drops the table and recreates it empty, so all stored notifications and their read state are
     * lost on a version change.
     */
    public static void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIFICATION);
        onCreate(db);
    }
}
