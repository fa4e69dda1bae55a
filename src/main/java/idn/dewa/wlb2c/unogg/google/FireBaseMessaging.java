package idn.dewa.wlb2c.unogg.google;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import idn.dewa.wlb2c.unogg.MainActivity;
import idn.dewa.wlb2c.unogg.R;
import idn.dewa.wlb2c.unogg.enumCol.NotificationType;
import idn.dewa.wlb2c.unogg.mime.CursorUtils;
import idn.dewa.wlb2c.unogg.storage.IDGGDB;
import idn.dewa.wlb2c.unogg.storage.notification.Notification;
import idn.dewa.wlb2c.unogg.storage.notification.NotificationDataSource;
import idn.dewa.wlb2c.unogg.utils.PreferenceConnector;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Random;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Handles incoming data messages. Each one is saved for its target user in two stores, may raise a
 * system notification, and always ends with a "NewNotif" broadcast.
 */
public class FireBaseMessaging extends FirebaseMessagingService {

    private static final String TAG = "FireBaseMessaging";
    public static final String MESSAGING_ACTION = "MESSAGING_ACTION";
    private LocalBroadcastManager broadcaster;
    Context context;
    Cursor c;
    int count;
    private Map<String, String> data;
    static String user;
    static String lastuser;
    private NotificationManager notificationManager;
    static String status;

    public FireBaseMessaging() {
    }

    //Setup broadcaster and notification channel
    @Override
    public void onCreate() {
        // The "1" channel must exist before any notify() on API 26+, since both buildNotif
        // variants post to it.
        broadcaster = LocalBroadcastManager.getInstance(this);
        createNotificationChannel();
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // handleNotif, saveDataToDb and isFilterActive read these fields, so they must be set
        // first for every message.
        data = remoteMessage.getData();
        context = this;
        count = 0;
        // A message without a data payload skips storage and notification, but the "NewNotif"
        // broadcast still goes out.
        if (data.size() > 0) {
            String filterType = getFilterType(data.get("type"));
            // getFilterType maps bonus, info and promotion to PROMOTION and any other type to
            // EMPTY. So handleNotif can only show a notification for those three types.
            handleNotif(filterType, isFilterActive(NotificationType.fromString(filterType)));

            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT makes every MainActivity PendingIntent here
            // the same one. The last one created replaces the extras of earlier ones.
            final PendingIntent pendingIntent = PendingIntent.getActivity(this,
                    0 /*Request code*/, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            Random rand = new Random();
            // Random id in [0, 60000); a repeated id replaces the notification already shown under
            // it.
            int n = rand.nextInt(60000);

            String target = data.get("target").toLowerCase();
            String imageNotif = data.get("imgntf");
            String notifMessage = data.get("NotifMessage");

            // status stays null until notifStatus is called; it is treated as "OFF", which allows
            // notifications here.
            if (status == null) {
                status = "OFF";
            }
            // An empty target means every stored user. The message is saved once per user name
            // (cursor column 1) and no system notification is shown.
            if ("".equals(target)) {
                ArrayList<String> listUser = new ArrayList<>();
                IDGGDB idggdb = new IDGGDB(context);
                idggdb.openDatabase();
                c = idggdb.getAllUser();
                if (c.getCount() > 0) {
                    for (Cursor row : CursorUtils.iterate(c)) {
                        String user = row.getString(1);
                        listUser.add(user);
                    }
                }
                c.close();
                idggdb.close();
                for (String target2 : listUser) {
                    saveDataToDb(data, target2, imageNotif, notifMessage);
                }
            } else {
                // Bonus, info and promotion types are shown by handleNotif instead, so only other
                // types are shown here, and only while status is "OFF".
                if (status.equals("OFF") && !filterType.equals(NotificationType.PROMOTION.toString())) {
                    //Set Custom Notification
                    NotificationCompat.Builder notif = buildNotif(data,pendingIntent);
                    //BUILD Notif
                    notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.notify(n, notif.build());
                }
                //SAVE Parameter Notif To Sqlite Here
                saveDataToDb(data, target, imageNotif, notifMessage);
            }
        }
        //BROADCASTING RECEIVER
        Intent intentm = new Intent("NewNotif");
        intentm.putExtra("isNew", true);
        broadcaster.sendBroadcast(intentm);
    }

    /**
     * Inserts the message as unread and raises the stored unread counter by one, then sets the
     * launcher badge to it.
     */
    private void saveDataToDb(Map<String, String> data, String target, String imageNotif, String notifMessage) {
        String title = data.get("title");
        String body = data.get("body");
        // A missing webbody is stored as the text "null" here, but as "" by setNotificationData.
        String webbody = data.containsKey("webbody") ? data.get("webbody") : "null";
        String isLink = data.get("isLink");
        String linkUri = data.get("LinkURI");
        String messageid = data.get("messageID");
        String type = data.get("type").toLowerCase();
        IDGGDB idggdb = new IDGGDB(context);
        idggdb.openDatabase();
        idggdb.insertData(messageid, target, title, body, webbody, isLink, linkUri, type, imageNotif, notifMessage, "false", getCurrentDate());
        c = idggdb.getCount();
        // With no counter row yet, a row with 1 is created and the badge is left unchanged.
        // Otherwise e.g. a stored 4 becomes 5 and the badge shows 5.
        if (c.getCount() == 0) {
            idggdb.insertCount(1, target);
        } else {
            if (c.moveToFirst()) {
                count = c.getInt(1);
                count = count + 1;
                idggdb.updateCount(c.getInt(0), count, target);
                ShortcutBadger.applyCount(getApplicationContext(), count);
            }
        }
        c.close();
        idggdb.close();
    }

    /**
     * The comparison is case-sensitive, e.g. a type equal to INFO's string gives PROMOTION, and
     * any other string gives EMPTY.
     */
    private String getFilterType(String notifType) {
        return !(notifType.equals(NotificationType.BONUS.toString()) ||
                notifType.equals(NotificationType.INFO.toString()) ||
                notifType.equals(NotificationType.PROMOTION.toString())) ?
                NotificationType.EMPTY.toString() :
                NotificationType.PROMOTION.toString();
    }

    /**
     * Only PROMOTION can be filtered, via the "FILTER_PROMO" preference, which defaults to false.
     * All other types are never filtered.
     */
    private boolean isFilterActive(NotificationType notifType) {
        switch (notifType) {
            case PROMOTION:
                return PreferenceConnector.readBoolean(context, "FILTER_PROMO", false);
            case INFO:
                return false;
            case BONUS:
                return false;
            default:
                return false;
        }
    }

    /**
     * Saves the message to the NotificationDataSource store. For an empty target, the same object
     * is re-labelled and inserted once per user.
     */
    private void handleNotif(String type, boolean isActive) {
        Notification notif = setNotificationData(data);

        Random rand = new Random();
        int n = rand.nextInt(60000);

        NotificationDataSource dataSource = new NotificationDataSource(this);
        dataSource.open();

        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("IsCliked", "true");
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                0 /*Request code*/, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        if ("".equalsIgnoreCase(notif.getUsername())) {
            List<String> userName = dataSource.getAllUser();
            for (String user : userName) {
                notif.setUsername(user);
                dataSource.insertNotification(notif);
            }
            dataSource.close();
        } else {
            // A notification is shown only when the promo filter is off and the type maps to
            // PROMOTION.
            if (!isActive) {
                if (type.equals(NotificationType.PROMOTION.toString())) {
                    NotificationCompat.Builder notifBuilder = buildNotif(notif, pendingIntent);
                    notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.notify(n, notifBuilder.build());
                }
            }
            dataSource.insertNotification(notif);
            dataSource.close();
        }
    }

    /**
     * Downloads the image synchronously. onMessageReceived runs off the main thread, so the
     * blocking call is allowed there. A null bitmap gives no large icon and no big-picture style.
     */
    private NotificationCompat.Builder buildNotif(Map<String, String> data, PendingIntent pendingIntent) {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "1");
        Bitmap pic = getBitmapfromUrl(data.get("imgntf"));
        notificationBuilder.setSmallIcon(R.drawable.app_notification);
        notificationBuilder.setLargeIcon(pic);
        notificationBuilder.setContentTitle(data.get("title"));
        notificationBuilder.setContentText(data.get("NotifMessage"));
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setColor(0xFF264361);
        // Milliseconds: wait 0, vibrate 100, pause 200, vibrate 300. On API 26+ the channel's
        // settings apply in place of these and the sound.
        notificationBuilder.setVibrate(new long[]{0, 100, 200, 300});
        notificationBuilder.setNumber(1);
        notificationBuilder.setSound(Uri.parse("android.resource://idn.dewa.wlb2c.unogg/" + R.raw.notification));
        notificationBuilder.setContentIntent(pendingIntent);
        //BIG PICTURE
        if (pic != null) {
            NotificationCompat.BigPictureStyle bigPicStyle = new NotificationCompat.BigPictureStyle();
            bigPicStyle.setSummaryText(data.get("NotifMessage"));
            bigPicStyle.bigPicture(pic);
            notificationBuilder.setStyle(bigPicStyle);
        }
        return notificationBuilder;
    }

    /**
     * Same as the map variant, but reads the saved Notification and uses R.drawable.icon.
     */
    private NotificationCompat.Builder buildNotif(Notification notifData, PendingIntent pendingIntent) {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "1");
        Bitmap pic = getBitmapfromUrl(notifData.getNotifImage());
        notificationBuilder.setSmallIcon(R.drawable.icon);
        notificationBuilder.setLargeIcon(pic);
        notificationBuilder.setContentTitle(notifData.getTitle());
        notificationBuilder.setContentText(notifData.getNotifMessage());
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setColor(0xFF264361);
        notificationBuilder.setVibrate(new long[]{0, 100, 200, 300});
        notificationBuilder.setNumber(1);
        notificationBuilder.setSound(Uri.parse("android.resource://idn.dewa.wlb2c.unogg/" + R.raw.notification));
        notificationBuilder.setContentIntent(pendingIntent);
        //BIG PICTURE
        if (pic != null) {
            NotificationCompat.BigPictureStyle bigPicStyle = new NotificationCompat.BigPictureStyle();
            bigPicStyle.setSummaryText(notifData.getNotifMessage());
            bigPicStyle.bigPicture(pic);
            notificationBuilder.setStyle(bigPicStyle);
        }
        return notificationBuilder;
    }

    private ArrayList<String> getPredictFilter(String key) {
        String listJson = PreferenceConnector.readString(context, key, "");
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<String>>() {
        }.getType();
        ArrayList<String> listConverted = gson.fromJson(listJson, type);
        return listConverted;
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // The id "1" must match the channel id passed to both builders.
            NotificationChannel channel = new NotificationChannel("1", name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private String checkRUNING() {
        SharedPreferences pref = getSharedPreferences("true", Context.MODE_PRIVATE);
        String status = pref.getString("RUNNING", "0");
        return status;
    }

    /**
     * Returns null on any failure, including a null or malformed URL, an I/O error or undecodable
     * data. Callers treat null as no picture.
     */
    public Bitmap getBitmapfromUrl(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return bitmap;

        } catch (Exception e) {
            e.printStackTrace();
            return null;

        }
    }

    /**
     * Static, so one value is shared across all service instances; "OFF" lets onMessageReceived
     * show notifications.
     */
    public static void notifStatus(String notifStat) {
        status = notifStat;
    }

    public static void setUser(String gotUser) {
        user = gotUser;
    }

    public static void setLastUser(String gotUser) {
        lastuser = gotUser;
    }

    @SuppressLint("SimpleDateFormat")
    private String getCurrentDate() {
        String format = "yyyy/MM/dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(Calendar.getInstance().getTime());
    }

    private Notification setNotificationData(Map<String, String> data) {
        Notification notif = new Notification();
        notif.setUsername(data.get("target").toLowerCase());
        notif.setTitle(data.get("title"));
        notif.setBody(data.get("body"));
        notif.setWebBody(data.containsKey("webbody") ? data.get("webbody") : "");
        // Boolean.valueOf gives true only for "true" in any case; a missing or other value gives
        // false.
        notif.setIsLink(Boolean.valueOf(data.get("isLink")));
        notif.setLinkUri(data.get("LinkURI"));
        notif.setMessageId(data.get("messageID"));
        notif.setNotifMessage(data.get("NotifMessage"));
        notif.setNotifType(data.get("type").toLowerCase());
        notif.setNotifImage(data.get("imgntf"));
        notif.setDate(getCurrentDate());
        notif.setIsRead(false);
        return notif;
    }
}
