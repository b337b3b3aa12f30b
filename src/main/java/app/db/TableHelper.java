/*
 * Maps the app's six tables to record objects through DatabaseManager: each method builds a new
 * manager for the given context, turns a record into ContentValues or a SQL string, runs one call,
 * and maps result rows back. Every value embedded in a WHERE clause goes through quote, except the
 * int zone index, because DatabaseManager passes no bound arguments. Single-row getters return the
 * first matching row or null, list getters return an empty list when nothing matches, and insert,
 * update and delete methods report whether at least one row was affected.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.util.Log;

import java.util.ArrayList;

public class TableHelper {

    /**
     * Log tag prefix shared by most methods.
     */
    private String tag = "TableHelper";

    /**
     * Wraps the value in single quotes and doubles any quote inside, so a'b becomes 'a''b';
     * String.valueOf turns null into the text null, which then matches those four letters rather
     * than SQL NULL.
     */
    private static String quote(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Writes every column including Id, with Id set to the same value it is matched on, so the key
     * does not change; false when no row has that Id.
     */
    public boolean updateZone(Context context, ZoneRecord record) {
        Log.e("xxxyyyzzz " + tag, record.getId());
        Log.e("xxxyyyzzz " + tag, "updateZone : method starts");
        DatabaseManager manager = new DatabaseManager(context);
        ContentValues values = new ContentValues();
        values.put("Id", record.getId());
        values.put("panelId", record.getPanelId());
        values.put("zoneStatus", record.getZoneStatus());
        values.put("zoneName", record.getZoneName());
        values.put("zoneEdit", record.getZoneEdit());
        values.put("zone_index", record.getZoneIndex());
        Log.e("xxxyyyzzz " + tag, "updateZone : " + values.toString());
        // Id is an INTEGER column, so SQLite converts the quoted text before comparing: Id='7'
        // matches the row with Id 7.
        boolean result = manager.update(values, "Zone_Master", "Id=" + quote(record.getId()));
        Log.e("xxxyyyzzz " + tag, "updateZone : method ends output " + result);
        return result;
    }

    /**
     * Overwrites all five data columns of the row whose Id equals the record's id; the id itself
     * is only used to find the row.
     */
    public boolean updateActivation(Context context, ActivationRecord record) {
        DatabaseManager manager = new DatabaseManager(context);
        ContentValues values = new ContentValues();
        values.put("panelId", record.getPanelId());
        values.put("activationStatus", record.getActivationStatus());
        values.put("activationType", record.getActivationType());
        values.put("activationData", record.getActivationData());
        values.put("activationDataDays", record.getActivationDataDays());
        Log.e(tag, "update Activation" + values.toString());
        // If the record's id is null, quote gives 'null', which no integer Id equals, so nothing
        // is updated and false is returned.
        return manager.update(values, "Activation_Master", "Id=" + quote(record.getId()));
    }

    /**
     * Copies status and type from the setting into alertStatus and alertType of the row with the
     * setting's id.
     */
    public boolean updateAlert(Context context, OutputSetting setting) {
        DatabaseManager manager = new DatabaseManager(context);
        ContentValues values = new ContentValues();
        values.put("panelId", setting.getPanelId());
        values.put("alertStatus", setting.getStatus());
        values.put("alertType", setting.getType());
        Log.d("updateAlert", values.toString());
        return manager.update(values, "Alert_Master", "Id=" + quote(setting.getId()));
    }

    /**
     * Writes all six panel columns; null fields are written as NULL rather than left unchanged.
     */
    public boolean updatePanel(Context context, PanelRecord panel) {
        DatabaseManager manager = new DatabaseManager(context);
        ContentValues values = new ContentValues();
        values.put("siteName", panel.getSiteName());
        values.put("mobileNumber", panel.getMobileNumber());
        values.put("activateStatus", panel.getActivateStatus());
        values.put("productName", panel.getProductName());
        values.put("alarmStatus", panel.getAlarmStatus());
        values.put("bikeStatus", panel.getBikeStatus());
        Log.d("updatePanel", values.toString());
        return manager.update(values, "Panel_Master", "Id=" + quote(panel.getId()));
    }

    /**
     * Rewrites panelId, mobileNumber and user_index of the row with the user's id, so a user can
     * be moved to another panel or slot.
     */
    public boolean updateUser(Context context, UserRecord user) {
        DatabaseManager manager = new DatabaseManager(context);
        ContentValues values = new ContentValues();
        values.put("panelId", user.getPanelId());
        values.put("mobileNumber", user.getMobileNumber());
        // getUserIndex returns an int, so a user whose index was never set is stored with 0.
        values.put("user_index", user.getUserIndex());
        Log.e(tag, "update user " + values.toString());
        return manager.update(values, "User_Master", "Id=" + quote(user.getId()));
    }

    /**
     * Counts all Panel_Master rows; an empty table gives 0.
     */
    public int countPanels(Context context) {
        DatabaseManager manager = new DatabaseManager(context);
        String query1 = "Select * from Panel_Master";
        return manager.countRows(query1);
    }

    /**
     * Counts all stored received messages; 0 when there are none.
     */
    public int countReceivedSms(Context context) {
        DatabaseManager manager = new DatabaseManager(context);
        String query1 = "Select * from ReceivedSMS_Master";
        return manager.countRows(query1);
    }

    /**
     * Removes every activation of the panel, not one row; false when the panel had none.
     */
    public boolean deleteActivations(Context context, String panelId) {
        Log.e(tag, "Activation Table deleted");
        DatabaseManager manager = new DatabaseManager(context);
        // panelId is a TEXT column, so this is an exact string match: '5' does not match ' 5'.
        return manager.delete("Activation_Master", "panelId=" + quote(panelId));
    }

    /**
     * Removes all alert rows whose panelId matches; false when there were none.
     */
    public boolean deleteAlerts(Context context, String panelId) {
        Log.e(tag, "Alert Table deleted");
        DatabaseManager manager = new DatabaseManager(context);
        return manager.delete("Alert_Master", "panelId=" + quote(panelId));
    }

    /**
     * Matches on Id, so panelId here is the panel's own row id; its users, zones, alerts and
     * activations stay until their own delete methods run.
     */
    public boolean deletePanel(Context context, String panelId) {
        Log.e(tag, "Panel Table deleted");
        DatabaseManager manager = new DatabaseManager(context);
        return manager.delete("Panel_Master", "Id=" + quote(panelId));
    }

    /**
     * Deletes one stored message by Id; the outcome is discarded, so callers cannot tell whether a
     * row was found.
     */
    public void deleteReceivedSms(Context context, String idString) {
        DatabaseManager manager = new DatabaseManager(context);
        manager.delete("ReceivedSMS_Master", "Id=" + quote(idString));
    }

    /**
     * Deletes by the user row's Id, unlike deleteUsersOfPanel, which clears all users of a panel.
     */
    public boolean deleteUser(Context context, String userId) {
        DatabaseManager manager = new DatabaseManager(context);
        return manager.delete("User_Master", "Id=" + quote(userId));
    }

    public boolean deleteUsersOfPanel(Context context, String panelId) {
        Log.e(tag, "User Table deleted");
        DatabaseManager manager = new DatabaseManager(context);
        return manager.delete("User_Master", "panelId=" + quote(panelId));
    }

    /**
     * Removes every zone of the panel in one statement.
     */
    public boolean deleteZones(Context context, String panelId) {
        Log.e(tag, "Zone Table deleted");
        DatabaseManager manager = new DatabaseManager(context);
        return manager.delete("Zone_Master", "panelId=" + quote(panelId));
    }

    /**
     * Looks up one activation by panel and type; with no ORDER BY, if several rows match, the one
     * SQLite returns first is used. Returns null when none match.
     */
    public ActivationRecord getActivation(Context context, String panelId, String activationType) {
        DatabaseManager manager = new DatabaseManager(context);
        // Both values go through quote, so a type containing a quote still forms one literal.
        String query = "Select * from Activation_Master where panelId=" + quote(panelId) + " and activationType=" + quote(activationType);
        ArrayList<ContentValues> list = manager.query(query);
        if (list.size() > 0) {
            ContentValues values = list.get(0);
            ActivationRecord activation = new ActivationRecord();
            // Every value comes back from DatabaseManager.query as text, so Id is the string form
            // of the integer key.
            activation.setId(values.getAsString("Id"));
            activation.setActivationStatus(values.getAsString("activationStatus"));
            activation.setPanelId(values.getAsString("panelId"));
            activation.setActivationType(values.getAsString("activationType"));
            activation.setActivationData(values.getAsString("activationData"));
            activation.setActivationDataDays(values.getAsString("activationDataDays"));
            Log.e(tag, "get Activation Master" + values.toString());
            return activation;
        } else return null;
    }

    /**
     * Builds one ActivationRecord per row of the panel, in the order SQLite returns them; an
     * unknown panel gives an empty list.
     */
    public ArrayList<ActivationRecord> getActivations(Context context, String panelId) {
        ArrayList<ActivationRecord> result = new ArrayList<>();
        DatabaseManager manager = new DatabaseManager(context);
        String query = "Select * from Activation_Master where panelId=" + quote(panelId);
        ArrayList<ContentValues> list = manager.query(query);
        for (int i = 0; i < list.size(); i++) {
            ContentValues values = list.get(i);
            ActivationRecord activation = new ActivationRecord();
            activation.setId(values.getAsString("Id"));
            activation.setActivationStatus(values.getAsString("activationStatus"));
            activation.setPanelId(values.getAsString("panelId"));
            activation.setActivationType(values.getAsString("activationType"));
            activation.setActivationData(values.getAsString("activationData"));
            activation.setActivationDataDays(values.getAsString("activationDataDays"));
            Log.e(tag, "get Activation Masters" + values.toString());
            result.add(activation);
        }
        return result;
    }

    /**
     * Returns the panel's alert row of the given type as an OutputSetting, mapping alertStatus to
     * status and alertType to type, or null when there is none.
     */
    public OutputSetting getAlert(Context context, String panelId, String alertType) {
        DatabaseManager manager = new DatabaseManager(context);
        String query = "Select * from Alert_Master where panelId=" + quote(panelId) + " and alertType=" + quote(alertType);
        ArrayList<ContentValues> list = manager.query(query);
        if (list.size() > 0) {
            ContentValues values = list.get(0);
            OutputSetting setting = new OutputSetting();
            setting.setId(values.getAsString("Id"));
            setting.setStatus(values.getAsString("alertStatus"));
            setting.setPanelId(values.getAsString("panelId"));
            setting.setType(values.getAsString("alertType"));
            Log.d("getAlertMaster", values.toString());
            return setting;
        } else return null;
    }

    /**
     * Same mapping as getAlert for every alert row of the panel, with no set order.
     */
    public ArrayList<OutputSetting> getAlerts(Context context, String panelId) {
        ArrayList<OutputSetting> result = new ArrayList<>();
        DatabaseManager manager = new DatabaseManager(context);
        String query = "Select * from Alert_Master where panelId=" + quote(panelId);
        ArrayList<ContentValues> list = manager.query(query);
        for (int i = 0; i < list.size(); i++) {
            ContentValues values = list.get(i);
            OutputSetting setting = new OutputSetting();
            setting.setId(values.getAsString("Id"));
            setting.setStatus(values.getAsString("alertStatus"));
            setting.setPanelId(values.getAsString("panelId"));
            setting.setType(values.getAsString("alertType"));
            Log.d("getAlertMasters", values.toString());
            result.add(setting);
        }
        return result;
    }

    /**
     * Returns the smallest Id in ReceivedSMS_Master, since rows are sorted by Id ascending and the
     * first is taken: with Ids 3, 8 and 12 stored, it returns "3". An empty table gives the empty
     * string, not null.
     */
    public String getOldSmsId(Context context) {
        DatabaseManager manager = new DatabaseManager(context);
        String query = "Select * from ReceivedSMS_Master order by Id";
        ArrayList<ContentValues> list = manager.query(query);
        if (list.size() > 0) {
            ContentValues values = list.get(0);
            String id = values.getAsString("Id");
            Log.d("getOldSMSId", values.toString());
            return id;
        } else return "";
    }

    /**
     * Reads one panel by its row Id; null when no panel has that Id.
     */
    public PanelRecord getPanel(Context context, String panelId) {
        DatabaseManager manager = new DatabaseManager(context);
        ArrayList<ContentValues> list = manager.query("Select * from Panel_Master where Id=" + quote(panelId));
        if (list.size() > 0) {
            ContentValues values = list.get(0);
            PanelRecord panel = new PanelRecord();
            panel.setId(values.getAsString("Id"));
            panel.setSiteName(values.getAsString("siteName"));
            panel.setAlarmStatus(values.getAsString("alarmStatus"));
            panel.setActivateStatus(values.getAsString("activateStatus"));
            panel.setMobileNumber(values.getAsString("mobileNumber"));
            panel.setProductName(values.getAsString("productName"));
            panel.setBikeStatus(values.getAsString("bikeStatus"));
            Log.d("getPanelMasters", values.toString());
            return panel;
        } else return null;
    }

    /**
     * Returns every panel in no set order; an empty table gives an empty list.
     */
    public ArrayList<PanelRecord> getPanels(Context context) {
        ArrayList<PanelRecord> result = new ArrayList<>();
        DatabaseManager manager = new DatabaseManager(context);
        ArrayList<ContentValues> list = manager.query("Select * from Panel_Master");
        for (int i = 0; i < list.size(); i++) {
            ContentValues values = list.get(i);
            PanelRecord panel = new PanelRecord();
            panel.setId(values.getAsString("Id"));
            panel.setSiteName(values.getAsString("siteName"));
            panel.setAlarmStatus(values.getAsString("alarmStatus"));
            panel.setActivateStatus(values.getAsString("activateStatus"));
            panel.setMobileNumber(values.getAsString("mobileNumber"));
            panel.setProductName(values.getAsString("productName"));
            panel.setBikeStatus(values.getAsString("bikeStatus"));
            Log.d("getPanelMasters", values.toString());
            result.add(panel);
        }
        return result;
    }

    /**
     * Finds the user in one slot of a panel; userIndex is quoted text, which SQLite converts to a
     * number against the INTEGER user_index column, so '2' matches 2.
     */
    public UserRecord getUser(Context context, String panelId, String userIndex) {
        DatabaseManager manager = new DatabaseManager(context);
        ArrayList<ContentValues> list = manager.query("Select * from User_Master where panelId=" + quote(panelId) + " and user_index=" + quote(userIndex) + " order by user_index");
        if (list.size() > 0) {
            ContentValues values = list.get(0);
            UserRecord record = new UserRecord();
            record.setId(values.getAsString("Id"));
            record.setMobileNumber(values.getAsString("mobileNumber"));
            record.setPanelId(values.getAsString("panelId"));
            // getAsInteger parses the stored text, so the string 2 becomes the int 2.
            record.setUserIndex(values.getAsInteger("user_index"));
            Log.d("getUserMasters", values.toString());
            return record;
        } else return null;
    }

    /**
     * Returns the panel's users sorted by user_index ascending, so slots come back as 1, 2, 3.
     */
    public ArrayList<UserRecord> getUsers(Context context, String panelId) {
        ArrayList<UserRecord> result = new ArrayList<>();
        DatabaseManager manager = new DatabaseManager(context);
        // The sort is numeric because user_index is an INTEGER column.
        ArrayList<ContentValues> list = manager.query("Select * from User_Master where panelId=" + quote(panelId) + " order by user_index");
        for (int i = 0; i < list.size(); i++) {
            ContentValues values = list.get(i);
            UserRecord record = new UserRecord();
            record.setId(values.getAsString("Id"));
            record.setMobileNumber(values.getAsString("mobileNumber"));
            record.setPanelId(values.getAsString("panelId"));
            record.setUserIndex(values.getAsInteger("user_index"));
            Log.d("getPanelMasters", values.toString());
            result.add(record);
        }
        return result;
    }

    /**
     * zoneIndex is an int, so it goes into the SQL without quote; returns the first matching zone
     * of the panel or null.
     */
    public ZoneRecord getZone(Context context, String panelId, int zoneIndex) {
        DatabaseManager manager = new DatabaseManager(context);
        ArrayList<ContentValues> list = manager.query("Select * from Zone_Master where panelId=" + quote(panelId) + " and zone_index=" + zoneIndex);
        if (list.size() > 0) {
            ContentValues values = list.get(0);
            ZoneRecord result = new ZoneRecord();
            result.setId(values.getAsString("Id"));
            result.setZoneStatus(values.getAsString("zoneStatus"));
            result.setPanelId(values.getAsString("panelId"));
            result.setZoneIndex(values.getAsInteger("zone_index"));
            result.setZoneName(values.getAsString("zoneName"));
            result.setZoneEdit(values.getAsString("zoneEdit"));
            Log.e(tag, "getZoneMaster" + values.toString());
            return result;
        } else return null;
    }

    /**
     * Returns the panel's zones sorted by zone_index ascending; an empty list when the panel has
     * none.
     */
    public ArrayList<ZoneRecord> getZones(Context context, String panelId) {
        ArrayList<ZoneRecord> result = new ArrayList<>();
        DatabaseManager manager = new DatabaseManager(context);
        ArrayList<ContentValues> list = manager.query("Select * from Zone_Master where panelId=" + quote(panelId) + " order by zone_index");
        for (int i = 0; i < list.size(); i++) {
            ContentValues values = list.get(i);
            ZoneRecord record = new ZoneRecord();
            record.setId(values.getAsString("Id"));
            record.setZoneStatus(values.getAsString("zoneStatus"));
            record.setPanelId(values.getAsString("panelId"));
            record.setZoneIndex(values.getAsInteger("zone_index"));
            record.setZoneName(values.getAsString("zoneName"));
            record.setZoneEdit(values.getAsString("zoneEdit"));
            Log.e(tag, "getZoneMasters" + values.toString());
            result.add(record);
        }
        return result;
    }


    /**
     * Leaves out Id so SQLite assigns the next key; true when the row was added.
     */
    public boolean insertActivation(Context context, ActivationRecord record) {
        DatabaseManager manager = new DatabaseManager(context);
        ContentValues values = new ContentValues();
        values.put("panelId", record.getPanelId());
        values.put("activationStatus", record.getActivationStatus());
        values.put("activationType", record.getActivationType());
        values.put("activationData", record.getActivationData());
        values.put("activationDataDays", record.getActivationDataDays());
        Log.e(tag, "insert Activation" + values.toString());
        return manager.insert(values, "Activation_Master");
    }

    /**
     * Stores a setting as a new alert row with an Id chosen by SQLite.
     */
    public boolean insertAlert(Context context, OutputSetting setting) {
        DatabaseManager manager = new DatabaseManager(context);
        ContentValues values = new ContentValues();
        values.put("panelId", setting.getPanelId());
        values.put("alertStatus", setting.getStatus());
        values.put("alertType", setting.getType());
        Log.e(tag, "insert Alert" + values.toString());
        return manager.insert(values, "Alert_Master");
    }

    /**
     * Adds a panel row; the record's id is ignored and a fresh Id is assigned, which getPanels
     * later returns.
     */
    public boolean insertPanel(Context context, PanelRecord panel) {
        DatabaseManager manager = new DatabaseManager(context);
        ContentValues values = new ContentValues();
        values.put("siteName", panel.getSiteName());
        values.put("mobileNumber", panel.getMobileNumber());
        values.put("activateStatus", panel.getActivateStatus());
        values.put("productName", panel.getProductName());
        values.put("alarmStatus", panel.getAlarmStatus());
        values.put("bikeStatus", panel.getBikeStatus());
        Log.d("insertPanel", values.toString());
        return manager.insert(values, "Panel_Master");
    }

    /**
     * Stores one received message with its sender and time text exactly as given; the assigned Id
     * is what getOldSmsId sorts on.
     */
    public boolean insertReceivedSms(Context context, String smsText, String mobileNumber, String dateTime) {
        DatabaseManager manager = new DatabaseManager(context);
        ContentValues values = new ContentValues();
        values.put("dateTime", dateTime);
        values.put("message", smsText);
        values.put("receivedFrom", mobileNumber);
        Log.d("insertReceivedSMS", values.toString());
        return manager.insert(values, "ReceivedSMS_Master");
    }


    /**
     * Adds a user row with an SQLite-assigned Id; user_index comes from the record's int.
     */
    public boolean insertUser(Context context, UserRecord user) {
        DatabaseManager manager = new DatabaseManager(context);
        ContentValues values = new ContentValues();
        values.put("panelId", user.getPanelId());
        values.put("mobileNumber", user.getMobileNumber());
        values.put("user_index", user.getUserIndex());
        Log.e(tag, "insert user" + values.toString());
        return manager.insert(values, "User_Master");
    }


    /**
     * Unlike the other inserts, this one writes the zone's own Id: a null id lets SQLite assign
     * one, while an Id already in the table makes the insert fail and return false.
     */
    public boolean insertZone(Context context, ZoneRecord zone) {
        DatabaseManager manager = new DatabaseManager(context);
        ContentValues values = new ContentValues();
        values.put("Id", zone.getId());
        values.put("panelId", zone.getPanelId());
        values.put("zoneStatus", zone.getZoneStatus());
        values.put("zone_index", zone.getZoneIndex());
        values.put("zoneName", zone.getZoneName());
        values.put("zoneEdit", zone.getZoneEdit());
        Log.e(tag, "insertZone  " + values.toString());
        return manager.insert(values, "Zone_Master");
    }

}
