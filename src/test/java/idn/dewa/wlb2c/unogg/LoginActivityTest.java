/*
 * Tests LoginActivity against the running backend. The helper builds a fresh activity, fills both
 * fields and clicks login. Cases cover a successful login and its single user row, remember-me
 * expiry, a wrong password, an empty field, and BrowseActivity leading to the error screen while
 * the backend is down.
 */
package idn.dewa.wlb2c.unogg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.TextView;

import idn.dewa.wlb2c.unogg.storage.IDGGDB;
import idn.dewa.wlb2c.unogg.utils.PreferenceConnector;
import idn.dewa.wlb2c.unogg.utils.SecureHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    private LoginActivity login(String user, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit_username)).setText(user);
        ((EditText) activity.findViewById(R.id.edit_password)).setText(password);
        // The click runs the login at once, so its outcome can be checked straight after.
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    @Test
    public void rightPasswordOpensTheSiteWithTheLoginPrompt() {
        LoginActivity activity = login("budi", "rahasia123");

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowseActivity.class.getName(), next.getComponent().getClassName());
        // The prompt URL comes from the backend with the user and a token in its query.
        assertTrue(next.getStringExtra("loginprompt").startsWith("https://api.backend.example/masuk2.php?id=849&user=budi&token="));
        assertEquals("budi", next.getStringExtra("Username"));
        assertTrue(activity.isFinishing());

        // A second login with different letter case must not add a second user row.
        login("Budi", "rahasia123");
        Cursor users = new IDGGDB(activity).getAllUser();
        assertEquals(1, users.getCount());
        users.close();
    }

    @Test
    public void rememberedPasswordIsFilledOnlyUntilItsDueDate() {
        Context context = RuntimeEnvironment.getApplication();
        SecureHelper secureHelper = new SecureHelper(context);
        PreferenceConnector.writeString(context, "USERNAME", "budi");
        secureHelper.secureCredentials("rahasia123", "budi");
        // setDueDate(-1) is expected to give a date already past, so the password field must stay
        // empty.
        secureHelper.updateRememberPref(true, secureHelper.setDueDate(-1), 7);

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("", ((EditText) activity.findViewById(R.id.edit_password)).getText().toString());
    }

    @Test
    public void wrongPasswordIsTold() {
        LoginActivity activity = login("budi", "salah");

        assertNull(shadowOf(activity).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Compared upper-cased, as the dialog upper-cases its message.
        assertEquals(activity.getString(R.string.err_invalid_login).toUpperCase(),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void emptyFieldIsRefused() {
        LoginActivity activity = login("budi", "");

        assertNull(shadowOf(activity).getNextStartedActivity());
        // An empty password only shows a toast; nothing is started.
        assertEquals(activity.getString(R.string.err_field_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withTheBackendDownTheBrowserLeadsToTheErrorScreen() throws Exception {
        // With the server stopped and tasks running inline, BrowseActivity's background call fails
        // during setup. The test expects ErrorActivity with ERROR set to "CONNECTION".
        Backend.stop();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try {
            Intent intent = new Intent().putExtra("loginprompt", "x").putExtra("Username", "budi");
            BrowseActivity activity = Robolectric.buildActivity(BrowseActivity.class, intent).setup().get();

            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(ErrorActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("CONNECTION", next.getStringExtra("ERROR"));
            assertTrue(activity.isFinishing());
        } finally {
            // Restarted even on failure, since the other tests expect the server up.
            Backend.start();
        }
    }
}
