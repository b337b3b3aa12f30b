/*
 * Listens for incoming SMS, matches each sender to a stored alarm panel by number suffix, and
 * turns that panel's reply text into local database updates and local broadcasts that tell screens
 * what changed. onReceive decodes the PDUs, finds the panel with findPanelByNumber, passes the
 * body to processCommand, then adds the body to a capped received-message log. processCommand
 * picks one branch by prefix or keyword. The comma-prefixed A, B, C and D replies are
 * fixed-position strings decoded by character offset, while each plain-text reply changes one
 * setting. Status fields in all tables use "1" for on and "2" for off. onReceive sets the prefs
 * field before calling processCommand, whose user and zone branches read it.
 */
package com.app.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;

import app.db.ActivationRecord;
import app.db.OutputSetting;
import app.db.PanelRecord;
import app.db.TableHelper;
import app.db.UserRecord;
import app.db.ZoneRecord;
import app.utils.AppConfig;
import app.utils.CrashHandler;
import app.utils.SessionManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import org.apache.commons.lang3.StringUtils;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

/**
 * A BroadcastReceiver, so each SMS broadcast delivered to it runs onReceive, and all parsing and
 * database writes happen inside that call.
 */
public class IncomingSMS extends BroadcastReceiver {
    String logTag = IncomingSMS.class.getSimpleName();
    /**
     * Rebuilt from the receiving Context on each onReceive call. It is null until the first
     * broadcast arrives, and processCommand reads registration and saved-zone values from it.
     */
    SessionManager prefs;
    /**
     * Plain Gson used only to decode the saved zone in the ZONE branch. The two auto-deactivation
     * sections build their own pretty-printing instance under the same name, which hides this
     * field inside those blocks.
     */
    Gson gson = new Gson();
    /**
     * Type token for ZoneRecord, passed to gson.fromJson so the saved zone string decodes straight
     * into a ZoneRecord.
     */
    Type zoneType = new TypeToken<ZoneRecord>(){}.getType();

    /**
     * Returns the first stored panel whose mobile number is a suffix of the sender address, or
     * null when none matches. Suffix matching lets a sender shown with a country prefix, such as
     * +911234567890, match a panel stored as 1234567890. Panels are tried in the order getPanels
     * returns them, so when two stored numbers are both suffixes of one sender, the earlier one
     * wins.
     */
    private PanelRecord findPanelByNumber(Context context, String senderNumber) {
        TableHelper helper = new TableHelper();
        ArrayList<PanelRecord> panels = helper.getPanels(context);
        for (int i = 0; i < panels.size(); i++) {
            PanelRecord currentPanel = panels.get(i);
            if (senderNumber.endsWith(currentPanel.getMobileNumber())) {
                return currentPanel;
            }
        }
        return null;
    }
    /**
     * Formats the current time as two-digit day, month, four-digit year, then 24-hour hours,
     * minutes and seconds, in the device's default time zone.
     */
    private String currentTimestamp() {
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        return formatter.format(Calendar.getInstance().getTime());
    }
    /**
     * Builds a Monday-to-Sunday map keyed by Calendar day constants. A day is true when its
     * upper-case English name does not appear in the message and false when it does. The
     * LinkedHashMap keeps insertion order, so Monday (2) comes first even though Calendar.SUNDAY
     * is 1. Matching is plain substring search: a message that names only SATURDAY gives false for
     * Saturday and true for the other six days.
     */
    private LinkedHashMap<Integer, Boolean> buildDayMap(String message) {
        LinkedHashMap<Integer, Boolean> days = new LinkedHashMap<>();
        days.put(Calendar.MONDAY, !message.contains("MONDAY"));
        days.put(Calendar.TUESDAY, !message.contains("TUESDAY"));
        days.put(Calendar.WEDNESDAY, !message.contains("WEDNESDAY"));
        days.put(Calendar.THURSDAY, !message.contains("THURSDAY"));
        days.put(Calendar.FRIDAY, !message.contains("FRIDAY"));
        days.put(Calendar.SATURDAY, !message.contains("SATURDAY"));
        days.put(Calendar.SUNDAY, !message.contains("SUNDAY"));
        return days;
    }
    /**
     * Maps a day-digit array onto Calendar day constants, where index 0 is Monday and index 6 is
     * Sunday, and stores true for any nonzero digit. The key (i + 1) % 7 + 1 turns index 0 into 2
     * (Calendar.MONDAY), index 5 into 7 (Calendar.SATURDAY) and index 6 into 1 (Calendar.SUNDAY).
     * The one caller always passes seven values.
     */
    private LinkedHashMap<Integer, Boolean> buildDayStatusMap(int[] values) {
        LinkedHashMap<Integer, Boolean> days = new LinkedHashMap<>();
        for (int i = 0; i < values.length; i++) {
            days.put((i + 1) % 7 + 1, values[i] != 0);
        }
        return days;
    }
    /**
     * Runs one SMS body from a known panel through a single if-else chain, writes the resulting
     * state through TableHelper, and ends by broadcasting intent with the message and panel id as
     * extras. Each branch replaces intent with one whose action names the affected screen.
     * Branches that broadcast on their own reset it to an action-less Intent before the shared
     * send. Branch order matters wherever one keyword contains another, as noted at those
     * branches.
     */
    private void processCommand(Context context, String message, PanelRecord panel) {
        // Starts with no action, and keeps none for messages that no branch claims, such as the
        // shutter-sensor deletion reply.
        Intent intent = new Intent();
        // Used by the branches below for most database reads and writes.
        TableHelper helper = new TableHelper();

        Log.e(logTag, "command response");
        // The A reply holds user numbers in fixed slots: four ten-character fields at offsets 2,
        // 12, 22 and 32, then the rest of the text from offset 42. A body shorter than 42
        // characters makes substring throw, which ends processing in onReceive's catch before any
        // user is deleted.
        if (message.startsWith("A,")) {

            //delete user in local db
            //insert again based on this user info
            //users
            String user1 = message.substring(2, 12);
            String user2 = message.substring(12, 22);
            String user3 = message.substring(22, 32);
            String user4 = message.substring(32, 42);
            String user5 = message.substring(42);

            Log.e(logTag, user1 + " : " + user2 + " : " + user3 + " : " + user4 + " : " + user5);

            //Delete
            helper.deleteUsersOfPanel(context, panel.getId());
            //insert
            int maxUsersToFetch;
            // The models at AppConfig.MODELS positions 2, 6 and 9 keep two users, and every other
            // model keeps all five slots. For a two-user model only user1 and user2 are stored,
            // and the parsed user3 to user5 are ignored.
            if (panel.getProductName().equals(AppConfig.MODELS[2]) || panel.getProductName().equals(AppConfig.MODELS[6]) || panel.getProductName().equals(AppConfig.MODELS[9]))
                maxUsersToFetch = 2;
            else maxUsersToFetch = 5;
            // Each slot becomes one row with userIndex 0 to maxUsersToFetch - 1, even when the
            // slot is empty. A slot containing nine zeros in a row counts as empty, and its row is
            // inserted without a mobile number. Old rows were removed just before, so this loop
            // rebuilds the panel's users from this reply.
            for (int k = 0; k < maxUsersToFetch; k++) {

                UserRecord userRecord = new UserRecord();
                userRecord.setUserIndex(k);
                userRecord.setPanelId(panel.getId());
                if (k == 0)
                    if (!user1.contains("000000000"))
                        userRecord.setMobileNumber(user1);
                if (k == 1)
                    if (!user2.contains("000000000"))
                        userRecord.setMobileNumber(user2);
                if (k == 2)
                    if (!user3.contains("000000000"))
                        userRecord.setMobileNumber(user3);
                if (k == 3)
                    if (!user4.contains("000000000"))
                        userRecord.setMobileNumber(user4);
                if (k == 4)
                    if (!user5.contains("000000000"))
                        userRecord.setMobileNumber(user5);
                // insertUser runs once per slot inside the loop, so a two-user model inserts two
                // rows and any other model inserts five.
                helper.insertUser(context, userRecord);
            }

            // Tells user screens that the list for panel pid changed, with the raw reply in the
            // message extra.
            intent = new Intent("com.user");
            intent.putExtra("message", message);
            intent.putExtra("pid", panel.getId());
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            intent = new Intent(); // already sent: the closing broadcast goes to no one

        } else if (message.startsWith("B,")) {



            //system active
            int activeStatus = Character.getNumericValue(message.charAt(2));
            //System panic
            int panicStatus = Character.getNumericValue(message.charAt(4));
            // The B reply is a fixed-position status string: offset 2 holds the armed flag and
            // offset 4 the panic flag, each one digit. Character.getNumericValue returns -1 for a
            // non-digit, which matches no branch below and leaves that part of the panel as it
            // was. Later fields are read by absolute offset up to 67, so a body shorter than 68
            // characters throws partway through, after the earlier updates and broadcasts have
            // already happened.
            Log.e(logTag, "System Active : " + activeStatus + " System Panic :" + panicStatus);
            //System Panic
            if (panicStatus == 0) {
                panel.setAlarmStatus("2");
                helper.updatePanel(context, panel);
            } else if (panicStatus == 1) {
                panel.setAlarmStatus("1");
                helper.updatePanel(context, panel);
            }
            //system active
            if (activeStatus == 0) {
                // Runs after the panic step, so an armed flag of 0 clears the alarm even when the
                // panic flag was 1. With armed 0 and panic 1, the panel ends with both statuses
                // "2". Each step writes the panel row by itself, so one reply can update it twice.
                panel.setActivateStatus("2");
                panel.setAlarmStatus("2");
                helper.updatePanel(context, panel);
            } else if (activeStatus == 1) {
                panel.setActivateStatus("1");
                helper.updatePanel(context, panel);
            }
            //system status

            intent = new Intent("com.system_status");
            // Each section of this branch sends its own action right after storing its data, so a
            // screen listening for one action is told without waiting for the later sections.
            intent.putExtra("message", message);
            intent.putExtra("pid", panel.getId());
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            //gsm level
            final String gsmStrength = message.substring(6, 9);

            //battery strength
            final String batteryStrength = message.substring(10, 13);
            // Signal and battery are three-character fields at offsets 6 to 8 and 10 to 12. They
            // are stored as text exactly as received, including any leading zeros or padding.
            Log.e(logTag, "GSM level : " + gsmStrength + " BatteryLevel :" + batteryStrength);
            //gsm level
            final ActivationRecord gsm = new TableHelper().getActivation(context, panel.getId(), "gsm_strength");
            if (gsm != null) {
                gsm.setActivationStatus("1");
                gsm.setActivationData(gsmStrength);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        gsm.setActivationData("");

                    }
                }, 10 * 60 * 1000);

                helper.updateActivation(context, gsm);
            } else {
                final ActivationRecord gsmRecord = new ActivationRecord();
                gsmRecord.setPanelId(panel.getId());
                gsmRecord.setActivationStatus("1");
                gsmRecord.setActivationType("gsm_strength");
                gsmRecord.setActivationData(gsmStrength);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        gsmRecord.setActivationData("");

                    }
                }, 10 * 60 * 1000);

                helper.insertActivation(context, gsmRecord);
            }
            intent = new Intent("com.inquiry.gsm");
            intent.putExtra("message", message);
            intent.putExtra("pid", panel.getId());
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            //battery level
            //battery

            final ActivationRecord battery = new TableHelper().getActivation(context, panel.getId(), "battery");
            if (battery != null) {
                battery.setActivationStatus("1");
                battery.setActivationData(batteryStrength);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        battery.setActivationData("");

                    }
                }, 10 * 60 * 1000);

                new TableHelper().updateActivation(context, battery);
            } else {
                final ActivationRecord batteryRecord = new ActivationRecord();
                batteryRecord.setPanelId(panel.getId());
                batteryRecord.setActivationStatus("1");
                batteryRecord.setActivationType("battery");
                batteryRecord.setActivationData(batteryStrength);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        batteryRecord.setActivationData("");

                    }
                }, 10 * 60 * 1000);

                helper.insertActivation(context, batteryRecord);

            }
            intent = new Intent("com.inquiry.battery");
            intent.putExtra("message", message);
            intent.putExtra("pid", panel.getId());
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            //sms on/off
            int smsStatus = Character.getNumericValue(message.charAt(14));
            // Offset 14 is the user SMS alert flag: 1 stores "1" and 0 stores "2". Any other value
            // leaves the status unset on a new row or unchanged on an existing one, but the row is
            // still written.
            Log.e(logTag, "SMS : " + smsStatus);

            // Output settings live in their own table, separate from activations. They are read
            // with getAlert and keyed by a type string, here "usersms".
            OutputSetting smS = new TableHelper().getAlert(context, panel.getId(), "usersms");
            if (smS != null) {
                if (smsStatus == 1) {
                    smS.setStatus("1");
                } else if (smsStatus == 0) {
                    smS.setStatus("2");
                }
                helper.updateAlert(context, smS);
            } else {
                OutputSetting smsOutPutOFF = new OutputSetting();
                smsOutPutOFF.setPanelId(panel.getId());
                if (smsStatus == 1) {
                    smsOutPutOFF.setStatus("1");
                } else if (smsStatus == 0) {
                    smsOutPutOFF.setStatus("2");
                }

                smsOutPutOFF.setType("usersms");
                helper.insertAlert(context, smsOutPutOFF);

            }
            intent = new Intent("com.system.sms");
            intent.putExtra("message", message);
            intent.putExtra("pid", panel.getId());
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            //siren
            int siren = Character.getNumericValue(message.charAt(16));
            // Offset 16 is the siren flag. It is stored as the "sounder" output with the same
            // mapping of 1 to "1" and 0 to "2".
            Log.e(logTag, "Siren : " + siren);
            OutputSetting sirenSetting = new TableHelper().getAlert(context, panel.getId(), "sounder");
            if (sirenSetting != null) {
                if (siren == 1) {
                    sirenSetting.setStatus("1");
                } else if (siren == 0) {
                    sirenSetting.setStatus("2");
                }
                helper.updateAlert(context, sirenSetting);
            } else {
                OutputSetting sirenOutPut = new OutputSetting();
                sirenOutPut.setPanelId(panel.getId());
                if (siren == 1) {
                    sirenOutPut.setStatus("1");
                } else if (siren == 0) {
                    sirenOutPut.setStatus("2");
                }

                sirenOutPut.setType("sounder");
                helper.insertAlert(context, sirenOutPut);

            }
            intent = new Intent("com.system.siren");
            intent.putExtra("message", message);
            intent.putExtra("pid", panel.getId());
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);


            //auto activation
            int autoActive = Character.getNumericValue(message.charAt(18));


            // Offset 18 is the auto-arm flag and offsets 20 to 24 hold its five-character time.
            // Enabling stores the time, and disabling clears it to empty.
            String autoActiveTime = message.substring(20, 25);
            Log.e(logTag, "Auto Activation  : " + autoActive + " Time :" + autoActiveTime);
            ActivationRecord autoActivation = new TableHelper().getActivation(context, panel.getId(), "auto_activation");
            if (autoActivation != null) {
                if (autoActive == 0) {
                    autoActivation.setActivationStatus("2");
                    autoActivation.setActivationData("");
                    helper.updateActivation(context, autoActivation);
                    intent = new Intent("com.system.auto_activate_disable");
                } else if (autoActive == 1) {
                    autoActivation.setActivationStatus("1");
                    autoActivation.setActivationData(autoActiveTime);
                    helper.updateActivation(context, autoActivation);
                    intent = new Intent("com.system.auto_activate");
                }

            } else {
                final ActivationRecord autoActivationOFF = new ActivationRecord();

                autoActivationOFF.setPanelId(panel.getId());
                if (autoActive == 0) {
                    autoActivationOFF.setActivationStatus("2");
                    autoActivationOFF.setActivationData("");
                    intent = new Intent("com.system.auto_activate_disable");
                } else if (autoActive == 1) {
                    autoActivationOFF.setActivationStatus("1");
                    autoActivationOFF.setActivationData(autoActiveTime);
                    intent = new Intent("com.system.auto_activate");
                }

                autoActivationOFF.setActivationType("auto_activation");
                // A new row gets its type before insert. Its status stays unset when the digit is
                // neither 0 nor 1.
                helper.insertActivation(context, autoActivationOFF);

            }
            // intent is replaced above only when the flag is 0 or 1. For any other digit it still
            // holds the siren Intent built earlier, and this send broadcasts that same Intent
            // again.
            intent.putExtra("message", message);
            intent.putExtra("pid", panel.getId());
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            //auto deactivation
            int autoDeactive = Character.getNumericValue(message.charAt(26));


            // Offset 26 is the auto-disarm flag and offsets 28 to 32 hold its time. Offsets 34 to
            // 40 hold one digit per weekday.
            String autoDeActiveTime = message.substring(28, 33);
            Log.e(logTag, "Auto DEActivation  : " + autoDeactive + " Time :" + autoDeActiveTime);


            //0 means monday, 6 means sunday
            int m = Character.getNumericValue(message.charAt(34));
            int t = Character.getNumericValue(message.charAt(35));
            int w = Character.getNumericValue(message.charAt(36));
            int t1 = Character.getNumericValue(message.charAt(37));
            int f = Character.getNumericValue(message.charAt(38));
            int s = Character.getNumericValue(message.charAt(39));
            int s1 = Character.getNumericValue(message.charAt(40));


            Log.e(logTag, "M : " + m + "T : " + t + "W : " + w + "T : " + t1 + "F : " + f + "s : " + s + "S : " + s1);


            // The digits are packed Monday first to match buildDayStatusMap's index rule.
            int[] days = {m, t, w, t1, f, s, s1};
            // The day map is stored as JSON text in the activation's days field, and the AUTO
            // DEACTIVATE TIME branch builds the same Gson setup. Here a day is true when its digit
            // is nonzero, while in that branch a day is true when its name is absent from the
            // text.
            GsonBuilder builder = new GsonBuilder();
            builder.enableComplexMapKeySerialization();
            builder.setPrettyPrinting();

            Gson gson = builder.create();
            String json = gson.toJson(buildDayStatusMap(days), new TypeToken<LinkedHashMap<Integer, Boolean>>() {
            }.getType());


            ActivationRecord autoDeactivation = new TableHelper().getActivation(context, panel.getId(), "auto_deactivation");
            if (autoDeactivation != null) {
                // Only the enabled case writes the day JSON. Disabling clears the time but leaves
                // any earlier days value on an existing row.
                if (autoDeactive == 1) {
                    autoDeactivation.setActivationStatus("1");
                    autoDeactivation.setActivationData(autoDeActiveTime);
                    autoDeactivation.setActivationDataDays(json);
                    helper.updateActivation(context, autoDeactivation);
                    intent = new Intent("com.system.auto_deactivate");
                } else if (autoDeactive == 0) {
                    autoDeactivation.setActivationStatus("2");
                    autoDeactivation.setActivationData("");
                    helper.updateActivation(context, autoDeactivation);
                    intent = new Intent("com.system.auto_deactivate_disable");
                }
            } else {
                final ActivationRecord autoDeactivationOFF = new ActivationRecord();

                autoDeactivationOFF.setPanelId(panel.getId());
                if (autoDeactive == 1) {
                    autoDeactivationOFF.setActivationStatus("1");
                    autoDeactivationOFF.setActivationData(autoDeActiveTime);
                    autoDeactivationOFF.setActivationDataDays(json);
                    intent = new Intent("com.system.auto_deactivate");
                } else if (autoDeactive == 0) {
                    autoDeactivationOFF.setActivationStatus("2");
                    autoDeactivationOFF.setActivationData("");
                    intent = new Intent("com.system.auto_deactivate_disable");
                }
                autoDeactivationOFF.setActivationType("auto_deactivation");
                helper.insertActivation(context, autoDeactivationOFF);
            }
            intent.putExtra("message", message);
            intent.putExtra("pid", panel.getId());
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            //zones
            int wZone1 = Character.getNumericValue(message.charAt(42));
            // Offsets 42 to 45 hold status digits for four wired zones and offset 46 the digit for
            // the wired group. Offsets 48 to 52 repeat this layout for wireless zones. Digit 1
            // means "activate", 2 "deactivate" and 3 "24*7".
            int wZone2 = Character.getNumericValue(message.charAt(43));
            int wZone3 = Character.getNumericValue(message.charAt(44));
            int wZone4 = Character.getNumericValue(message.charAt(45));
            int wZoneall = Character.getNumericValue(message.charAt(46));
            Log.e(logTag, "WZone1 : " + wZone1 + " WZone2 : "
                    + wZone2 + " WZone3 : " + wZone3 + " WZone4 : " + wZone4 + " WZone All : " + wZoneall);

            int wlzone1 = Character.getNumericValue(message.charAt(48));
            int wlzone2 = Character.getNumericValue(message.charAt(49));
            int wlzone3 = Character.getNumericValue(message.charAt(50));
            int wlzone4 = Character.getNumericValue(message.charAt(51));
            int wlzoneall = Character.getNumericValue(message.charAt(52));
            Log.e(logTag, "WLZone1 : " + wlzone1 + " WLZone2 : "
                    + wlzone2 + " WLZone3 : " + wlzone3 + " WLZone4 : " + wlzone4 + " WLZone All : " + wlzoneall);
            // The panel's zones are deleted here and rebuilt from this reply. The rebuild inserts
            // rows only for the first two entries of AppConfig.MODELS. For other models no zones
            // are inserted here, so the update loop below works on whatever getZones still
            // returns.
            helper.deleteZones(context, panel.getId());
            Log.e(logTag, "Zones : " + helper.getZones(context, panel.getId()).size());
            //delete previous zones
            //insert again

            if(helper.getZones(context, panel.getId()).size() == 0) {

            // The model at MODELS[1] gets five zones, indexes 1 to 5, which cover only the wired
            // group. MODELS[0] gets ten, and indexes 6 to 10 are the wireless group.
            if (panel.getProductName().equals(AppConfig.MODELS[0]) || panel.getProductName().equals(AppConfig.MODELS[1])) {
                int zones;
                if (panel.getProductName().equals(AppConfig.MODELS[1])) {
                    zones = 5;
                } else {
                    zones = 10;
                }
                for (int i = 0; i < zones; i++) {
                    ZoneRecord zoneRecord = new ZoneRecord();
                    zoneRecord.setZoneIndex(i + 1);
                    // The id is built by string concatenation, and the parenthesised sum is
                    // computed first. Panel id "P7" with i = 0 gives "P711", and with i = 9 gives
                    // "P720". The ZONE branch uses index + 10, which gives the same id for the
                    // same zone index.
                    zoneRecord.setId(panel.getId() + (i + 11));
                    zoneRecord.setPanelId(panel.getId());
                    // New zones start with edit flag "2", the value the C and D branches use for a
                    // name still at its default.
                    zoneRecord.setZoneEdit("2");

                    // Loop positions 0 to 3 take the four wired zone digits, 4 the wired group
                    // digit, 5 to 8 the wireless digits and 9 the wireless group digit. A digit
                    // outside 1 to 3 leaves the status unset.
                    if (i == 0) {
                        if (wZone1 == 1)
                            zoneRecord.setZoneStatus("activate");
                        else if (wZone1 == 2)
                            zoneRecord.setZoneStatus("deactivate");
                        else if (wZone1 == 3)
                            zoneRecord.setZoneStatus("24*7");

                    } else if (i == 1) {
                        if (wZone2 == 1)
                            zoneRecord.setZoneStatus("activate");
                        else if (wZone2 == 2)
                            zoneRecord.setZoneStatus("deactivate");
                        else if (wZone2 == 3)
                            zoneRecord.setZoneStatus("24*7");
                    } else if (i == 2) {
                        if (wZone3 == 1)
                            zoneRecord.setZoneStatus("activate");
                        else if (wZone3 == 2)
                            zoneRecord.setZoneStatus("deactivate");
                        else if (wZone3 == 3)
                            zoneRecord.setZoneStatus("24*7");
                    } else if (i == 3) {
                        if (wZone4 == 1)
                            zoneRecord.setZoneStatus("activate");
                        else if (wZone4 == 2)
                            zoneRecord.setZoneStatus("deactivate");
                        else if (wZone4 == 3)
                            zoneRecord.setZoneStatus("24*7");
                    } else if (i == 4) {
                        // For the two group entries, a digit of 0 sets an empty status instead of
                        // leaving it unset. The check is a separate if, so the else-if chain after
                        // it still runs but cannot match 0.
                        if (wZoneall == 0)
                            zoneRecord.setZoneStatus("");
                        if (wZoneall == 1)
                            zoneRecord.setZoneStatus("activate");
                        else if (wZoneall == 2)
                            zoneRecord.setZoneStatus("deactivate");
                        else if (wZoneall == 3)
                            zoneRecord.setZoneStatus("24*7");
                    } else if (i == 5) {
                        if (wlzone1 == 1)
                            zoneRecord.setZoneStatus("activate");
                        else if (wlzone1 == 2)
                            zoneRecord.setZoneStatus("deactivate");
                        else if (wlzone1 == 3)
                            zoneRecord.setZoneStatus("24*7");
                    } else if (i == 6) {
                        if (wlzone2 == 1)
                            zoneRecord.setZoneStatus("activate");
                        else if (wlzone2 == 2)
                            zoneRecord.setZoneStatus("deactivate");
                        else if (wlzone2 == 3)
                            zoneRecord.setZoneStatus("24*7");
                    } else if (i == 7) {
                        if (wlzone3 == 1)
                            zoneRecord.setZoneStatus("activate");
                        else if (wlzone3 == 2)
                            zoneRecord.setZoneStatus("deactivate");
                        else if (wlzone3 == 3)
                            zoneRecord.setZoneStatus("24*7");
                    } else if (i == 8) {
                        if (wlzone4 == 1)
                            zoneRecord.setZoneStatus("activate");
                        else if (wlzone4 == 2)
                            zoneRecord.setZoneStatus("deactivate");
                        else if (wlzone4 == 3)
                            zoneRecord.setZoneStatus("24*7");
                    } else if (i == 9) {
                        if (wlzoneall == 0)
                            zoneRecord.setZoneStatus("");
                        if (wlzoneall == 1)
                            zoneRecord.setZoneStatus("activate");
                        else if (wlzoneall == 2)
                            zoneRecord.setZoneStatus("deactivate");
                        else if (wlzoneall == 3)
                            zoneRecord.setZoneStatus("24*7");
                    }
                    helper.insertZone(context, zoneRecord);
                }
            }
        }

            // Group digits then override the members: list positions 0 to 3 follow the wired group
            // digit, and positions above 4 follow the wireless group digit. Position 4 is skipped
            // and keeps its own status. Only digits 1 to 3 override, so a group digit of 0 keeps
            // each zone's own status.
            ArrayList<ZoneRecord> arrayList = helper.getZones(context, panel.getId());
            for (int q = 0; q < arrayList.size(); q++) {
                ZoneRecord zoneRecord = arrayList.get(q);
                if (q < 4) {
                    if (wZoneall == 1)
                        zoneRecord.setZoneStatus("activate");
                    else if (wZoneall == 2)
                        zoneRecord.setZoneStatus("deactivate");
                    else if (wZoneall == 3)
                        zoneRecord.setZoneStatus("24*7");
                } else if (q > 4) {
                    if (wlzoneall == 1)
                        zoneRecord.setZoneStatus("activate");
                    else if (wlzoneall == 2)
                        zoneRecord.setZoneStatus("deactivate");
                    else if (wlzoneall == 3)
                        zoneRecord.setZoneStatus("24*7");
                }
                helper.updateZone(context, zoneRecord);
            }

            // One zone-config broadcast covers both the rebuild and the group overrides.
            intent = new Intent("com.zone.config");
            intent.putExtra("message", message);
            intent.putExtra("pid", panel.getId());
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            //recharge reminder
            int reminder = Character.getNumericValue(message.charAt(54));
            // Offset 54 is the recharge reminder flag and offsets 55 to 57 a three-character day
            // field, which is stored as text when the flag is on.
            String day = message.substring(55, 58);

            Log.e(logTag, " Recharge Reminder : " + reminder + " Days : " + day);
            ActivationRecord recharge = new TableHelper().getActivation(context, panel.getId(), "recharge_reminder");
            if (recharge != null) {
                if (reminder == 1) {
                    recharge.setActivationStatus("1");
                    recharge.setActivationData(day);
                    helper.updateActivation(context, recharge);
                } else if (reminder == 0) {
                    recharge.setActivationStatus("2");
                    recharge.setActivationData("");
                    helper.updateActivation(context, recharge);
                }

            } else {
                final ActivationRecord rechargeOFF = new ActivationRecord();
                rechargeOFF.setPanelId(panel.getId());
                if (reminder == 1) {
                    rechargeOFF.setActivationStatus("1");
                    rechargeOFF.setActivationData(day);
                } else if (reminder == 0) {
                    rechargeOFF.setActivationStatus("2");
                    rechargeOFF.setActivationData("");
                }

                rechargeOFF.setActivationType("recharge_reminder");
                helper.insertActivation(context, rechargeOFF);

            }
            intent = new Intent("com.system.recharge_remainder");
            intent.putExtra("message", message);
            intent.putExtra("pid", panel.getId());
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);


            //bike
            int bike = Character.getNumericValue(message.charAt(59));
            // The bike digit is stored as text straight from getNumericValue, so a non-digit at
            // offset 59 stores "-1". Unlike the other flags, it is not mapped to "1" or "2".
            String isBike = String.valueOf(bike);
            Log.e(logTag, " Bike is : " + isBike);
            panel.setBikeStatus(isBike);
            helper.updatePanel(context, panel);

            // com.system_status is sent a second time here, now with the bike status saved.
            intent = new Intent("com.system_status");
            intent.putExtra("message", message);
            intent.putExtra("pid", panel.getId());
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);


            //motion sensor
            int motion = Character.getNumericValue(message.charAt(61));
            // The motion flag is at offset 61 and its one-digit sensitivity at 63. The sensitivity
            // passes through getNumericValue and back to text, and is stored only when the flag is
            // 1.
            String sensitivity = String.valueOf(Character.getNumericValue (message.charAt(63)));
            Log.e(logTag, " Motion Sensor is : " + motion + " Sensitivity : " + sensitivity);
            ActivationRecord motionSensor = new TableHelper().getActivation(context, panel.getId(), "motionsensor");
            if (motionSensor != null) {
                if (motion == 1) {
                    motionSensor.setActivationStatus("1");
                    motionSensor.setActivationData(sensitivity);
                    helper.updateActivation(context, motionSensor);
                } else if (motion == 0) {
                    motionSensor.setActivationStatus("2");
                    motionSensor.setActivationData("");
                    helper.updateActivation(context, motionSensor);
                }

            } else {
                final ActivationRecord motionSensorOFF = new ActivationRecord();

                motionSensorOFF.setPanelId(panel.getId());
                if (motion == 1) {
                    motionSensorOFF.setActivationStatus("1");
                    motionSensorOFF.setActivationData(sensitivity);
                } else if (motion == 0) {
                    motionSensorOFF.setActivationStatus("2");
                    motionSensorOFF.setActivationData("");
                }

                motionSensorOFF.setActivationType("motionsensor");
                helper.insertActivation(context, motionSensorOFF);

            }
            intent = new Intent("com.system.motion_sensor");
            intent.putExtra("message", message);
            intent.putExtra("pid", panel.getId());
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);


            // The vibration flag is at offset 65 and its sensitivity at 67. These are the last
            // fields the B reply reads, and they are handled like the motion pair.
            int vibration = Character.getNumericValue(message.charAt(65));
            String vibrationSensitivity = String.valueOf(Character.getNumericValue(message.charAt(67)));
            Log.e(logTag, " Vibration Sensor is : " + vibration + " Sensitivity : " + vibrationSensitivity);
            ActivationRecord vibrationSensor = new TableHelper().getActivation(context, panel.getId(), "vibrationsensor");
            if (vibrationSensor != null) {
                if (vibration == 1) {
                    vibrationSensor.setActivationStatus("1");
                    vibrationSensor.setActivationData(vibrationSensitivity);
                    helper.updateActivation(context, vibrationSensor);
                } else if (vibration == 0) {
                    vibrationSensor.setActivationStatus("2");
                    vibrationSensor.setActivationData("");
                    helper.updateActivation(context, vibrationSensor);
                }

            } else {
                final ActivationRecord vibrationSensorOFF = new ActivationRecord();
                vibrationSensorOFF.setPanelId(panel.getId());
                if (vibration == 1) {
                    vibrationSensorOFF.setActivationStatus("1");
                    vibrationSensorOFF.setActivationData(vibrationSensitivity);
                } else if (vibration == 0) {
                    vibrationSensorOFF.setActivationStatus("2");
                    vibrationSensorOFF.setActivationData("");
                }

                vibrationSensorOFF.setActivationType("vibrationsensor");
                helper.insertActivation(context, vibrationSensorOFF);

            }
            intent = new Intent("com.system.vibration_sensor");
            intent.putExtra("message", message);
            intent.putExtra("pid", panel.getId());
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            intent = new Intent(); // already sent: the closing broadcast goes to no one


        } else if (message.startsWith("C,")) {

            // The C reply holds four wired zone names, each 14 characters, at offsets 2, 17, 32
            // and 47. The one separator character between names is skipped. Names are stored
            // untrimmed with their padding, and a body shorter than 61 characters throws here.
            ArrayList<ZoneRecord> arrayList = helper.getZones(context, panel.getId());
            String zone1 = message.substring(2, 16);
            String zone2 = message.substring(17, 31);
            String zone3 = message.substring(32, 46);
            String zone4 = message.substring(47, 61);

            Log.e(logTag, " Zone1 : " + zone1 + " Zone2 : " + zone2 + " Zone3 : " + zone3 + " Zone4 : " + zone4);


            // Names apply by list position: positions 0 to 3 get the parsed names and position 4
            // gets the fixed group label. Positions from 5 on are written back unchanged, and a
            // shorter list leaves the extra names unused.
            for (int i = 0; i < arrayList.size(); i++) {

                ZoneRecord zoneRecord = arrayList.get(i);


                if (i == 0) {
                    zoneRecord.setZoneName(zone1);
                    // Edit flag "2" means the trimmed name still equals the default label for that
                    // slot, such as "Zone 1". Any other name sets "1".
                    if (zone1.trim().equals("Zone 1"))
                        zoneRecord.setZoneEdit("2");
                    else
                        zoneRecord.setZoneEdit("1");
                }

                if (i == 1) {
                    zoneRecord.setZoneName(zone2);
                    if (zone2.trim().equals("Zone 2"))
                        zoneRecord.setZoneEdit("2");
                    else
                        zoneRecord.setZoneEdit("1");
                }


                if (i == 2) {
                    zoneRecord.setZoneName(zone3);
                    if (zone3.trim().equals("Zone 3"))
                        zoneRecord.setZoneEdit("2");
                    else
                        zoneRecord.setZoneEdit("1");
                }


                if (i == 3) {
                    zoneRecord.setZoneName(zone4);
                    if (zone4.trim().equals("Zone 4"))
                        zoneRecord.setZoneEdit("2");
                    else
                        zoneRecord.setZoneEdit("1");
                }

                if (i == 4) {
                    zoneRecord.setZoneName("Zone ALL");

                }
                helper.updateZone(context, zoneRecord);
            }


            intent = new Intent("com.zone.config");
            intent.putExtra("message", message);
            intent.putExtra("pid", panel.getId());
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            intent = new Intent(); // already sent: the closing broadcast goes to no one


        } else if (message.startsWith("D,")) {

            // Same layout as the C reply, but for wireless zone names. They apply to list
            // positions 5 to 8, and position 9 gets the wireless group label. Positions 0 to 4 are
            // written back unchanged.
            ArrayList<ZoneRecord> arrayList = helper.getZones(context, panel.getId());
            String wlZone1 = message.substring(2, 16);
            String wlZone2 = message.substring(17, 31);
            String wlZone3 = message.substring(32, 46);
            String wlZone4 = message.substring(47, 61);


            Log.e(logTag, " WLZone1 : " + wlZone1 + " WLZone2 : " + wlZone2 + " WLZone3 : " + wlZone3 + " WLZone4 : " + wlZone4);


            for (int i = 0; i < arrayList.size(); i++) {
                ZoneRecord zoneRecord = arrayList.get(i);

                if (i == 5) {
                    zoneRecord.setZoneName(wlZone1);
                    if (wlZone1.trim().equals("W/L Zone 1"))
                        zoneRecord.setZoneEdit("2");
                    else
                        zoneRecord.setZoneEdit("1");
                }

                if (i == 6) {
                    zoneRecord.setZoneName(wlZone2);
                    if (wlZone2.trim().equals("W/L Zone 2"))
                        zoneRecord.setZoneEdit("2");
                    else
                        zoneRecord.setZoneEdit("1");
                }


                if (i == 7) {
                    zoneRecord.setZoneName(wlZone3);
                    if (wlZone3.trim().equals("W/L Zone 3"))
                        zoneRecord.setZoneEdit("2");
                    else
                        zoneRecord.setZoneEdit("1");
                }


                if (i == 8) {
                    zoneRecord.setZoneName(wlZone4);
                    if (wlZone4.trim().equals("W/L Zone 4"))
                        zoneRecord.setZoneEdit("2");
                    else
                        zoneRecord.setZoneEdit("1");
                }

                if (i == 9) {
                    zoneRecord.setZoneName("W/L Zone ALL");

                }
                helper.updateZone(context, zoneRecord);
            }
            intent = new Intent("com.zone.config");
            intent.putExtra("message", message);
            intent.putExtra("pid", panel.getId());
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            intent = new Intent(); // already sent: the closing broadcast goes to no one


        } else if (message.startsWith("ALL WIRELESS SHUTTER SENSORS ARE DELETED")) {
            // nothing is stored locally for this response
        } else if (message.startsWith("AUTO") && message.contains("DEACTIVATE") && message.contains("TIME")) {
            // Replies containing DEACTIVATE must be checked before the ACTIVATE branches, because
            // "DEACTIVATE" contains "ACTIVATE". The time is the six characters after the first
            // colon: if the text after that colon is " 18:30 MONDAY", the time is " 18:30",
            // leading space included. With no colon, indexOf returns -1 and the first six
            // characters are taken instead.
            String time = message.substring(message.indexOf(":") + 1, message.indexOf(":") + 7);


            GsonBuilder builder = new GsonBuilder();
            builder.enableComplexMapKeySerialization();
            builder.setPrettyPrinting();

            Gson gson = builder.create();
            Type type = new TypeToken<LinkedHashMap<Integer, Boolean>>() {
            }.getType();
            // Here a day is true when the reply does not name it.
            LinkedHashMap<Integer, Boolean> days = buildDayMap(message);
            String json = gson.toJson(days, type);
            for (Integer key : days.keySet()) {
                Log.e(logTag, key + " : " + days.get(key));
                Log.e(logTag, "json : " + json);
            }
            ActivationRecord autoDeactivation = new TableHelper().getActivation(context, panel.getId(), "auto_deactivation");
            // These plain-text replies only update an existing row. When no row is stored nothing
            // is written, but the broadcast below is still sent.
            if (autoDeactivation != null) {
                autoDeactivation.setActivationStatus("1");
                autoDeactivation.setActivationData(time);
                autoDeactivation.setActivationDataDays(json);
                helper.updateActivation(context, autoDeactivation);
            }
            intent = new Intent("com.system.auto_deactivate");
        } else if (message.startsWith("AUTO") && message.contains("DEACTIVATE") && message.contains("DISABLED")) {

            ActivationRecord autoDeactivation = new TableHelper().getActivation(context, panel.getId(), "auto_deactivation");
            if (autoDeactivation != null) {
                autoDeactivation.setActivationStatus("2");
                autoDeactivation.setActivationData("");
                helper.updateActivation(context, autoDeactivation);
            }
            intent = new Intent("com.system.auto_deactivate_disable");
        } else if (message.startsWith("AUTO") && message.contains("ACTIVATE") && message.contains("TIME")) {
            // Reached only for replies without DEACTIVATE, since the two branches above take any
            // that contain it together with TIME or DISABLED.
            ActivationRecord autoActivation = new TableHelper().getActivation(context, panel.getId(), "auto_activation");
            if (autoActivation != null) {
                autoActivation.setActivationStatus("1");
                // The last five characters of the reply become the time.
                autoActivation.setActivationData(message.substring(message.length() - 5));
                helper.updateActivation(context, autoActivation);
            }
            intent = new Intent("com.system.auto_activate");
        } else if (message.startsWith("AUTO") && message.contains("ACTIVATE") && message.contains("DISABLED")) {
            ActivationRecord autoActivation = new TableHelper().getActivation(context, panel.getId(), "auto_activation");
            if (autoActivation != null) {
                autoActivation.setActivationStatus("2");
                autoActivation.setActivationData("");
                helper.updateActivation(context, autoActivation);
            }
            intent = new Intent("com.system.auto_activate_disable");
        } else if (message.startsWith("BATTERY STRENGTH")) {
            // All digits in the reply are joined and parsed, so "BATTERY STRENGTH : 085" gives 85
            // and drops the leading zero. A reply with no digits, or more digits than an int can
            // hold, throws NumberFormatException, which onReceive catches.
            int batteryStrengthINT = Integer.parseInt(message.replaceAll("[^0-9]", ""));
            String batteryStrength = String.valueOf(batteryStrengthINT);
            ActivationRecord battery = new TableHelper().getActivation(context, panel.getId(), "battery");

            if (battery != null) {
                battery.setActivationStatus("1");
                battery.setActivationData(batteryStrength);
                helper.updateActivation(context, battery);
            }
            intent = new Intent("com.inquiry.battery");
            // The broadcast then carries only the number instead of the full reply.
            message = batteryStrength;
        } else if (message.startsWith("GSM SIGNAL STRENGTH")) {
            // Parsed the same way as the battery reading, with every digit in the reply joined
            // together.
            int gsmStrengthINT = Integer.parseInt(message.replaceAll("[^0-9]", ""));
            String gsmStrength = String.valueOf(gsmStrengthINT);

            ActivationRecord gsm = new TableHelper().getActivation(context, panel.getId(), "gsm_strength");
            if (gsm != null) {
                gsm.setActivationStatus("1");
                gsm.setActivationData(gsmStrength);
                helper.updateActivation(context, gsm);
            }
            intent = new Intent("com.inquiry.gsm");
            message = gsmStrength;
        } else if (message.startsWith("HOOTER CONFIGURATION")) {
            OutputSetting sirenSetting = new TableHelper().getAlert(context, panel.getId(), "sounder");
            if (sirenSetting != null) {
                // A reply with neither ON nor OFF leaves the status as it was, though the row is
                // still written back.
                if (message.contains("HOOTER : ON")) {
                    sirenSetting.setStatus("1");
                } else if (message.contains("HOOTER : OFF")) {
                    sirenSetting.setStatus("2");
                }
                helper.updateAlert(context, sirenSetting);
            }
            intent = new Intent("com.system.siren");
        } else if (message.startsWith("MASTER RESET COMPLETE")) {
            String panelID = panel.getId();
            // A master reset clears this panel's zones, users, alert settings and activations, and
            // keeps the panel row itself. Each delete runs only when its list is non-empty.
            if (helper.getZones(context, panelID).size() > 0) {
                helper.deleteZones(context, panelID);
            }
            if (helper.getUsers(context, panelID).size() > 0) {
                helper.deleteUsersOfPanel(context, panelID);
            }
            if (helper.getAlerts(context, panelID).size() > 0) {
                helper.deleteAlerts(context, panelID);
            }
            if (helper.getActivations(context, panelID).size() > 0) {
                helper.deleteActivations(context, panelID);
            }
            // Screens are told through com.system.reset, and the extras still carry the reply and
            // panel id.
            intent = new Intent("com.system.reset");
        } else if (message.startsWith("MOTION DETECTION IS DISABLED")) {
            // Enable and disable replies change only the status, and the stored sensitivity stays.
            ActivationRecord motion = new TableHelper().getActivation(context, panel.getId(), "motionsensor");
            if (motion != null) {
                motion.setActivationStatus("2");
                helper.updateActivation(context, motion);
            }
            intent = new Intent("com.system.motion_sensor");
        } else if (message.startsWith("BIKE VIBRATION SENSOR IS DISABLED")) {
            ActivationRecord vibration = new TableHelper().getActivation(context, panel.getId(), "vibrationsensor");
            if (vibration != null) {
                vibration.setActivationStatus("2");
                helper.updateActivation(context, vibration);
            }
            intent = new Intent("com.system.vibration_sensor");
        } else if (message.startsWith("MOTION DETECTION IS ENABLED")) {
            ActivationRecord motion = new TableHelper().getActivation(context, panel.getId(), "motionsensor");
            if (motion != null) {
                motion.setActivationStatus("1");
                helper.updateActivation(context, motion);
            }
            intent = new Intent("com.system.motion_sensor");
        } else if (message.startsWith("BIKE VIBRATION SENSOR IS ENABLED")) {
            ActivationRecord vibration = new TableHelper().getActivation(context, panel.getId(), "vibrationsensor");
            if (vibration != null) {
                vibration.setActivationStatus("1");
                helper.updateActivation(context, vibration);
            }
            intent = new Intent("com.system.vibration_sensor");
        } else if (message.startsWith("MOTION SENSITIVITY")) {
            Log.e(logTag, "In motion sensitivity");
            ActivationRecord motion = new TableHelper().getActivation(context, panel.getId(), "motionsensor");
            if (motion != null) {
                // Every digit in the reply becomes the sensitivity text, so a reply holding two
                // numbers stores them joined.
                String sense = message.replaceAll("[^0-9]", "");
                motion.setActivationData(sense);
                Log.e(logTag, sense);
                helper.updateActivation(context, motion);
            }
            intent = new Intent("com.system.motion_sensor");
        } else if (message.startsWith("VIBRATION SENSITIVITY")) {
            Log.e(logTag, "In vibration sensitivity");

            ActivationRecord vibration = new TableHelper().getActivation(context, panel.getId(), "vibrationsensor");
            if (vibration != null) {
                String sense = message.replaceAll("[^0-9]", "");
                vibration.setActivationData(sense);
                Log.e(logTag, sense);

                helper.updateActivation(context, vibration);
            }
            intent = new Intent("com.system.vibration_sensor");
        } else if (message.startsWith("PASSWORD CHANGED SUCCESSFULLY")) {
            // The last five characters of the reply become the new PIN, which is saved on the
            // panel row.
            panel.setPin(message.substring(message.length() - 5));
            TableHelper tableHelper = new TableHelper();
            tableHelper.updatePanel(context, panel);
            intent = new Intent("com.system.change_pin");
        } else if (message.startsWith("REMINDER IS SET")) {
            // message is replaced by its last four characters, which become both the stored
            // reminder data and the broadcast's message extra.
            message = message.substring(message.length() - 4);
            ActivationRecord recharge = new TableHelper().getActivation(context, panel.getId(), "recharge_reminder");

            if (recharge != null) {
                recharge.setActivationStatus("1");
                recharge.setActivationData(message);
                helper.updateActivation(context, recharge);
            }
            intent = new Intent("com.system.recharge_remainder");
        } else if (message.startsWith("SIREN CONFIGURATION")) {
            OutputSetting sirenSetting = new TableHelper().getAlert(context, panel.getId(), "sounder");
            if (sirenSetting != null) {
                if (message.contains("SIREN : ON")) {
                    sirenSetting.setStatus("1");
                } else if (message.contains("SIREN : OFF")) {
                    sirenSetting.setStatus("2");
                }
                helper.updateAlert(context, sirenSetting);
            }
            intent = new Intent("com.system.siren");
        } else if (message.startsWith("SMS NOTIFICATION")) {
            OutputSetting smsSetting = new TableHelper().getAlert(context, panel.getId(), "usersms");
            if (smsSetting != null) {
                if (message.contains("SMS : ON")) {
                    smsSetting.setStatus("1");
                } else if (message.contains("SMS : OFF")) {
                    smsSetting.setStatus("2");
                }
                helper.updateAlert(context, smsSetting);
            }
            intent = new Intent("com.system.sms");
        } else if (message.startsWith("SYSTEM") && message.contains("DEACTIVATED")) {
            // The DEACTIVATED test must come before the ACTIVATED one, because "DEACTIVATED"
            // contains "ACTIVATED". Both tests need the reply to start with SYSTEM, and disarming
            // also clears the alarm status.
            Log.e(logTag, "system deactivate");
            panel.setActivateStatus("2");
            panel.setAlarmStatus("2");
            TableHelper tableHelper = new TableHelper();
            tableHelper.updatePanel(context, panel);
            intent = new Intent("com.system_status");
        } else if (message.startsWith("SHUTTER") && message.contains("CLOSE")) {
            Log.e(logTag, "system deactivate");
            // A SHUTTER reply that contains CLOSE marks the panel armed.
            panel.setActivateStatus("1");
            TableHelper tableHelper = new TableHelper();
            tableHelper.updatePanel(context, panel);
            intent = new Intent("com.system_status");
        } else if (message.startsWith("SYSTEM") && message.contains("ACTIVATED")) {
            Log.e(logTag, "system active");

            panel.setActivateStatus("1");
            TableHelper tableHelper = new TableHelper();
            tableHelper.updatePanel(context, panel);
            intent = new Intent("com.system_status");
        } else if (message.startsWith("SYSTEM REMOVED FROM PANIC")) {
            // Replies starting with SYSTEM that contain ACTIVATED or DEACTIVATED are taken by the
            // branches above, so this branch is reached only when neither word appears.
            Log.e(logTag, "alarm off");
            panel.setActivateStatus("2");
            panel.setAlarmStatus("2");
            TableHelper tableHelper = new TableHelper();
            tableHelper.updatePanel(context, panel);
            intent = new Intent("com.system_status");
        } else if (message.startsWith("SYSTEM ALARM TRIGGERED FROM PANIC")) {
            // Raising the alarm leaves the armed status unchanged.
            Log.e(logTag, "alarm on");
            panel.setAlarmStatus("1");
            TableHelper tableHelper = new TableHelper();
            tableHelper.updatePanel(context, panel);
            intent = new Intent("com.system_status");
        } else if (message.startsWith("BIKE IGNITION STOP")) {
            Log.e(logTag, "Ignition stop");
            // Ignition stop stores bike status "2", and start below stores "1".
            panel.setBikeStatus("2");
            TableHelper tableHelper = new TableHelper();
            tableHelper.updatePanel(context, panel);
            intent = new Intent("com.bike_status");
        } else if (message.startsWith("BIKE IGNITION START")) {
            Log.e(logTag, "Ignition start");
            panel.setBikeStatus("1");
            TableHelper tableHelper = new TableHelper();
            tableHelper.updatePanel(context, panel);
            intent = new Intent("com.bike_status");
        } else if (message.startsWith("SYSTEM GSM BALANCE")) {
            ActivationRecord balance = new TableHelper().getActivation(context, panel.getId(), "balance");
            if (balance != null) {
                balance.setActivationStatus("1");
                // The whole reply text is kept as the balance data.
                balance.setActivationData(message);
                helper.updateActivation(context, balance);
            }
            intent = new Intent("com.inquiry.balance");
        } else if (message.startsWith("https")) {
            // A reply starting with https is stored whole as the gps data.
            ActivationRecord gps = new TableHelper().getActivation(context, panel.getId(), "gps");
            if (gps != null) {
                gps.setActivationStatus("1");
                gps.setActivationData(message);
                helper.updateActivation(context, gps);
            }
            intent = new Intent("com.system.gps");
        } else if (message.startsWith("USER") && message.contains("DEREGISTERATION SUCCESS")) {
            // The registration id is read from preferences under a key ending in the panel id,
            // then reduced by one. The int subtraction runs before the string append, so a stored
            // "3" gives "2". This DEREGISTERATION test must come first, because its text also
            // contains "REGISTERATION SUCCESS".
            String userid = Integer.parseInt(prefs.get("uregistrationid" + panel.getId())) - 1 + "";
            UserRecord userRecord = helper.getUser(context, panel.getId(), userid);

            if (userRecord != null)
                helper.deleteUser(context, userRecord.getId());
            // Sent even when no user row matched the id.
            intent = new Intent("com.user");
        } else if (message.startsWith("USER") && message.contains("REGISTERATION SUCCESS")) {
            // USER 1 REGISTERATION SUCCESS
            String user = prefs.get("uregistrationnum" + panel.getId());
            // The number and id come from preferences stored for this panel. A user already at
            // that index gets the new number, and otherwise a row is inserted with that index.
            String userid = Integer.parseInt(prefs.get("uregistrationid" + panel.getId())) - 1 + "";

            Log.e(logTag, "user registration id : " + userid);
            UserRecord userRecord = helper.getUser(context, panel.getId(), userid);
            if (userRecord != null) {
                Log.e(logTag, "user registration update : ");
                userRecord.setMobileNumber(user);
                helper.updateUser(context, userRecord);
            } else {
                Log.e(logTag, "user registration insert : ");


                UserRecord newUser = new UserRecord();
                newUser.setMobileNumber(user);
                newUser.setPanelId(panel.getId());
                newUser.setUserIndex(Integer.parseInt(userid));
                helper.insertUser(context, newUser);
            }
            intent = new Intent("com.user");
        } else if (message.contains("ZONE")) {

            // Catch-all for any remaining reply containing ZONE, so it must stay last in the
            // chain.
            Log.e("xxxyyyzzz " + logTag, "In Zone Helper");

            Log.e("xxxyyyzzz " + logTag, "Zone saved : " + prefs.get("zonesave" + panel.getId()));

            // Decodes the zone last saved in preferences for this panel into a ZoneRecord. The
            // stored zone at its index is then updated with it, or a new row is inserted.
            ZoneRecord savedZone = gson.fromJson(prefs.get("zonesave" + panel.getId()), zoneType);
            // a zone reply can come with no zone saved by the zone screen
            if (savedZone != null) {

                Log.e(logTag, "Name : " + savedZone.getZoneName() + " Index : " + savedZone.getZoneIndex() + " Status : " + savedZone.getZoneStatus() + " Panel ID : " + savedZone.getPanelId());

                int i = savedZone.getZoneIndex();

                // Looks up the stored zone by the saved zone's index within this panel.
                ZoneRecord storedZone = helper.getZone(context, panel.getId(), i);

                if (storedZone == null) {
                    Log.e("xxxyyyzzz " + logTag, "Zonehelper is null");
                    ZoneRecord zoneRecord = new ZoneRecord();
                    zoneRecord.setPanelId(panel.getId());
                    zoneRecord.setZoneStatus(savedZone.getZoneStatus());
                    // Same id rule as the B reply: panel id "P7" with index 1 gives "P711".
                    zoneRecord.setId(panel.getId() + (i + 10));
                    zoneRecord.setZoneIndex(i);
                    zoneRecord.setZoneName(savedZone.getZoneName());
                    zoneRecord.setZoneEdit("2");
                    helper.insertZone(context, zoneRecord);
                } else {
                    Log.e("xxxyyyzzz " + logTag, "Zonehelper update");

                    Log.e("xxxyyyzzz " + logTag, "ID : " + savedZone.getId() + "Name : " + savedZone.getZoneName() + " Index : " + savedZone.getZoneIndex() + " Status : " + savedZone.getZoneStatus() + " Panel ID : " + savedZone.getPanelId());
                    // The saved record is written back exactly as decoded from preferences.
                    new TableHelper().updateZone(context, savedZone);
                }
            }

            // Zones are read back after the saved-zone write, so the bulk rules below can replace
            // the status just saved.
            ArrayList<ZoneRecord> arrayList = helper.getZones(context, panel.getId());
            for (int j = 0; j < arrayList.size(); j++) {
                ZoneRecord zone = arrayList.get(j);
                Log.e(logTag, "Zone : index = " + zone.getZoneIndex() + " status = " + zone.getZoneStatus());

                if (zone == null) {
                    continue;
                }
                Log.e(logTag, "zone index " + zone.getZoneIndex());
                if (!TextUtils.isEmpty(message)) {

                    // Bulk statuses apply only when exactly four entries in the reply carry the
                    // same value. Four " : ACTIVE" entries in a WIRED ZONE reply set every zone
                    // with index 5 or less to activate. " : DEACTIVE" does not contain " :
                    // ACTIVE", so the two counts never overlap.
                    int countActive = StringUtils.countMatches(message, " : ACTIVE");
                    if (message.contains("WIRED ZONE") && countActive == 4) {
                        Log.e(logTag, "count 4 times active wired");
                        if (zone.getZoneIndex() <= 5)
                            zone.setZoneStatus("activate");
                    }
                    int countDeactive = StringUtils.countMatches(message, " : DEACTIVE");
                    if (message.contains("WIRED ZONE") && countDeactive == 4) {
                        Log.e(logTag, "count 4 times deactive wired : " + zone.getZoneIndex());
                        if (zone.getZoneIndex() <= 5)
                            zone.setZoneStatus("deactivate");
                    }
                    // The 24x7 count matches a lower-case x and sets status "24*7", for wired
                    // zones only.
                    int count24X7 = StringUtils.countMatches(message, " : 24x7");
                    if (message.contains("WIRED ZONE") && count24X7 == 4) {
                        Log.e(logTag, "count 4 times 24 wired");
                        if (zone.getZoneIndex() <= 5)
                            zone.setZoneStatus("24*7");
                    }

                    // Wireless replies change zones with index above 5 and handle only ACTIVE and
                    // DEACTIVE. "WIRELESS ZONE" does not contain "WIRED ZONE", so a reply matches
                    // only one group.
                    if (message.contains("WIRELESS ZONE") && countActive == 4) {
                        Log.e(logTag, "count 4 times active wireless");
                        if (zone.getZoneIndex() > 5) {
                            zone.setZoneStatus("activate");
                        }

                    }
                    if (message.contains("WIRELESS ZONE") && countDeactive == 4) {
                        Log.e(logTag, "count 4 times deactive wireless");
                        if (zone.getZoneIndex() > 5)
                            zone.setZoneStatus("deactivate");
                    }

                }

                // Each zone is written back, even when no count matched.
                new TableHelper().updateZone(context, zone);
            }
            intent = new Intent("com.zone.config");
        }
        // Shared send for every branch that left its own Intent in place. The extras are the
        // message, possibly rewritten by the branch, and the panel id.
        intent.putExtra("message", message);
        intent.putExtra("pid", panel.getId());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // Recreated for each broadcast, and set before processCommand, which reads it.
        prefs = new SessionManager(context);
        Bundle bundle = intent.getExtras();

        // Installs a CrashHandler as the default handler for uncaught exceptions, replacing it
        // again on each broadcast.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context));
        if (bundle != null) {
            // One try covers the whole loop. An exception in any message, such as a fixed-position
            // reply that is too short, stops handling of the remaining PDUs and skips saving that
            // message to the log.
            try {
                // The SMS broadcast carries raw PDUs under "pdus". Each PDU is parsed and handled
                // separately, so a reply split across PDUs reaches processCommand in pieces.
                Object[] pdus = (Object[]) bundle.get("pdus");
                for (Object pdu : pdus) {
                    SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) pdu);
                    String senderNumber = smsMessage.getDisplayOriginatingAddress();
                    String message = smsMessage.getDisplayMessageBody();

                    Log.e("Message_Receipt", message + " --> " + senderNumber);

                    CrashHandler.writeLog("SMS Received:" + message + " --> " + senderNumber, "Northwind");

                    // Messages from numbers that match no stored panel are only logged.
                    PanelRecord panel = findPanelByNumber(context, senderNumber);
                    if (panel != null) {
                        Log.e(logTag, prefs.get("zonesave" + panel.getId()));
                        TableHelper helper = new TableHelper();


                        // Processing runs before logging, so a reply that throws is not stored in
                        // the received-message table.
                        processCommand(context, message, panel);

                        // keep the stored message log below 25 entries
                        String now;
                        // With fewer than 25 stored messages the new one is simply added, and with
                        // 25 or more the oldest is deleted first. Starting from 24 the log reaches
                        // 25, and from then on each new message replaces the oldest, so the log
                        // stays at 25.
                        if (helper.countReceivedSms(context) < 25) {
                            now = currentTimestamp();
                        } else {
                            helper.deleteReceivedSms(context, helper.getOldSmsId(context));
                            now = currentTimestamp();
                        }
                        // The reply text is logged with the sender and timestamp. This message
                        // variable belongs to onReceive, so processCommand rewriting its own
                        // parameter does not change what is stored.
                        helper.insertReceivedSms(context, message, senderNumber, now);
                    } else {
                        Log.e(logTag, "panel master is null ");
                    }
                }
            } catch (Exception e) {
                Log.e("SmsReceiver", "Exception smsReceiver" + e);
                CrashHandler.logException(e);
            }
        }
    }
}
