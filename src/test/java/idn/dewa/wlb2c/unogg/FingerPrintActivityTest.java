/*
 * Tests the fingerprint screen against Robolectric's fingerprint shadow. Before each test the
 * sensor reports hardware with one enrolled finger, and a username and password are stored. The
 * tests cover the warning shown with no enrolled finger, a login with the stored password after a
 * match, and the count of tries left, lockout and countdown after failures.
 */
package idn.dewa.wlb2c.unogg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import org.robolectric.shadow.api.Shadow;
import android.os.Looper;
import android.widget.TextView;

import idn.dewa.wlb2c.unogg.utils.PreferenceConnector;
import idn.dewa.wlb2c.unogg.utils.SecureHelper;

import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

@RunWith(RobolectricTestRunner.class)
public class FingerPrintActivityTest {

    private ShadowFingerprintManager sensor;

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void sensor() {
        Context context = RuntimeEnvironment.getApplication();
        // The shadow lets each test set hardware and enrollment state and fire authentication
        // results.
        sensor = Shadow.extract(context.getSystemService(Context.FINGERPRINT_SERVICE));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        PreferenceConnector.writeString(context, "USERNAME", "budi");
        // The password comes first and the username second.
        new SecureHelper(context).secureCredentials("rahasia123", "budi");
    }

    private String message(FingerPrintActivity activity) {
        // Reads the snackbar's text view from the window's decor view.
        return ((TextView) activity.getWindow().getDecorView()
                .findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    @Test
    public void noEnrolledFingerShowsTheWarning() {
        sensor.setDefaultFingerprints(0);
        Robolectric.buildActivity(FingerPrintActivity.class).setup();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_setting));
    }

    @Test
    public void recognisedFingerLogsInWithTheStoredPassword() {
        FingerPrintActivity activity = Robolectric.buildActivity(FingerPrintActivity.class).setup().get();
        // The success callback is posted; idling runs it, including the login call with the stored
        // password.
        sensor.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowseActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("loginprompt").contains("user=budi&token="));
        assertEquals("rahasia123", next.getStringExtra("Password"));
    }

    @Test
    public void unrecognisedFingerTellsTheTriesLeftThenLocksOut() {
        FingerPrintActivity activity = Robolectric.buildActivity(FingerPrintActivity.class).setup().get();
        sensor.authenticationFails();
        shadowOf(Looper.getMainLooper()).idle();
        // One failure leaves 4 tries. Four more, five in all, trigger the lockout.
        assertEquals(activity.getString(R.string.fingerprint_err_not_recognized, 4), message(activity));

        for (int i = 0; i < 4; i++) {
            sensor.authenticationFails();
        }
        shadowOf(Looper.getMainLooper()).idle();
        TextView txtMessage = activity.findViewById(R.id.txt_message);
        // The countdown is formatted with 0 and 30. After 10 s of looper time it shows 0 and 20,
        // and at 30 s in all it returns to the scan prompt.
        assertEquals(activity.getString(R.string.fingerprintTryIn, 0, 30), txtMessage.getText().toString());
        assertEquals(activity.getString(R.string.fingerprint_err_too_many_tries), message(activity));

        // idleFor moves the paused looper's clock forward and runs timed callbacks without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(activity.getString(R.string.fingerprintTryIn, 0, 20), txtMessage.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(activity.getString(R.string.fingerprint_scan), txtMessage.getText().toString());
    }
}
