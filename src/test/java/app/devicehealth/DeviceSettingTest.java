/*
 * Robolectric tests of the device-settings screen: which setting rows each product model shows,
 * and the SMS each setting sends once its dialog is filled and the send is confirmed through the
 * base class helper. Panels are stored before the drawer opens, so panelItems indexes follow
 * insertion order. The alarm-panel test also checks that an edited row plus a local broadcast
 * refresh the auto-activation time, and that an incoming status SMS sets the weekday picker.
 */
package app.devicehealth;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.androidapp.app.thinkxgsm.R;
import com.app.thinkxgsm.DrawerActivity;
import com.dpro.widgets.WeekdaysPicker;

import org.junit.Test;

import java.util.Arrays;
import java.util.Calendar;

import app.AppTestBase;
import app.db.ActivationRecord;

import static org.junit.Assert.assertEquals;

public class DeviceSettingTest extends AppTestBase {

    /**
     * The row's resource name is the assertion message, so a failure names the row that had the
     * wrong visibility.
     */
    private static void assertRows(View settings, int visibility, int... rows) {
        for (int row : rows)
            assertEquals(settings.getResources().getResourceEntryName(row), visibility, settings.findViewById(row).getVisibility());
    }

    @Test
    public void rowsFollowTheModel() {
        // Panels are added in this order, so panelItems indexes 0 to 3 map to model indexes 0, 4,
        // 5 and 12: the ten-zone panel, Motion Alarm, Wireless Alarm and the bike unit.
        addPanel("9000000000", 0);
        addPanel("9000000004", 4);
        addPanel("9000000005", 5);
        addPanel("9000000012", 12);
        DrawerActivity drawer = openMenu(R.id.menu_device_settings);
        // The ten-zone panel shows both auto-arming rows but none of the sensor, GPS or
        // wireless-remote rows.
        assertRows(panelItems(drawer, 0), View.VISIBLE, R.id.ll_auto_activation, R.id.ll_auto_deactivation);
        assertRows(panelItems(drawer, 0), View.GONE, R.id.ll_motion_sensor, R.id.ll_vibration_sensor, R.id.ll_gps, R.id.rl_removeall_wlsensor, R.id.rl_addRemote_wlsensor);
        assertRows(panelItems(drawer, 1), View.VISIBLE, R.id.ll_motion_sensor, R.id.ll_motionsensor_sens, R.id.ll_auto_deactivation);
        assertRows(panelItems(drawer, 1), View.GONE, R.id.ll_auto_activation);
        assertRows(panelItems(drawer, 2), View.VISIBLE, R.id.rl_removeall_wlsensor, R.id.rl_remove247_wlsensor, R.id.rl_removeRemote_wlsensor);
        // The bike unit shows the vibration, GPS and add-remote rows, and hides both auto rows and
        // the remove-all row.
        assertRows(panelItems(drawer, 3), View.VISIBLE, R.id.ll_vibration_sensor, R.id.ll_gps, R.id.rl_addRemote_wlsensor);
        assertRows(panelItems(drawer, 3), View.GONE, R.id.ll_auto_activation, R.id.ll_auto_deactivation, R.id.rl_removeall_wlsensor);
    }

    @Test
    public void alarmPanelSettingsSendTheirCommands() throws Exception {
        String id = addPanel("9876543210", 0);
        DrawerActivity drawer = openMenu(R.id.menu_device_settings);
        View panel = panelItems(drawer, 0);

        // The time is read before the picker opens because the test expects the picker to start at
        // the current time, padded to two digits, e.g. 9:05 gives TACT,ON,09:05.
        Calendar now = Calendar.getInstance();
        click(panel, R.id.txtAutoActivation);
        // The time picker fragment is found under the empty tag it was shown with.
        DialogFragment picker = (DialogFragment) drawer.getSupportFragmentManager().findFragmentByTag("");
        click(picker.getView(), com.codetroopers.betterpickers.R.id.done_button);
        assertEquals(String.format("TACT,ON,%02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)), confirmSms("9876543210"));

        click(panel, R.id.txtAutoDeactivation);
        TimePicker time = dialog().findViewById(R.id.tpSelectedTime);
        time.setCurrentHour(22);
        time.setCurrentMinute(30);
        ViewGroup days = dialog().findViewById(R.id.day_picker);
        ((CheckBox) days.getChildAt(2)).setChecked(true);
        ((CheckBox) days.getChildAt(6)).setChecked(true);
        clickDialogText(R.id.btnDateTimeOK);
        // Ticking children 2 and 6 of the day picker gives the flags after the time, one per
        // checkbox in order, so the third and seventh are 1: 0,0,1,0,0,0,1.
        assertEquals("TDEACT,ON,22:30,0,0,1,0,0,0,1", confirmSms("9876543210"));

        click(panel, R.id.btnSoundOff);
        assertEquals("HTOFF", confirmSms("9876543210"));
        // Silencing the sounder also stores status "2" in the panel's "sounder" alert setting.
        assertEquals("2", db.getAlert(app, id, "sounder").getStatus());

        click(panel, R.id.txtRechargeReminder);
        ((NumberPicker) dialog().findViewById(R.id.numberPicker)).setValue(7);
        clickDialogText(R.id.btnOkNumber);
        // The picked 7 is zero-padded to three digits in REMIND,007.
        assertEquals("REMIND,007", confirmSms("9876543210"));

        click(panel, R.id.txtSysReset);
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // System reset has its own yes/no dialog before the SMS confirmation, so two positive
        // buttons are pressed.
        assertEquals("MRESET", confirmSms("9876543210"));

        // Editing the stored auto_activation row and then sending the local
        // com.system.auto_activate broadcast with the panel id makes the open screen show the new
        // time.
        ActivationRecord auto = db.getActivation(app, id, "auto_activation");
        auto.setActivationStatus("1");
        auto.setActivationData("06:30");
        db.updateActivation(app, auto);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.system.auto_activate").putExtra("pid", id));
        idle();
        assertEquals("06:30", ((TextView) panelItems(drawer, 0).findViewById(R.id.autoActivation)).getText().toString());

        // From this status reply the screen is expected to select Monday and Sunday in the weekday
        // picker.
        receiveSms("9876543210", "B,1,0,070,090,1,0,1,06:30,1,22:15,1000001,12300,00000,1030,0,1,4,0,2");
        assertEquals(Arrays.asList(Calendar.MONDAY, Calendar.SUNDAY),
                ((WeekdaysPicker) panelItems(drawer, 0).findViewById(R.id.weekday_setter)).getSelectedDays());
    }

    @Test
    public void changePinChecksBothPins() throws Exception {
        addPanel("9876543210", 0);
        // The dialog keeps its fields between cases, so each case sets both pins.
        click(panelItems(openMenu(R.id.menu_device_settings), 0), R.id.txtChngPin);
        // Each row holds an old pin, a new pin and the expected toast; each case breaks one rule:
        // an empty pin, a pin shorter than five digits, or a new pin equal to the old one.
        String[][] cases = {{"", "22222", "Please fill old password"}, {"11111", "", "Please fill new password"},
                {"111", "22222", "Please enter 5 digit old password"}, {"11111", "222", "Please enter 5 digit new password"},
                {"11111", "11111", "Your new pin is matched with old pin"}};
        for (String[] pins : cases) {
            setDialogText(R.id.oldPin, pins[0]);
            setDialogText(R.id.newPin, pins[1]);
            clickDialogText(R.id.btnOK);
            assertEquals(pins[2], toast());
        }
        // Only the new pin changes; the old pin 11111 left over from the last case makes a valid
        // pair, sent as CHPASS,old,new.
        setDialogText(R.id.newPin, "22222");
        clickDialogText(R.id.btnOK);
        assertEquals("CHPASS,11111,22222", confirmSms("9876543210"));
    }

    @Test
    public void bikeUnitSettingsSendTheirCommands() throws Exception {
        addPanel("9123456789", 12);
        View panel = panelItems(openMenu(R.id.menu_device_settings), 0);
        // Vibration sensitivity reuses the number-picker dialog but sends the value unpadded,
        // VIBRATION_SEN,4, unlike the three-digit REMIND value.
        click(panel, R.id.txtVibrationSensorSens);
        ((NumberPicker) dialog().findViewById(R.id.numberPicker)).setValue(4);
        clickDialogText(R.id.btnOkNumber);
        assertEquals("VIBRATION_SEN,4", confirmSms("9123456789"));
        click(panel, R.id.txtRemoveRemoteWLSensor);
        // Removing all remotes asks for a password, which the command carries after the comma.
        setDialogText(R.id.edtPassword, "12345");
        clickDialogText(R.id.btnSubmit);
        assertEquals("ALL_REMOTES_DEL,12345", confirmSms("9123456789"));
        // GPS has no dialog of its own; its command goes out once the SMS is confirmed.
        click(panel, R.id.txtGps);
        assertEquals("GPS", confirmSms("9123456789"));
    }
}
