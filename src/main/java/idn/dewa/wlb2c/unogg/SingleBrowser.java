/*
 * Shows a single page, given by the "url" intent extra, in a WebView with JavaScript and DOM
 * storage on and file access off. At the same time it fetches a configuration through
 * BrowseActivity.GetConfL; when that returns null it opens ErrorActivity, and otherwise it reads
 * the "login" and "logout" script strings from its JSON. The custom WebChromeClient blocks touches
 * while a page loads and answers every JavaScript alert. An alert reading "loginsuccessapk" on a
 * page whose last path segment is "home" clears cookies and cache and sends the user to
 * LoginActivity. The same client also shows page content full screen through onShowCustomView and
 * onHideCustomView.
 */
package idn.dewa.wlb2c.unogg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleBrowser extends AppCompatActivity {
    private static final String TAG = "SingleBrowser";
    private WebView mWebView;
    /**
     * 1 while a touch-blocking listener is installed during a load, 0 otherwise, so the listener
     * is swapped only when the load state changes.
     */
    private int isLoading = 0;
    private int isLogin = 0;
    private int isLogout = 0;
    private int LoginAttempt = 0;
    private int login_success = 0;
    private String loginprompt;

    private RelativeLayout progressbarLoading;

    /**
     * Raw JSON from GetConfL; null until its onPostExecute runs and also null when the fetch gave
     * no answer.
     */
    private String configL;

    /**
     * Both stay null if "login" is missing, since getString throws before either is set; if only
     * "logout" is missing, jsLogin is set and jsLogout stays null.
     */
    private String jsLogin;
    private String jsLogout;

    /**
     * Hides the status and navigation bars, lays content out behind them, and keeps them hidden in
     * immersive mode until the user swipes; used for full-screen custom views.
     */
    private static final int FULL_SCREEN_SETTING = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
            View.SYSTEM_UI_FLAG_FULLSCREEN |
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
            View.SYSTEM_UI_FLAG_IMMERSIVE;

    // Storage Permissions variables
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Both storage permissions are requested together, with REQUEST_EXTERNAL_STORAGE as the
     * request code.
     */
    private static String[] PERMISSIONS_STORAGE = {
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.single_browser);

        Intent intent = getIntent();
        String link = intent.getStringExtra("url");

        progressbarLoading = (RelativeLayout) findViewById(R.id.layout_loading_single_browser);

        mWebView = (WebView)findViewById(R.id.webView);

        // clearCache(true) also deletes cached files on disk, so each open starts without cached
        // resources.
        mWebView.clearCache(true);
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setSupportMultipleWindows(false);
        mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
        mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        mWebView.getSettings().setAllowFileAccess(false);

        // The user agent comes from the "user_agent" entry of the external_data preferences.
        SharedPreferences am = getSharedPreferences("external_data",Context.MODE_PRIVATE);
        String User_Agent = am.getString("user_agent", "");
        mWebView.getSettings().setUserAgentString(User_Agent);

        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);

        mWebView.setWebChromeClient(new WebChromeClientCustom());
        // A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
        // another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(link);

        configL = null;
        // The configuration is fetched asynchronously, so jsLogin and jsLogout are not ready when
        // onCreate returns.
        new BrowseActivity.GetConfL() {
            @Override
            protected void onPostExecute(String result) {
                configL = result;
                // no answer after GetConfL's tries
                if (configL == null) {
                    Intent error = new Intent(SingleBrowser.this, ErrorActivity.class);
                    error.putExtra("ERROR", "CONNECTION");
                    startActivity(error);
                    return;
                }
                try {
                    JSONObject mainObject = new JSONObject(configL);
                    jsLogin = mainObject.getString("login");
                    jsLogout = mainObject.getString("logout");
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }.execute();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            loginprompt = extras.getString("loginprompt");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // A current URL containing "web.example" finishes the activity; otherwise back walks the
        // WebView history and finishes only when there is none.
        if(mWebView.getUrl().contains("web.example")){
            finish();
        }

        if(mWebView.canGoBack()){
            mWebView.goBack();
        }
        else{
            finish();
        }
    }

    private class WebChromeClientCustom extends WebChromeClient {
        private View mCustomView;
        private CustomViewCallback mCustomViewCallback;
        private int mOriginalOrientation;
        private int mOriginalSystemUiVisibility;

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            String url = mWebView.getUrl();

            // At 100 percent a pass-through listener is installed; below 100 a listener that
            // consumes every touch stops the page from being tapped while it loads.
            if (newProgress == 100) {
                if (isLoading == 1) {
                    isLoading = 0;
                    mWebView.setOnTouchListener(new View.OnTouchListener() {
                        @SuppressLint("ClickableViewAccessibility")
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return false;
                        }
                    });
                }
            } else {
                if (isLoading == 0) {
                    isLoading = 1;
                    mWebView.setOnTouchListener(new View.OnTouchListener() {
                        @SuppressLint("ClickableViewAccessibility")
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }
                    });
                }
            }

            // When the WebView has a URL, the options menu is invalidated so it is rebuilt for the
            // current page.
            if (mWebView.getUrl() != null) {
                Uri uri = Uri.parse(url);
                String last = uri.getLastPathSegment(); //return substring (position of last ("/") +1, string length)
                String fragment = uri.getFragment();
                List<String> segments = uri.getPathSegments();
                String domainN = uri.getHost();

                invalidateOptionsMenu();
            }
        }

        @SuppressLint("SourceLockedOrientationActivity")
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            Uri uri = Uri.parse(url);
            String last = uri.getLastPathSegment(); //return substring (position of last ("/") +1, string length)

            // The page checks run only from KitKat on; below it the loading overlay is left as it
            // is and the alert is still confirmed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (java.util.Objects.equals(last, "home")) {
                    // This message on the "home" page keeps the loading overlay visible while
                    // logout clears the session and switches to LoginActivity.
                    if(message.equals("loginsuccessapk")){
                        Toast.makeText(SingleBrowser.this, "Sukses Register, Silahkan Login Kembali", Toast.LENGTH_LONG).show();

                        progressbarLoading.setVisibility(View.VISIBLE);
                        logout();
                    }else{
                        progressbarLoading.setVisibility(View.GONE);
                    }
                }else{
                    progressbarLoading.setVisibility(View.GONE);
                }
            }
            // Confirming and returning true ends the alert here, so the WebView shows no dialog of
            // its own.
            result.confirm();
            return true;
        }

        @Override
        public void onShowCustomView(View paramView, CustomViewCallback paramCustomViewCallback) {

            // If a custom view is already showing, it is hidden and the new one is not shown.
            if (mCustomView != null) {
                onHideCustomView();
                return;
            }
            mCustomView = paramView;
            // The current system UI flags and orientation are saved so onHideCustomView can
            // restore them.
            mOriginalSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
            mOriginalOrientation = getRequestedOrientation();
            mCustomViewCallback = paramCustomViewCallback;
            FrameLayout decor = (FrameLayout) getWindow().getDecorView();
            decor.addView(mCustomView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            getWindow().getDecorView().setSystemUiVisibility(FULL_SCREEN_SETTING);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            // When the system bars reappear after a swipe, updateControls puts the view back to
            // full size and re-applies the full-screen flags.
            mCustomView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    updateControls();
                }
            });
        }

        @SuppressLint("SourceLockedOrientationActivity")
        @Override
        public void onHideCustomView() {
            ((FrameLayout) getWindow().getDecorView()).removeView(mCustomView);
            mCustomView = null;
            getWindow().getDecorView().setSystemUiVisibility(mOriginalSystemUiVisibility);
            // The saved orientation is applied here, but the last call in this method sets
            // SCREEN_ORIENTATION_USER, and that value is the one that stays.
            setRequestedOrientation(mOriginalOrientation);
            // The callback must be told the view is gone so the WebView can go back to its normal
            // display.
            mCustomViewCallback.onCustomViewHidden();
            mCustomViewCallback = null;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }

        /**
         * Needs mCustomView to be set; it is called only from the listener attached to that view
         * in onShowCustomView.
         */
        public void updateControls() {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mCustomView.getLayoutParams();
            params.bottomMargin = 0;
            params.topMargin = 0;
            params.leftMargin = 0;
            params.rightMargin = 0;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            mCustomView.setLayoutParams(params);
            getWindow().getDecorView().setSystemUiVisibility(FULL_SCREEN_SETTING);
        }
    }

    /**
     * Removes session and persistent cookies, clears the page and cache, resets the login
     * counters, then replaces this screen with LoginActivity without animation.
     */
    protected void logout(){
        CookieManager.getInstance().removeSessionCookie();
        CookieManager.getInstance().removeAllCookie();

        mWebView.clearView();
        mWebView.clearCache(true);

        isLogin = 0;
        isLogout = 0;
        LoginAttempt = 0;

        Intent intent = new Intent (this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        startActivityForResult(intent, 0);
        overridePendingTransition(0, 0);
    }

    /**
     * Checks if the app has permission to write to device storage
     * If the app does not has permission then the user will be prompted to grant permissions
     * @param activity
     */
    public void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The outcome of the request arrives in the activity's permission result callback under
        // request code 1.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }
}
