package idn.dewa.wlb2c.unogg.google;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives refreshed Firebase tokens, keeps the latest one locally, posts it to the server and
 * tells in-app listeners.
 */
public class FireBaseIDService extends FirebaseInstanceIdService {

    private static final String TAG = "FireBaseIDService";

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // Stored before the upload starts, so the token stays in preferences even if the upload
        // fails.
        storeRegIdInPref(refreshedToken);
        sendRegistrationToServer(refreshedToken);
        Intent registrationComplete = new Intent("registrationComplete");
        registrationComplete.putExtra("token", refreshedToken);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    public void sendRegistrationToServer(String refreshedToken) {
        // doInBackground reads only the first argument; the other two are never used.
        new RegToken().execute(refreshedToken, "23", "23");
    }

    private void storeRegIdInPref(String token) {
        Context context = getApplicationContext();
        SharedPreferences pref = context.getSharedPreferences("androidrace", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("regId", token);
        // commit writes synchronously, so "regId" is on disk before the upload and broadcast run.
        editor.commit();
    }

    private class RegToken extends AsyncTask<String, String, String> {
        public Exception exception;

        @Override
        public String doInBackground(String... texts) {
            // Runs on the AsyncTask worker thread because OkHttp's execute() blocks, and network
            // calls on the main thread are rejected.
            trigger(texts[0]);
            return "success";
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
        }

        private void trigger(String player) {
            try {
                MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
                JSONObject postdata = new JSONObject();
                // Only the text before the first comma is sent, e.g. "abc,xyz" sends "abc". A
                // token without a comma is sent whole.
                String[] parts = player.split(",");
                String playerid = parts[0];
                String deviceid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                postdata.put("token", playerid);
                postdata.put("deviceid", deviceid);
                postdata.put("code", "ugg");
                postdata.put("action", "firebase");

                //Send token to server
                OkHttpClient client = new OkHttpClient();
                RequestBody body = RequestBody.create(String.valueOf(postdata), mediaType);
                Request request = new Request.Builder()
                        .url("https://api.cloud.example/external/mime_device.php")
                        .post(body)
                        .addHeader("content-type", "application/x-www-form-urlencoded")
                        .addHeader("cache-control", "no-cache")
                        .build();

                // Only the request matters; closing the response releases its connection without
                // reading the body.
                client.newCall(request).execute().close();

            } catch (IOException e) {
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

}
