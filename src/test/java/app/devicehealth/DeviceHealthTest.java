/*
 * Robolectric test of the device-status screen for one stored panel. Stored readings fill the
 * gauges and the balance text. The row's controls send SIG, BAT and BAL commands by SMS after
 * confirmation, and the USSD code is validated, then edited and saved per panel. After the screen
 * is left and eleven minutes pass, every reading must be marked status "2".
 */
package app.devicehealth;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.androidapp.app.thinkxgsm.R;
import com.app.thinkxgsm.DrawerActivity;
import com.github.anastr.speedviewlib.ProgressiveGauge;

import org.junit.Test;

import app.AppTestBase;
import app.db.ActivationRecord;
import app.utils.SessionManager;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class DeviceHealthTest extends AppTestBase {

    /**
     * Stores a reading as an activation row with status "1", the status the final assertions
     * expect to change to "2".
     */
    private void reading(String panelId, String type, String value) {
        ActivationRecord record = new ActivationRecord();
        record.setPanelId(panelId);
        record.setActivationType(type);
        record.setActivationStatus("1");
        record.setActivationData(value);
        db.insertActivation(app, record);
    }

    @Test
    public void inquiriesBalanceCheckAndStoredReadings() throws Exception {
        String id = addPanel("9876543210", 3);
        reading(id, "gsm_strength", "70");
        reading(id, "battery", "90");
        reading(id, "balance", "SYSTEM GSM BALANCE : 50.00");
        DrawerActivity drawer = openMenu(R.id.menu_device_status);
        View row = ((android.view.ViewGroup) drawer.findViewById(R.id.panelList)).getChildAt(0);
        assertEquals(70f, ((ProgressiveGauge) row.findViewById(R.id.gsmLevel)).getSpeed(), 0);
        assertEquals(90f, ((ProgressiveGauge) row.findViewById(R.id.batteryLevel)).getSpeed(), 0);
        assertEquals("SYSTEM GSM BALANCE : 50.00", ((TextView) row.findViewById(R.id.balance)).getText().toString());

        click(row, R.id.txtGsmLevel);
        assertEquals("SIG", confirmSms("9876543210"));
        click(row, R.id.txtBatLevel);
        assertEquals("BAT", confirmSms("9876543210"));

        // The USSD dialog rejects an empty code, then "123", and only accepts "*123#", which the
        // command appends after BAL.
        click(row, R.id.txtChkBalance);
        clickDialogText(R.id.btnOK);
        assertEquals("Please fill ussd code", toast());
        setDialogText(R.id.edtUSSD, "123");
        clickDialogText(R.id.btnOK);
        assertEquals("Please fill valid ussd code", toast());
        setDialogText(R.id.edtUSSD, "*123#");
        clickDialogText(R.id.btnOK);
        assertEquals("BAL,*123#", confirmSms("9876543210"));

        // Edit mode shows the text field; confirming copies its text to the label and stores it
        // under "ussdcode" plus the panel id.
        click(row, R.id.img_edit_ussd_code);
        assertEquals(View.VISIBLE, row.findViewById(R.id.edtUSSDCode).getVisibility());
        ((EditText) row.findViewById(R.id.edtUSSDCode)).setText("*121#");
        click(row, R.id.img_ok_ussd_code);
        assertEquals("*121#", ((TextView) row.findViewById(R.id.txtUSSDCode)).getText().toString());
        assertEquals("*121#", new SessionManager(app).get("ussdcode" + id));

        showMenu(drawer, R.id.menu_support);
        // Advancing the main looper's clock by eleven minutes runs any delayed tasks due by then,
        // after which each reading's status must be "2".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        for (String type : new String[]{"gsm_strength", "battery", "balance"})
            assertEquals(type, "2", db.getActivation(app, id, type).getActivationStatus());
    }
}
