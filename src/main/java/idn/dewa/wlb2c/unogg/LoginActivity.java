/*
 * Shows the username and password form, with a fingerprint button that appears only when the
 * FINGERPRINT_ACTIVE preference is true, and refills the fields from stored credentials while
 * remember-me is still valid. A login click sends the package values from MainActivity, the typed
 * credentials and MainActivity.UID to Connection.getConfiguration. The returned string decides the
 * outcome: null or "0" shows the invalid-login dialog and "3" the maintenance dialog. Any other
 * value counts as success: the username is recorded in IDGGDB if absent, and BrowseActivity opens
 * with the result as "loginprompt" plus both credentials, while this screen finishes.
 */
package idn.dewa.wlb2c.unogg;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import idn.dewa.wlb2c.unogg.storage.IDGGDB;
import idn.dewa.wlb2c.unogg.utils.PreferenceConnector;
import idn.dewa.wlb2c.unogg.utils.SecureHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutionException;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText edtUsername, edtPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        edtUsername = findViewById(R.id.edit_username);
        edtPassword = findViewById(R.id.edit_password);
        Button btnLogin = findViewById(R.id.btn_login);
        Button btnFingerprint = findViewById(R.id.btn_fingerprint);

        btnLogin.setOnClickListener(this);
        btnFingerprint.setOnClickListener(this);
        // GONE rather than INVISIBLE, so the hidden button takes no layout space; a missing
        // preference reads as false.
        btnFingerprint.setVisibility(PreferenceConnector.readBoolean(this, "FINGERPRINT_ACTIVE", false)
                ? View.VISIBLE : View.GONE);

        // The password comes from SecureHelper keyed by the stored USERNAME; with no stored name
        // the lookup uses "".
        if (isRemembered()) {
            String username = PreferenceConnector.readString(this, "USERNAME", "");
            edtUsername.setText(username);
            edtPassword.setText(new SecureHelper(this).getCredentials(username));
        }
    }

    // REMEMBER_ME holds until REMEMBER_DUE_DATE
    private boolean isRemembered() {
        // With the flag off, the due date is never read or parsed.
        if (!PreferenceConnector.readBoolean(this, "REMEMBER_ME", false)) {
            return false;
        }
        try {
            String dueDate = PreferenceConnector.readString(this, "REMEMBER_DUE_DATE", "");
            // An empty or malformed due date throws ParseException and counts as not remembered.
            // The check is strict, so at the exact due instant the fields stay empty. Reading with
            // SecureHelper.DUE_DATE_FORMAT keeps the parse in step with however that helper writes
            // the date.
            return new Date().before(new SimpleDateFormat(SecureHelper.DUE_DATE_FORMAT).parse(dueDate));
        } catch (ParseException e) {
            return false;
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks from any other view fall through with no action.
        switch (view.getId()) {
            case R.id.btn_login:
                // Only the username is trimmed: "  " becomes "" and is refused, while spaces in a
                // password are kept and sent.
                String username = edtUsername.getText().toString().trim();
                String password = edtPassword.getText().toString();
                if ("".equals(username) || "".equals(password)) {
                    Toast.makeText(this, R.string.err_field_empty, Toast.LENGTH_SHORT).show();
                } else {
                    LoginFunc(username, password);
                }
                break;
            case R.id.btn_fingerprint:
                startActivity(new Intent(this, FingerPrintActivity.class));
                break;
        }
    }

    private void LoginFunc(String username, String password) {
        String loginResult = null;
        // The array is positional: three MainActivity package values, the typed username and
        // password, then MainActivity.UID.
        String[] loginData = new String[] { MainActivity.PACKAGENUMBER, MainActivity.PACKAGENAME, MainActivity.PACKAGE, username, password, MainActivity.UID };
        try {
            // If the call throws, loginResult stays null and the user sees the invalid-login
            // dialog rather than an error screen.
            loginResult = new Connection().getConfiguration(loginData);
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }

        if (loginResult == null || "0".equals(loginResult)) {
            loginResponseDialog(R.string.err_invalid_login);
        } else if ("3".equals(loginResult)) {
            loginResponseDialog(R.string.err_maintainance_login);
        } else {
            saveUser(username);

            Intent intent = new Intent(this, BrowseActivity.class);
            intent.putExtra("loginprompt", loginResult);
            intent.putExtra("Username", username);
            intent.putExtra("Password", password);
            // Finishing first keeps the login screen off the back stack;
            // overridePendingTransition(0, 0) turns off the switch animation.
            finish();
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }

    // FireBaseMessaging sends a message without target to every user in IDGGDB's user table
    private void saveUser(String username) {
        IDGGDB idggdb = new IDGGDB(this);
        // The static name is set before getUser is read; a zero row count is the only case that
        // inserts, so repeated logins don't add rows.
        IDGGDB.setUser(username);
        Cursor cursor = idggdb.getUser();
        int count = cursor.getCount();
        // The cursor is closed before the insert, on both paths.
        cursor.close();
        if (count == 0) {
            idggdb.insertUser(username);
        }
    }

    private void loginResponseDialog(int message) {
        // The message is upper-cased with the default locale; the dialog can't be dismissed by
        // back or an outside touch, only by OK.
        new AlertDialog.Builder(this)
                .setMessage(getString(message).toUpperCase())
                .setCancelable(false)
                .setPositiveButton("OK", (dialog, id) -> dialog.cancel())
                .show();
    }
}
