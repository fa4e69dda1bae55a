package idn.dewa.wlb2c.unogg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import idn.dewa.wlb2c.unogg.settingActivity.SettingAccActivity;
import idn.dewa.wlb2c.unogg.settingActivity.SettingsActivity;
import idn.dewa.wlb2c.unogg.storage.notification.NotificationDataSource;
import idn.dewa.wlb2c.unogg.utils.PreferenceConnector;
import idn.dewa.wlb2c.unogg.utils.SecureHelper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Context context;

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void user() {
        context = RuntimeEnvironment.getApplication();
        PreferenceConnector.writeString(context, "USERNAME", "budi");
        // The device reports a sensor with one enrolled finger, so fingerprint setup is offered.
        ShadowFingerprintManager sensor = Shadow.extract(context.getSystemService(Context.FINGERPRINT_SERVICE));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
    }

    /**
     * Acts on the newest alert dialog, so each call answers the dialog opened last.
     */
    private void submitPassword(String password) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edit_password)).setText(password);
        dialog.findViewById(R.id.btn_submit).performClick();
    }

    private boolean remembered() {
        return PreferenceConnector.readBoolean(context, "REMEMBER_ME", false);
    }

    @Test
    public void accountRowOpensAccountSettings() {
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        screen.findViewById(R.id.layout_row_account).performClick();
        assertEquals(SettingAccActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rememberPasswordIsCheckedAgainstTheBackend() {
        SettingAccActivity screen = Robolectric.buildActivity(SettingAccActivity.class).setup().get();
        // Turning on remember-password opens the password dialog. An empty or wrong password must
        // leave the flag off, and only the last password is expected to be accepted.
        screen.findViewById(R.id.swtch_remember_pass).performClick();
        submitPassword("");
        assertFalse(remembered());
        submitPassword("salah");
        assertFalse(remembered());
        submitPassword("rahasia123");
        assertTrue(remembered());

        // A fresh login screen is expected to prefill the stored username and password.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("budi", ((EditText) login.findViewById(R.id.edit_username)).getText().toString());
        assertEquals("rahasia123", ((EditText) login.findViewById(R.id.edit_password)).getText().toString());

        // Deleting the password clears the flag and the stored credentials, which then read back
        // as an empty string.
        screen.findViewById(R.id.txt_delete_password).performClick();
        assertFalse(remembered());
        assertEquals("", new SecureHelper(context).getCredentials("budi"));
    }

    @Test
    public void fingerprintIsSetThenDeleted() {
        SettingAccActivity screen = Robolectric.buildActivity(SettingAccActivity.class).setup().get();
        // Fingerprint setup also asks for the password and stores it as the user's credentials.
        screen.findViewById(R.id.btn_set_fingerprint).performClick();
        submitPassword("rahasia123");
        assertTrue(PreferenceConnector.readBoolean(context, "FINGERPRINT_ACTIVE", false));
        assertEquals("rahasia123", new SecureHelper(context).getCredentials("budi"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The login screen shows the fingerprint button only while fingerprint login is active.
        assertEquals(View.VISIBLE, login.findViewById(R.id.btn_fingerprint).getVisibility());

        screen.findViewById(R.id.txt_delete_fingerprint).performClick();
        assertFalse(PreferenceConnector.readBoolean(context, "FINGERPRINT_ACTIVE", false));
        assertEquals("", new SecureHelper(context).getCredentials("budi"));
    }

    @Test
    public void promotionFilterStopsThePromotionNotification() {
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // With the promotion filter on, a promotion push is still stored but is not posted.
        screen.findViewById(R.id.swtch_filter_promo).performClick();

        Push.send("budi", "promotion", "m1");
        assertEquals(0, shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        NotificationDataSource dataSource = new NotificationDataSource(context);
        dataSource.open();
        assertEquals(1, dataSource.getAllNotif("budi").size());
        dataSource.close();
    }
}
