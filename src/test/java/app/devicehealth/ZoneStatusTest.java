/*
 * Exercises the zone screen. Each row's buttons send a zone command to its panel by SMS, and
 * zone-name replies and zone-config broadcasts update the database and redraw the rows. A panel
 * added with 3 gets no zone list, one added with 0 gives ten rows, and one added with 1 gives
 * five. Before an activate is sent, the row's zone is saved as JSON in the session under zonesave
 * plus the panel id.
 */
package app.devicehealth;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidapp.app.thinkxgsm.R;
import com.app.thinkxgsm.DrawerActivity;

import org.junit.Test;

import app.AppTestBase;
import app.utils.SessionManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ZoneStatusTest extends AppTestBase {

    @Test
    public void zoneButtonsSendCommandsAndRepliesRebuildTheRows() throws Exception {
        addPanel("9000000000", 3);
        String id = addPanel("9876543210", 0);
        String five = addPanel("9123456789", 1);
        DrawerActivity drawer = openMenu(R.id.menu_zone);
        // Only the two panels added with 0 and 1 get a zone list; the one added with 3 has none.
        assertEquals(2, ((ViewGroup) drawer.findViewById(R.id.panelList)).getChildCount());
        assertEquals(10, panelItems(drawer, 0).getChildCount());
        assertEquals(5, panelItems(drawer, 1).getChildCount());
        assertEquals(10, db.getZones(app, id).size());
        assertEquals(5, db.getZones(app, five).size());

        click(panelItems(drawer, 0).getChildAt(0), R.id.btnActivate);
        assertEquals("WZ1ACT", confirmSms("9876543210"));
        assertTrue(new SessionManager(app).get("zonesave" + id).contains("\"zoneIndex\":1"));
        // Row 5's Deactivate sends WLZ1DEACT, and row 4's 24×7 button sends WZACT247 with no zone
        // number.
        click(panelItems(drawer, 0).getChildAt(5), R.id.btnDeActivate);
        assertEquals("WLZ1DEACT", confirmSms("9876543210"));
        click(panelItems(drawer, 0).getChildAt(4), R.id.btn247);
        assertEquals("WZACT247", confirmSms("9876543210"));
        // Renaming takes three steps: Edit opens the title field, the text is set, and Done sends
        // the rename. For row 6 the text sent is WZ2,Gate.
        click(panelItems(drawer, 0).getChildAt(6), R.id.btnZonenameEdit);
        ((EditText) panelItems(drawer, 0).getChildAt(6).findViewById(R.id.edtZoneTitle)).setText("Gate");
        click(panelItems(drawer, 0).getChildAt(6), R.id.btnZonenameEditDone);
        assertEquals("WZ2,Gate", confirmSms("9876543210"));

        // Row 1's rename is sent as Z2,Garage, without the W prefix.
        click(panelItems(drawer, 0).getChildAt(1), R.id.btnZonenameEdit);
        ((EditText) panelItems(drawer, 0).getChildAt(1).findViewById(R.id.edtZoneTitle)).setText("Garage");
        click(panelItems(drawer, 0).getChildAt(1), R.id.btnZonenameEditDone);
        assertEquals("Z2,Garage", confirmSms("9876543210"));
        // The panel's confirming reply stores the new name for zone 2 and puts it on row 1's
        // label.
        receiveSms("9876543210", "WIRED ZONE NAME UPDATED BY 9876543210 ZONE2 : Garage");
        assertEquals("Garage", db.getZone(app, id, 2).getZoneName());
        assertEquals("Garage", ((TextView) panelItems(drawer, 0).getChildAt(1).findViewById(R.id.txtZoneName)).getText().toString());

        // A status reply from the panel without a zone list arrives first. Afterwards the first
        // listed panel's row keeps the disabled tint.
        receiveSms("9000000000", "B,1,0,070,090,1,0,0,00:00,0,00:00,0000000,00000,00000,0000,0,0,0,0,0");
        // The broadcast names the five-zone panel through its pid extra and marks zones 1 to 4
        // DEACTIVE. Only that panel's list changes: it stays visible and its first Deactivate
        // button takes the enable tint.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.zone.config").putExtra("pid", five)
                .putExtra("message", "WIRED ZONE1 : DEACTIVE ZONE2 : DEACTIVE ZONE3 : DEACTIVE ZONE4 : DEACTIVE"));
        idle();
        assertEquals(View.VISIBLE, panelItems(drawer, 1).getVisibility());
        assertEquals(tint(R.color.colorEnable), ((ImageView) panelItems(drawer, 1).getChildAt(0).findViewById(R.id.btnDeActivate)).getColorFilter());
        assertEquals(tint(R.color.colorDisable), ((ImageView) panelItems(drawer, 0).getChildAt(0).findViewById(R.id.btnDeActivate)).getColorFilter());
    }

    /**
     * Builds the expected filter. PorterDuffColorFilter equality is by colour and mode, so a new
     * instance matches the one set on the button.
     */
    private PorterDuffColorFilter tint(int color) {
        return new PorterDuffColorFilter(app.getResources().getColor(color), PorterDuff.Mode.SRC_ATOP);
    }
}
