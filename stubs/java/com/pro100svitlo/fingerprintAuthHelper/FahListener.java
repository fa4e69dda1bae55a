/*
 * Stand-in for the listener of com.pro100svitlo:fingerprintAuthHelper, which no registry serves:
 * the two calls FingerprintAuthHelper makes to the screen that listens.
 */
package com.pro100svitlo.fingerprintAuthHelper;

public interface FahListener {

    // success, or a status code of FingerprintAuthHelper with its message
    void onFingerprintStatus(boolean success, int status, CharSequence message);

    // listening; timeLeft > 0 while locked out after too many tries, in milliseconds
    void onFingerprintListening(boolean listening, long timeLeft);
}
