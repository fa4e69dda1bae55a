package idn.dewa.wlb2c.unogg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import idn.dewa.wlb2c.unogg.storage.IDGGDB;
import idn.dewa.wlb2c.unogg.storage.navigation.Navigation;
import idn.dewa.wlb2c.unogg.storage.navigation.NavigationDataSource;
import idn.dewa.wlb2c.unogg.storage.notification.Notification;
import idn.dewa.wlb2c.unogg.storage.notification.NotificationDataSource;
import idn.dewa.wlb2c.unogg.utils.PreferenceConnector;
import idn.dewa.wlb2c.unogg.utils.SecureHelper;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Only user, message id, title and date are set, and all other fields stay at their defaults.
     */
    private static Notification notif(String user, String messageId, String date) {
        Notification notif = new Notification();
        notif.setUsername(user);
        notif.setMessageId(messageId);
        notif.setTitle("title " + messageId);
        notif.setDate(date);
        return notif;
    }

    @Test
    public void notificationsAreKeptPerUserNewestFirstAndReadByMessage() {
        NotificationDataSource dataSource = new NotificationDataSource(context);
        dataSource.open();
        dataSource.insertNotification(notif("budi", "m1", "2026/12/01 10:00:00"));
        dataSource.insertNotification(notif("budi", "m2", "2026/12/02 10:00:00"));
        dataSource.insertNotification(notif("sari", "m3", "2026/12/03 10:00:00"));

        // The query uses a different case from the stored user, and newest-first order by date is
        // expected.
        List<Notification> budi = dataSource.getAllNotif("Budi");
        assertEquals(Arrays.asList("m2", "m1"), Arrays.asList(budi.get(0).getMessageId(), budi.get(1).getMessageId()));
        assertEquals(2, dataSource.countAllUnreadNotif("budi"));
        // updateIsRead takes a message id, not a user. m1 is second in the newest-first list.
        dataSource.updateIsRead("m1");
        assertEquals(1, dataSource.countAllUnreadNotif("budi"));
        assertTrue(dataSource.getAllNotif("budi").get(1).getIsRead());
        assertEquals(1, dataSource.countAllUnreadNotif("sari"));
        // Each user is expected once, in this order.
        assertEquals(Arrays.asList("budi", "sari"), dataSource.getAllUser());
        dataSource.close();
    }

    /**
     * Reads SQLiteDatabase's static list of open databases through reflection, to detect
     * connections left open.
     */
    private static int openDatabases() {
        List<SQLiteDatabase> active = ReflectionHelpers.callStaticMethod(SQLiteDatabase.class, "getActiveDatabases");
        return active.size();
    }

    @Test
    public void perUserNotificationTableIsReadAndLeftClosed() throws Exception {
        IDGGDB idggdb = new IDGGDB(context);
        idggdb.CreateNotifDb(context, "budi");
        // The baseline is taken after the table exists, so only the calls below are checked for
        // connections left open.
        int open = openDatabases();
        assertTrue(idggdb.isNotifEmpty(context, "budi"));
        // An empty table gives 0 as the last id.
        assertEquals(0, idggdb.getlastidnotif(context, "budi"));
        idggdb.InsertNotif(context, "budi", 1, "Bonus", "isi bonus", "1", "https://x.example/bonus", "m1");
        idggdb.InsertNotif(context, "budi", 2, "Berita", "isi berita", "0", "", "m2");

        assertEquals(2, idggdb.getlastidnotif(context, "budi"));
        // Rows come back as String arrays with the title at index 1, and the highest id comes
        // first.
        assertEquals("Berita", idggdb.readNotif(context, "budi", 10).get(0)[1]);
        assertEquals("Bonus", idggdb.nextNotif(context, "budi", 10, 1).get(0)[1]);
        // Marks id 1 read, which leaves one unread of two: CountNotif counts unread rows and
        // CountAllNotif counts all rows.
        idggdb.readednotif(context, "budi", 1);
        assertEquals("https://x.example/bonus", idggdb.loadnotif(context, "budi", 1)[3]);
        assertEquals(1, idggdb.CountNotif(context, "budi"));
        assertEquals(2, idggdb.CountAllNotif(context, "budi"));
        // None of the calls above may leave a database open.
        assertEquals(open, openDatabases());
    }

    @Test
    public void notificationRowIsReadBackById() {
        IDGGDB idggdb = new IDGGDB(context);
        // insertData returns the row id, which get uses to read the row back as ContentValues.
        long id = idggdb.insertData("m1", "budi", "Bonus", "isi bonus", "", "true", "", "news", "https://x.example/a.png", "", "false", "2026/12/01 10:00:00");
        assertEquals("Bonus", idggdb.get(id).getAsString("title"));
        assertEquals("isi bonus", idggdb.get(id).getAsString("message"));
    }

    @Test
    public void navigationIsLookedUpByNameAndRewrittenWithoutDoubles() {
        NavigationDataSource dataSource = new NavigationDataSource(context);
        dataSource.open();
        dataSource.insertNavigation(new Navigation("home", "/home.php", "https://x.example/home.svg"));
        dataSource.insertNavigation(new Navigation("deposit", "/deposit", "https://x.example/deposit.svg"));
        // Inserting the same name again replaces the earlier row, so names stay unique and the
        // later icon wins.
        dataSource.insertNavigation(new Navigation("home", "/home.php", "https://x.example/home2.svg"));

        assertEquals(Arrays.asList("deposit", "home"), dataSource.getNavigationName());
        assertEquals("/deposit", dataSource.getUrlByName("deposit"));
        assertEquals("https://x.example/home2.svg", dataSource.getIconUrlByName("home"));
        // An unknown name gives an empty string, not null.
        assertEquals("", dataSource.getUrlByName("vip"));
        dataSource.close();
    }

    @Test
    public void passwordIsKeptEncryptedPerUserUntilDeleted() throws Exception {
        SecureHelper secureHelper = new SecureHelper(context);
        secureHelper.secureCredentials("rahasia123", "budi");
        secureHelper.secureCredentials("mawar456", "sari");
        // Credentials are kept per user, and the lookup is expected to ignore the case of the
        // username.
        assertEquals("rahasia123", secureHelper.getCredentials("Budi"));
        assertEquals("mawar456", secureHelper.getCredentials("sari"));
        Cursor row = new IDGGDB(context).getUserFingerPrint("budi");
        row.moveToFirst();
        // The stored column must not contain the plain password.
        assertFalse(row.getString(row.getColumnIndexOrThrow("password")).contains("rahasia123"));
        row.close();

        // Adding 60000 ms absorbs the time that passes and any precision the format drops. For
        // example, 7 days less 500 ms is 604799500 ms, plus 60000 gives 604859500, and dividing by
        // 86400000 gives 7 rather than 6.
        String dueDate = secureHelper.setDueDate(7);
        long days = (new SimpleDateFormat(SecureHelper.DUE_DATE_FORMAT).parse(dueDate).getTime()
                - System.currentTimeMillis() + 60000) / 86400000L;
        assertEquals(7, days);
        secureHelper.updateRememberPref(true, dueDate, 7);
        assertTrue(PreferenceConnector.readBoolean(context, "REMEMBER_ME", false));
        assertEquals(dueDate, PreferenceConnector.readString(context, "REMEMBER_DUE_DATE", ""));

        // These defaults differ from the expected values, so the assertions pass only if
        // deleteData writes false and "" rather than leaving the keys absent.
        secureHelper.deleteData();
        assertEquals("", secureHelper.getCredentials("budi"));
        assertFalse(PreferenceConnector.readBoolean(context, "REMEMBER_ME", true));
        assertEquals("", PreferenceConnector.readString(context, "REMEMBER_DUE_DATE", null));
    }
}
