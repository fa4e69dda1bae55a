/*
 * The key is a random 256-bit AES key created on the first encryption and kept Base64-encoded
 * under "key" in the secure_helper preferences. Each stored password is Base64 of the 12-byte IV
 * followed by ciphertext and tag. getCredentials takes the last row IDGGDB returns for the user
 * and decrypts it only while the key exists. Once deleteData removes the key, every stored
 * password reads as "" and the next secureCredentials creates a new key.
 */
package idn.dewa.wlb2c.unogg.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Base64;

import idn.dewa.wlb2c.unogg.MainActivity;
import idn.dewa.wlb2c.unogg.storage.IDGGDB;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// Keeps the password for fingerprint login and "remember password": AES-GCM encrypted in IDGGDB's
// fingerprint table, under a key of this app's own private preferences.
public class SecureHelper {

    /**
     * Format of the string returned by setDueDate.
     */
    public static final String DUE_DATE_FORMAT = "yyyy/MM/dd HH:mm:ss";
    private static final String KEY_PREF = "secure_helper";
    private static final String KEY = "key";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    /**
     * Decrypt splits the stored bytes at this offset, so encrypt and decrypt must use the same
     * value.
     */
    private static final int IV_LENGTH = 12;

    private Context mContext;

    public SecureHelper(Context context) {
        mContext = context;
    }

    /**
     * Encrypting creates the key if there is none yet. The row also records "1" and
     * MainActivity.UID, which is null if MainActivity has not run in this process.
     */
    public void secureCredentials(String password, String username) {
        new IDGGDB(mContext).insertFingerprint(username, encrypt(password), "1", MainActivity.UID);
    }

    // The newest password kept for this user, or "" when there is none (or it was deleted)
    public String getCredentials(String username) {
        String password = "";
        Cursor cursor = new IDGGDB(mContext).getUserFingerPrint(username);
        // Both conditions must hold: a row exists for the user and the key is present. Otherwise
        // the password stays "" and nothing is decrypted.
        if (cursor.moveToLast() && getKey(false) != null) {
            password = decrypt(cursor.getString(cursor.getColumnIndexOrThrow("password")));
        }
        cursor.close();
        return password;
    }

    // Drops the key, so no stored password can be read back any more, and with it "remember password"
    public void deleteData() {
        // commit writes synchronously, so the key is gone before this method returns and a
        // getCredentials call right after finds none.
        mContext.getSharedPreferences(KEY_PREF, Context.MODE_PRIVATE).edit().remove(KEY).commit();
        updateRememberPref(false, "", 0);
    }

    /**
     * Adds the given number of days to the current time, so a negative number moves backwards.
     * Calendar.add carries into month and year, so 30 days from late in a month lands in the next
     * one.
     */
    public String setDueDate(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, days);
        return new SimpleDateFormat(DUE_DATE_FORMAT).format(calendar.getTime());
    }

    public void updateRememberPref(boolean remember, String dueDate, int duration) {
        PreferenceConnector.writeBoolean(mContext, "REMEMBER_ME", remember);
        PreferenceConnector.writeString(mContext, "REMEMBER_DUE_DATE", dueDate);
    }

    /**
     * A stored key is always reused. With create false and no stored key the result is null. With
     * create true a new 256-bit key is generated and committed before it is returned.
     */
    private SecretKey getKey(boolean create) {
        SharedPreferences pref = mContext.getSharedPreferences(KEY_PREF, Context.MODE_PRIVATE);
        String stored = pref.getString(KEY, null);
        if (stored != null) {
            return new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
        }
        if (!create) {
            return null;
        }
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256);
            SecretKey key = generator.generateKey();
            pref.edit().putString(KEY, Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP)).commit();
            return key;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private String encrypt(String plain) {
        try {
            // A fresh random IV for every encryption, so the same password gives a different
            // result each time, and GCM never reuses an IV under one key.
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, getKey(true), new GCMParameterSpec(128, iv));
            // GCM appends a 128-bit tag. An 8-byte password gives 24 sealed bytes, 36 with the IV,
            // which is 48 Base64 characters.
            byte[] sealed = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[IV_LENGTH + sealed.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // A password sealed under a key that has since been dropped reads as ""
    private String decrypt(String sealed) {
        try {
            byte[] in = Base64.decode(sealed, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The first 12 bytes are the IV and the rest is ciphertext plus tag.
            cipher.init(Cipher.DECRYPT_MODE, getKey(false), new GCMParameterSpec(128, in, 0, IV_LENGTH));
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return "";
        }
    }
}
