/*
 * Drives BrowseActivity under Robolectric against the running backend. Before each test,
 * AsyncTasks are made to run inline, MainActivity is set up, and BrowseActivity opens with a
 * login-prompt URL and credentials. The tests then feed page alerts through the WebChromeClient
 * and URLs through the WebViewClient, press dialog and snackbar buttons, and check loaded URLs,
 * started intents, preferences and download requests. The helper alert idles the main looper after
 * each event so posted work has run before the checks.
 */
package idn.dewa.wlb2c.unogg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import idn.dewa.wlb2c.unogg.utils.PreferenceConnector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BrowseActivityTest {

    private static final String SITE = "https://api.backend.example";
    private static final String HOME = SITE + "/indexv2.php?id=849";
    /**
     * PROMPT is the login page handed in as "loginprompt"; HOME is what the activity loads at
     * start.
     */
    private static final String PROMPT = SITE + "/masuk2.php?id=849";
    private BrowseActivity activity;
    private WebView webView;
    private WebChromeClient chrome;

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void start() {
        // Runs background tasks synchronously on the calling thread, so their results are in place
        // when setup returns. The override is set again before each test, undoing slowNetwork.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // MainActivity starts the login screen as it sets up; the clear below discards that start.
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent intent = new Intent().putExtra("loginprompt", PROMPT)
                .putExtra("Username", "budi").putExtra("Password", "rahasia123");
        activity = Robolectric.buildActivity(BrowseActivity.class, intent).setup().get();
        webView = activity.findViewById(R.id.webView);
        chrome = shadowOf(webView).getWebChromeClient();
        shadowOf(activity).clearNextStartedActivities(); // the start's own hand-over to the login screen
    }

    private void alert(String message) {
        // The JsResult callback does nothing, so only the activity's reaction to the message is
        // observed.
        chrome.onJsAlert(webView, webView.getUrl(), message, new JsResult(result -> { }));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void answerYes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String nextStarted() {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Explicit intents yield the class name, and view intents their URL, so one assertion
        // covers both kinds. It throws if nothing was started.
        return next.getComponent() != null ? next.getComponent().getClassName() : next.getDataString();
    }

    private boolean route(String url) {
        // True means the activity handled the URL itself and the WebView won't load it; false
        // leaves loading to the WebView.
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    @Test
    public void startLoadsTheSite() {
        // The loading overlay stays visible until a login-success alert arrives.
        assertEquals(HOME, shadowOf(webView).getLastLoadedUrl());
        assertEquals("budi", PreferenceConnector.readString(activity, "USERNAME", ""));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_loading).getVisibility());
    }

    @Test
    public void slowNetworkDoesNotHoldTheStartBack() throws Exception {
        // Setup must return well before the five-second delay ends, so the start can't be waiting
        // on its background call. The activity must still be running once the late results are
        // delivered.
        Backend.slowNetwork();
        long start = System.nanoTime();
        BrowseActivity slow = Robolectric.buildActivity(BrowseActivity.class, activity.getIntent()).setup().get();
        assertTrue(System.nanoTime() - start < 5_000_000_000L);

        Backend.awaitSlowNetwork();
        assertFalse(slow.isFinishing());
    }

    @Test
    public void domainListThatCannotBeFetchedSendsItsLinksToTheBrowser() {
        ProxySelector direct = ProxySelector.getDefault();
        // Only requests to the domain-list host go through a local proxy address; every other host
        // connects directly.
        ProxySelector.setDefault(new ProxySelector() { // api.domains.example unreachable
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList("api.domains.example".equals(uri.getHost())
                        ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)) : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            activity = Robolectric.buildActivity(BrowseActivity.class, activity.getIntent()).setup().get();
            webView = activity.findViewById(R.id.webView);
            // With no domain list, a lobby link that normally goes to an outside app opens in
            // SingleBrowser instead.
            assertTrue(route("https://poker.hall-a.example/lobby"));
            assertEquals(SingleBrowser.class.getName(), nextStarted());
        } finally {
            // The default selector is restored even when an assertion fails, so other tests
            // connect normally.
            ProxySelector.setDefault(direct);
        }
    }

    @Test
    public void pausedAgainAfterResumingDoesNotCrash() {
        ActivityController<BrowseActivity> controller =
                Robolectric.buildActivity(BrowseActivity.class, activity.getIntent()).setup();
        // Pausing a second time after resume exercises the pause path twice before teardown.
        controller.pause().resume().pause().stop().destroy();
        assertTrue(controller.get().isDestroyed());
    }

    @Test
    public void pageAlertsLogInOnceAndMarkTheUserLoggedIn() {
        // The first not-logged-in alert loads PROMPT. After HOME is loaded by hand, a second one
        // leaves the page as it is, so the login page is loaded only once.
        alert("notloginapk");
        assertEquals(PROMPT, shadowOf(webView).getLastLoadedUrl());
        webView.loadUrl(HOME);
        alert("notloginapk");
        assertEquals(HOME, shadowOf(webView).getLastLoadedUrl());

        alert("loginsuccessapk");
        assertEquals(View.GONE, activity.findViewById(R.id.layout_loading).getVisibility());
    }

    @Test
    public void logoutAttemptAsksThenLogsOut() {
        alert("loginsuccessapk");
        alert("logoutattempt");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The exact confirmation text is checked; answering yes opens the login screen and
        // finishes this activity.
        assertEquals("Yakin ingin keluar?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        answerYes();
        assertEquals(LoginActivity.class.getName(), nextStarted());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lockedUserIsToldAndLoggedOut() {
        alert("user anda terkunci");
        // A locked-user alert shows a retry toast and sends the user back to login.
        assertEquals("Coba Lagi dalam 1 Menit", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), nextStarted());
    }

    @Test
    public void linksAreRoutedByDomain() throws Exception {
        webView.loadUrl(SITE + "/deposit");
        // A blocked host is refused and the WebView goes back to HOME. A report naming the site id
        // is posted to /report_web.php, and awaitRecord waits up to ten seconds for it.
        assertFalse(route("https://blocked.example/page"));
        assertEquals(HOME, shadowOf(webView).getLastLoadedUrl());
        Backend.awaitRecord("/report_web.php", "\"id\":\"849\"");

        // This host is left to the WebView, and no activity starts.
        assertFalse(route("https://sec2pay.com/pay"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        assertTrue(route("https://poker.hall-a.example/lobby"));
        assertEquals("https://poker.hall-a.example/lobby", nextStarted());

        // The chat link opens SingleBrowser with the livechat_url resource, not the clicked URL.
        assertTrue(route("https://app.chaport.com/chat"));
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(SingleBrowser.class.getName(), chat.getComponent().getClassName());
        assertEquals(activity.getString(R.string.livechat_url), chat.getStringExtra("url"));

        // With its app not installed, the first messaging link goes to the store page. Once the
        // second app's package is installed in the shadow PackageManager, its link opens as it is.
        assertTrue(route("https://wa.me/62811"));
        assertEquals("market://details?id=com.whatsapp", nextStarted());
        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        shadowOf(activity.getPackageManager()).installPackage(line);
        assertTrue(route("https://line.me/ti/p/abc"));
        assertEquals("https://line.me/ti/p/abc", nextStarted());

        // Hosts with no other rule open in SingleBrowser, with the URL passed as the "url" extra.
        assertTrue(route("https://other.example/news"));
        Intent other = shadowOf(activity).getNextStartedActivity();
        assertEquals(SingleBrowser.class.getName(), other.getComponent().getClassName());
        assertEquals("https://other.example/news", other.getStringExtra("url"));
    }

    @Test
    public void downloadIsEnqueuedOnYes() {
        String url = SITE + "/files/bukti.pdf";
        // A download shows a snackbar; only its action button enqueues a DownloadManager request
        // for the same URL.
        shadowOf(webView).getDownloadListener().onDownloadStart(url, "ua", "attachment; filename=bukti.pdf", "application/pdf", 10);
        shadowOf(Looper.getMainLooper()).idle();
        activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();

        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals(url, shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
    }

    @Test
    public void popUpWindowOpensOverThePageAndClosesOnYes() {
        // A message carrying a WebViewTransport asks for a popup window. The activity adds it as a
        // child WebView and shows the close button; closing and answering yes removes the child
        // and hides the button.
        Message message = Message.obtain(new android.os.Handler(Looper.getMainLooper()), 0, webView.new WebViewTransport());
        assertTrue(chrome.onCreateWindow(webView, false, true, message));
        View close = activity.findViewById(R.id.tutuphalaman);
        assertEquals(View.VISIBLE, close.getVisibility());
        assertEquals(1, webView.getChildCount());

        close.performClick();
        answerYes();
        assertEquals(View.GONE, close.getVisibility());
        assertEquals(0, webView.getChildCount());
    }

    @Test
    public void backGoesBackInThePageOrAsksBeforeLeaving() {
        alert("loginsuccessapk");
        webView.loadUrl(SITE + "/deposit");
        // With back history available, back steps back in the page.
        shadowOf(webView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        webView.loadUrl(SITE + "/home.php");
        // On the home page the activity asks before leaving, even though canGoBack is still set.
        activity.onBackPressed();
        answerYes();
        assertEquals(LoginActivity.class.getName(), nextStarted());
    }

    @Test
    public void drawerAndBottomBarReloadThePage() {
        // The second bottom-bar item loads /withdraw and drawer position 1 loads /deposit, both
        // under SITE.
        activity.findViewById(R.id.bottom_navi_2).performClick();
        assertEquals(SITE + "/withdraw", shadowOf(webView).getLastLoadedUrl());

        ListView drawer = activity.findViewById(R.id.right_drawer);
        drawer.performItemClick(null, 1, 1);
        assertEquals(SITE + "/deposit", shadowOf(webView).getLastLoadedUrl());
    }
}
