/*
 * An account settings screen that turns a stored "remember me" login and a fingerprint login on
 * and off. onCreate inflates the screen into the base activity's frame, routes every control to
 * onClick and sets the controls from two preference flags, REMEMBER_ME and FINGERPRINT_ACTIVE.
 * When a feature is turned on and no credentials are saved yet, a dialog asks for the password.
 * LoginFunc checks that password against the server, and SecureHelper then stores the credentials.
 * All three dialogs share the alertDialog field, so their handlers cancel whichever dialog was
 * built last. Each delete action keeps the stored credentials while the other feature still relies
 * on them.
 */
package idn.dewa.wlb2c.unogg.settingActivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.pro100svitlo.fingerprintAuthHelper.FahListener;
import com.pro100svitlo.fingerprintAuthHelper.FingerprintAuthHelper;

import idn.dewa.wlb2c.unogg.BaseActivity;
import idn.dewa.wlb2c.unogg.Connection;
import idn.dewa.wlb2c.unogg.MainActivity;
import idn.dewa.wlb2c.unogg.R;
import idn.dewa.wlb2c.unogg.utils.PreferenceConnector;
import idn.dewa.wlb2c.unogg.utils.SecureHelper;

import java.util.Objects;
import java.util.concurrent.ExecutionException;

public class SettingAccActivity extends BaseActivity implements
        View.OnClickListener, FahListener {

    private Switch swtchRememberPass;
    private Button btnSetFingerprint;
    private TextView txtDeletePass, txtHeaderTitle, txtNotifCount, txtDeleteFingerprint;
    private ImageView btnBack;
    private FingerprintAuthHelper mFah;
    private View rootView;
    private SecureHelper secureHelper;
    /**
     * Each show method replaces this field with its new dialog. The dialog's button and key
     * listeners read the field when they run, not a captured local, so a dialog must be created
     * before any of its handlers can fire.
     */
    private AlertDialog alertDialog = null;
    private LinearLayout toolbar;
    private ConstraintLayout layoutFp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These calls run before super.onCreate, so the context and the recorded activity name are
        // set before the base class's own setup.
        setContext(this);
        updateSharedPref("ACTIVITY", this.getClass().getSimpleName());
        super.onCreate(savedInstanceState);

        // frame_content comes from the base layout that super.onCreate has just set. This screen's
        // layout is inflated into it as a child.
        FrameLayout layout = (FrameLayout) findViewById(R.id.frame_content);
        getLayoutInflater().inflate(R.layout.activity_settings_acc, layout);

        // This is the first child of the window's content view. Success snackbars are anchored
        // here rather than on a dialog's view.
        rootView = ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
        layoutFp = (ConstraintLayout) findViewById(R.id.layout_row_fingerprint);
        toolbar = (LinearLayout) findViewById(R.id.toolbar_main);

        txtHeaderTitle = (TextView) findViewById(R.id.txt_header_title);
        txtDeletePass = (TextView) findViewById(R.id.txt_delete_password);
        btnSetFingerprint = (Button) findViewById(R.id.btn_set_fingerprint);
        txtDeleteFingerprint = (TextView) findViewById(R.id.txt_delete_fingerprint);
        btnBack = (ImageView) findViewById(R.id.img_back);
        swtchRememberPass = (Switch) findViewById(R.id.swtch_remember_pass);

        secureHelper = new SecureHelper(mContext);
        // The activity itself is the listener, but both of its fingerprint callbacks are empty.
        // mFah is used here only to ask about hardware and enrolment, and to open the security
        // settings.
        mFah = new FingerprintAuthHelper.Builder(mContext, this).build();

        btnBack.setOnClickListener(this);
        swtchRememberPass.setOnClickListener(this);
        txtDeletePass.setOnClickListener(this);
        btnSetFingerprint.setOnClickListener(this);
        txtDeleteFingerprint.setOnClickListener(this);

        String titlePass = getString(R.string.settings_acc_delete_pass);
        String titleFingerprint = getString(R.string.settings_acc_delete_fingerprint);

        txtHeaderTitle.setText(getString(R.string.header_account));
        txtDeletePass.setText(Html.fromHtml(titlePass));
        txtDeleteFingerprint.setText(Html.fromHtml(titleFingerprint));

        // Devices without usable fingerprint hardware never see the fingerprint row, so its click
        // cases cannot be reached.
        if (!mFah.isHardwareEnable()) layoutFp.setVisibility(View.GONE);
        if (isRememberMe()) swtchRememberPass.setChecked(true);
        // Once fingerprint login is active, the set button is made inert. Only a fingerprint
        // delete or a cancelled dialog makes it clickable again.
        if (isFingerprint()) {
            btnSetFingerprint.setClickable(false);
            btnSetFingerprint.setBackground(getResources().getDrawable(R.drawable.corner_rounded_green));
        }
    }

    /**
     * A flag that has never been written reads as false.
     */
    private boolean isRememberMe() {
        return PreferenceConnector.readBoolean(mContext, "REMEMBER_ME", false);
    }

    private boolean isFingerprint() {
        return PreferenceConnector.readBoolean(mContext, "FINGERPRINT_ACTIVE", false);
    }

    /**
     * The switch is already checked when this dialog opens, because the tap toggled it first.
     * Cancel and back therefore uncheck it. A successful submit stores the credentials with a
     * duration of 7 and keeps the switch checked.
     */
    private void showRememberDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(getResources().getString(R.string.dialog_title));

        //Get the view from dialog_pass_input.xml
        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_pass_input, null);

        final EditText edtPassword = (EditText) dialogView.findViewById(R.id.edit_password);

        //Set the custom layout as alert dialogue view
        builder.setView(dialogView);

        Button btnCancel = (Button) dialogView.findViewById(R.id.btn_cancel);
        Button btnSubmit = (Button) dialogView.findViewById(R.id.btn_submit);

        //Handling Cancel button of Dialog
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                swtchRememberPass.setChecked(false);
                alertDialog.cancel();
            }
        });

        //Handling submit button of Dialog
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String username = PreferenceConnector.readString(mContext, "USERNAME", "");
                final String password = edtPassword.getText().toString();

                // An empty password never reaches the server. The error is shown on the dialog's
                // view, and the dialog stays open.
                if ("".equals(password)) {
                    responseErrSnack(dialogView, R.string.err_password_empty);
                } else {
                    // LoginFunc shows its own error on failure. Nothing else happens then, so the
                    // user can retry in the same dialog.
                    boolean valid = LoginFunc(dialogView, password);
                    if (valid) {
                        // rememberMe stores nothing if a due date is already saved.
                        rememberMe(username, password, 7);
                        responseSnack(rootView, R.string.dialog_success);
                        alertDialog.cancel();
                    }
                }
            }
        });

        //Cancel Dialog when back button pressed
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // This listener receives every key event, both presses and releases. Returning
                // false leaves the back key to the dialog's default handling as well.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    swtchRememberPass.setChecked(false);
                    alertDialog.cancel();
                }
                return false;
            }
        });

        alertDialog = builder.create();

        /*
            disable cancel if touch around view
         */
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * This dialog follows the same flow as the remember dialog. onClick has already disabled the
     * set button, so cancel and back make it clickable again. A valid submit saves the credentials
     * and raises FINGERPRINT_ACTIVE.
     */
    private void showFingerprintDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(getResources().getString(R.string.dialog_title));

        //Get the view from dialog_pass_input.xml
        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_pass_input, null);

        final EditText edtPassword = (EditText) dialogView.findViewById(R.id.edit_password);

        //Set the custom layout as alert dialogue view
        builder.setView(dialogView);

        Button btnCancel = (Button) dialogView.findViewById(R.id.btn_cancel);
        Button btnSubmit = (Button) dialogView.findViewById(R.id.btn_submit);

        //Handling Cancel button of Dialog
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnSetFingerprint.setClickable(true);
                btnSetFingerprint.setBackground(getResources().getDrawable(R.drawable.corner_rounded_green));
                alertDialog.cancel();
            }
        });

        //Handling submit button of Dialog
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String username = PreferenceConnector.readString(mContext, "USERNAME", "");
                final String password = edtPassword.getText().toString();

                if ("".equals(password)) {
                    responseErrSnack(dialogView, R.string.err_password_empty);
                } else {
                    boolean valid = LoginFunc(dialogView, password);
                    if (valid) {
                        // The credentials are saved directly here, whether or not a remember due
                        // date exists.
                        secureHelper.secureCredentials(password, username);
                        PreferenceConnector.writeBoolean(mContext, "FINGERPRINT_ACTIVE", true);
                        responseSnack(rootView, R.string.settings_acc_succ_set_fingerprint);
                        alertDialog.cancel();
                    }
                }
            }
        });

        //Cancel Dialog when back button pressed
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    btnSetFingerprint.setClickable(true);
                    btnSetFingerprint.setBackground(getResources().getDrawable(R.drawable.corner_rounded_green));
                    alertDialog.cancel();
                }
                return false;
            }
        });

        alertDialog = builder.create();

        /*
            disable cancel if touch around view
         */
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

    }

    /**
     * This dialog is shown when no fingerprint is enrolled on the device. Cancel and back restore
     * the set button. Setting closes the dialog and hands over to the system security settings.
     */
    private void showFingerprintWarn() {
        // This fully qualified name refers to the same class as the imported AlertDialog.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext);

        //Get the view from dialog_fingerprint_warn.xml
        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_fingerprint_warn, null);

        //Set the custom layout as alert dialogue view
        builder.setView(dialogView);

        Button btnCancel = (Button) dialogView.findViewById(R.id.btn_cancel);
        Button btnSetting = (Button) dialogView.findViewById(R.id.btn_setting);

        //Handling Cancel button of Dialog
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnSetFingerprint.setClickable(true);
                btnSetFingerprint.setBackground(getResources().getDrawable(R.drawable.corner_rounded_green));
                alertDialog.cancel();
            }
        });

        btnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is cancelled first so it is not left open when the user comes back
                // from the settings screen.
                alertDialog.cancel();
                mFah.openSecuritySettings();
            }
        });

        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    btnSetFingerprint.setClickable(true);
                    btnSetFingerprint.setBackground(getResources().getDrawable(R.drawable.corner_rounded_green));
                    alertDialog.cancel();
                }
                return false;
            }
        });

        alertDialog = builder.create();

        /*
            disable cancel if touch around view
         */
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * An empty REMEMBER_DUE_DATE means no remember period is stored. Only then are the pref and
     * the credentials written, so an existing due date is never extended here.
     */
    private void rememberMe(String username, String password, int duration) {
        if ("".equals(PreferenceConnector.readString(this, "REMEMBER_DUE_DATE", ""))) {
            secureHelper.updateRememberPref(true, secureHelper.setDueDate(duration), duration);
            secureHelper.secureCredentials(password, username);
        }
    }

    /**
     * This method sends the app's package constants, the saved username, the given password and
     * the UID in one call, and it blocks the calling click handler until an answer arrives or the
     * tries run out. A result of "0" means invalid, "3" means maintenance, and anything else is
     * success. Errors are shown on the view that is passed in.
     */
    private boolean LoginFunc(final View rootView, String password) {
        String username = PreferenceConnector.readString(mContext, "USERNAME", "");
        // null means "no answer yet" and keeps the retry loop going.
        String finalResult = null;
        String param[] = {MainActivity.PACKAGENUMBER, MainActivity.PACKAGENAME, MainActivity.PACKAGE, username, password, MainActivity.UID};
        Connection connect = new Connection();
        // Retry until the server returns a result, six tries at most
        int retry = 0;
        // Post-increment lets retry values 0 through 5 pass, so there are at most six calls. Both
        // a thrown exception and a null return lead to another try.
        while (finalResult == null && retry++ <= 5) {
            try {
                finalResult = connect.getConfiguration(param);
            } catch (ExecutionException | InterruptedException f) {
                // The failure is only printed. finalResult stays null, so the loop tries again.
                f.printStackTrace();
            }
        }
        // From API 19 on, Objects.equals is used, and a null result counts as an invalid login.
        // Below that level, the String's own equals is called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (finalResult == null || Objects.equals(finalResult, "0")) {
                responseErrSnack(rootView, R.string.err_invalid_login);
                return false;
            } else if (Objects.equals(finalResult, "3")) {
                responseErrSnack(rootView, R.string.err_maintainance_login);
                // Only this branch also shows a toast for maintenance.
                Toast.makeText(mContext, "unogg".toUpperCase() + " SEDANG MAINTENANCE MOHON DICOBA SESAAT LAGI", Toast.LENGTH_SHORT).show();
                return false;
            } else {
                // Passing zero for both animations requests no transition animation.
                overridePendingTransition(0, 0);
                return true;
            }
        } else {
            if (finalResult.equals("0")) {
                responseErrSnack(rootView, R.string.err_invalid_login);
                return false;
            } else if (finalResult.equals("3")) {
                responseErrSnack(rootView, R.string.err_maintainance_login);
                return false;
            } else {
                overridePendingTransition(0, 0);
                return true;
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onClick(View view) {
        // The Switch has already flipped its state before this runs, so isChecked() gives the
        // state after the tap.
        switch (view.getId()) {
            case R.id.btn_set_fingerprint:
                // Enrolment is checked first. If remember-me is off, no credentials are stored
                // yet, so the password dialog is needed. If it is on, the stored credentials are
                // reused and only the flag is set.
                if (!mFah.isFingerprintEnrolled()) {
                    showFingerprintWarn();
                } else if (!isRememberMe()) {
                    showFingerprintDialog();

                    // The button stays disabled while the dialog is open. The dialog's cancel and
                    // back handlers enable it again, but a successful submit does not.
                    btnSetFingerprint.setClickable(false);
                    btnSetFingerprint.setBackground(getResources().getDrawable(R.drawable.corner_rounded_green));
                } else {
                    PreferenceConnector.writeBoolean(mContext, "FINGERPRINT_ACTIVE", true);

                    responseSnack(rootView, R.string.settings_acc_succ_set_fingerprint);

                    btnSetFingerprint.setClickable(false);
                    btnSetFingerprint.setBackground(getResources().getDrawable(R.drawable.corner_rounded_green));
                }
                break;
            case R.id.txt_delete_fingerprint:
                // A delete only happens when the helper reports hardware and canListen(false)
                // returns true. Otherwise the tap does nothing and shows no message.
                if (mFah.isHardwareEnable() && mFah.canListen(false)) {
                    // The stored credentials are kept while remember-me still uses them.
                    if (!isRememberMe()) secureHelper.deleteData();
                    PreferenceConnector.writeBoolean(mContext, "FINGERPRINT_ACTIVE", false);
                    responseSnack(rootView, R.string.settings_acc_succ_delete_fingerprint);
                    btnSetFingerprint.setClickable(true);
                    btnSetFingerprint.setBackground(getResources().getDrawable(R.drawable.corner_rounded_green));
                }
                break;
            case R.id.img_back:
                finish();
                break;
            case R.id.swtch_remember_pass:
                Switch swtch = (Switch) view;
                // There are three outcomes. Checked without fingerprint opens the password dialog.
                // Checked with fingerprint reuses the credentials already saved and renews the
                // remember pref with duration 7. Unchecking is refused: the switch is set back on
                // and an error is shown, because only the delete-password text turns the feature
                // off.
                if (swtch.isChecked() && !(isFingerprint())) showRememberDialog();
                else if (swtch.isChecked() && isFingerprint()) {
                    secureHelper.updateRememberPref(true, secureHelper.setDueDate(7), 7);
                    responseSnack(rootView, R.string.dialog_success);
                } else {
                    swtch.setChecked(true);
                    responseErrSnack(rootView, R.string.settings_acc_err_delete_pass);
                }
                break;
            case R.id.txt_delete_password:
                // While fingerprint login still needs the credentials, only the remember pref is
                // cleared, to an empty date and duration 0. The empty date lets rememberMe store
                // again later.
                if (!isFingerprint()) secureHelper.deleteData();
                else secureHelper.updateRememberPref(false, "", 0);
                swtchRememberPass.setChecked(false);
                responseSnack(rootView, R.string.settings_acc_succ_delete_pass);
                break;
        }
        // Every click, including those handled above, is also passed to the base class.
        super.onClick(view);
    }

    @Override
    protected void onResume() {
        // The bottom navigation menu is set up before the base class's onResume runs.
        super.setBottomNaviMenu();
        super.onResume();
    }

    /**
     * This base class hook is overridden to do nothing on this screen.
     */
    @Override
    protected void updateWebview() {

    }

    /**
     * This base class hook is overridden to do nothing on this screen.
     */
    @Override
    protected void logout() {

    }

    /**
     * The activity never starts a fingerprint scan, and it ignores status reports.
     */
    @Override
    public void onFingerprintStatus(boolean succeeded, int status, CharSequence message) {

    }

    /**
     * The activity ignores listening updates as well.
     */
    @Override
    public void onFingerprintListening(boolean isListening, long timeLeft) {

    }
}
