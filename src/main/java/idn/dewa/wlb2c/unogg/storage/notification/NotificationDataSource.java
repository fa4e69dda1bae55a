/*
 * Reads and writes the notification table through DatabaseHelper, keeping each user's
 * notifications apart by username. Callers must call open before the other methods and close
 * afterwards, since they all use the database field that open sets. insertNotification and
 * cursorToNotification convert between Notification objects and rows, storing the two booleans as
 * 1 or 0. The read flag is set with updateIsRead by message id and counted with
 * countAllUnreadNotif by username.
 */
package idn.dewa.wlb2c.unogg.storage.notification;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import idn.dewa.wlb2c.unogg.storage.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class NotificationDataSource {

    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;

    public NotificationDataSource(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * Until this runs, database is null and every query or update fails.
     */
    public void open() {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * A plain insert with no conflict handling, so storing the same message twice gives two rows.
     * It returns the new row id, or -1 when the insert fails.
     */
    public long insertNotification(Notification notif) {
        ContentValues values = new ContentValues();
        values.put(NotificationDb.COLUMN_USERNAME, notif.getUsername());
        values.put(NotificationDb.COLUMN_TITLE, notif.getTitle());
        values.put(NotificationDb.COLUMN_BODY, notif.getBody());
        values.put(NotificationDb.COLUMN_WEB_BODY, notif.getWebBody());
        values.put(NotificationDb.COLUMN_IS_LINK, notif.getIsLink() ? 1 : 0);
        values.put(NotificationDb.COLUMN_LINK_URI, notif.getLinkUri());
        values.put(NotificationDb.COLUMN_MESSAGE_ID, notif.getMessageId());
        values.put(NotificationDb.COLUMN_NOTIF_MESSAGE, notif.getNotifMessage());
        values.put(NotificationDb.COLUMN_NOTIF_TYPE, notif.getNotifType());
        values.put(NotificationDb.COLUMN_NOTIF_IMAGE, notif.getNotifImage());
        values.put(NotificationDb.COLUMN_DATE, notif.getDate());
        values.put(NotificationDb.COLUMN_IS_READ, notif.getIsRead() ? 1 : 0);
        return database.insert(NotificationDb.TABLE_NOTIFICATION, null, values);
    }

    // Newest first
    public ArrayList<Notification> getAllNotif(String username) {
        ArrayList<Notification> list = new ArrayList<>();
        // username uses NOCASE collation, so "ABC" also matches rows stored as "abc". Rows with
        // the same date are ordered by _id descending, so of ids 7 and 9, row 9 comes first.
        Cursor cursor = database.query(NotificationDb.TABLE_NOTIFICATION, null,
                NotificationDb.COLUMN_USERNAME + " = ?", new String[]{username}, null, null,
                NotificationDb.COLUMN_DATE + " DESC, " + NotificationDb.COLUMN_ID + " DESC");
        while (cursor.moveToNext()) {
            list.add(cursorToNotification(cursor));
        }
        cursor.close();
        return list;
    }

    public long countAllUnreadNotif(String username) {
        // Counts only rows whose is_read is exactly 0. insertNotification always writes 0 or 1, so
        // each inserted unread row is counted.
        return DatabaseUtils.queryNumEntries(database, NotificationDb.TABLE_NOTIFICATION,
                NotificationDb.COLUMN_USERNAME + " = ? AND " + NotificationDb.COLUMN_IS_READ + " = 0",
                new String[]{username});
    }

    /**
     * Marks every row with this message id as read, whoever the user is, and returns how many rows
     * changed: 0 when none match.
     */
    public int updateIsRead(String messageId) {
        ContentValues values = new ContentValues();
        values.put(NotificationDb.COLUMN_IS_READ, 1);
        return database.update(NotificationDb.TABLE_NOTIFICATION, values,
                NotificationDb.COLUMN_MESSAGE_ID + " = ?", new String[]{messageId});
    }

    // Every user that has received a notification on this device
    public List<String> getAllUser() {
        List<String> users = new ArrayList<>();
        // A distinct query, so each username appears once. The condition leaves out empty names,
        // and rows whose username is NULL as well, since comparing NULL with '' is never true.
        Cursor cursor = database.query(true, NotificationDb.TABLE_NOTIFICATION,
                new String[]{NotificationDb.COLUMN_USERNAME}, NotificationDb.COLUMN_USERNAME + " != ''",
                null, null, null, null, null);
        while (cursor.moveToNext()) {
            users.add(cursor.getString(0));
        }
        cursor.close();
        return users;
    }

    /**
     * Columns are found by name, so their order in the table does not matter, but a missing column
     * throws. A flag reads as true only when it holds exactly 1; 0 or NULL reads false.
     */
    private Notification cursorToNotification(Cursor cursor) {
        Notification notif = new Notification();
        notif.setUsername(cursor.getString(cursor.getColumnIndexOrThrow(NotificationDb.COLUMN_USERNAME)));
        notif.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(NotificationDb.COLUMN_TITLE)));
        notif.setBody(cursor.getString(cursor.getColumnIndexOrThrow(NotificationDb.COLUMN_BODY)));
        notif.setWebBody(cursor.getString(cursor.getColumnIndexOrThrow(NotificationDb.COLUMN_WEB_BODY)));
        notif.setIsLink(cursor.getInt(cursor.getColumnIndexOrThrow(NotificationDb.COLUMN_IS_LINK)) == 1);
        notif.setLinkUri(cursor.getString(cursor.getColumnIndexOrThrow(NotificationDb.COLUMN_LINK_URI)));
        notif.setMessageId(cursor.getString(cursor.getColumnIndexOrThrow(NotificationDb.COLUMN_MESSAGE_ID)));
        notif.setNotifMessage(cursor.getString(cursor.getColumnIndexOrThrow(NotificationDb.COLUMN_NOTIF_MESSAGE)));
        notif.setNotifType(cursor.getString(cursor.getColumnIndexOrThrow(NotificationDb.COLUMN_NOTIF_TYPE)));
        notif.setNotifImage(cursor.getString(cursor.getColumnIndexOrThrow(NotificationDb.COLUMN_NOTIF_IMAGE)));
        notif.setDate(cursor.getString(cursor.getColumnIndexOrThrow(NotificationDb.COLUMN_DATE)));
        notif.setIsRead(cursor.getInt(cursor.getColumnIndexOrThrow(NotificationDb.COLUMN_IS_READ)) == 1);
        return notif;
    }
}
