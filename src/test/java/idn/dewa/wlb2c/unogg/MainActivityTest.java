/*
 * Gives the device a known ANDROID_ID, launches MainActivity, and expects the login screen to
 * start. It also expects two backend records carrying that id, a register action sent to
 * mime_device.php and a devicetype action.
 */
package idn.dewa.wlb2c.unogg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Test
    public void startRegistersTheDeviceAndOpensTheLoginScreen() throws Exception {
        // A fixed id lets the records be matched to this run.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "dev-42");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The calls may finish after setup returns, so the record is polled for up to ten seconds.
        Backend.awaitRecord("api.backend.example /external/mime_device.php", "\"action\":\"register\"", "dev-42");
        Backend.awaitRecord("\"action\":\"devicetype\"", "dev-42");
    }
}
