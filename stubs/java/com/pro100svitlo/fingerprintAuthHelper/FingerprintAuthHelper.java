/*
 * Stand-in for com.pro100svitlo:fingerprintAuthHelper, which no registry serves: the members the app
 * calls, on Android's FingerprintManager. Status codes handed to FahListener.onFingerprintStatus:
 * 100 + FingerprintManager's acquired code for help (104 too slow, 105 too fast), 200 + its error code
 * for errors (202 not recognised, 207 locked out), -101 no sensor, -102 no finger enrolled.
 * After MAX_TRIES unrecognised fingers it locks out for LOCKOUT_MILLIS and counts down each second
 * through onFingerprintListening.
 */
package com.pro100svitlo.fingerprintAuthHelper;

import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

public class FingerprintAuthHelper {

    public static final int HELP = 100;
    public static final int ERROR = 200;
    public static final int NOT_RECOGNIZED = ERROR + FingerprintManager.FINGERPRINT_ERROR_UNABLE_TO_PROCESS;
    public static final int LOCKED_OUT = ERROR + FingerprintManager.FINGERPRINT_ERROR_LOCKOUT;
    public static final int NO_SENSOR = -101;
    public static final int NO_FINGERPRINT = -102;
    public static final int MAX_TRIES = 5;
    public static final long LOCKOUT_MILLIS = 30000;

    private final Context context;
    private final FahListener listener;
    private final FingerprintManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CancellationSignal cancellationSignal;
    private int triesCountLeft = MAX_TRIES;
    private long lockoutEnd;

    public static class Builder {
        private final Context context;
        private final FahListener listener;

        public Builder(Context context, FahListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public FingerprintAuthHelper build() {
            return new FingerprintAuthHelper(context, listener);
        }
    }

    private FingerprintAuthHelper(Context context, FahListener listener) {
        this.context = context;
        this.listener = listener;
        this.manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    public boolean isHardwareEnable() {
        return manager != null && manager.isHardwareDetected();
    }

    public boolean isFingerprintEnrolled() {
        return isHardwareEnable() && manager.hasEnrolledFingerprints();
    }

    public int getTriesCountLeft() {
        return triesCountLeft;
    }

    // false without a sensor, an enrolled finger, or while locked out
    public boolean canListen(boolean showError) {
        int status = !isHardwareEnable() ? NO_SENSOR : !isFingerprintEnrolled() ? NO_FINGERPRINT : 0;
        if (status != 0 && showError) {
            listener.onFingerprintStatus(false, status,
                    status == NO_SENSOR ? "No fingerprint sensor" : "No fingerprint enrolled");
        }
        return status == 0 && timeLeft() == 0;
    }

    public void startListening() {
        if (cancellationSignal != null || !canListen(true)) {
            return;
        }
        cancellationSignal = new CancellationSignal();
        manager.authenticate(null, cancellationSignal, 0, callback, handler);
        listener.onFingerprintListening(true, 0);
    }

    public void stopListening() {
        if (cancellationSignal != null) {
            CancellationSignal signal = cancellationSignal;
            cancellationSignal = null;
            signal.cancel();
        }
    }

    public void onDestroy() {
        stopListening();
        handler.removeCallbacksAndMessages(null);
    }

    public void openSecuritySettings() {
        context.startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private long timeLeft() {
        return Math.max(0, lockoutEnd - SystemClock.elapsedRealtime());
    }

    private void lockOut() {
        stopListening();
        lockoutEnd = SystemClock.elapsedRealtime() + LOCKOUT_MILLIS;
        listener.onFingerprintStatus(false, LOCKED_OUT, "Too many attempts");
        countDown();
    }

    private void countDown() {
        long left = timeLeft();
        listener.onFingerprintListening(false, left);
        if (left > 0) {
            // next tick when the time left is a whole second again
            long wait = timeLeft() % 1000;
            handler.postDelayed(this::countDown, wait == 0 ? 1000 : wait);
        } else {
            triesCountLeft = MAX_TRIES;
            startListening();
        }
    }

    private final FingerprintManager.AuthenticationCallback callback = new FingerprintManager.AuthenticationCallback() {
        @Override
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
            cancellationSignal = null;
            triesCountLeft = MAX_TRIES;
            listener.onFingerprintStatus(true, 0, "");
        }

        @Override
        public void onAuthenticationFailed() {
            triesCountLeft--;
            if (triesCountLeft > 0) {
                listener.onFingerprintStatus(false, NOT_RECOGNIZED, "Fingerprint not recognised");
            } else {
                lockOut();
            }
        }

        @Override
        public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
            listener.onFingerprintStatus(false, HELP + helpCode, helpString);
        }

        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            cancellationSignal = null;
            if (errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                lockOut();
            } else if (errorCode != FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                listener.onFingerprintStatus(false, ERROR + errorCode, errString);
            }
        }
    };
}
