package idn.dewa.wlb2c.unogg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SingleBrowserTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Test
    public void opensTheGivenPageWithoutFileAccessAndBackClosesIt() {
        // AsyncTasks run inline on the calling thread, so work started during setup is done before
        // setup returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        String url = "https://app.chaport.com/widget/show.html?id=849";
        SingleBrowser activity = Robolectric.buildActivity(SingleBrowser.class, new Intent().putExtra("url", url))
                .setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertFalse(webView.getSettings().getAllowUniversalAccessFromFileURLs());
        assertFalse(webView.getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(webView.getSettings().getAllowFileAccess());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void slowNetworkDoesNotHoldItBack() throws Exception {
        // The backend is slowed, yet building the screen must finish within 5_000_000_000 ns, that
        // is five seconds.
        Backend.slowNetwork();
        long start = System.nanoTime();
        SingleBrowser activity = Robolectric.buildActivity(SingleBrowser.class,
                new Intent().putExtra("url", "https://app.chaport.com/widget/show.html?id=849")).setup().get();
        assertTrue(System.nanoTime() - start < 5_000_000_000L);

        // After the slow request completes, the screen is still not expected to have started any
        // other activity.
        Backend.awaitSlowNetwork();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
