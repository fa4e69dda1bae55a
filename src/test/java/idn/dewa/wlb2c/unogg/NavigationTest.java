/*
 * Checks NotifActivity's navigation after MainActivity has set up, with MainActivity's own start
 * cleared. The drawer holds 15 items, HOME first, and four bottom-bar labels are shown. The first
 * icon becomes a PictureDrawable after background loading. The arrow toggles the bottom menu and
 * its icon, deposit stores CURRENT_PAGE and opens BrowseActivity, and chat opens the live chat in
 * SingleBrowser.
 */
package idn.dewa.wlb2c.unogg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.PictureDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import idn.dewa.wlb2c.unogg.utils.PreferenceConnector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    private NotifActivity screen;

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void start() {
        Robolectric.buildActivity(MainActivity.class).setup();
        screen = Robolectric.buildActivity(NotifActivity.class).setup().get();
        shadowOf(screen).clearNextStartedActivities(); // the start's own hand-over to the login screen
    }

    @Test
    public void drawerListsTheNavigationAndTheBottomBarTheFourPicks() throws Exception {
        ListView drawer = screen.findViewById(R.id.right_drawer);
        // The adapter count includes footer views, so they are subtracted.
        assertEquals(15, drawer.getAdapter().getCount() - drawer.getFooterViewsCount());
        View first = drawer.getAdapter().getView(0, null, drawer);
        assertEquals("HOME", ((TextView) first.findViewById(R.id.title)).getText().toString());

        int[] texts = {R.id.txt_navi_1, R.id.txt_navi_2, R.id.txt_navi_3, R.id.txt_navi_4};
        String[] picks = {"Home", "Withdraw", "Promotion", "History"};
        for (int i = 0; i < 4; i++) {
            TextView text = screen.findViewById(texts[i]);
            assertEquals(picks[i], text.getText().toString());
            assertEquals(View.VISIBLE, text.getVisibility());
        }

        ImageView icon = screen.findViewById(R.id.bottom_navi_1);
        // The icon loads in the background; each poll idles the main looper so a posted result is
        // applied, giving up after 100 polls of 100 ms.
        for (int i = 0; i < 100 && !(icon.getDrawable() instanceof PictureDrawable); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(icon.getDrawable() instanceof PictureDrawable);
    }

    @Test
    public void arrowOpensAndClosesThePicksAndShowsWhichWayItGoes() {
        ImageView arrow = screen.findViewById(R.id.img_arrow);
        View picks = screen.findViewById(R.id.layout_bottom_menu);
        // The first click opens the menu with a down arrow; the second closes it with an up arrow.
        arrow.performClick();
        assertEquals(View.VISIBLE, picks.getVisibility());
        assertEquals(R.drawable.ic_keyboard_arrow_down_white_36dp, shadowOf(arrow.getDrawable()).getCreatedFromResId());
        arrow.performClick();
        assertEquals(View.GONE, picks.getVisibility());
        assertEquals(R.drawable.ic_keyboard_arrow_up_white_36dp, shadowOf(arrow.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void depositOpensItsPageAndChatTheLiveChat() {
        screen.findViewById(R.id.menu_deposit).performClick();
        assertEquals(BrowseActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Deposit stores "/deposit" as CURRENT_PAGE before BrowseActivity starts.
        assertEquals("/deposit", PreferenceConnector.readString(screen, "CURRENT_PAGE", ""));

        screen.findViewById(R.id.menu_chat).performClick();
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(SingleBrowser.class.getName(), chat.getComponent().getClassName());
        // Chat passes the livechat_url resource as the "url" extra.
        assertEquals(screen.getString(R.string.livechat_url), chat.getStringExtra("url"));
    }
}
