package idn.dewa.wlb2c.unogg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.provider.FirebaseInitProvider;

import idn.dewa.wlb2c.unogg.google.FireBaseIDService;
import idn.dewa.wlb2c.unogg.google.FireBaseMessaging;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushServicesTest {

    @BeforeClass
    public static void backend() throws Exception {
        // The backend starts once for the class, and the token refresh sends to it.
        Backend.start();
    }

    @Test
    public void tokenRefreshKeepsTheTokenAndSendsIt() throws Exception {
        // the host starts the manifest's FirebaseInitProvider before the app's code runs
        Robolectric.buildContentProvider(FirebaseInitProvider.class).create("idn.dewa.wlb2c.unogg.firebaseinitprovider");
        Application app = RuntimeEnvironment.getApplication();
        // Firebase's own token store, as the host leaves it after registering the app
        app.getSharedPreferences("com.google.android.gms.appid", 0).edit()
                .putString("|T|123456789012|*", "{\"token\":\"tok-7\",\"appVersion\":\"2\",\"timestamp\":"
                        + System.currentTimeMillis() + "}").commit();

        // The token is expected to be read from Firebase's store and saved under regId in the
        // androidrace preferences.
        Robolectric.buildService(FireBaseIDService.class).create().get().onTokenRefresh();

        assertEquals("tok-7", app.getSharedPreferences("androidrace", 0).getString("regId", null));
        // This waits until the backend records a request carrying the token and the firebase
        // action, since the send can finish after onTokenRefresh returns.
        Backend.awaitRecord("api.cloud.example /external/mime_device.php", "\"token\":\"tok-7\"", "\"action\":\"firebase\"");
    }

    @Test
    public void bootStartsTheMessagingService() {
        Application app = RuntimeEnvironment.getApplication();
        // The boot broadcast reaches its receiver only when the main looper runs.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(FireBaseMessaging.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
