/*
 * Checks the single-message screen and the message-list rows. The screen greets the USERID extra
 * and finishes on back. A row built by ListMessageBoxAdapter shows the title, text, a relative age
 * and an icon chosen by type.
 */
package idn.dewa.wlb2c.unogg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import idn.dewa.wlb2c.unogg.fragment.ListMessageBoxAdapter;
import idn.dewa.wlb2c.unogg.fragment.MessageBoxSingle;
import idn.dewa.wlb2c.unogg.storage.DataModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageBoxTest {

    @Test
    public void messageScreenGreetsTheUserAndBackCloses() {
        // The greeting is built from USERID; MESSAGEID isn't checked here.
        Intent intent = new Intent().putExtra("MESSAGEID", "7").putExtra("USERID", "budi");
        MessageBoxSingle screen = Robolectric.buildActivity(MessageBoxSingle.class, intent).setup().get();
        assertEquals("Hi, budi", ((TextView) screen.findViewById(R.id.greeting_text)).getText().toString());

        screen.findViewById(R.id.back_button).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void rowShowsTitleTextAgeAndTypeIcon() {
        // The activity is built without setup, only as a Context for the adapter.
        MessageBoxSingle activity = Robolectric.buildActivity(MessageBoxSingle.class).get();
        // The extra five seconds covers the milliseconds the format drops. For example,
        // 12:10:00.300 gives 12:04:55, an age of 5 min 5.3 s, which still reads "5 minutes ago".
        String fiveMinutesAgo = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 5 * 60000 - 5000));
        ArrayList<DataModel> items = new ArrayList<>();
        items.add(new DataModel(7, "Bonus Deposit", "Bonus 10% hari ini", "false", fiveMinutesAgo, "bonus"));

        View row = new ListMessageBoxAdapter(activity, items).getView(0, null, new FrameLayout(activity));

        assertEquals("Bonus Deposit", ((TextView) row.findViewById(R.id.txtViewTitle)).getText().toString());
        assertEquals("Bonus 10% hari ini", ((TextView) row.findViewById(R.id.txtViewDescription)).getText().toString());
        assertEquals("5 minutes ago", ((TextView) row.findViewById(R.id.duration)).getText().toString());
        // The "bonus" type maps to the bonus_ic mipmap.
        assertEquals(R.mipmap.bonus_ic, shadowOf(((ImageView) row.findViewById(R.id.notic_pic)).getDrawable()).getCreatedFromResId());
    }
}
