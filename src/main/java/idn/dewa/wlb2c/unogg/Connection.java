/*
 * Posts device registration data and configuration requests to a backend as JSON over OkHttp, each
 * on its own AsyncTask. The four Register methods start a task and return at once; each task posts
 * deviceid, the fixed code "ugg" and an action-specific field. getConfiguration instead waits for
 * its task and returns the response text. Location and type inputs pack two values into one string
 * joined by "&". Configuration input packs four values joined by "+" and Base64-encodes each.
 * Every task builds its own OkHttpClient.
 */
package idn.dewa.wlb2c.unogg;

import android.os.AsyncTask;
import android.util.Base64;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class Connection extends AppCompatActivity {
    public Connection()
    {

    }

    /**
     * userdata needs at least six elements; indices 0 and 1 are not used. For example
     * {"a","b","pkg","u1","p1","d1"} becomes "pkg+u1+p1+d1". No value may contain "+", or the
     * split in ConnectConfig shifts the fields. get() blocks the calling thread until the response
     * or "0" comes back. An exception inside the task surfaces here as ExecutionException. The "1"
     * and "0" arguments are never read.
     */
    public String getConfiguration(String[] userdata) throws ExecutionException, InterruptedException {

        String finalstring = userdata[2]+"+"+userdata[3]+"+"+userdata[4]+"+"+userdata[5];
        final AsyncTask<String, String, String> connectconfiging  = new ConnectConfig().execute(finalstring, "1", "0");
        return String.valueOf(connectconfiging.get());

    }
    /**
     * The uid is sent unchanged as deviceid; the "23" arguments are never read by the task.
     */
    public void RegisterDevice(String uid)
    {
        new RegDevice().execute(uid, "23", "23");

    }

    /**
     * deviceType must be "type&deviceid", split apart by RegDevType.
     */
    public void RegisterDeviceType(String deviceType)
    {
        new RegDevType().execute(deviceType, "23", "23");

    }

    /**
     * Expects "location&deviceid"; posted with action "location".
     */
    public  void RegisterDeviceLocation(String Location)
    {
        new RegDevLocation().execute(Location, "23", "23");

    }

    /**
     * Same input format as RegisterDeviceLocation, but posted with action "gapi".
     */
    public  void RegisterAPILocation(String Location)
    {
        new RegGAPILocation().execute(Location, "23", "23");

    }

    /**
     * Returns "success" whether or not the post reached the server.
     */
    private class RegGAPILocation extends AsyncTask<String, String, String>
    {

        public Exception exception;
        protected String doInBackground(String... mainjson) {
            String result="";
            triggertoserver(mainjson[0]);
            result= "success";
            return result;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
        /**
         * Input is split on "&", so a value with no "&" throws ArrayIndexOutOfBoundsException on
         * the worker thread. A location containing "&" shifts the parts: "a&b&id" sends location
         * "a" and deviceid "b".
         */
        private void triggertoserver(String mainjson)
        {
            OkHttpClient client = new OkHttpClient();
            try {
                MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
                JSONObject callDataObj = new JSONObject();


                // input is "location&deviceid"
                String[] passingdata = mainjson.split("&");
                String location = passingdata[0];
                String deviceid = passingdata[1];

                callDataObj.put("deviceid",deviceid);
                callDataObj.put("code", "ugg");
                callDataObj.put("location",location);
                callDataObj.put("action","gapi");
                RequestBody body = RequestBody.create(String.valueOf(callDataObj), mediaType);
                Request request = new Request.Builder()
                        .url("https://api.backend.example/external/mime_device.php")
                        .post(body)
                        .addHeader("content-type", "application/x-www-form-urlencoded")
                        .addHeader("cache-control", "no-cache")
                        .build();

                // The response is discarded; close() releases its connection.
                client.newCall(request).execute().close();

            } catch (IOException e) {
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow as RegGAPILocation; only the action value differs.
     */
    private class RegDevLocation extends AsyncTask<String, String, String>
    {

        public Exception exception;
        protected String doInBackground(String... mainjson) {
            String result="";
            triggertoserver(mainjson[0]);
            result= "success";
            return result;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
        private void triggertoserver(String mainjson)
        {
            OkHttpClient client = new OkHttpClient();
            try {
                MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
                JSONObject callDataObj = new JSONObject();


                String[] passingdata = mainjson.split("&");
                String location = passingdata[0];
                String deviceid = passingdata[1];

                callDataObj.put("deviceid",deviceid);
                callDataObj.put("code", "ugg");
                callDataObj.put("location",location);
                callDataObj.put("action","location");
                RequestBody body = RequestBody.create(String.valueOf(callDataObj), mediaType);
                Request request = new Request.Builder()
                        .url("https://api.backend.example/external/mime_device.php")
                        .post(body)
                        .addHeader("content-type", "application/x-www-form-urlencoded")
                        .addHeader("cache-control", "no-cache")
                        .build();

                client.newCall(request).execute().close();

            } catch (IOException e) {
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Same two-part "&" input, sent as a devicetype field instead of location.
     */
    private class RegDevType extends AsyncTask<String, String, String>
    {

        public Exception exception;
        protected String doInBackground(String... mainjson) {
            String result="";
            triggertoserver(mainjson[0]);
            result= "success";
            return result;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
        private void triggertoserver(String mainjson)
        {
            OkHttpClient client = new OkHttpClient();
            try {
                MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
                JSONObject callDataObj = new JSONObject();


                String[] passingdata = mainjson.split("&");
                String devtype = passingdata[0];
                String deviceid = passingdata[1];

                callDataObj.put("deviceid",deviceid);
                callDataObj.put("code", "ugg");
                callDataObj.put("devicetype",devtype);
                callDataObj.put("action","devicetype");
                RequestBody body = RequestBody.create(String.valueOf(callDataObj), mediaType);
                Request request = new Request.Builder()
                        .url("https://api.backend.example/external/mime_device.php")
                        .post(body)
                        .addHeader("content-type", "application/x-www-form-urlencoded")
                        .addHeader("cache-control", "no-cache")
                        .build();

                client.newCall(request).execute().close();

            } catch (IOException e) {
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes the whole string as deviceid with no splitting.
     */
    private class RegDevice extends AsyncTask<String, String, String>
    {

        public Exception exception;
        protected String doInBackground(String... mainjson) {
            String result="";
            triggertoserver(mainjson[0]);
            result= "success";
            return result;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
        private void triggertoserver(String mainjson)
        {
            OkHttpClient client = new OkHttpClient();
            try {
                MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
                JSONObject callDataObj = new JSONObject();
                callDataObj.put("deviceid",mainjson);
                callDataObj.put("code", "ugg");
                callDataObj.put("action", "register");
                RequestBody body = RequestBody.create(String.valueOf(callDataObj), mediaType);
                Request request = new Request.Builder()
                        .url("https://api.backend.example/external/mime_device.php")
                        .post(body)
                        .addHeader("content-type", "application/x-www-form-urlencoded")
                        .addHeader("cache-control", "no-cache")
                        .build();

                client.newCall(request).execute().close();

            } catch (IOException e) {
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Reads only the first argument. It returns the response body, or "0" when the request fails
     * with IOException.
     */
    private class ConnectConfig extends AsyncTask<String, String, String>
    {
        protected String doInBackground(String... userconfig)
            {
                OkHttpClient client = new OkHttpClient();
                try {
                    MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
                    JSONObject callDataObj = new JSONObject();


                    // "+" is a regex quantifier, so it is escaped. Fewer than four parts throws,
                    // and the caller sees an ExecutionException.
                    String[] passingdata = userconfig[0].split("\\+");
                    // Base64.DEFAULT ends each encoded value with a line break. getBytes uses the
                    // platform default charset.
                    String enc_package = Base64.encodeToString(passingdata[0].getBytes(), Base64.DEFAULT);
                    String enc_usid = Base64.encodeToString(passingdata[1].getBytes(), Base64.DEFAULT);
                    String enc_paid = Base64.encodeToString(passingdata[2].getBytes(), Base64.DEFAULT);
                    String enc_devid = Base64.encodeToString(passingdata[3].getBytes(), Base64.DEFAULT);
                    try {
                        callDataObj.put("package",enc_package);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        callDataObj.put("usid",enc_usid);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        callDataObj.put("paid",enc_paid);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        callDataObj.put("devid",enc_devid);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        callDataObj.put("code","ugg");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    RequestBody body = RequestBody.create(String.valueOf(callDataObj), mediaType);
                    Request request = new Request.Builder()
                            .url("https://api.backend.example/external/mime-loginidngoal.php")
                            .post(body)
                            .addHeader("content-type", "application/x-www-form-urlencoded")
                            .addHeader("cache-control", "no-cache")
                            .build();

                    // Any HTTP status is accepted; the body text is returned as-is.
                    okhttp3.Response response = client.newCall(request).execute();
                    return String.valueOf(response.body().string());

                } catch (IOException e) {

                    return "0";
                }
            }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }
}
