/*
 * Runs at launch without showing a screen of its own. It reads the device's ANDROID_ID into the
 * static UID and passes that ID, the model and, when one exists, a cached location to Connection.
 * It then copies the shipped navigation, bottom-navigation, domain, script, user-agent and
 * live-chat values from resources into SQLite and preferences. Finally it opens LoginActivity and
 * finishes itself. UID is shared state that SecureHelper reads when it stores a password.
 */
package idn.dewa.wlb2c.unogg;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import idn.dewa.wlb2c.unogg.enumCol.BottomNaviKey;
import idn.dewa.wlb2c.unogg.storage.navigation.Navigation;
import idn.dewa.wlb2c.unogg.storage.navigation.NavigationDataSource;
import idn.dewa.wlb2c.unogg.utils.PreferenceConnector;

public class MainActivity extends AppCompatActivity {

    public static String PACKAGENUMBER = String.valueOf(BuildConfig.VERSION_CODE);
    public static String PACKAGENAME = BuildConfig.VERSION_NAME;
    public static String PACKAGE = BuildConfig.APPLICATION_ID;
    /**
     * Null until onCreate has run; SecureHelper.secureCredentials stores whatever value it holds
     * at that moment.
     */
    public static String UID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        Connection connection = new Connection();
        connection.RegisterDevice(UID);
        // The model and the ID are joined with "&" into one argument, for example "MODEL&UID".
        connection.RegisterDeviceType(Build.MODEL + "&" + UID);
        String location = getLastLocation();
        if (location != null) {
            // The location arrives as "lat,lng", so the argument reads "1.5,2.25&UID"; both
            // location calls are skipped when no location is available.
            connection.RegisterDeviceLocation(location + "&" + UID);
            connection.RegisterAPILocation(location + "&" + UID);
        }

        // Runs before LoginActivity starts, so the next screens already find the navigation rows
        // and preference keys in place.
        saveSettings();

        startActivity(new Intent(this, LoginActivity.class));
        // Finishing takes this activity off the back stack, so pressing back from the login screen
        // does not come here again.
        finish();
    }

    @SuppressLint("MissingPermission")
    private String getLastLocation() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                return location.getLatitude() + "," + location.getLongitude();
            }
        }
        return null;
    }

    // The app's shipped settings (res/values/settings.xml), written where the other screens read them
    private void saveSettings() {
        Resources res = getResources();

        String[] names = res.getStringArray(R.array.navigation_names);
        String[] urls = res.getStringArray(R.array.navigation_urls);
        NavigationDataSource datasource = new NavigationDataSource(this);
        datasource.open();
        // names and urls are paired by index, so navigation_urls needs at least as many entries as
        // navigation_names. Each icon URL is built from the navigation_icon_url format with the
        // entry's name as its argument.
        for (int i = 0; i < names.length; i++) {
            datasource.insertNavigation(new Navigation(names[i], urls[i], getString(R.string.navigation_icon_url, names[i])));
        }
        datasource.close();

        String[] bottomNavi = res.getStringArray(R.array.bottom_navigation);
        // bottom_navigation is read by enum ordinal, so its entries must follow BottomNaviKey's
        // declaration order, one per constant. Each value is stored under the constant's toString
        // name.
        for (BottomNaviKey naviKey : BottomNaviKey.values()) {
            PreferenceConnector.writeString(this, naviKey.toString(), bottomNavi[naviKey.ordinal()]);
        }
        PreferenceConnector.writeString(this, "BLOCKED_DOMAIN", getString(R.string.blocked_domain));
        PreferenceConnector.writeString(this, "ALLOWED_DOMAIN", getString(R.string.allowed_domain));
        PreferenceConnector.writeString(this, "JAVA_SCRIPT", getString(R.string.java_script));

        // These two values go to their own preference files, external_data and live_chat, not to
        // the file PreferenceConnector uses.
        getSharedPreferences("external_data", Context.MODE_PRIVATE).edit()
                .putString("user_agent", getString(R.string.user_agent)).apply();
        getSharedPreferences("live_chat", Context.MODE_PRIVATE).edit()
                .putString("livechat_url", getString(R.string.livechat_url)).apply();
    }
}
