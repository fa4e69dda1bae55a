package idn.dewa.wlb2c.unogg.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class IDGGDB {

    public static final String DATABASE_NAME = "IDGGDB-1.db";
    public static final int DATABASE_VERSION = 0;
    private SQLiteOpenHelper _openHelper;
    SQLiteDatabase dbase;

    private SQLiteDatabase db;

    public IDGGDB(Context context) {
        this._openHelper = new SimpleSQLiteOpenHelper(context);
    }

    public void openDatabase() {
        this.dbase = _openHelper.getWritableDatabase();
    }

    class SimpleSQLiteOpenHelper extends SQLiteOpenHelper {

        SimpleSQLiteOpenHelper(Context context) {
            super(context, "notification.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            String DATABASE_NOTIFICATION_CREATE = "create table notification (_id integer primary key autoincrement, messageId text, target text, title text, body text, webbody text, isLink text, LinkURI text, type text, imgntf text, NotifMessage text, isRead text, date text)";
            db.execSQL(DATABASE_NOTIFICATION_CREATE);

            String DATABASE_COUNT_CREATE = "create table count (_id integer primary key autoincrement, count integer, user text)";
            db.execSQL(DATABASE_COUNT_CREATE);

            String DATABASE_USER_CREATE = "create table user (_id integer primary key autoincrement, username text)";
            db.execSQL(DATABASE_USER_CREATE);

            String DATABASE_FINGERPRINT_CREATE = "create table fingerprint (_id integer primary key autoincrement, username text, password text, status text, device text)";
            db.execSQL(DATABASE_FINGERPRINT_CREATE);

            // Keeps the freshly created database so close() has a handle even without
            // openDatabase.
            dbase = db;
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

    /**
     * dbase is set only by openDatabase or by onCreate, so one of them must have run first.
     */
    public void close() {
        this.dbase.close();
    }

    // Each user gets an own notification table named notif_<user>
    public void CreateNotifDb(Context ctx, String user) {

        // Separate file from the helper-managed notification.db; each method opens it and closes
        // it again.
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        // The user string is spliced into the table name, so each distinct value gets its own
        // table. It must exist before any other notif_ method is called for that user.
        String create = "CREATE TABLE IF NOT EXISTS `notif_"+user+"` (" +
                "`id` int(255), " +
                "`messageID` VARCHAR(255) not null unique ," +
                "`title` VARCHAR(255)," +
                "`content` longtext," +
                "`isLink` int(2)," +
                "`LinkURI` longtext, " +
                "`is_read` int(2)," +
                "`date` TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP," +
                "PRIMARY KEY (`id`));";
        db.execSQL(create);
        db.close();
    }
    public int CountNotif(Context ctx, String user) {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        // is_read is stored as 0 or 1, so this counts unread rows only.
        String select = "SELECT count(*) FROM `notif_"+user+"` WHERE `is_read` = '0'";
        Cursor cu = db.rawQuery(select, null);
        cu.moveToFirst();
        int count = cu.getInt(0);
        cu.close();
        db.close();
        return count;
    }

    public int CountAllNotif(Context ctx, String user) {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        String select = "SELECT count(*) FROM `notif_"+user+"` WHERE 1";
        Cursor cu = db.rawQuery(select, null);
        cu.moveToFirst();
        int count = cu.getInt(0);
        cu.close();
        db.close();
        return count;
    }

    /**
     * True only when the user's table has no rows at all, read or unread.
     */
    public boolean isNotifEmpty(Context ctx, String user) {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        String select = "SELECT count(*) FROM `notif_"+user+"`";
        Cursor cu = db.rawQuery(select, null);
        cu.moveToFirst();
        int count = cu.getInt(0);
        cu.close();
        db.close();
        if(count<=0) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Returns the highest stored id, or 0 when the table has no rows.
     */
    public int getlastidnotif(Context ctx, String user) {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        String select = "SELECT count(*) FROM `notif_"+user+"`";
        Cursor cu = db.rawQuery(select, null);
        cu.moveToFirst();
        int count = cu.getInt(0);
        cu.close();
        if(count>0) {
            String select2 = "SELECT `id` FROM `notif_"+user+"` WHERE 1 ORDER BY `id` DESC LIMIT 1;";
            Cursor cu2 = db.rawQuery(select2, null);
            cu2.moveToFirst();
            if (cu2 == null) return 0;

            int id = cu2.getInt(0);
            cu2.close();
            db.close();
            return id;
        } else {
            db.close();
            return 0;
        }

    }

    public void InsertNotif(Context ctx, String user, int id, String title, String message, String isLink, String LinkURI, String messageID) throws Exception {

        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        String insert = "INSERT INTO `notif_"+user+"` (`id`,`title`, `content`, `isLink`, `LinkURI`, `is_read`, `messageID`) VALUES" +
                " (?,?,?,?,?,'0',?)";
        // String.valueOf turns a null argument into the text "null", not SQL NULL.
        db.execSQL(insert, new Object[]{String.valueOf(id), String.valueOf(title), String.valueOf(message),
                String.valueOf(isLink), String.valueOf(LinkURI), String.valueOf(messageID)});
        db.close();
    }

    public List<String[]> readNotif(Context ctx, String user, int limit) {

        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);

        String select = "SELECT * FROM `notif_"+user+"` WHERE 1 ORDER BY `id` DESC LIMIT 0,"+limit+";";
        Cursor cu = db.rawQuery(select, null);

        cu.moveToFirst();

        List<String[]> data = new ArrayList<String[]>();
        cu.moveToFirst();
        while(!cu.isAfterLast()) {

            // SELECT * column order is id, messageID, title, content, isLink, LinkURI, is_read,
            // date. messageID (1) is skipped, so each array holds {id, title, content, isLink,
            // LinkURI, is_read, date}.
            int id = cu.getInt(0);
            String title = cu.getString(2);
            String content = cu.getString(3);
            int isLink = cu.getInt(4);
            String linkuri = cu.getString(5);
            int isread = cu.getInt(6);
            String date = cu.getString(7);
            data.add(new String[] {Integer.toString(id), title, content, Integer.toString(isLink), linkuri, Integer.toString(isread), date});
            cu.moveToNext();
        }
        cu.close();
        db.close();
        return data;
    }

    public List<String[]> nextNotif(Context ctx, String user, int limit, int last) {

        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);

        // last is a row offset, not an id. For example, limit 10 and last 20 skip the 20 newest
        // ids and return the next 10.
        String select = "SELECT * FROM `notif_"+user+"` WHERE 1 ORDER BY `id` DESC LIMIT "+last+","+limit+";";
        Cursor cu = db.rawQuery(select, null);

        cu.moveToFirst();

        List<String[]> data = new ArrayList<String[]>();
        cu.moveToFirst();
        while(!cu.isAfterLast()) {

            // Same column mapping and array layout as readNotif.
            int id = cu.getInt(0);
            String title = cu.getString(2);
            String content = cu.getString(3);
            int isLink = cu.getInt(4);
            String linkuri = cu.getString(5);
            int isread = cu.getInt(6);
            String date = cu.getString(7);
            data.add(new String[] {Integer.toString(id), title, content, Integer.toString(isLink), linkuri, Integer.toString(isread), date});
            cu.moveToNext();
        }
        cu.close();
        db.close();
        return data;
    }

    /**
     * The id must exist; with no matching row the cursor is empty and the reads fail.
     */
    public String[] loadnotif(Context ctx, String user, int id) {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        String select = "SELECT `title`,`content`,`isLink`,`LinkURI` FROM `notif_"+user+"` WHERE `id` = "+id;
        Cursor cu = db.rawQuery(select, null);
        cu.moveToFirst();
        String title = cu.getString(0);
        String content = cu.getString(1);
        String isLink = cu.getString(2);
        String LinkURI = cu.getString(3);
        cu.close();
        String[] data = {
                title, content, isLink, LinkURI
        };
        db.close();
        return data;
    }

    public void readednotif(Context ctx, String user, int id) {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        String update = "UPDATE `notif_"+user+"` SET `is_read` = '1' WHERE `id` = "+id;
        db.execSQL(update);
        db.close();
    }

    static String userid;

    /**
     * Stored lowercase and static, so every instance queries for the same user. Until this is
     * called, userid is null and queries bind the text "null".
     */
    public static void setUser(String user) {
        userid = user.toLowerCase();
    }

    /**
     * These cursor methods leave the database open; the caller must close the cursor.
     */
    public Cursor getData() {
        SQLiteDatabase ctx = _openHelper.getReadableDatabase();

        if (ctx == null) return null;

        // Matches the current user's rows plus rows with an empty target. date is text, so the
        // ordering is by string.
        String selectQuery = "SELECT * FROM notification WHERE target = ? OR target = '' ORDER BY date DESC";
        Cursor c = ctx.rawQuery(selectQuery, new String[]{String.valueOf(userid)});

        return c;
    }

    public Cursor getCount() {
        SQLiteDatabase ctx = _openHelper.getReadableDatabase();

        if (ctx == null) return null;

        String selectQuery = "SELECT * FROM count WHERE user = ?";
        Cursor c = ctx.rawQuery(selectQuery, new String[]{String.valueOf(userid)});

        return c;
    }

    public Cursor getCountNull() {
        SQLiteDatabase ctx = _openHelper.getReadableDatabase();

        if (ctx == null) return null;

        String selectQuery = "SELECT * FROM count WHERE user = ''";
        Cursor c = ctx.rawQuery(selectQuery, null);

        return c;
    }

    public Cursor getUser() {
        SQLiteDatabase ctx = _openHelper.getReadableDatabase();

        if (ctx == null) return null;

        String selectQuery = "SELECT * FROM user WHERE username = ?";
        Cursor c = ctx.rawQuery(selectQuery, new String[]{String.valueOf(userid)});

        return c;
    }

    public Cursor getAllUser() {
        SQLiteDatabase ctx = _openHelper.getReadableDatabase();

        if (ctx == null) return null;

        String selectQuery = "SELECT * FROM user";
        Cursor c = ctx.rawQuery(selectQuery, null);

        return c;
    }

    /**
     * Returns empty ContentValues when no row matches. body is exposed as "message" and imgntf as
     * "imageurl".
     */
    public ContentValues get(long id) {

        SQLiteDatabase ctx = _openHelper.getReadableDatabase();

        if (ctx == null) return null;

        ContentValues initialValues = new ContentValues();
        Cursor c = ctx.rawQuery("select _id, title, body, imgntf, date from notification where _id = ?", new String[]{String.valueOf(id)});
        if (c.moveToNext()) {
            initialValues.put("id", c.getLong(0));
            initialValues.put("title", c.getString(1));
            initialValues.put("message", c.getString(2));
            initialValues.put("imageurl", c.getString(3));
            initialValues.put("date", c.getString(4));
        }

        c.close();
        ctx.close();

        return initialValues;
    }

    public Cursor getUserFingerPrint(String user) {
        SQLiteDatabase ctx = _openHelper.getReadableDatabase();

        if (ctx == null) return null;

        String selectQuery = "SELECT * FROM fingerprint WHERE username=?";
        // Usernames are lowercased on both insert and lookup, so lookups ignore case.
        Cursor c = ctx.rawQuery(selectQuery, new String[]{user.toLowerCase()});

        return c;
    }

    public long insertFingerprint(String user, String password, String status, String device) {

        SQLiteDatabase ctx = _openHelper.getWritableDatabase();

        if (ctx == null) return 0;

        ContentValues cv = new ContentValues();
        cv.put("username", user.toLowerCase());
        cv.put("password", password);
        cv.put("status", status);
        cv.put("device", device);

        long index = ctx.insert("fingerprint", null, cv);
        ctx.close();

        return index;
    }

    public long updateFingerprint(int _id, String user, String status) {

        SQLiteDatabase ctx = _openHelper.getWritableDatabase();

        if (ctx == null) return 0;

        ContentValues cv = new ContentValues();
        cv.put("status", status);

        // Updates only when both _id and username match; returns the number of rows changed, 0 if
        // none.
        long index = ctx.update("fingerprint", cv, "_id=" + _id + " AND username=?", new String[]{user.toLowerCase()});
        ctx.close();

        return index;
    }

    public long insertData(String messageId, String target, String title, String body, String webbody, String isLink, String LinkURI, String type, String imgntf, String NotifMessage, String isRead, String date) {

        SQLiteDatabase ctx = _openHelper.getWritableDatabase();

        if (ctx == null) return 0;

        ContentValues cv = new ContentValues();
        cv.put("messageId", messageId);
        cv.put("target", target);
        cv.put("title", title);
        cv.put("body", body);
        cv.put("webbody", webbody);
        cv.put("isLink", isLink);
        cv.put("LinkURI", LinkURI);
        cv.put("type", type);
        // Matches the imgntf column because SQLite column names ignore case.
        cv.put("imgNtf", imgntf);
        cv.put("NotifMessage", NotifMessage);
        cv.put("isRead", isRead);
        cv.put("date", date);

        // insert returns -1 on a constraint failure; 0 is returned only when no database was
        // obtained.
        long index = ctx.insert("notification", null, cv);
        ctx.close();

        return index;
    }

    public long insertCount(Integer count, String user) {

        SQLiteDatabase ctx = _openHelper.getWritableDatabase();

        if (ctx == null) return 0;

        ContentValues cv = new ContentValues();

        cv.put("count", count);
        cv.put("user", user.toLowerCase());

        long index = ctx.insert("count", null, cv);
        ctx.close();

        return index;
    }

    public long insertUser(String user) {

        SQLiteDatabase ctx = _openHelper.getWritableDatabase();

        if (ctx == null) return 0;

        ContentValues cv = new ContentValues();
        cv.put("username", user.toLowerCase());

        long index = ctx.insert("user", null, cv);
        ctx.close();

        return index;
    }

    public long updateCount(long _id, long count, String user) {

        SQLiteDatabase ctx = _openHelper.getWritableDatabase();

        if (ctx == null) return 0;

        ContentValues cv = new ContentValues();
        cv.put("_id", _id);
        cv.put("count", count);
        cv.put("user", user.toLowerCase());

        // Returns the number of rows changed; it is 0 when _id and user do not match the same row.
        long index = ctx.update("count", cv, "_id=" + _id + " AND user=?", new String[]{user.toLowerCase()});
        ctx.close();

        return index;
    }

    public Cursor loadnotification(long id) {
        SQLiteDatabase ctx = _openHelper.getWritableDatabase();

        if (ctx == null) return null;

        String selectQuery = "SELECT * FROM notification WHERE _id = '" + id + "'";
        Cursor c = ctx.rawQuery(selectQuery, null);

        return c;
    }

    public long readnotification(long _id, String isRead) {

        SQLiteDatabase ctx = _openHelper.getWritableDatabase();

        if (ctx == null) return 0;

        ContentValues cv = new ContentValues();
        cv.put("isRead", isRead);

        long index = ctx.update("notification", cv, "_id = ?", new String[]{String.valueOf(_id)});
        ctx.close();

        return index;
    }

    public long readallnotification(String isRead) {

        SQLiteDatabase ctx = _openHelper.getWritableDatabase();

        if (ctx == null) return 0;

        ContentValues cv = new ContentValues();
        cv.put("isRead", isRead);

        // No WHERE clause, so every notification row for every target is marked.
        long index = ctx.update("notification", cv, null, null);
        ctx.close();

        return index;
    }

    public void delete(long id) {
        SQLiteDatabase ctx = _openHelper.getWritableDatabase();

        if (ctx == null) return;

        String _id = String.valueOf(id);

        ctx.delete("notification",
                "_id = ?",
                new String[]{_id});
        ctx.close();
    }

    public void deleteAll() {
        SQLiteDatabase ctx = _openHelper.getWritableDatabase();

        if (ctx == null) return;

        // Removes all notification rows, whatever their target.
        ctx.delete("notification", null, null);
        ctx.close();
    }

}
