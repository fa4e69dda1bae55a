/*
 * Fingerprint login screen: a FingerprintAuthHelper, built with this activity as its listener,
 * scans while the activity is resumed. It reports progress through onFingerprintListening and
 * results through onFingerprintStatus. On a match, the saved username is read from preferences and
 * its password is taken from SecureHelper. LoginFunc then sends both, with the MainActivity
 * package values, to Connection and retries while no answer comes back. A result of "0" or "3"
 * shows an error dialog and brings back the fingerprint image; any other result opens
 * BrowseActivity and ends this screen. With no enrolled fingerprint, a warning dialog offers the
 * security settings or leaves the screen.
 */
package idn.dewa.wlb2c.unogg;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.pro100svitlo.fingerprintAuthHelper.FahListener;
import com.pro100svitlo.fingerprintAuthHelper.FingerprintAuthHelper;

import idn.dewa.wlb2c.unogg.storage.IDGGDB;
import idn.dewa.wlb2c.unogg.utils.PreferenceConnector;
import idn.dewa.wlb2c.unogg.utils.SecureHelper;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public class FingerPrintActivity extends AppCompatActivity implements FahListener {

    private Context mContext;
    private FingerprintAuthHelper mFah;
    private SecureHelper secureHelper;

    private ImageView imgFingerScan;
    private TextView txtMessage;
    private ProgressBar progressLogin;

    private View rootView;
    /**
     * Kept so onResume can tell whether the warning is already on screen, and so the dialog's own
     * buttons and key listener can cancel it; null until showFingerprintWarn first runs.
     */
    private AlertDialog alertDialog = null;

    /**
     * Filled on a fingerprint match and handed to LoginFunc.
     */
    String username, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingerprint);

        mContext = this;
        // The first child of the content frame is the root of activity_fingerprint, used as the
        // anchor view for every error snackbar.
        rootView = ((ViewGroup)findViewById(android.R.id.content)).getChildAt(0);

        txtMessage = (TextView) findViewById(R.id.txt_message);
        imgFingerScan = (ImageView) findViewById(R.id.img_fingerprint);
        progressLogin = (ProgressBar) findViewById(R.id.loading_login);

        secureHelper = new SecureHelper(mContext);
        // The helper gets this activity as its FahListener, so scan progress and results come back
        // through the two callbacks below.
        mFah = new FingerprintAuthHelper.Builder(mContext, this).
                build();
        mFah.startListening();

        // Checked right after listening starts; without an enrolled fingerprint the warning dialog
        // is the only way on from this screen.
        if(!mFah.isFingerprintEnrolled()){
            showFingerprintWarn();
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Listening restarts on every resume because onPause stops it; on first start this repeats
        // the call made in onCreate.
        mFah.startListening();

        // The isShowing check keeps a second warning from stacking on the one onCreate has just
        // shown, since onResume follows onCreate directly.
        if(!mFah.isFingerprintEnrolled() && (alertDialog == null || !alertDialog.isShowing())){
            showFingerprintWarn();
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
        // Stops the scan whenever the screen leaves the foreground; onResume starts it again.
        mFah.stopListening();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Lets the helper release what it holds once the activity is destroyed.
        mFah.onDestroy();
    }

    @Override
    public void onFingerprintListening(boolean canceled, long timeLeft) {
        /**
         * while locked out (timeLeft > 0) show the remaining time,
         * otherwise show the scan prompt
         */
        if (timeLeft > 0) {
            txtMessage.setTextColor(getResources().getColor(R.color.colorAccent));
            txtMessage.setText(getPrettyTime(timeLeft));
        } else if (timeLeft == 0) {
            txtMessage.setTextColor(getResources().getColor(R.color.white));
            txtMessage.setText(getResources().getString(R.string.fingerprint_scan));
        }
    }

    @Override
    public void onFingerprintStatus(boolean success, int type, CharSequence content) {
        if (success) {
            /**
             * success finger print
             */
            username = PreferenceConnector.readString(mContext, "USERNAME","");
            // The password is looked up in SecureHelper under the username read just above, which
            // defaults to an empty string when none is stored.
            password = secureHelper.getCredentials(username);
            LoginFunc(username, password);
        } else if (mFah != null) {
            // error codes reported by the fingerprint helper
            switch (type) {
                // Each handled code shows a snackbar with a message from string resources; a code
                // not listed here shows nothing.
                case 105: {
                    responseErrSnack(rootView, getResources().getString(R.string.fingerprint_err_to_fast));
                    break;
                }

                case 104: {
                    responseErrSnack(rootView, getResources().getString(R.string.fingerprint_err_to_slow));
                    break;
                }

                case 202:
                case 208: {
                    // For these two codes the helper's remaining try count is formatted into the
                    // not-recognized message.
                    int triesLeft = mFah.getTriesCountLeft();
                    String message = String.format(getResources().getString(R.string.fingerprint_err_not_recognized), triesLeft);
                    responseErrSnack(rootView, message);
                    break;
                }

                case -102:
                case -101: {
                    responseErrSnack(rootView, getResources().getString(R.string.fingerprint_err_no_fingerprint));
                    break;
                }

                case 207: {
                    responseErrSnack(rootView, getResources().getString(R.string.fingerprint_err_too_many_tries));
                    break;
                }
            }
        }
    }

    /**
     * Splits milliseconds into whole minutes and leftover seconds for the lockout text, e.g.
     * 125000 ms gives 2 minutes and 125 - 120 = 5 seconds.
     */
    private String getPrettyTime(long mills) {
        return String.format(getResources().getString(R.string.fingerprintTryIn),
                TimeUnit.MILLISECONDS.toMinutes(mills),
                TimeUnit.MILLISECONDS.toSeconds(mills) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mills)));
    }

    /**
     * Runs the login request on the calling thread, then either shows an error dialog or moves on
     * to BrowseActivity with the server's answer as the "loginprompt" extra.
     */
    private void LoginFunc(String username, String password){
        // Hides the soft keyboard if any view holds focus, then swaps the fingerprint image for
        // the progress bar while the request runs.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        imgFingerScan.setVisibility(View.GONE);
        progressLogin.setVisibility(View.VISIBLE);

        String loginResult = null;
        // Six values in a fixed order: the three MainActivity package fields, the credentials,
        // then the UID.
        String[] loginData = new String[] { MainActivity.PACKAGENUMBER, MainActivity.PACKAGENAME, MainActivity.PACKAGE, username, password, MainActivity.UID };
        Connection connection = new Connection();
        int retry = 0;
        // retry++ compares before it increments, so with retry starting at 0 the checks run for 0
        // through 5, giving at most six calls while loginResult stays null.
        while (loginResult == null && retry++ <= 5) {
            try {
                loginResult = connection.getConfiguration(loginData);
            } catch (ExecutionException | InterruptedException e) {
                e.printStackTrace();
            }
        }

        // java.util.Objects exists from API 19 (KitKat), so this branch uses null-tolerant
        // comparison and the other branch falls back to String.equals.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // A null result after all retries is handled here the same way as "0": progress bar
            // hidden, fingerprint image back, invalid-login dialog.
            if (loginResult == null || java.util.Objects.equals(loginResult, "0")) {
                progressLogin.setVisibility(View.GONE);
                imgFingerScan.setVisibility(View.VISIBLE);
                loginResponseDialog(getResources().getString(R.string.err_invalid_login));
            } else if (java.util.Objects.equals(loginResult, "3")) {
                progressLogin.setVisibility(View.GONE);
                imgFingerScan.setVisibility(View.VISIBLE);
                loginResponseDialog(getResources().getString(R.string.err_maintainance_login));
            } else {
                // The server answer and both credentials go to BrowseActivity as extras.
                Intent intent = new Intent(this, BrowseActivity.class);
                intent.putExtra("loginprompt", loginResult);
                intent.putExtra("Username",username);
                intent.putExtra("Password",password);

                // Writes the RUNNING flag before this screen is finished.
                LoginAct(username);

                // Finishing first takes this screen off the back stack, so back from
                // BrowseActivity does not return here.
                finish();
                startActivityForResult(intent, 0);
                // Zero for both animations switches screens with no transition.
                overridePendingTransition(0, 0);
            }
        }else {
            // Same mapping of "0", "3" and other results as above, using String.equals on the
            // result.
            if (loginResult.equals("0")) {
                progressLogin.setVisibility(View.GONE);
                imgFingerScan.setVisibility(View.VISIBLE);
                loginResponseDialog(getResources().getString(R.string.err_invalid_login));
            } else if (loginResult.equals("3")) {
                progressLogin.setVisibility(View.GONE);
                imgFingerScan.setVisibility(View.VISIBLE);
                loginResponseDialog(getResources().getString(R.string.err_maintainance_login));
            } else {
                Intent intent = new Intent(this, BrowseActivity.class);
                intent.putExtra("loginprompt", loginResult);
                intent.putExtra("Username", username);
                intent.putExtra("Password", password);

                LoginAct(username);

                finish();
                startActivityForResult(intent, 0);
                overridePendingTransition(0, 0);
            }
        }
    }

    /**
     * Builds the not-enrolled warning from a custom layout and stores it in alertDialog before
     * showing it. Cancel and back both close the dialog and finish the activity, and settings
     * closes it and opens the security settings.
     */
    private void showFingerprintWarn(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

        View view = getLayoutInflater().inflate(R.layout.dialog_fingerprint_warn, null);

        alertDialogBuilder.setView(view);

        Button dialogButtonCancel = (Button) view.findViewById(R.id.btn_cancel);
        dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                finish();
            }
        });

        Button dialogButtonSetting = (Button) view.findViewById(R.id.btn_setting);
        dialogButtonSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                // After the user returns from settings, onResume checks enrollment again and shows
                // a fresh warning if there is still no fingerprint.
                mFah.openSecuritySettings();
            }
        });

        alertDialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back closes the dialog and the whole screen, the same as the cancel button.
                if(keyCode == KeyEvent.KEYCODE_BACK){
                    alertDialog.cancel();
                    finish();
                }
                // Returning false leaves the key event to the dialog's default handling.
                return false;
            }
        });
        alertDialog = alertDialogBuilder.create();
        // A touch outside does not dismiss it, so only the two buttons or back close it.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Shows a login error in upper case in a dialog that can only be closed with its OK button.
     */
    private void loginResponseDialog(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FingerPrintActivity.this);

        alertDialogBuilder.setMessage(message.toUpperCase())
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        alertDialogBuilder.create().show();
    }

    public void responseErrSnack(View rootView, String message){
        // The snackbar is anchored to rootView and styled through its own view before being shown.
        Snackbar snackbar = Snackbar.make(rootView, message, Snackbar.LENGTH_SHORT);
        View snackbarView = snackbar.getView();

        snackbarView.setBackgroundColor(getResources().getColor(R.color.orange));
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorAccent));
        // getDimension already returns pixels, so the size is set in COMPLEX_UNIT_PX to avoid
        // scaling it a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_normal));
        snackbar.show();
    }

    /**
     * Asks IDGGDB to create the notification database for the given username; any exception is
     * passed on to the caller.
     */
    private void CreateDB(String username) throws Exception {
        new IDGGDB(this).CreateNotifDb(getApplicationContext(), username);
    }

    /**
     * Sets RUNNING to "false" in the private preference file named "true"; apply writes it to disk
     * in the background.
     */
    private void LoginAct(String USER){
        SharedPreferences sharedPreferences = getSharedPreferences("true", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("RUNNING", "false");
        editor.apply();
    }
}
