/*
 * Reads and writes typed values in one private preference file. Writes use apply, so they reach
 * disk in the background but are visible to reads in the same process right away.
 */
package idn.dewa.wlb2c.unogg.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceConnector {

    private static final String PREF_NAME = "unogg_preferences";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void writeString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * Returns defValue when the key is absent. A key stored with another type throws
     * ClassCastException.
     */
    public static String readString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public static void writeBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static boolean readBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }
}
