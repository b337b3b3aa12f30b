/*
 * Robolectric test of the home screen. With no panels the list is empty. With an alarm panel and a
 * bike unit stored, it checks the rows, the slider page count, the button tints and the command
 * each button sends by SMS or call. It then checks the redraw after a status broadcast, and that
 * reopening the screen leaves exactly one new slider timer thread.
 */
package app.devicehealth;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.androidapp.app.thinkxgsm.R;
import com.app.thinkxgsm.DrawerActivity;

import org.junit.Test;

import app.AppTestBase;
import app.db.PanelRecord;

import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestBase {

    /**
     * Compares the icon's colour filter with an SRC_ATOP filter of the given colour resource, the
     * tint expected for enabled and disabled buttons.
     */
    private void assertTint(View row, int id, int color) {
        assertEquals(new PorterDuffColorFilter(app.getResources().getColor(color), PorterDuff.Mode.SRC_ATOP),
                ((ImageView) row.findViewById(id)).getColorFilter());
    }

    @Test
    public void panelRowsSendTheirCommandsAndFollowStatusReplies() throws Exception {
        assertEquals(0, ((LinearLayout) openMenu(R.id.menu_home).findViewById(R.id.panelLList)).getChildCount());
        // The snapshot is taken after the empty home screen, so only Timer threads started later
        // are counted.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        String alarm = addPanel("9876543210", 0);
        String bike = addPanel("9123456789", 12);
        DrawerActivity drawer = openMenu(R.id.menu_home);
        LinearLayout rows = drawer.findViewById(R.id.panelLList);
        assertEquals(2, rows.getChildCount());
        assertEquals(3, ((ViewPager) drawer.findViewById(R.id.pager)).getAdapter().getCount());
        View first = rows.getChildAt(0);
        // Only the first row starts expanded; the alarm panel's deactivate icon is tinted enabled
        // and its activate icon disabled.
        assertEquals(View.VISIBLE, first.findViewById(R.id.panelItems).getVisibility());
        assertTint(first, R.id.btnDeActivate, R.color.colorEnable);
        assertTint(first, R.id.btnActivate, R.color.colorDisable);

        click(first, R.id.btnActivate);
        // Activate and deactivate ask whether to act by SMS or by call; the call path starts
        // ACTION_CALL to the panel's number.
        clickDialogText(R.id.btnSMS);
        assertEquals("SYSACT", confirmSms("9876543210"));
        click(first, R.id.btnDeActivate);
        clickDialogText(R.id.btnCall);
        Intent call = shadowOf(drawer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:9876543210", call.getAction() + " " + call.getData());
        click(first, R.id.btnAlertOn);
        assertEquals("PANICON", confirmSms("9876543210"));
        click(rows.getChildAt(1), R.id.btnStart);
        assertEquals("START", confirmSms("9123456789"));

        // Marking the bike unit active in the database and sending com.system_status with its id
        // makes the screen redraw: the bike row expands, the first row collapses, and its activate
        // icon turns enabled.
        PanelRecord panel = db.getPanel(app, bike);
        panel.setActivateStatus("1");
        db.updatePanel(app, panel);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.system_status").putExtra("pid", bike));
        idle();
        View bikeRow = rows.getChildAt(1);
        assertEquals(View.VISIBLE, bikeRow.findViewById(R.id.panelItems).getVisibility());
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.panelItems).getVisibility());
        assertTint(bikeRow, R.id.btnActivate, R.color.colorEnable);

        // Reopening home builds the slider again; polling up to 40 times at 50 ms waits for
        // exactly one new Timer thread, so the earlier screen's timer is expected to be gone.
        showMenu(drawer, R.id.menu_home);
        long sliderTimers = 0;
        for (int i = 0; i < 40 && sliderTimers != 1; i++) {
            Thread.sleep(50);
            sliderTimers = Thread.getAllStackTraces().keySet().stream()
                    .filter(thread -> thread.getName().startsWith("Timer-") && !before.contains(thread)).count();
        }
        assertEquals(1, sliderTimers);
    }
}
