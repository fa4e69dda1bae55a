/*
 * Shows a remote site in an ObservableWebView, routes every navigation by its host against several
 * domain lists, and tracks login state from alert messages the page raises. At creation it fetches
 * a login config and four domain lists on background threads, stores them in fields that the
 * WebView callbacks read on each call, and loads a fixed start page. A navigation is kept in the
 * WebView, handed to the system, sent to a messenger app, or opened in a separate SingleBrowser
 * activity; a blocked host is reported to the backend and sent back to the start page. The Chrome
 * client drives a loading overlay, loads the configured login and logout strings when pages
 * finish, and reacts to the page's alerts by marking login, prompting login once, or logging out.
 * logout clears cookies and cache, resets the flags and replaces this screen with LoginActivity.
 */
package idn.dewa.wlb2c.unogg;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.github.ksoichiro.android.observablescrollview.ObservableWebView;
import com.google.android.material.snackbar.Snackbar;

import idn.dewa.wlb2c.unogg.enumCol.BottomNaviItem;
import idn.dewa.wlb2c.unogg.google.FireBaseMessaging;
import idn.dewa.wlb2c.unogg.utils.PreferenceConnector;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds on BaseActivity: its frame_content view receives this screen's layout, and setContext,
 * updateSharedPref, setBottomNaviMenu and mContext come from it.
 */
public class BrowseActivity extends BaseActivity {

    private static final String TAG = "BrowseActivity";

    /**
     * Registered for MESSAGING_ACTION in onCreate, unregistered in onPause and registered again in
     * onResume.
     */
    private MessageReceiver messageReceiver;

    Context context;

    /**
     * Filled from the config's "login" and "logout" keys once GetConfL returns, and passed to
     * loadUrl in onProgressChanged; both stay null until then.
     */
    private String jsLogin;
    private String jsLogout;
    /**
     * Raw responses of getExternalDomain for no contact, "wa", "line" and "tele"; each is null if
     * its fetch failed.
     */
    private String domainapkpoker;
    private String wadmn;
    private String linedmn;
    private String teledmn;

    /**
     * URL taken from the launching intent and loaded at most once per login cycle, when the page
     * reports that nobody is logged in.
     */
    private String loginprompt;
    /**
     * Built by formatArray and tested with Arrays.asList(...).contains against Uri.getHost, so a
     * match needs the exact host string; a subdomain that is not listed does not match.
     */
    private String[] blockeddmn;
    private String[] alloweddmn;
    private String[] pokerdmn;
    private String[] awadmn;
    private String[] ateledmn;
    private String[] alinedmn;
    private String[] lobbydmn;

    /**
     * All five are 0/1 flags. isLogin is set by the success alert, isLogout makes a later
     * "notloginapk" alert log out, login_success changes what Back does, LoginAttempt limits the
     * login prompt to one load, and isLoading lets the overlay change only on transitions.
     */
    private int isLogin = 0;
    private int isLogout = 0;
    private int login_success = 0;
    private int LoginAttempt = 0;
    private int isLoading = 0;

    private String Username;

    /**
     * Static handle to the live instance, set in onCreate and cleared in onDestroy only when it
     * still points at that instance.
     */
    static BrowseActivity ba;

    private ObservableWebView observableWebView;
    /**
     * Kept and returned by the getter and setter pair below.
     */
    private OnScrollChangedCallback mOnScrollChangedCallback;

    private RelativeLayout layoutLoading;

    public BrowseActivity() {
    }

    /**
     * Request code passed to requestPermissions for the two storage permissions.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public interface OnScrollChangedCallback {
        void onScroll(int dx, int dy);
    }

    public OnScrollChangedCallback getOnScrollChangedCallback() {
        return mOnScrollChangedCallback;
    }

    public void setOnScrollChangedCallback(final OnScrollChangedCallback onScrollChangedCallback) {
        mOnScrollChangedCallback = onScrollChangedCallback;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        context = this;
        ba = this;

        setContext(this);

        // Records this class's simple name under ACTIVITY; onResume writes it again when the
        // screen returns.
        updateSharedPref("ACTIVITY", this.getClass().getSimpleName());

        Intent t = getIntent();
        String cliked = t.getStringExtra("IsCliked");

        // Started before super.onCreate. onPostExecute runs later on the main thread; if the
        // config cannot be parsed it opens ErrorActivity with "CONNECTION" and finishes this
        // screen.
        new GetConfL() {
            @Override
            protected void onPostExecute(String confjson) {
                try {
                    // String.valueOf turns a null answer into the text "null", which is not a JSON
                    // object, so the parse throws and control reaches the catch.
                    JSONObject conf = new JSONObject(String.valueOf(confjson));
                    jsLogin = conf.getString("login");
                    jsLogout = conf.getString("logout");
                } catch (JSONException e) {
                    // no answer after GetConfL's tries (null), or one without the login scripts
                    e.printStackTrace();
                    Intent confintent = new Intent(BrowseActivity.this, ErrorActivity.class);
                    confintent.putExtra("ERROR", "CONNECTION");
                    startActivity(confintent);
                    finish();
                }
            }
        }.execute();

        // RUNNING is kept in the preference file named "true"; onStop and the logout confirmation
        // set it to "false".
        SharedPreferences sharedPrefapkpoker = getSharedPreferences("true", Context.MODE_PRIVATE);
        SharedPreferences.Editor editorapkpoker = sharedPrefapkpoker.edit();
        editorapkpoker.putString("RUNNING", "true");
        editorapkpoker.apply();

        // frame_content is looked up only after super.onCreate, and browse_activity is inflated
        // into it.
        super.onCreate(savedInstanceState);
        FrameLayout contentFrameLayout = findViewById(R.id.frame_content);
        getLayoutInflater().inflate(R.layout.browse_activity, contentFrameLayout);

        findViewById(R.id.toolbar_main);

        layoutLoading = findViewById(R.id.layout_loading);
        // The overlay starts visible; onProgressChanged and a few alert messages hide it.
        layoutLoading.setVisibility(View.VISIBLE);

        observableWebView = findViewById(R.id.webView);

        isLogin = 0;
        isLogout = 0;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            loginprompt = extras.getString("loginprompt");
            Username = extras.getString("Username");
            String password = extras.getString("Password");
        }

        // Each getExternalDomain is called through doInBackground directly, so the four requests
        // run one after another on this task's background thread. An exception escaping one call
        // skips the rest, and their fields stay null.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    domainapkpoker = new getExternalDomain().doInBackground();
                    wadmn = new getExternalDomain().doInBackground("wa");
                    linedmn = new getExternalDomain().doInBackground("line");
                    teledmn = new getExternalDomain().doInBackground("tele");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Overwrites the arrays that onCreate built synchronously from whatever the fields
                // held at that moment. The URL handler reads these fields on every call, so it
                // uses the new lists from here on.
                pokerdmn = formatArray(domainapkpoker);
                awadmn = formatArray(wadmn);
                ateledmn = formatArray(teledmn);
                alinedmn = formatArray(linedmn);
            }
        }.execute();

        // String.valueOf sends the text "null" to setUser when no Username extra came; the
        // preference gets the raw value.
        FireBaseMessaging.setUser(String.valueOf(Username));
        PreferenceConnector.writeString(mContext, "USERNAME", Username);
        this.messageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("MESSAGING_ACTION");
        registerReceiver(messageReceiver, filter);
        // The service is started and also bound with BIND_AUTO_CREATE; onDestroy unbinds
        // mServerConn.
        Intent Firebaseservice = new Intent(this, FireBaseMessaging.class);
        this.startService(Firebaseservice);
        this.bindService(Firebaseservice, mServerConn, Context.BIND_AUTO_CREATE);

        observableWebView = findViewById(R.id.webView);
        WebSettings webSettings = observableWebView.getSettings();

        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(true);
        }
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // The user agent comes from the "external_data" preferences; an empty default is used when
        // none is stored.
        webSettings.setUserAgentString(getSharedPreferences("external_data", Context.MODE_PRIVATE).getString("user_agent", ""));

        CookieManager.getInstance().setAcceptCookie(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookies are switched on only from Lollipop, where this call exists.
            CookieManager.getInstance().setAcceptThirdPartyCookies(observableWebView, true);
        }

        CookieManager.allowFileSchemeCookies();

        observableWebView.setClickable(false);
        final myWebChromeClient myWebChromeClient = new myWebChromeClient();
        observableWebView.setWebChromeClient(myWebChromeClient);
        // Pages come from cache when possible until navigation to an allowed host switches the
        // mode to LOAD_DEFAULT; nothing here sets it back.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        observableWebView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            // The permission request is asynchronous, so the snackbar below appears without
            // waiting for the user's answer.
            verifyStoragePermissions(this);
            // A completion receiver is registered for each download offered; onComplete
            // unregisters itself after its first broadcast.
            registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            // The file name is guessed from the URL, Content-Disposition and MIME type, e.g. a URL
            // ending in /file.apk with no disposition gives file.apk.
            String filBe = URLUtil.guessFileName(url, contentDisposition, mimetype);
            Snackbar
                    .make(observableWebView, getString(R.string.toast_download_1) + " " + filBe, Snackbar.LENGTH_LONG)
                    .setAction(getString(R.string.toast_yes), v -> {
                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                        // DownloadManager makes its own connection, so the WebView's cookies for
                        // this URL are copied into the request to carry the session.
                        request.addRequestHeader("Cookie", CookieManager.getInstance().getCookie(url));
                        request.allowScanningByMediaScanner();
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filBe);
                        DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                        dm.enqueue(request);
                        Snackbar
                                .make(observableWebView, getString(R.string.toast_download) + " " + filBe, Snackbar.LENGTH_SHORT)
                                .show();
                    })
                    .show();
        });

        // The same start URL is reused when a blocked host or a lobby host sends the user back,
        // and it is parsed below for its id.
        observableWebView.loadUrl("https://api.backend.example/indexv2.php?id=849");

        Uri uri = Uri.parse("https://api.backend.example/indexv2.php?id=849");
        // idclient is the start URL's id parameter, 849, and becomes the id in the blocked-host
        // report.
        String idclient = uri.getQueryParameter("id");
        // A one-element array lets the anonymous WebViewClient replace the ref value, since a
        // captured local must be effectively final.
        final String[] refSynth = new String[1];

        // The blocked and allowed lists come from stored preferences, with an empty default.
        String blackdmn = PreferenceConnector.readString(context, "BLOCKED_DOMAIN", "");
        String alldmn = PreferenceConnector.readString(context, "ALLOWED_DOMAIN", "");

        blockeddmn = formatArray(blackdmn);
        alloweddmn = formatArray(alldmn);
        pokerdmn = formatArray(domainapkpoker);
        awadmn = formatArray(wadmn);
        ateledmn = formatArray(teledmn);
        alinedmn = formatArray(linedmn);
        // Only the leading {" of this literal is stripped by formatArray and there is no closing
        // "}, so the split yields the nine hosts as listed.
        lobbydmn = formatArray("{\"hall-a.example," +
                "hall-b.example," +
                "t1.hall-c.example," +
                "t2.hall-c.example," +
                "t3.hall-c.example," +
                "t4.hall-c.example," +
                "t5.hall-c.example," +
                "t6.hall-c.example," +
                "pk.hall-c.example"
        );

        observableWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {

                String path = Uri.parse(url).getLastPathSegment();
                View v = findViewById(R.id.toolbar_main);
                // The toolbar and the bottom navigation both depend on the same test: on a lobby
                // host both are hidden, on every other host both are shown.
                v.setVisibility(Arrays.asList(lobbydmn).contains(Uri.parse(url).getHost()) ? View.GONE : View.VISIBLE);

                View p = findViewById(R.id.layout_bottom_navi);
                p.setVisibility(!Arrays.asList(lobbydmn).contains(Uri.parse(url).getHost()) ? View.VISIBLE : View.GONE);

                // On KitKat and up the wide viewport is set on every navigation; below KitKat it
                // is set only when a path exists and is not the ref page. Multiple windows are
                // turned on only for a last segment of "deposit", which lets onCreateWindow open
                // popups there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webSettings.setSupportMultipleWindows(Objects.equals(path, "deposit"));
                    webSettings.setJavaScriptEnabled(true);
                    if (Objects.equals(path, "ajkdfnbakjbcjkabckj.php")) {
                        // The ref query value of that page is kept for any later blocked-host
                        // report.
                        refSynth[0] = Uri.parse(url).getQueryParameter("ref");
                    }
                    webSettings.setUseWideViewPort(true);
                    webSettings.setLoadWithOverviewMode(true);
                } else {
                    if (path != null) {
                        webSettings.setSupportMultipleWindows(Objects.equals(path, "deposit"));
                        webSettings.setJavaScriptEnabled(true);
                        if (path.equals("ajkdfnbakjbcjkabckj.php")) {
                            refSynth[0] = Uri.parse(url).getQueryParameter("ref");
                        } else {
                            webSettings.setUseWideViewPort(true);
                            webSettings.setLoadWithOverviewMode(true);
                        }
                    }
                }

                // Example: a blocked host after a ref of abc gives "849,abc"; with no ref seen yet
                // the concatenation gives "849,null". The report is sent and the start page is
                // loaded again.
                if (Arrays.asList(blockeddmn).contains(Uri.parse(url).getHost())) {
                    String newurl = idclient + "," + refSynth[0];
                    new ReportWeb().execute(newurl, "23","23");
                    observableWebView.loadUrl("https://api.backend.example/indexv2.php?id=849");
                    return false;
                } else {
                    // The host is checked in this order and the first match wins, so a host listed
                    // both as allowed and as poker is treated as allowed.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // The backend host matches the empty branch and falls to the final return
                        // false, so the WebView loads it itself.
                        if (Objects.equals(Uri.parse(url).getHost(), "api.backend.example")) {
                        } else if (Arrays.asList(alloweddmn).contains(Uri.parse(url).getHost())) {
                            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
                            return false;
                        } else if (Arrays.asList(pokerdmn).contains(Uri.parse(url).getHost())) {
                            // Poker domains are handed to whichever app the system picks for
                            // ACTION_VIEW.
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            startActivity(i);
                            return true;
                        } else if ("app.chaport.com".equals(Uri.parse(url).getHost())) {
                            livechat();
                            return true;
                        } else if (Arrays.asList(awadmn).contains(Uri.parse(url).getHost())) {
                            // Each messenger list passes the package to check, the URL and the
                            // name shown in the install hint.
                            callMessagerApps("com.whatsapp", url,"Whatsapp");
                            return true;
                        } else if (Arrays.asList(alinedmn).contains(Uri.parse(url).getHost())) {
                            callMessagerApps("jp.naver.line.android", url,"LINE");
                            return true;
                        } else if (Arrays.asList(ateledmn).contains(Uri.parse(url).getHost())) {
                            callMessagerApps("org.telegram.messenger", url, "Telegram");
                            return true;
                        } else if (!Arrays.asList(alloweddmn).contains(Uri.parse(url).getHost())) {
                            Intent Open = new Intent(BrowseActivity.this, SingleBrowser.class);
                            Open.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            Open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Open.putExtra("url", url);
                            startActivity(Open);
                            return true;
                        }
                    } else {
                        // Below KitKat there is no poker, chat or messenger routing; one allowed
                        // live-chat host opens in SingleBrowser without the new-task flags.
                        Uri sUrl = Uri.parse(url);
                        if (sUrl.getHost().equals("api.backend.example")) {
                        } else if (Arrays.asList(alloweddmn).contains(Uri.parse(url).getHost())) {
                            if (Uri.parse(url).getHost().equals("secure.livechatinc.com")) {
                                Intent bukabrowserbawaanaja = new Intent(BrowseActivity.this, SingleBrowser.class);
                                bukabrowserbawaanaja.putExtra("url", url);
                                startActivity(bukabrowserbawaanaja);
                                return true;
                            } else {
                                webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
                                return false;
                            }
                        } else if (!Arrays.asList(alloweddmn).contains(Uri.parse(url).getHost())) {
                            Intent Open = new Intent(BrowseActivity.this, SingleBrowser.class);
                            Open.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            Open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Open.putExtra("url", url);
                            startActivity(Open);
                            return true;
                        }
                    }
                }
                return false;
            }

            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load, so such a page is not shown.
                handler.cancel();
            }
        });
    }

    /**
     * Drives the loading overlay, hosts popup windows inside the main view, and turns the page's
     * alert() messages into login state.
     */
    private class myWebChromeClient extends WebChromeClient {
        /**
         * Close button of the popup, looked up again each time a popup opens.
         */
        Button tutuphalaman;

        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture,
                                      Message resultMsg) {

            // Earlier children are removed first, so the main view holds at most one popup at a
            // time.
            observableWebView.removeAllViews();

            final WebView newWebView = new WebView(getApplicationContext());
            newWebView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

            observableWebView.addView(newWebView);
            tutuphalaman = findViewById(R.id.tutuphalaman);
            tutuphalaman.setVisibility(View.VISIBLE);

            // The transport hands the new WebView back through resultMsg, and sendToTarget
            // completes the handshake so the opener's new window loads into it.
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();

            newWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // One payment host is sent to an external app and closes the popup; on
                        // KitKat and up every other URL is loaded inside the popup.
                        if (Objects.equals(Uri.parse(url).getHost(), "sec2pay.com")) {
                            observableWebView.removeView(newWebView);
                            tutuphalaman.setVisibility(View.GONE);

                            Intent pay = new Intent(Intent.ACTION_VIEW);
                            pay.setData(Uri.parse(url));
                            startActivity(pay);
                        } else {
                            view.loadUrl(url);
                        }
                    }
                    // Returning true on every call means the popup navigates only through the
                    // explicit loadUrl above.
                    return true;
                }
            });

            newWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onCloseWindow(WebView window) {
                    super.onCloseWindow(window);
                    // Closing the window from script removes the popup and hides the close button,
                    // the same as confirming through the button.
                    if (newWebView != null) {
                        observableWebView.removeView(newWebView);
                        tutuphalaman.setVisibility(View.GONE);
                    }
                }


            });

            // The button asks for confirmation; the positive choice removes the popup and the
            // negative one only dismisses the dialog.
            tutuphalaman.setOnClickListener(v -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(BrowseActivity.this);
                builder.setMessage("Tutup Halaman Ini?");
                builder.setCancelable(true);

                builder.setPositiveButton(
                        "Ya",
                        (dialog, id) -> {
                            observableWebView.removeView(newWebView);
                            tutuphalaman.setVisibility(View.GONE);
                        });
                builder.setNegativeButton(
                        "Tidak",
                        (dialog, id) -> dialog.cancel());

                AlertDialog alert11 = builder.create();
                alert11.show();
            });

            return true;

        }

        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            AlertDialog alertDialog = new AlertDialog.Builder(BrowseActivity.this).create();
            alertDialog.show();
        }

        /**
         * Example: progress 10 with isLoading 0 shows the overlay and blocks touches; progress 100
         * with isLoading 1 hides it and passes touches again. Intermediate values do nothing more
         * once isLoading is 1.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            String newUrl = observableWebView.getUrl();
            if (newProgress == 100 ) {
                if (isLoading == 1) {
                    layoutLoading.setVisibility(View.GONE);
                    isLoading = 0;
                    observableWebView.setOnTouchListener(((v, event) -> false));
                }
            } else if (isLoading == 0) {
                layoutLoading.setVisibility(View.VISIBLE);
                isLoading = 1;
                // A touch listener returning true consumes every touch, so the page cannot be
                // tapped while it is loading.
                observableWebView.setOnTouchListener(((v, event) -> true));
            }

            if (observableWebView.getUrl() != null) {
                Uri sUrl = Uri.parse(newUrl);
                // Asks for the options menu to be prepared again on every progress step.
                invalidateOptionsMenu();
                if (Uri.parse(newUrl).getHost() != null) {
                    if (!Uri.parse(newUrl).getHost().equals("api.backend.example")) {
                        if (newProgress == 100) {
                            // On hosts other than the backend and at 100%: while not logged in,
                            // the login string, the logout string and the stored JAVA_SCRIPT are
                            // loaded; once logged in, only the login string. Before 100% a
                            // logged-in session gets the stored JAVA_SCRIPT.
                            if (isLogin == 0) {
                                observableWebView.loadUrl(jsLogin);
                                observableWebView.loadUrl(jsLogout);
                                observableWebView.loadUrl(PreferenceConnector.readString(mContext, "JAVA_SCRIPT", ""));
                            } else {
                                observableWebView.loadUrl(jsLogin);
                            }
                        } else if (isLogin != 0) {
                            observableWebView.loadUrl(PreferenceConnector.readString(mContext, "JAVA_SCRIPT", ""));
                        }
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // On the backend host only the no_active.php page hides the overlay from
                        // here.
                        if (Objects.equals(sUrl.getLastPathSegment(), "no_active.php")) {
                            layoutLoading.setVisibility(View.GONE);
                        }
                    } else {
                        if (sUrl.getLastPathSegment().equals("no_active.php")) {
                            layoutLoading.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }

        /**
         * Alerts act as a message channel. Success sets all three login flags; "notloginapk" logs
         * out a session that had been logged in, or loads the login prompt once; "logoutattempt"
         * asks for confirmation; a locked-user text shows a toast and logs out.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

            WebSettings webSettings = observableWebView.getSettings();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // On this branch every alert first shows the overlay; only success, and
                // "notloginapk" with isLogin set and isLogout clear, hide it again.
                layoutLoading.setVisibility(View.VISIBLE);
                if (Objects.equals(message, "loginsuccessapk")) {
                    isLogin = 1;
                    layoutLoading.setVisibility(View.GONE);
                    isLogout = 1;
                    login_success = 1;

                    webSettings.setJavaScriptEnabled(true);
                } else if (Objects.equals(message, "notloginapk")) {
                    layoutLoading.setVisibility(View.VISIBLE);
                    if (isLogout == 1) {
                        logout();
                        webSettings.setJavaScriptEnabled(true);
                    } else if (isLogin == 0) {
                        // LoginAttempt keeps repeated "notloginapk" alerts from loading the prompt
                        // again; logout resets it to 0.
                        if (LoginAttempt == 0) {

                            observableWebView.loadUrl(loginprompt);
                            LoginAttempt = 1;
                        }
                    } else {
                        layoutLoading.setVisibility(View.GONE);
                    }
                } else if (Objects.equals(message, "logoutattempt")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(BrowseActivity.this);
                    builder.setMessage("Yakin ingin keluar?");
                    builder.setCancelable(true);

                    builder.setPositiveButton(
                            "Ya",
                            (dialog, id) -> {
                                // Confirming logs out, marks RUNNING as false and records Username
                                // through setLastUser; the branch below KitKat skips setLastUser.
                                logout();
                                SharedPreferences sharedPrefapkpoker = getSharedPreferences("true", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editorapkpoker = sharedPrefapkpoker.edit();
                                editorapkpoker.putString("RUNNING", "false");
                                editorapkpoker.apply();
                                FireBaseMessaging.setLastUser(Username);
                            });
                    builder.setNegativeButton(
                            "Tidak",
                            (dialog, id) -> dialog.cancel());

                    AlertDialog alert11 = builder.create();
                    alert11.show();
                } else if (message.contains("user anda terkunci")) {
                    Toast.makeText(BrowseActivity.this, "Coba Lagi dalam 1 Menit", Toast.LENGTH_LONG).show();
                    logout();
                }
            } else {
                if (message.equals("loginsuccessapk")) {
                    isLogin = 1;
                    layoutLoading.setVisibility(View.GONE);
                    isLogout = 1;
                    login_success = 1;

                    webSettings.setJavaScriptEnabled(true);
                } else if (message.equals("notloginapk")) {
                    layoutLoading.setVisibility(View.VISIBLE);
                    if (isLogout == 1) {
                        logout();
                        webSettings.setJavaScriptEnabled(true);
                    } else if (isLogin == 0) {
                        if (LoginAttempt == 0) {
                            observableWebView.loadUrl(loginprompt);
                            LoginAttempt = 1;
                        }
                    } else {
                        layoutLoading.setVisibility(View.GONE);
                    }
                } else if (message.equals("logoutattempt")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(BrowseActivity.this);
                    builder.setMessage("Yakin ingin keluar?");
                    builder.setCancelable(true);

                    builder.setPositiveButton(
                            "Ya",
                            (dialog, id) -> {
                                logout();
                                SharedPreferences sharedPrefapkpoker = getSharedPreferences("true", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editorapkpoker = sharedPrefapkpoker.edit();
                                editorapkpoker.putString("RUNNING", "false");
                                editorapkpoker.apply();
                            });
                    builder.setNegativeButton(
                            "Tidak",
                            (dialog, id) -> dialog.cancel());

                    AlertDialog alert11 = builder.create();
                    alert11.show();
                } else if (message.contains("user anda terkunci")) {
                    Toast.makeText(BrowseActivity.this, "Coba Lagi dalam 1 Menit", Toast.LENGTH_LONG).show();
                    logout();
                }
            }
            // confirm() lets the page's alert() call return, and returning true keeps the WebView
            // from showing its own dialog.
            result.confirm();

            return true;
        }
    }

    /**
     * After a login, Back asks before leaving on the root path, masuk2.php or home.php, sends a
     * lobby host back to the start page, and otherwise goes back in history; before login it goes
     * back in history or logs out.
     */
    public void onBackPressed() {
        if (login_success == 1) {
            // A URL with no path segments has a null last segment, which is handled like the two
            // exit pages.
            if (Uri.parse(observableWebView.getUrl()).getLastPathSegment() == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Yakin ingin keluar?");
                builder.setCancelable(true);

                builder.setPositiveButton("Ya", (dialog, id) -> logout());
                builder.setNegativeButton("Tidak", (dialog, id) -> dialog.cancel());

                AlertDialog alert11 = builder.create();
                alert11.show();
            } else if (!Uri.parse(observableWebView.getUrl()).getLastPathSegment().equals("masuk2.php") && !Uri.parse(observableWebView.getUrl()).getLastPathSegment().equals("home.php")) {
                if (Arrays.asList(lobbydmn).contains(Uri.parse(observableWebView.getUrl()).getHost())) {
                    observableWebView.loadUrl("https://api.backend.example/indexv2.php?id=849");
                } else {
                    observableWebView.goBack();
                }
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Yakin ingin keluar?");
                builder.setCancelable(true);

                builder.setPositiveButton("Ya", (dialog, id) -> logout());
                builder.setNegativeButton("Tidak", (dialog, id) -> dialog.cancel());

                AlertDialog alert11 = builder.create();
                alert11.show();
            }
        } else {
            if (observableWebView.canGoBack()) {
                observableWebView.goBack();
            } else {
                logout();
            }
        }
    }

    @Override
    protected void onStop() {
        // Marks the app as not running each time the screen stops; onCreate marks it running
        // again.
        SharedPreferences sharedPrefapkpoker = getSharedPreferences("true", Context.MODE_PRIVATE);
        SharedPreferences.Editor editorapkpoker = sharedPrefapkpoker.edit();
        editorapkpoker.putString("RUNNING", "false");
        editorapkpoker.apply();

        super.onStop();
    }

    @Override
    protected void onResume() {
        updateSharedPref("ACTIVITY", this.getClass().getSimpleName());
        // updateWebview must read CURRENT_PAGE before the next line resets it, so a page requested
        // from elsewhere loads once.
        updateWebview();
        updateSharedPref("CURRENT_PAGE", BottomNaviItem.EMPTY.toString());
        super.setBottomNaviMenu();
        super.onResume();
        registerReceiver(messageReceiver, new IntentFilter());
    }

    /**
     * Fetches one domain list over plain HTTP and returns the body text, or null on an
     * IOException.
     */
    private static class getExternalDomain extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            OkHttpClient client = new OkHttpClient();

            // Arrays.toString gives "[]" for no arguments and "[wa]" for "wa"; removing the
            // brackets leaves "" (no contact parameter) or "wa".
            String contact = Arrays.toString(params);
            contact = contact.replace("[", "");
            contact = contact.replace("]","");

            String uri;

            if (contact.isEmpty()) {
                uri = "http://api.domains.example/apk_poker.php";
            } else {
                uri = "http://api.domains.example/apk_poker.php?contact=" + contact;
            }

            Request request = new Request.Builder()
                    .url(uri)
                    .get()
                    .addHeader("content-type", "text/xml")
                    .addHeader("cache-control", "no-cache")
                    .build();

            try {
                // The response body is read fully into a string.
                return client.newCall(request).execute().body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    /**
     * Offers to open the downloads list when a download completes.
     */
    private final BroadcastReceiver onComplete = new BroadcastReceiver() {
        public void onReceive(Context ctxt, Intent intent) {
            Snackbar
                    .make(observableWebView, getString(R.string.toast_download_2), Snackbar.LENGTH_LONG)
                    .setAction(getString(R.string.toast_yes), v -> {
                        Intent i = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
                        startActivity(i);
                    })
                    .show();
            // Unregisters itself, pairing with the registration made each time a download is
            // offered.
            unregisterReceiver(onComplete);
        }
    };

    /**
     * Checks only the write permission but requests both storage permissions when it is missing.
     */
    public void verifyStoragePermissions(Activity activity) {
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which
     * becomes false.
     */
    private boolean appInstalledOrNot(String uri) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A newer instance may already have replaced ba, so it is cleared only when it still
        // points here.
        if (ba == this) ba = null;
        if (mServerConn != null) {
            unbindService(mServerConn);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume.
        unregisterReceiver(messageReceiver);
    }

    //SERVICE
    protected ServiceConnection mServerConn = new ServiceConnection() {
        // Both callbacks only log; the binding is kept until onDestroy.
        public void onServiceConnected(ComponentName className, IBinder binder) {
            Log.d("SERVICE", "onServiceConnected");
        }

        public void onServiceDisconnected(ComponentName className) {
            Log.d("SERVICE", "onServiceDisconnected");
        }
    };

    private class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }

    @Override
    protected void updateWebview() {
        String currentUrl = PreferenceConnector.readString(this.mContext, "CURRENT_PAGE", "");
        URL url = null;

        try {
            url = new URL(observableWebView.getUrl());
            url = new URL(url.getProtocol(), url.getHost(), currentUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        if (!"".equalsIgnoreCase(currentUrl) && url != null) {
            observableWebView.loadUrl(url.toString());
        }
    }

    /**
     * Clears the session's cookies and cache, resets the login flags, finishes this screen and
     * opens LoginActivity with request code 0.
     */
    protected void logout() {
        CookieManager.getInstance().removeSessionCookie();
        CookieManager.getInstance().removeAllCookie();
        observableWebView.clearView();
        observableWebView.clearCache(true);

        isLogin = 0;
        isLogout = 0;
        LoginAttempt = 0;
        Intent i = new Intent(this, LoginActivity.class);
        // NO_ANIMATION together with overridePendingTransition(0, 0) keeps the switch to the login
        // screen free of a transition.
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        startActivityForResult(i, 0);
        overridePendingTransition(0, 0);
    }

    /**
     * Called again after invalidateOptionsMenu in onProgressChanged; it defers entirely to the
     * superclass.
     */
    @SuppressLint("RestrictedApi")
    public boolean onPrepareOptionsMenu(Menu menu) {

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The package lookup only decides between opening the URL and sending the user to the store;
     * the URL itself goes to whichever app the system picks for ACTION_VIEW.
     */
    private void callMessagerApps(String apss, String url, String appsname) {
        try {
            context.getPackageManager().getPackageInfo(apss, PackageManager.GET_ACTIVITIES);

            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(BrowseActivity.this, "Download the " + appsname + " app first!", Toast.LENGTH_SHORT).show();
            try {
                Intent browseIntent = new Intent(Intent.ACTION_VIEW);
                // The market: link opens the store app; when no app handles it, the web store page
                // for the same package is opened instead.
                browseIntent.setData(Uri.parse("market://details?id=" + apss));
                startActivity(browseIntent);
            } catch (android.content.ActivityNotFoundException anfe) {
                Intent browseIntent = new Intent(Intent.ACTION_VIEW);
                browseIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + apss));
                startActivity(browseIntent);
            }
        }
    }

    /**
     * Opens the chat URL stored under livechat_url in SingleBrowser; an empty default is passed
     * along if none is stored.
     */
    public void livechat() {
        SharedPreferences preferences = getSharedPreferences("live_chat", Context.MODE_PRIVATE);
        String initialDomain = preferences.getString("livechat_url", "");
        Intent urlIntent = new Intent(BrowseActivity.this, SingleBrowser.class);
        urlIntent.putExtra("url", initialDomain);
        startActivityForResult(urlIntent, 0);
    }

    /**
     * Fetches the login config JSON, retrying on IOException, and returns its body or null.
     */
    public static class GetConfL extends AsyncTask<String, String, String> {

        @Override
        public String doInBackground(String... params) {
            OkHttpClient client = new OkHttpClient();

            Request request = new Request.Builder()
                    .url("https://api.backend.example/auth/login_conf.php?id=849")
                    .get()
                    .addHeader("content-type", "text/xml")
                    .addHeader("cache-control", "no-cache")
                    .build();

            // one try and up to five more before giving up (null)
            for (int i = 0; i <= 5; i++) {
                // try-with-resources closes each response, and the first successful call returns
                // its body.
                try (Response response = client.newCall(request).execute()) {
                    return response.body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    /**
     * Posts a blocked-host report off the main thread; the caller passes "id,ref" as the first
     * argument.
     */
    private class ReportWeb extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... mainjson) {
            // Only the first argument is read, so the two extra arguments given by the caller have
            // no effect.
            trigger(mainjson[0]);
            return "success";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

        private void trigger(String mainjson) {
            try {
                MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
                JSONObject json = new JSONObject();

                String id;
                String ref;
                // Example: "849,abc" splits into id 849 and ref abc, which become the JSON fields
                // id and ref.
                String[] string = mainjson.split(",");
                id = string[0];
                ref = string[1];

                json.put("id", id);
                json.put("ref", ref);

                OkHttpClient client = new OkHttpClient();

                RequestBody body = RequestBody.create(String.valueOf(json), mediaType);
                Request request = new Request.Builder()
                        .url("https://api.backend.example/report_web.php")
                        .post(body)
                        .addHeader("content-type", "application/x-www-form-urlencoded")
                        .addHeader("cache-control", "no-cache")
                        .build();

                // The response is closed without being read; an IOException is ignored.
                Response response = client.newCall(request).execute();
                response.close();
            } catch (IOException ignored) {
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // Strips JSON array punctuation and splits the remaining list on commas.
    private String[] formatArray(String domains) {
        if (domains == null) return new String[0]; // a list that could not be fetched
        // Example: ["a.example","b.example"] loses [" and "], then "," becomes a comma, leaving
        // a.example,b.example for the split.
        domains = domains.replace("{\"", "");
        domains = domains.replace("\"}", "");
        domains = domains.replace("[\"", "");
        domains = domains.replace("\"]", "");
        domains = domains.replace("[", "");
        domains = domains.replace("]", "");
        domains = domains.replace("\",\"", ",");
        // String.split drops trailing empty strings, so a trailing comma adds no entry.
        return domains.split(",");
    }
}
