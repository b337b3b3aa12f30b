/*
 * Feeds panel SMS replies into the app and checks what lands in the database, in the
 * session-backed stores and in local broadcasts. Each reply is matched to a stored panel by the
 * sender's number. Coded replies start with a letter and a comma: B for status, C for zone names,
 * A for the user list. Text replies carry alarms, arming, registrations and resets. Received
 * messages go into a log capped at twenty-five.
 */
package com.app.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import app.AppTestBase;
import app.db.PanelRecord;
import app.db.UserRecord;
import app.db.ZoneRecord;
import app.utils.SessionManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class IncomingSmsTest extends AppTestBase {
    /**
     * The receivers from listen fill this with action:pid entries, so a test can check which
     * broadcast named which panel. JUnit makes a new instance per test, so it starts empty each
     * time.
     */
    private final List<String> broadcasts = new ArrayList<>();

    private void listen(String... actions) {
        for (String action : actions)
            LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    broadcasts.add(intent.getAction() + ":" + intent.getStringExtra("pid"));
                }
            }, new IntentFilter(action));
    }

    @Test
    public void statusReplyUpdatesEveryStoredSetting() {
        String id = addPanel("9876543210", 0);
        listen("com.system_status", "com.inquiry.gsm", "com.zone.config");
        // The +91 prefix still matches the stored ten-digit number. 070 and 090 go to GSM strength
        // and battery, and 06:30 and 22:15 to the auto-activation and auto-deactivation times. The
        // recharge reminder keeps 030 out of the field 1030.
        receiveSms("+919876543210", "B,1,0,070,090,1,0,1,06:30,1,22:15,1000001,12300,00000,1030,1,1,4,0,2");

        PanelRecord panel = db.getPanel(app, id);
        assertEquals("1", panel.getActivateStatus());
        assertEquals("2", panel.getAlarmStatus());
        assertEquals("1", panel.getBikeStatus());
        assertEquals("070", db.getActivation(app, id, "gsm_strength").getActivationData());
        assertEquals("090", db.getActivation(app, id, "battery").getActivationData());
        assertEquals("1", db.getAlert(app, id, "usersms").getStatus());
        assertEquals("2", db.getAlert(app, id, "sounder").getStatus());
        assertEquals("06:30", db.getActivation(app, id, "auto_activation").getActivationData());
        assertEquals("22:15", db.getActivation(app, id, "auto_deactivation").getActivationData());
        assertEquals("030", db.getActivation(app, id, "recharge_reminder").getActivationData());
        assertEquals("4", db.getActivation(app, id, "motionsensor").getActivationData());
        assertEquals(10, db.getZones(app, id).size());
        // Zones 1 to 3 read activate, deactivate and 24*7, lining up with the digits 1, 2 and 3 at
        // the head of the 12300 field.
        assertEquals("activate", db.getZone(app, id, 1).getZoneStatus());
        assertEquals("deactivate", db.getZone(app, id, 2).getZoneStatus());
        assertEquals("24*7", db.getZone(app, id, 3).getZoneStatus());
        assertTrue(broadcasts.contains("com.system_status:" + id));
        assertTrue(broadcasts.contains("com.zone.config:" + id));
        // Only the one reply received so far is stored in the log.
        assertEquals(1, db.countReceivedSms(app));

        // Each name is padded to fourteen characters in the reply, so it is compared after trim.
        // The zone-edit field holds the zone's number as text.
        receiveSms("9876543210", String.format("C,%-14s,%-14s,%-14s,%-14s", "Front Door", "Zone 2", "Zone 3", "Zone 4"));
        assertEquals("Front Door", db.getZone(app, id, 1).getZoneName().trim());
        assertEquals("1", db.getZone(app, id, 1).getZoneEdit());
        assertEquals("2", db.getZone(app, id, 2).getZoneEdit());
    }

    @Test
    public void activeZeroClearsPanicAndTextRepliesSetStatuses() {
        String id = addPanel("9876543210", 3);
        // A panic alarm text sets alarm status 1. The status reply with 0 in its first field then
        // gives activate status 2 and puts alarm status back to 2.
        receiveSms("9876543210", "SYSTEM ALARM TRIGGERED FROM PANIC");
        assertEquals("1", db.getPanel(app, id).getAlarmStatus());
        receiveSms("9876543210", "B,0,1,070,090,1,0,0,00:00,0,00:00,0000000,00000,00000,0000,0,0,0,0,0");
        assertEquals("2", db.getPanel(app, id).getActivateStatus());
        assertEquals("2", db.getPanel(app, id).getAlarmStatus());
        // The plain activated and deactivated texts set activate status 1 and 2 directly.
        receiveSms("9876543210", "SYSTEM ACTIVATED BY 9876543210");
        assertEquals("1", db.getPanel(app, id).getActivateStatus());
        receiveSms("9876543210", "SYSTEM DEACTIVATED BY 9876543210");
        assertEquals("2", db.getPanel(app, id).getActivateStatus());
    }

    @Test
    public void userListReplyReplacesUsersAndSkipsEmptySlots() {
        String id = addPanel("9876543210", 2);
        listen("com.user");
        // The reply holds ten digits per slot: 9845000001, 0000000000, 9111111111, then two more
        // all-zero groups. The panel added with 2 keeps two records: the first has the number, the
        // second comes from the all-zero group and has none. 9111111111 in the third group is not
        // stored.
        receiveSms("9876543210", "A,98450000010000000000911111111100000000000000000000");
        List<UserRecord> users = db.getUsers(app, id);
        assertEquals(2, users.size());
        assertEquals("9845000001", users.get(0).getMobileNumber());
        assertNull(users.get(1).getMobileNumber());
        assertTrue(broadcasts.contains("com.user:" + id));
    }

    @Test
    public void registrationRepliesUseTheNumberSavedForThePanel() {
        String id = addPanel("9876543210", 0);
        SessionManager session = new SessionManager(app);
        // These keys, suffixed with the panel id, hold the slot and number that the reply is
        // applied with. Slot 2 is stored as user index "1", with the saved number.
        session.putString("uregistrationid" + id, "2");
        session.putString("uregistrationnum" + id, "9845000002");
        receiveSms("9876543210", "USER 2 REGISTERATION SUCCESS");
        assertEquals("9845000002", db.getUser(app, id, "1").getMobileNumber());
        // Deregistering the same slot deletes the record, so the lookup returns null.
        receiveSms("9876543210", "USER 2 DEREGISTERATION SUCCESS");
        assertNull(db.getUser(app, id, "1"));
    }

    @Test
    public void zoneReplyStoresTheZoneSavedByTheScreen() {
        String id = addPanel("9876543210", 1);
        // With nothing saved under zonesave plus the panel id, the reply is still logged.
        receiveSms("9876543210", "WIRED ZONE CONFIGURATION CHANGED BY 9876543210 WIRED ZONE3 : ACTIVE");
        assertEquals(1, db.countReceivedSms(app));
        ZoneRecord zone = new ZoneRecord();
        zone.setZoneIndex(3);
        zone.setZoneStatus("deactivate");
        zone.setZoneName("Garage");
        zone.setPanelId(id);
        // The zone is saved as Gson JSON, the same form the zone screen writes before it sends a
        // command.
        new SessionManager(app).putString("zonesave" + id, new com.google.gson.Gson().toJson(zone));
        receiveSms("9876543210", "WIRED ZONE CONFIGURATION CHANGED BY 9876543210 WIRED ZONE3 : DEACTIVE");
        // The stored zone takes its status and name from the saved object, and its id is the panel
        // id followed by 13.
        assertEquals("deactivate", db.getZone(app, id, 3).getZoneStatus());
        assertEquals("Garage", db.getZone(app, id, 3).getZoneName());
        assertEquals(id + "13", db.getZone(app, id, 3).getId());
    }

    @Test
    public void masterResetRemovesThePanelsRecords() {
        String id = addPanel("9876543210", 0);
        // A full status reply first fills the zones, alerts and activations, so the reset has
        // records to remove.
        receiveSms("9876543210", "B,1,0,070,090,1,1,1,06:30,1,22:15,1000001,11111,11111,1030,0,1,4,0,2");
        receiveSms("9876543210", "MASTER RESET COMPLETE SYSTEM PASSWORD: 12345");
        assertEquals(0, db.getZones(app, id).size());
        assertEquals(0, db.getAlerts(app, id).size());
        assertEquals(0, db.getActivations(app, id).size());
        // The panel record itself stays after the reset.
        assertEquals(1, db.countPanels(app));
    }

    @Test
    public void logKeepsTwentyFiveMessagesAndIgnoresStrangers() {
        addPanel("9876543210", 3);
        // A sender that matches no panel is ignored and not logged.
        receiveSms("5550001111", "SYSTEM ACTIVATED");
        assertEquals(0, db.countReceivedSms(app));
        // Twenty-seven replies leave twenty-five. The two oldest are dropped, so the oldest id
        // left is 3.
        for (int i = 0; i < 27; i++)
            receiveSms("9876543210", "GSM SIGNAL STRENGTH : " + i);
        assertEquals(25, db.countReceivedSms(app));
        assertEquals("3", db.getOldSmsId(app));
    }
}
