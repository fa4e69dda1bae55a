package idn.dewa.wlb2c.unogg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import idn.dewa.wlb2c.unogg.storage.IDGGDB;
import idn.dewa.wlb2c.unogg.storage.notification.Notification;
import idn.dewa.wlb2c.unogg.storage.notification.NotificationDataSource;
import idn.dewa.wlb2c.unogg.utils.PreferenceConnector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Each test starts with one logged-in user, who is written to preferences and registered in
 * IDGGDB.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private Context context;

    /**
     * Both steps are needed because the tests expect a push with an empty target to reach every
     * user registered in IDGGDB.
     */
    @Before
    public void user() {
        context = RuntimeEnvironment.getApplication();
        PreferenceConnector.writeString(context, "USERNAME", "budi");
        new IDGGDB(context).insertUser("budi");
    }

    /**
     * Counts a user's notifications through NotificationDataSource and asserts that IDGGDB holds
     * the same number, so both stores are checked on each call.
     */
    private int stored(String user) {
        NotificationDataSource dataSource = new NotificationDataSource(context);
        dataSource.open();
        int count = dataSource.getAllNotif(user).size();
        dataSource.close();
        // getData takes no user, so the static user must be set before it is called.
        IDGGDB.setUser(user);
        Cursor cursor = new IDGGDB(context).getData();
        assertEquals(count, cursor.getCount());
        cursor.close();
        return count;
    }

    /**
     * Counts the notifications posted so far, as recorded by Robolectric's NotificationManager
     * shadow.
     */
    private int posted() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    @Test
    public void pushIsStoredNotifiedAndRaisesTheBadge() {
        NotifActivity screen = Robolectric.buildActivity(NotifActivity.class).setup().get();
        TextView badge = screen.findViewById(R.id.txt_badge);
        assertEquals(View.GONE, badge.getVisibility());

        // The target differs from the username only in case, and the assertions below expect the
        // push to be stored for that user anyway.
        Push.send("Budi", "promotion", "m1");
        // The badge is expected to update through the main looper, so queued work runs before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, stored("budi"));
        assertEquals(1, posted());
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
    }

    @Test
    public void stoppedScreenLeavesItsBadgeUntilItIsBack() {
        ActivityController<NotifActivity> screen = Robolectric.buildActivity(NotifActivity.class).setup();
        TextView badge = screen.get().findViewById(R.id.txt_badge);
        // The screen is stopped before the push, so its badge must stay hidden until the screen
        // comes back.
        screen.pause().stop();

        Push.send("budi", "promotion", "m1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, badge.getVisibility());

        // Restarting and resuming the screen is expected to re-read the unread count.
        screen.restart().resume();
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
    }

    @Test
    public void otherTypeIsNotifiedOnceAndEmptyTargetGoesToEveryKnownUser() {
        Push.send("budi", "news", "m1");
        // A push whose type is not promotion still posts exactly one notification.
        assertEquals(1, posted());

        // A second user is registered so that the empty-target push below can be seen to reach
        // both users.
        new IDGGDB(context).insertUser("sari");
        Push.send("sari", "info", "m2");
        Push.send("", "news", "m3");
        assertEquals(2, stored("budi"));
        assertEquals(2, stored("sari"));
        // Three pushes give two posted notifications here, so not every stored push is posted.
        assertEquals(2, posted());
    }

    @Test
    public void listShowsItAndDetailMarksItReadAndOpensTheLink() {
        Push.send("budi", "promotion", "m1");
        NotifActivity list = Robolectric.buildActivity(NotifActivity.class).setup().get();
        ListView listView = list.findViewById(R.id.listview);
        // A null convertView makes the adapter inflate a fresh row.
        View row = listView.getAdapter().getView(0, null, listView);
        assertEquals("Bonus Deposit", ((TextView) row.findViewById(R.id.txt_title)).getText().toString());

        // The click is expected to start the detail screen, and its intent is replayed into a new
        // DetailNotifActivity.
        row.findViewById(R.id.layout_row).performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        DetailNotifActivity screen = Robolectric.buildActivity(DetailNotifActivity.class, detail).setup().get();
        assertEquals("Bonus 10% untuk deposit hari ini",
                ((TextView) screen.findViewById(R.id.notif_content)).getText().toString());
        NotificationDataSource dataSource = new NotificationDataSource(context);
        dataSource.open();
        // Opening the detail is expected to mark the only notification read.
        assertEquals(0, dataSource.countAllUnreadNotif("budi"));
        dataSource.close();

        View link = screen.findViewById(R.id.btn_link);
        assertEquals(View.VISIBLE, link.getVisibility());
        link.performClick();
        // The link opens through a chooser, and the target intent is carried in EXTRA_INTENT.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals("https://api.backend.example/promotion",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
    }

    @Test
    public void rowReusedForAnUnreadNotificationIsNotShadedAsRead() {
        Push.send("budi", "news", "m1");
        Push.send("budi", "news", "m2");
        NotificationDataSource dataSource = new NotificationDataSource(context);
        dataSource.open();
        dataSource.updateIsRead("m1");
        dataSource.close();
        ListView listView = Robolectric.buildActivity(NotifActivity.class).setup().get().findViewById(R.id.listview);
        ListAdapter adapter = listView.getAdapter();
        // The read row's position is taken from the adapter rather than assumed, so the test does
        // not depend on list order.
        int read = ((Notification) adapter.getItem(0)).getIsRead() ? 0 : 1;

        View row = adapter.getView(read, null, listView);
        assertNotNull(row.findViewById(R.id.layout_row).getBackground());
        // The same view is reused as convertView for the unread row, and its shade must be cleared
        // rather than carried over.
        row = adapter.getView(1 - read, row, listView);
        assertNull(row.findViewById(R.id.layout_row).getBackground());
    }
}
