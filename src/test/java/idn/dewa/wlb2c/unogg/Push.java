package idn.dewa.wlb2c.unogg;

import com.google.firebase.messaging.RemoteMessage;

import idn.dewa.wlb2c.unogg.google.FireBaseMessaging;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;

/** Hands a push message to FireBaseMessaging as the host does. */
public final class Push {

    private Push() {
    }

    /**
     * Builds the data payload that FireBaseMessaging reads and calls onMessageReceived directly.
     * Title, body and link are fixed, and the tests assert on these strings.
     */
    public static void send(String target, String type, String messageId) {
        Map<String, String> data = new HashMap<>();
        data.put("target", target);
        data.put("title", "Bonus Deposit");
        data.put("body", "Bonus 10% untuk deposit hari ini");
        data.put("NotifMessage", "Bonus 10% hari ini");
        data.put("type", type);
        data.put("messageID", messageId);
        data.put("LinkURI", "https://api.backend.example/promotion");
        data.put("isLink", "true");
        data.put("imgntf", "");
        Robolectric.buildService(FireBaseMessaging.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("123456789012@gcm.googleapis.com").setData(data).build());
    }
}
