/*
 * Shows each stored panel whose product is one of the first two AppConfig.MODELS entries as a
 * collapsible entry with one row per zone, coloured by the zone's stored status. Taps on a row
 * become SMS commands sent to the panel's mobile number. populatePanels rebuilds the whole list
 * from TableHelper, and inserts default zones when a panel has none. onClick reads the ZoneRecord
 * tagged on the tapped row, changes it, saves it as JSON in SessionManager and hands a
 * confirmation text and an SMS code to SmsSender. A local "com.zone.config" broadcast stores a
 * status message and panel id, rebuilds the list so the message can override row colours, and
 * reopens that panel.
 */
package app.devicehealth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.app.network.SmsSender;
import com.androidapp.app.thinkxgsm.R;
import app.utils.AppConfig;
import app.utils.SessionManager;
import app.db.PanelRecord;
import app.db.TableHelper;
import app.db.ZoneRecord;

import org.apache.commons.lang3.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ZoneStatusFragment extends Fragment implements View.OnClickListener {


    private View rootView;
    String logTag = "ZoneStatusFragment";
    private LinearLayout panelContainer;
    /**
     * Set true by every broadcast and cleared 3 seconds later by ClearFlagTask; while true, the
     * header listener ignores a click on the panel that is already selected.
     */
    private boolean receivingConfig = false;
    /**
     * Registered with LocalBroadcastManager in onCreateView and unregistered in onDestroyView, so
     * it only receives while the view exists.
     */
    private BroadcastReceiver configReceiver = new ZoneConfigReceiver();
    /**
     * Parent of the last clicked panel header, which holds the panelItems list that the header
     * listener toggles; null until the first click. populatePanels does not reset it, so after a
     * rebuild it points at a removed entry until the next header click replaces it.
     */
    private View selectedPanel = null;
    /**
     * Reflection type passed to gson.toJson when a ZoneRecord is saved under a "zonesave" key.
     */
    Type zoneType;
    Gson gson;
    SessionManager sessionManager;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_zone_status, container, false);
        gson = new Gson();
        // The TypeToken serialises the zone records saved under "zonesave".
        zoneType = new TypeToken<ZoneRecord>() {
        }.getType();
        sessionManager = new SessionManager(getContext());
        panelContainer = (LinearLayout) rootView.findViewById(R.id.panelList);
        // gson, zoneType, sessionManager and panelContainer must be set before this call, since
        // the row listeners and the build use them.
        populatePanels();
        Log.e(logTag, "panellist count = " + panelContainer.getChildCount());
        // The root view is not yet attached to a window, so isShown is false for the first entry's
        // rows and this click selects that panel and sets its rows VISIBLE.
        if (panelContainer.getChildCount() > 0) {
            panelContainer.getChildAt(0).findViewById(R.id.rl_panel_details).performClick();
        }
        // Only broadcasts with this action reach configReceiver; onReceive checks the action
        // again.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(configReceiver, new IntentFilter("com.zone.config"));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView; without it the receiver would keep
        // rebuilding a destroyed view.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(configReceiver);

    }

    /**
     * Rebuilds every panel entry and its zone rows from the database, applying statusmessage and
     * statusPid on top of the stored colours when they name a panel.
     */
    private void populatePanels() {

        // Clearing first lets the method be called again, as onReceive does, without duplicating
        // entries.
        panelContainer.removeAllViews();
        TableHelper db = new TableHelper();
        ArrayList<PanelRecord> panelsList = db.getPanels(getContext());

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (int i = 0; i < panelsList.size(); i++) {


            // Only panels whose product name matches one of the first two entries of
            // AppConfig.MODELS are listed. Other panels are left out of the container.
            if (panelsList.get(i).getProductName().equals(AppConfig.MODELS[0]) || panelsList.get(i).getProductName().equals(AppConfig.MODELS[1])) {


                final PanelRecord panelRecord = panelsList.get(i);
                View panelEntry = inflater.inflate(R.layout.item_panel, null);
                // The panel id tag is what onReceive finds with findViewWithTag to reopen the
                // panel named in a broadcast.
                panelEntry.setTag(panelRecord.getId());

                ((Button) panelEntry.findViewById(R.id.itemPanel)).setText(panelRecord.getProductName());
                ((TextView) panelEntry.findViewById(R.id.txt_panel_name)).setText(panelRecord.getSiteName());

                ((RelativeLayout) panelEntry.findViewById(R.id.rl_panel_details)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // while a config broadcast is being applied, a click on the open panel must not collapse it
                        if (selectedPanel != null) {
                            if (selectedPanel == (View) v.getParent() && receivingConfig) {
                                return;
                            } else if (selectedPanel != (View) v.getParent()) {
                                if (selectedPanel.findViewById(R.id.panelItems).isShown()) {
                                    selectedPanel.findViewById(R.id.panelItems).setVisibility(View.GONE);
                                }
                                selectedPanel = (View) v.getParent();
                            }
                        } else {
                            selectedPanel = (View) v.getParent();
                        }

                        if (selectedPanel.findViewById(R.id.panelItems).isShown()) {
                            selectedPanel.findViewById(R.id.panelItems).setVisibility(View.GONE);
                        } else {
                            selectedPanel.findViewById(R.id.panelItems).setVisibility(View.VISIBLE);
                        }
                    }
                });


                // Zones are read once per panel, before the row loop, so every row below tests the
                // same list.
                ArrayList<ZoneRecord> zones = new TableHelper().getZones(getContext(), panelRecord.getId());
                int loopCount = 10;
                // Products matching MODELS[1] get only the 5 wired rows (indices 1..5). Others
                // get 5 wired plus 5 wireless rows (indices 1..10).
                if (panelsList.get(i).getProductName().equals(AppConfig.MODELS[1])) {
                    loopCount = 5;
                }


                // Row j stands for zone index j+1 and rows are added in order, so index n sits at
                // child n-1 of panelItems, which the rename handlers rely on.
                for (int j = 0; j < loopCount; j++) {

                    View zoneView = inflater.inflate(R.layout.item_zone_status, null);
                    TextView txtZonename = (TextView) zoneView.findViewById(R.id.txtZoneName);
                    EditText edtZonename = (EditText) zoneView.findViewById(R.id.edtZoneTitle);

                    ImageView btnActiv = (ImageView) zoneView.findViewById(R.id.btnActivate);
                    ImageView btnDeActiv = (ImageView) zoneView.findViewById(R.id.btnDeActivate);
                    ImageView btn247 = (ImageView) zoneView.findViewById(R.id.btn247);


//                       zone name from zone index

                    String zonename = "Zone ALL";
                    if (j < 4) {
                        txtZonename.setText("Zone " + (j + 1));
                        edtZonename.setText("Zone " + (j + 1));
                    } else if (j == 4) {
                        txtZonename.setText(zonename);
                        edtZonename.setText(zonename);
                    } else {
                        if (j == 9) {
                            txtZonename.setText("W/L Zone ALL");
                            edtZonename.setText("W/L Zone ALL");
                        } else {
                            txtZonename.setText("W/L Zone " + ((j + 1) - 5));
                            edtZonename.setText("W/L Zone " + ((j + 1) - 5));
                        }
                    }

                    // All row buttons share the fragment's onClick, which tells them apart by view
                    // id.
                    btnActiv.setOnClickListener(this);
                    btnDeActiv.setOnClickListener(this);
                    // The two ALL rows (j 4 and 9) cannot be renamed, so both edit buttons are
                    // hidden for them.
                    if (j == 4 || j == 9) {
                        zoneView.findViewById(R.id.btnZonenameEdit).setVisibility(View.INVISIBLE);
                        zoneView.findViewById(R.id.btnZonenameEditDone).setVisibility(View.INVISIBLE);

                    } else {
                        zoneView.findViewById(R.id.btnZonenameEdit).setVisibility(View.VISIBLE);
                        zoneView.findViewById(R.id.btnZonenameEdit).setOnClickListener(this);
                        zoneView.findViewById(R.id.btnZonenameEditDone).setOnClickListener(this);
                    }

                    // The 24x7 button is offered only on wired rows, j 0 to 4.
                    if (j > 4) {
                        btn247.setVisibility(View.INVISIBLE);
                    } else {
                        btn247.setVisibility(View.VISIBLE);
                        btn247.setOnClickListener(this);
                    }


                    // With stored zones, a row takes its colours, name and record from the zone
                    // with the same index; with none at all, defaults are created and written to
                    // the database.
                    if (zones.size() > 0) {
                        boolean haveZone = false;

                        for (int k = 0; k < zones.size(); k++) {
                            ZoneRecord singleZone = zones.get(k);

                            if (singleZone.getZoneIndex() == (j + 1)) {

                                Log.e(logTag, "index = " + singleZone.getZoneIndex() + " sttaus : " + singleZone.getZoneStatus() + " in update color");

                                // Status strings map to one enabled button: "activate",
                                // "deactivate" or "24*7"; any other value greys all three.
                                if (singleZone.getZoneStatus().equals("activate")) {
                                    btnActiv.setColorFilter(getResources().getColor(R.color.colorEnable), PorterDuff.Mode.SRC_ATOP);
                                    btnDeActiv.setColorFilter(getResources().getColor(R.color.colorDisable), PorterDuff.Mode.SRC_ATOP);
                                    btn247.setColorFilter(getResources().getColor(R.color.colorDisable), PorterDuff.Mode.SRC_ATOP);
                                } else if (singleZone.getZoneStatus().equals("deactivate")) {
                                    btnDeActiv.setColorFilter(getResources().getColor(R.color.colorEnable), PorterDuff.Mode.SRC_ATOP);
                                    btnActiv.setColorFilter(getResources().getColor(R.color.colorDisable), PorterDuff.Mode.SRC_ATOP);
                                    btn247.setColorFilter(getResources().getColor(R.color.colorDisable), PorterDuff.Mode.SRC_ATOP);
                                } else if (singleZone.getZoneStatus().equals("24*7")) {
                                    btn247.setColorFilter(getResources().getColor(R.color.colorEnable), PorterDuff.Mode.SRC_ATOP);
                                    btnDeActiv.setColorFilter(getResources().getColor(R.color.colorDisable), PorterDuff.Mode.SRC_ATOP);
                                    btnActiv.setColorFilter(getResources().getColor(R.color.colorDisable), PorterDuff.Mode.SRC_ATOP);

                                } else {
                                    btn247.setColorFilter(getResources().getColor(R.color.colorDisable), PorterDuff.Mode.SRC_ATOP);
                                    btnDeActiv.setColorFilter(getResources().getColor(R.color.colorDisable), PorterDuff.Mode.SRC_ATOP);
                                    btnActiv.setColorFilter(getResources().getColor(R.color.colorDisable), PorterDuff.Mode.SRC_ATOP);
                                }
                                ((EditText) zoneView.findViewById(R.id.edtZoneTitle)).setText(singleZone.getZoneName());
                                ((TextView) zoneView.findViewById(R.id.txtZoneName)).setText(singleZone.getZoneName());
                                // "1" is the value the rename handler stores after a rename, shown
                                // by an enabled edit button; defaults use "2".
                                if (singleZone.getZoneEdit().equals("1")) {
                                    ((ImageView) zoneView.findViewById(R.id.btnZonenameEdit)).setColorFilter(getResources().getColor(R.color.colorEnable), PorterDuff.Mode.SRC_ATOP);

                                } else {
                                    ((ImageView) zoneView.findViewById(R.id.btnZonenameEdit)).setColorFilter(getResources().getColor(R.color.colorDisable), PorterDuff.Mode.SRC_ATOP);

                                }

                                // The row's tag holds the ZoneRecord that onClick reads and
                                // changes; TAG_CHILD_COUNT holds i, the index in panelsList, which
                                // can differ from the entry's position in panelContainer.
                                zoneView.setTag(singleZone);
                                zoneView.setTag(R.id.TAG_CHILD_COUNT, i);
                                ((LinearLayout) panelEntry.findViewById(R.id.panelItems)).addView(zoneView);
                                haveZone = true;
                            }
                        }

                        // This default is only tagged on the row, not inserted, and has no status,
                        // so no colour filter is applied to its buttons.
                        if (!haveZone) {
                            ZoneRecord newRecord = new ZoneRecord();
                            newRecord.setZoneIndex(j + 1);
                            // The default id is the panel id followed by j+11, so panel 3's row 0
                            // gets "311" and row 9 gets "320".
                            newRecord.setId(panelRecord.getId() + (j + 11));
                            newRecord.setPanelId(panelRecord.getId());
                            newRecord.setZoneEdit("2");
                            if (j < 4) {
                                newRecord.setZoneName("Zone " + (j + 1));
                            } else if (j == 4) {
                                newRecord.setZoneName(zonename);
                            } else if (j == 9) {
                                newRecord.setZoneName("W/L Zone ALL");
                            } else {
                                newRecord.setZoneName("W/L Zone " + ((j + 1) - 5));
                            }

                            zoneView.setTag(newRecord);
                            zoneView.setTag(R.id.TAG_CHILD_COUNT, i);
                            ((LinearLayout) panelEntry.findViewById(R.id.panelItems)).addView(zoneView);

                        }

                    } else {
                        // On the next build the panel has stored zones, so the first branch runs;
                        // because zones was read before the loop, all loopCount defaults are
                        // inserted in this one pass.
                        ZoneRecord newRecord = new ZoneRecord();
                        newRecord.setZoneIndex(j + 1);
                        newRecord.setPanelId(panelRecord.getId());
                        newRecord.setId(panelRecord.getId() + (j + 11));
                        // The status is stored as "activate", but no colour filter is set on this
                        // pass.
                        newRecord.setZoneStatus("activate");
                        newRecord.setZoneEdit("2");
                        zoneView.setTag(newRecord);

                        if (j < 4) {
                            newRecord.setZoneName("Zone " + (j + 1));
                        } else if (j == 4) {
                            newRecord.setZoneName(zonename);
                        } else if (j == 9) {
                            newRecord.setZoneName("W/L Zone ALL");
                        } else {
                            // (j - 4) equals (j + 1) - 5, so names match those used above.
                            newRecord.setZoneName("W/L Zone " + (j - 4));
                        }

                        db.insertZone(getContext(), newRecord);
                        Log.e(logTag, "zone added to DB when no zone is found");

                        // As above, the stored index is i from panelsList.
                        zoneView.setTag(R.id.TAG_CHILD_COUNT, i);
                        ((LinearLayout) panelEntry.findViewById(R.id.panelItems)).addView(zoneView);
                    }
                    // Only the rows of the panel named by the broadcast's "pid" are recoloured.
                    // A status message overrides the stored colours. Only an exact count of 4
                    // entries of one status recolours the rows. " : ACTIVE" is not a substring of
                    // " : DEACTIVE", so the first two counts do not overlap.
                    if (!TextUtils.isEmpty(statusmessage) && panelRecord.getId().equals(statusPid)) {


                        // Counts cover the whole message; e.g. a "WIRED ZONE" message with four "
                        // : ACTIVE" entries turns Activate on for rows j 0 to 4 only.
                        int activeCount = StringUtils.countMatches(statusmessage, " : ACTIVE");

                        if (statusmessage.contains("WIRED ZONE") && activeCount == 4) {
                            Log.e(logTag, "count 4 times active wired");
                            if (j <= 4) {
                                btnActiv.setColorFilter(getResources().getColor(R.color.colorEnable), PorterDuff.Mode.SRC_ATOP);
                                btnDeActiv.setColorFilter(getResources().getColor(R.color.colorDisable), PorterDuff.Mode.SRC_ATOP);
                                btn247.setColorFilter(getResources().getColor(R.color.colorDisable), PorterDuff.Mode.SRC_ATOP);
                            }
                        }

                        int deactiveCount = StringUtils.countMatches(statusmessage, " : DEACTIVE");

                        if (statusmessage.contains("WIRED ZONE") && deactiveCount == 4) {
                            Log.e(logTag, "count 4 times deactive wired");
                            if (j <= 4) {
                                btnActiv.setColorFilter(getResources().getColor(R.color.colorDisable), PorterDuff.Mode.SRC_ATOP);
                                btnDeActiv.setColorFilter(getResources().getColor(R.color.colorEnable), PorterDuff.Mode.SRC_ATOP);
                                btn247.setColorFilter(getResources().getColor(R.color.colorDisable), PorterDuff.Mode.SRC_ATOP);
                            }
                        }

                        // The broadcast spells this status " : 24x7", while stored records use
                        // "24*7". Only wired rows are checked, since wireless rows hide btn247.
                        int count24x7 = StringUtils.countMatches(statusmessage, " : 24x7");

                        if (statusmessage.contains("WIRED ZONE") && count24x7 == 4) {
                            Log.e(logTag, "count 4 times 24 wired");
                            if (j <= 4) {
                                btnActiv.setColorFilter(getResources().getColor(R.color.colorDisable), PorterDuff.Mode.SRC_ATOP);
                                btnDeActiv.setColorFilter(getResources().getColor(R.color.colorDisable), PorterDuff.Mode.SRC_ATOP);
                                btn247.setColorFilter(getResources().getColor(R.color.colorEnable), PorterDuff.Mode.SRC_ATOP);
                            }
                        }

                        // The wireless checks reuse the counts above and recolour only rows j 5 to
                        // 9.
                        if (statusmessage.contains("WIRELESS ZONE") && activeCount == 4) {
                            Log.e(logTag, "count 4 times active wireless");
                            if (j > 4) {
                                btnActiv.setColorFilter(getResources().getColor(R.color.colorEnable), PorterDuff.Mode.SRC_ATOP);
                                btnDeActiv.setColorFilter(getResources().getColor(R.color.colorDisable), PorterDuff.Mode.SRC_ATOP);
                                btn247.setColorFilter(getResources().getColor(R.color.colorDisable), PorterDuff.Mode.SRC_ATOP);

                            }
                        }

                        if (statusmessage.contains("WIRELESS ZONE") && deactiveCount == 4) {
                            Log.e(logTag, "count 4 times deactive wireless");
                            if (j > 4) {
                                btnActiv.setColorFilter(getResources().getColor(R.color.colorDisable), PorterDuff.Mode.SRC_ATOP);
                                btnDeActiv.setColorFilter(getResources().getColor(R.color.colorEnable), PorterDuff.Mode.SRC_ATOP);
                                btn247.setColorFilter(getResources().getColor(R.color.colorDisable), PorterDuff.Mode.SRC_ATOP);
                            }
                        }
                    }
                }

                // Only entries that passed the model check reach the container, so a panel's
                // position here can differ from its index in panelsList.
                panelContainer.addView(panelEntry);


            }
        }

    }

    /**
     * Handles every zone row button. Status buttons change the tagged record and send a command;
     * no colours change here, and rows are recoloured only when populatePanels runs again, as on a
     * broadcast.
     */
    @Override
    public void onClick(View v) {
        // A new SmsSender is made per click from the hosting activity.
        SmsSender smsSender = new SmsSender(getActivity());
        View rowView;
        View zoneContainer;
        PanelRecord updatedPanel;
        String confirmMessage;
        int index;
        String smsType;
        ZoneRecord record;
        switch (v.getId()) {

            case R.id.btnActivate:
                // The status buttons sit two levels below the row root that carries the ZoneRecord
                // tag, so a change in item_zone_status nesting breaks this cast.
                record = (ZoneRecord) ((View) v.getParent().getParent()).getTag();
                // The record is changed in place on the row's tag; the database is not updated
                // here, so a rebuild reads the status stored in TableHelper.
                record.setZoneStatus("activate");
                rowView = (View) v.getParent().getParent().getParent();
                index = panelContainer.indexOfChild(rowView);
                updatedPanel = new TableHelper().getPanel(getContext(), record.getPanelId());
                String mobileNo = updatedPanel.getMobileNumber();
                int zoneIndex = record.getZoneIndex();
                // Codes: zone 3 gives "WZ3ACT", zone 5 (Zone ALL) "WZACT", zone 7 "WLZ2ACT" and
                // zone 10 "WLZACT". The confirmation text keeps the raw index, e.g. "WIRELESS
                // ZONE7".
                if (zoneIndex <= 5) {
                    confirmMessage = "WIRED ZONE CONFIGURATION CHANGED BY " + mobileNo + " WIRED ZONE" + record.getZoneIndex() + " : " + "ACTIVE";
                    // zone 5 is "Zone ALL" and is sent without a number
                    smsType = "WZ" + ((zoneIndex == 5) ? "" : record.getZoneIndex()) + "ACT";
                } else {
                    confirmMessage = "WIRELESS ZONE CONFIGURATION CHANGED BY " + mobileNo + " WIRELESS ZONE" + record.getZoneIndex() + " : " + "ACTIVE";
                    smsType = "WLZ" + ((zoneIndex == 10) ? "" : record.getZoneIndex() - 5) + "ACT";

                }

                String msg = gson.toJson(record, zoneType);
                Log.e(logTag, "" + msg);
                // One key per panel, so each save replaces the zone saved before for that panel.
                sessionManager.putString("zonesave" + updatedPanel.getId(), msg);
                // Arguments are the confirmation text, the panel's number and the command code.
                smsSender.confirmSend(confirmMessage, mobileNo, smsType);
                break;

            case R.id.btnDeActivate:
                Log.e("xxxyyyzzz " + logTag, " onclick ");


                // Same lookup as Activate; the record's status becomes "deactivate".
                record = (ZoneRecord) ((View) v.getParent().getParent()).getTag();

                record.setZoneStatus("deactivate");
                updatedPanel = new TableHelper().getPanel(getContext(), record.getPanelId());
                zoneIndex = record.getZoneIndex();
                String phone = updatedPanel.getMobileNumber();
                if (zoneIndex <= 5) {
                    confirmMessage = "WIRED ZONE CONFIGURATION CHANGED BY " + phone + " WIRED ZONE" + zoneIndex + " : " + "DEACTIVE";
                    // Same numbering as Activate with a "DEACT" suffix, e.g. zone 2 gives
                    // "WZ2DEACT" and zone 8 "WLZ3DEACT".
                    smsType = "WZ" + ((record.getZoneIndex() == 5) ? "" : record.getZoneIndex()) + "DEACT";
                } else {
                    confirmMessage = "WIRELESS ZONE CONFIGURATION CHANGED BY " + phone + " WIRELESS ZONE" + zoneIndex + " : " + "DEACTIVE";
                    smsType = "WLZ" + ((record.getZoneIndex() == 10) ? "" : record.getZoneIndex() - 5) + "DEACT";
                }


                String msgx = gson.toJson(record, zoneType);
                Log.e("xxxyyyzzz " + logTag, "" + msgx);
                sessionManager.putString("zonesave" + updatedPanel.getId(), msgx);
                smsSender.confirmSend(confirmMessage, phone, smsType);
                break;


            case R.id.btn247:

                // Status becomes "24*7" before the index check, so the tagged record changes even
                // when nothing is sent.
                record = (ZoneRecord) ((View) v.getParent().getParent()).getTag();
                updatedPanel = new TableHelper().getPanel(getContext(), record.getPanelId());

                record.setZoneStatus("24*7");
                mobileNo = updatedPanel.getMobileNumber();
                zoneIndex = record.getZoneIndex();


                // Only wired zones send; the code gets an "ACT247" suffix, e.g. zone 2 gives
                // "WZ2ACT247", while the confirmation text ends in "ACTIVE".
                if (zoneIndex <= 5) {
                    confirmMessage = "WIRED ZONE CONFIGURATION CHANGED BY " + mobileNo + " WIRED ZONE" + zoneIndex + " : " + "ACTIVE";
                    smsType = "WZ" + ((record.getZoneIndex() == 5) ? "" : record.getZoneIndex()) + "ACT247";


                    msg = gson.toJson(record, zoneType);
                    Log.e(logTag, "key : zonesave" + updatedPanel.getId() + "  Zonesaved : " + msg);
                    sessionManager.putString("zonesave" + updatedPanel.getId(), msg);
                    smsSender.confirmSend(confirmMessage, mobileNo, smsType);
                }
                break;


            case R.id.btnZonenameEdit:

                // The edit buttons sit three levels below the row root; five levels up is the
                // panel entry, whose position in panelContainer locates its panelItems.
                record = (ZoneRecord) ((View) v.getParent().getParent().getParent()).getTag();
                zoneContainer = (View) v.getParent().getParent().getParent().getParent().
                        getParent();
                index = panelContainer.indexOfChild(zoneContainer);
                Log.e(logTag, "selected item no" + index);
                updatedPanel = new TableHelper().getPanel(getContext(), record.getPanelId());

                mobileNo = updatedPanel.getMobileNumber();

                zoneIndex = (record.getZoneIndex());
                Log.e(logTag, "Index : " + zoneIndex);

                if (zoneIndex <= 4) {
                    smsType = "Z";
                    confirmMessage = "WIRED ZONE NAME UPDATED BY " + mobileNo + " ZONE" + record.getZoneIndex() + " : " + "";
                } else {
                    confirmMessage = "WIRELESS ZONE NAME UPDATED BY " + mobileNo + " WL ZONE" + record.getZoneIndex() + " : " + "";
                    smsType = "WZ";
                }

                // The record's zone index picks the row, which holds while rows stay in index
                // order as populatePanels adds them.
                int rowNumber = record.getZoneIndex();

                Log.e(logTag, "Panel ID :" + updatedPanel.getId() + " : Number " + index);
                ViewGroup panelgroup = (ViewGroup) panelContainer.getChildAt(index);
                LinearLayout panelLayout = (LinearLayout) panelgroup.findViewById(R.id.panelItems);
                Log.e(logTag, "Child count : " + panelLayout.getChildCount());

                EditText updatedEt = (EditText) panelLayout.getChildAt(rowNumber - 1).findViewById(R.id.edtZoneTitle);
                TextView updatedTv = (TextView) panelLayout.getChildAt(rowNumber - 1).findViewById(R.id.txtZoneName);
                ImageView doneview = (ImageView) panelLayout.getChildAt(rowNumber - 1).findViewById(R.id.btnZonenameEditDone);
                ImageView editview = (ImageView) panelLayout.getChildAt(rowNumber - 1).findViewById(R.id.btnZonenameEdit);

                // Any other row left in edit mode, shown by a visible done button, is switched
                // back to its text view and edit button, so one row edits at a time.
                for (int i = 0; i < panelLayout.getChildCount(); i++) {

                    if (i != rowNumber - 1) {
                        if (panelLayout.getChildAt(i).findViewById(R.id.btnZonenameEditDone).getVisibility() == View.VISIBLE) {
                            panelLayout.getChildAt(i).findViewById(R.id.btnZonenameEditDone).setVisibility(View.GONE);
                            panelLayout.getChildAt(i).findViewById(R.id.btnZonenameEdit).setVisibility(View.VISIBLE);
                            panelLayout.getChildAt(i).findViewById(R.id.edtZoneTitle).setVisibility(View.GONE);
                            panelLayout.getChildAt(i).findViewById(R.id.txtZoneName).setVisibility(View.VISIBLE);
                        }


                    }

                }


                // Puts this row in edit mode: the EditText and done button appear and the edit
                // button hides itself.
                updatedTv.setVisibility(View.GONE);
                updatedEt.setVisibility(View.VISIBLE);
                doneview.setVisibility(View.VISIBLE);
                v.setVisibility(View.GONE);

                break;
            case R.id.btnZonenameEditDone:
                // Same lookup as the edit case; saves the typed name and sends it.
                record = (ZoneRecord) ((View) v.getParent().getParent().getParent()).getTag();
                zoneContainer = (View) v.getParent().getParent().getParent().getParent().
                        getParent();
                index = panelContainer.indexOfChild(zoneContainer);
                updatedPanel = new TableHelper().getPanel(getContext(), record.getPanelId());

                mobileNo = updatedPanel.getMobileNumber();

                zoneIndex = (record.getZoneIndex());

                int zoneNumber;
                // Wired zones keep their index and wireless ones drop 5, so renaming zone 3 to
                // Garage sends "Z3,Garage" and zone 7 sends "WZ2,Garage".
                if (zoneIndex <= 4) {
                    smsType = "Z";
                    confirmMessage = "WIRED ZONE NAME UPDATED BY " + mobileNo + " ZONE" + record.getZoneIndex() + " : " + "";
                    zoneNumber = record.getZoneIndex();
                } else {
                    confirmMessage = "WIRELESS ZONE NAME UPDATED BY " + mobileNo + " WL ZONE" + record.getZoneIndex() + " : " + "";
                    smsType = "WZ";
                    zoneNumber = record.getZoneIndex() - 5;
                }

                rowNumber = zoneIndex;
                panelgroup = (ViewGroup) panelContainer.getChildAt(index);
                panelLayout = (LinearLayout) panelgroup.findViewById(R.id.panelItems);

                updatedEt = (EditText) panelLayout.getChildAt(rowNumber - 1).findViewById(R.id.edtZoneTitle);
                updatedTv = (TextView) panelLayout.getChildAt(rowNumber - 1).findViewById(R.id.txtZoneName);
                editview = (ImageView) panelLayout.getChildAt(rowNumber - 1).findViewById(R.id.btnZonenameEdit);
                // The typed text becomes the shown name and, below, the record's name.
                updatedTv.setText(updatedEt.getText().toString());

                smsSender.confirmSend(confirmMessage, mobileNo, smsType + zoneNumber + "," + updatedEt.getText());

                updatedEt.setVisibility(View.GONE);
                updatedTv.setVisibility(View.VISIBLE);
                record.setZoneName(updatedTv.getText().toString());
                // Marks the zone as renamed, which populatePanels shows with an enabled edit
                // button.
                record.setZoneEdit("1");
                v.setVisibility(View.GONE);
                editview.setVisibility(View.VISIBLE);
                // Saved under the panel's key, replacing the earlier entry.
                msgx = gson.toJson(record, zoneType);
                sessionManager.putString("zonesave" + updatedPanel.getId(), msgx);
                break;


        }

    }

    /**
     * Kept after a broadcast, so every later populatePanels applies the same override until the
     * next broadcast replaces both values.
     */
    String statusmessage;
    String statusPid;

    /**
     * Applies a zone status broadcast: stores its message and panel id, rebuilds the list and
     * reopens the named panel.
     */
    class ZoneConfigReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Set before the action check, so any delivered intent starts the 3-second window.
            receivingConfig = true;

            if (intent.getAction().equals("com.zone.config")) {

                statusmessage = intent.getStringExtra("message");
                statusPid = intent.getStringExtra("pid");
                Log.e(logTag, "in receive");
                // The rebuild must run before the lookup below, since it replaces every entry and
                // row.
                populatePanels();

                // The row is found by the panel id it is tagged with in populatePanels; panels
                // without zone rows have none.
                View panelRow = panelContainer.findViewWithTag(statusPid);
                if (panelRow != null) {
                    // With selectedPanel pointing at a removed entry, this click selects the new
                    // entry and shows its rows; receivingConfig then stops further clicks from
                    // collapsing it.
                    panelRow.findViewById(R.id.rl_panel_details).performClick();
                }
            }

            // The Handler uses the looper of the thread running onReceive and clears the flag
            // after 3000 ms.
            new Handler().postDelayed(new ClearFlagTask(), 3000);
        }

        /**
         * Ends the window in which clicks on the selected panel are ignored.
         */
        class ClearFlagTask implements Runnable {
            @Override
            public void run() {
                receivingConfig = false;
            }
        }
    }
}
