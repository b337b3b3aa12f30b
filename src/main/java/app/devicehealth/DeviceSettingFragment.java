/*
 * Builds a settings screen with one expandable row per stored panel record. The product name of
 * each record, checked against entries of MODELS, decides which setting rows appear. Missing local
 * setting records are seeded with defaults, and on/off icons and status texts are painted from
 * what is stored. Every setting control funnels into one onClick, which finds its panel through
 * the tag two views up and hands a display text, the panel's mobile number and a command string to
 * SmsSender.confirmSend, often after a picker or confirmation dialog. A local broadcast receiver,
 * registered in onCreateView and removed in onDestroyView, rebuilds the list on each status action and
 * re-opens the row whose id came in the intent.
 */
package app.devicehealth;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.androidapp.app.thinkxgsm.R;
import com.app.network.SmsSender;
import com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment;
import com.dpro.widgets.WeekdaysPicker;
import app.utils.DialogUtils;
import app.utils.SessionManager;
import app.db.ActivationRecord;
import app.db.OutputSetting;
import app.db.PanelRecord;
import app.db.TableHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

import static app.utils.AppConfig.MODELS;

/**
 * Implements View.OnClickListener so every setting control in every panel row shares the single
 * onClick below. The fields hold what survives between rebuilds: the row last toggled, the flag
 * that blocks a collapse, the blank weekday map and the two times the pickers open with.
 */
public class DeviceSettingFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    private LinearLayout panelList;
    /**
     * The outer item view, the parent of rl_panel_details, whose panelItems section was last
     * toggled. It is null until the first header click. The header listener uses it so that at
     * most one row is open: opening another row hides this one first.
     */
    private View expandedPanel = null;
    /**
     * Set to true by statusReceiver just before it rebuilds and re-clicks a row, and cleared by
     * DelayedReset 3000 ms later. While it is true, a click on the row that is already expanded
     * returns early, so that row stays open instead of collapsing.
     */
    private boolean suppressClicks = false;
    /**
     * Weekday map keyed by Calendar day numbers (1 is Sunday, 2 is Monday through 7 Saturday), all
     * false. It is handed to the day picker in the auto-deactivate dialog as that picker's
     * starting state, and the selection is never written back into it.
     */
    LinkedHashMap<Integer, Boolean> customDays;
    /**
     * Epoch millis whose hour and minute preset the auto-activate time picker. It starts as the
     * creation time, and after each confirmed pick it is set to the clock time of that
     * confirmation, not to the hour and minute that were picked.
     */
    private long autoActivateTime;
    /**
     * Same role as autoActivateTime, for the auto-deactivate dialog. It is set to the current time
     * in onCreateView and again when OK is pressed in that dialog.
     */
    private long autoDeactivateTime;
    String logTag = "DeviceSettingFragment";
    /**
     * Posted by statusReceiver with a 3000 ms delay. It ends the window in which suppressClicks
     * keeps the re-opened row from collapsing.
     */
    class DelayedReset implements Runnable {

        @Override
        public void run() {
            suppressClicks = false;

        }
    }

    /**
     * A single receiver registered under twelve separate actions. Every branch reads the "message"
     * extra and logs it; only the reset and change_pin actions also show it as a toast. Whatever
     * the action, it then rebuilds all rows and re-expands the panel whose id is in the "pid"
     * extra.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Raised before the rebuild. populatePanels opens the first row, and the loop below
            // may click that same row again; without the flag, that second click would collapse
            // it.
            suppressClicks = true;
            String message;
            // Actions that match none of these branches still fall through to the rebuild below.
            // Only the twelve registered actions reach this receiver.
            if (intent.getAction().equals("com.system.auto_activate")) {

                message = intent.getStringExtra("message");
                Log.e(logTag, "message is = "+ message);
            }
            else
            if (intent.getAction().equals("com.system.auto_deactivate")) {

                message = intent.getStringExtra("message");
                Log.e(logTag, "message is = "+ message);
            }
            else
            if (intent.getAction().equals("com.system.auto_activate_disable")) {

                message = intent.getStringExtra("message");
                Log.e(logTag, "message is = "+ message);
            }
            else
            if (intent.getAction().equals("com.system.auto_deactivate_disable")) {

                message = intent.getStringExtra("message");
                Log.e(logTag, "message is = "+ message);
            }
            else
            if (intent.getAction().equals("com.system.recharge_remainder")) {

                message = intent.getStringExtra("message");
                Log.e(logTag, "message is = "+ message);
            }
            else if (intent.getAction().equals("com.system.reset")) {

                // A reset result is surfaced to the user as a toast, besides being logged.
                message = intent.getStringExtra("message");
                Log.e(logTag, "message is = "+ message);
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
            else
            if (intent.getAction().equals("com.system.change_pin")) {

                // Change-PIN results, like reset, are the only ones shown as a toast.
                message = intent.getStringExtra("message");
                Log.e(logTag, "message is = "+ message);
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
            else
            if (intent.getAction().equals("com.system.sms")) {

                message = intent.getStringExtra("message");
                Log.e(logTag, "message is = "+ message);
            }
             else
            if (intent.getAction().equals("com.system.siren")) {

                message = intent.getStringExtra("message");
                Log.e(logTag, "message is = "+ message);
            }
             else
            if (intent.getAction().equals("com.system.motion_sensor")) {

                message = intent.getStringExtra("message");
                Log.e(logTag, "message is = "+ message);
            }
            else
            if (intent.getAction().equals("com.system.vibration_sensor")) {

                message = intent.getStringExtra("message");
                Log.e(logTag, "message is = "+ message);
            }
            else
            if (intent.getAction().equals("com.system.gps")) {

                message = intent.getStringExtra("message");
                Log.e(logTag, "message is = "+ message);
            }
            // Rebuilds from the database so icons and texts show whatever status is stored now.
            // populatePanels ends by clicking the first row's header, so the first row is open
            // before the loop below runs.
            populatePanels();
            // Panels are read again in the same query order as in populatePanels, so index i here
            // matches child i of panelList. Example: pid matches the third record, so child 2's
            // header is clicked; that hides the first row opened by the rebuild and opens the
            // third. If pid matches the first record, suppressClicks makes the click return and
            // the row stays open. If pid is absent, equals(null) is false and nothing is clicked.
            ArrayList<PanelRecord> panelArrayList = new TableHelper().getPanels(getActivity());
            for (int i = 0; i < panelArrayList.size(); i++) {
                if (panelArrayList.get(i).getId().equals(intent.getStringExtra("pid")))
                    panelList.getChildAt(i).findViewById(R.id.rl_panel_details).performClick();
            }
            // A new Handler binds to the looper of the calling thread. LocalBroadcastManager
            // delivers on the main thread, so DelayedReset also runs there.
            new Handler().postDelayed(new DelayedReset(), 3000);
        }
    };

    /**
     * Clears and rebuilds every panel row from TableHelper.getPanels. For each panel it adds one
     * item_device_setting layout, chooses which rows show by product name, seeds missing
     * OutputSetting and ActivationRecord rows, and attaches this fragment as the click listener.
     * It ends by opening the first row. Seeded records are inserted but not painted on the same
     * pass; the next rebuild reads and paints them.
     */
    private void populatePanels() {
        panelList.removeAllViews();
        ArrayList<PanelRecord> panelArrayList = new TableHelper().getPanels(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        for (int i = 0; i < panelArrayList.size(); i++) {
            final PanelRecord panel = panelArrayList.get(i);
            // The view is inflated with no parent. It is attached to panelList only at the end of
            // the loop, after all of its rows are configured.
            View panelItem = inflater.inflate(R.layout.item_panel, null);
            Button button = (Button) panelItem.findViewById(R.id.itemPanel);
            button.setText(panel.getProductName());
            TextView txtName = (TextView) panelItem.findViewById(R.id.txt_panel_name);
            txtName.setText(panel.getSiteName());
            RelativeLayout relativeLayout = (RelativeLayout) panelItem.findViewById(R.id.rl_panel_details);
            // Header click toggles the panelItems section of this row, the header's parent. If
            // another row was open, that row's section is hidden first and expandedPanel moves to
            // this row, so only one row is open at a time.
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (expandedPanel != null) {
                        // The early return fires only while suppressClicks is set and this row is
                        // already the open one. It keeps the receiver's re-click from undoing the
                        // expansion done by populatePanels.
                        if (expandedPanel == (View) v.getParent() && suppressClicks) {
                            return;
                        } else if (expandedPanel != (View) v.getParent()) {
                            if (DeviceSettingFragment.this.expandedPanel.findViewById(R.id.panelItems).isShown())
                                DeviceSettingFragment.this.expandedPanel.findViewById(R.id.panelItems).setVisibility(View.GONE);
                            DeviceSettingFragment.this.expandedPanel = (View) v.getParent();
                        }
                    } else {
                        DeviceSettingFragment.this.expandedPanel = (View) v.getParent();
                    }

                    // isShown is true only when the view and all its ancestors are visible, so the
                    // toggle opens the section whenever it is not currently on screen.
                    if (expandedPanel.findViewById(R.id.panelItems).isShown())
                        expandedPanel.findViewById(R.id.panelItems).setVisibility(View.GONE);
                    else
                        expandedPanel.findViewById(R.id.panelItems).setVisibility(View.VISIBLE);

                }
            });
            // The settings layout carries the PanelRecord as its tag. onClick reads the panel from
            // v.getParent().getParent(), so every control wired to this fragment must sit exactly
            // two levels below this layout, or the cast gets a wrong tag or null.
            View subLayout = inflater.inflate(R.layout.item_device_setting, null);
            LinearLayout panelItems = (LinearLayout) panelItem.findViewById(R.id.panelItems);

            panelItems.addView(subLayout);
            subLayout.setTag(panel);

            //Hide the configuration rows for models outside this list
            if (!(panelArrayList.get(i).getProductName().equals(MODELS[0]) || panelArrayList.get(i).getProductName().equals(MODELS[1])
                    || panelArrayList.get(i).getProductName().equals(MODELS[2]) || panelArrayList.get(i).getProductName().equals(MODELS[3])
                    || panelArrayList.get(i).getProductName().equals(MODELS[4]) || panelArrayList.get(i).getProductName().equals(MODELS[5])
                    || panelArrayList.get(i).getProductName().equals(MODELS[6]) || panelArrayList.get(i).getProductName().equals(MODELS[7])
                    || panelArrayList.get(i).getProductName().equals(MODELS[8]) || panelArrayList.get(i).getProductName().equals(MODELS[9])
                    || panelArrayList.get(i).getProductName().equals(MODELS[10]) || panelArrayList.get(i).getProductName().equals(MODELS[11])
                    || panelArrayList.get(i).getProductName().equals(MODELS[13]) || panelArrayList.get(i).getProductName().equals(MODELS[12]))){

                // These rows are hidden, and no listener is attached for them. The removal,
                // motion, vibration, GPS, PIN, reset and sync rows below are decided separately
                // and may still show for such a panel.
                subLayout.findViewById(R.id.ll_auto_activation).setVisibility(View.GONE);
                subLayout.findViewById(R.id.ll_disable_auto_activation).setVisibility(View.GONE);
                subLayout.findViewById(R.id.ll_auto_deactivation).setVisibility(View.GONE);
                subLayout.findViewById(R.id.rl_disable_auto_deactivation).setVisibility(View.GONE);
                subLayout.findViewById(R.id.ll_sms).setVisibility(View.GONE);
                subLayout.findViewById(R.id.ll_siren).setVisibility(View.GONE);
                subLayout.findViewById(R.id.rl_recharge_reminder).setVisibility(View.GONE);

            }
            else {
                //Sms Panel
                TableHelper tableHelper = new TableHelper();
                // Stored status "1" paints the On icon enabled and Off disabled, and "2" does the
                // reverse. Any other value leaves both icons unfiltered. The SMS row's record is
                // tagged on btnSMSOn's parent so onClick can reach it.
                OutputSetting outSms = tableHelper.getAlert(getActivity(), panel.getId(), "usersms");
                if (outSms != null) {
                    if (outSms.getStatus().equals("1")) {
                        ((ImageView) subLayout.findViewById(R.id.btnSMSOn)).setColorFilter(getResources().getColor(R.color.colorEnable), PorterDuff.Mode.SRC_ATOP);
                        ((ImageView) subLayout.findViewById(R.id.btnSMSOff)).setColorFilter(getResources().getColor(R.color.colorDisable), PorterDuff.Mode.SRC_ATOP);
                    } else if (outSms.getStatus().equals("2")) {
                        ((ImageView) subLayout.findViewById(R.id.btnSMSOn)).setColorFilter(getResources().getColor(R.color.colorDisable), PorterDuff.Mode.SRC_ATOP);
                        ((ImageView) subLayout.findViewById(R.id.btnSMSOff)).setColorFilter(getResources().getColor(R.color.colorEnable), PorterDuff.Mode.SRC_ATOP);
                    }
                } else {
                    // When no usersms row exists, one with status "1" is inserted. The icons stay
                    // unpainted until the next rebuild reads it.
                    outSms = new OutputSetting();
                    outSms.setPanelId(panel.getId());
                    outSms.setStatus("1");
                    outSms.setType("usersms");
                    tableHelper.insertAlert(getActivity(), outSms);
                }
                ((View) subLayout.findViewById(R.id.btnSMSOn).getParent()).setTag(outSms);


                //Siren Panel
                OutputSetting outSound = tableHelper.getAlert(getActivity(), panel.getId(), "sounder");
                // Same painting rules as the SMS row, for the "sounder" record. That record is
                // tagged on btnSoundOn's parent and updated by the sound cases in onClick.
                if (outSound != null) {
                    if (outSound.getStatus().equals("1")) {
                        ((ImageView) subLayout.findViewById(R.id.btnSoundOn)).setColorFilter(getResources().getColor(R.color.colorEnable), PorterDuff.Mode.SRC_ATOP);
                        ((ImageView) subLayout.findViewById(R.id.btnSoundOff)).setColorFilter(getResources().getColor(R.color.colorDisable), PorterDuff.Mode.SRC_ATOP);
                    } else if (outSound.getStatus().equals("2")) {
                        ((ImageView) subLayout.findViewById(R.id.btnSoundOn)).setColorFilter(getResources().getColor(R.color.colorDisable), PorterDuff.Mode.SRC_ATOP);
                        ((ImageView) subLayout.findViewById(R.id.btnSoundOff)).setColorFilter(getResources().getColor(R.color.colorEnable), PorterDuff.Mode.SRC_ATOP);
                    }
                } else {
                    // A missing sounder record is seeded with status "1", inserted and read back.
                    // The stored record becomes the row's tag, so a later sound click updates it
                    // rather than inserting again.
                    outSound = new OutputSetting();
                    outSound.setPanelId(panel.getId());
                    outSound.setStatus("1");
                    outSound.setType("sounder");
                    tableHelper.insertAlert(getActivity(), outSound);
                    outSound = tableHelper.getAlert(getActivity(), panel.getId(), "sounder");
                }
                ((View) subLayout.findViewById(R.id.btnSoundOn).getParent()).setTag(outSound);


                // Auto activation shows only for MODELS indices 0, 1, 6, 7, 8, 9, 10, 11 and 13.
                // Panels in the supported set outside these, such as indices 2 to 5 and 12, get
                // the row hidden.
                if (panelArrayList.get(i).getProductName().equals(MODELS[0]) || panelArrayList.get(i).getProductName().equals(MODELS[1] )
                        || panelArrayList.get(i).getProductName().equals(MODELS[10]) || panelArrayList.get(i).getProductName().equals(MODELS[11])
                        || panelArrayList.get(i).getProductName().equals(MODELS[13])  || panelArrayList.get(i).getProductName().equals(MODELS[7])
                        || panelArrayList.get(i).getProductName().equals(MODELS[6]) || panelArrayList.get(i).getProductName().equals(MODELS[9])
                        || panelArrayList.get(i).getProductName().equals(MODELS[8])) {

                    ((LinearLayout) subLayout.findViewById(R.id.ll_auto_activation)).setVisibility(View.VISIBLE);
                    ((RelativeLayout) subLayout.findViewById(R.id.ll_disable_auto_activation)).setVisibility(View.VISIBLE);

                    //Autoactivation
                    ActivationRecord autoActivation = tableHelper.getActivation(getActivity(), panel.getId(), "auto_activation");
                    // A new auto-activation record starts disabled (status "2") with empty data.
                    // The status text is left as the layout defines it until a later rebuild reads
                    // the record.
                    if (autoActivation == null) {
                        autoActivation = new ActivationRecord();
                        autoActivation.setPanelId(panel.getId());
                        autoActivation.setActivationStatus("2");
                        autoActivation.setActivationType("auto_activation");
                        autoActivation.setActivationData("");
                        tableHelper.insertActivation(getActivity(), autoActivation);
                    } else {
                        // Status "1" shows the stored activation data, the time text, under the
                        // row. Any other status makes the text INVISIBLE, so it keeps its space,
                        // unlike the GONE used for the other status texts.
                        if (autoActivation.getActivationStatus().equals("1")) {
                            ((TextView) subLayout.findViewById(R.id.autoActivation)).setVisibility(View.VISIBLE);
                            ((TextView) subLayout.findViewById(R.id.autoActivation)).setText(autoActivation.getActivationData());
                        } else {
                            ((TextView) subLayout.findViewById(R.id.autoActivation)).setVisibility(View.INVISIBLE);
                        }
                    }

                }
                else {
                    ((LinearLayout) subLayout.findViewById(R.id.ll_auto_activation)).setVisibility(View.GONE);
                    ((RelativeLayout) subLayout.findViewById(R.id.ll_disable_auto_activation)).setVisibility(View.GONE);
                }

                //Auto Deactivation Panel
                if (panelArrayList.get(i).getProductName().equals(MODELS[0]) || panelArrayList.get(i).getProductName().equals(MODELS[1])
                        || panelArrayList.get(i).getProductName().equals(MODELS[2]) || panelArrayList.get(i).getProductName().equals(MODELS[3])
                        || panelArrayList.get(i).getProductName().equals(MODELS[4]) || panelArrayList.get(i).getProductName().equals(MODELS[5])
                        || panelArrayList.get(i).getProductName().equals(MODELS[6]) || panelArrayList.get(i).getProductName().equals(MODELS[7])
                        || panelArrayList.get(i).getProductName().equals(MODELS[8]) || panelArrayList.get(i).getProductName().equals(MODELS[9])
                        || panelArrayList.get(i).getProductName().equals(MODELS[10]) || panelArrayList.get(i).getProductName().equals(MODELS[13])
                        || panelArrayList.get(i).getProductName().equals(MODELS[11])) {

                    ((LinearLayout) subLayout.findViewById(R.id.ll_auto_deactivation)).setVisibility(View.VISIBLE);
                    ((RelativeLayout) subLayout.findViewById(R.id.rl_disable_auto_deactivation)).setVisibility(View.VISIBLE);


                    //Auto deactivation
                    ActivationRecord autoDeactivation = tableHelper.getActivation(getActivity(), panel.getId(), "auto_deactivation");
                    // Auto deactivation shows for MODELS indices 0 to 11 and 13, not 12. A missing
                    // record is seeded disabled with empty data, as for auto activation.
                    if (autoDeactivation == null) {
                        autoDeactivation = new ActivationRecord();
                        autoDeactivation.setPanelId(panel.getId());
                        autoDeactivation.setActivationStatus("2");
                        autoDeactivation.setActivationType("auto_deactivation");
                        autoDeactivation.setActivationData("");
                        tableHelper.insertActivation(getActivity(), autoDeactivation);
                    } else {
                        if (autoDeactivation.getActivationStatus().equals("1")) {
                            // Days are stored separately from the time text, as JSON for a map
                            // from Calendar day number to boolean, the same shape as customDays.
                            // Example: {"2":true,"4":true,...} marks Monday and Wednesday. The
                            // emptiness check only logs; parsing runs either way.
                            String json = autoDeactivation.getActivationDataDays();
                            LinkedHashMap<Integer, Boolean> currentDays;
                            if (TextUtils.isEmpty(json)) {
                                Log.e(logTag, "String is empty");
                            } else {
                                Log.e(logTag, "json : " + json);
                            }

                            Gson jsonToMapDeserializer = new Gson();
                            // The anonymous TypeToken subclass keeps the generic type, so Gson
                            // builds a LinkedHashMap with Integer keys, converting the JSON string
                            // keys, and keeps the stored order.
                            Type type = new TypeToken<LinkedHashMap<Integer, Boolean>>() {
                            }.getType();
                            currentDays = (LinkedHashMap<Integer, Boolean>) jsonToMapDeserializer.fromJson(json, type);
                            ((WeekdaysPicker) subLayout.findViewById(R.id.weekday_setter)).setCustomDays(currentDays);
                            ((WeekdaysPicker) subLayout.findViewById(R.id.weekday_setter)).setEditable(false);
                            ((WeekdaysPicker) subLayout.findViewById(R.id.weekday_setter)).setVisibility(View.VISIBLE);
                            subLayout.findViewById(R.id.autoDeactivation).setVisibility(View.VISIBLE);
                            ((TextView) subLayout.findViewById(R.id.autoDeactivation)).setText(autoDeactivation.getActivationData());
                        } else {
                            // When not enabled, both the time text and the day display are removed
                            // from the layout.
                            subLayout.findViewById(R.id.autoDeactivation).setVisibility(View.GONE);
                            subLayout.findViewById(R.id.weekday_setter).setVisibility(View.GONE);

                        }
                    }
                }
                else {
                    ((LinearLayout) subLayout.findViewById(R.id.ll_auto_deactivation)).setVisibility(View.GONE);
                    ((RelativeLayout) subLayout.findViewById(R.id.rl_disable_auto_deactivation)).setVisibility(View.GONE);
                }

                // Recharge reminder
                ActivationRecord rechargeRemainder = tableHelper.getActivation(getActivity(), panel.getId(), "recharge_reminder");
                // The recharge reminder appears for every panel in the supported set, whatever its
                // model. A missing record starts disabled with empty data.
                if (rechargeRemainder == null) {
                    rechargeRemainder = new ActivationRecord();
                    rechargeRemainder.setPanelId(panel.getId());
                    rechargeRemainder.setActivationStatus("2");
                    rechargeRemainder.setActivationType("recharge_reminder");
                    rechargeRemainder.setActivationData("");
                    tableHelper.insertActivation(getActivity(), rechargeRemainder);
                } else {
                    // Status "1" shows the stored reminder text; anything else hides it with GONE.
                    if (rechargeRemainder.getActivationStatus().equals("1")) {
                        subLayout.findViewById(R.id.rechargeremainder).setVisibility(View.VISIBLE);
                        ((TextView) subLayout.findViewById(R.id.rechargeremainder)).setText(rechargeRemainder.getActivationData());
                    } else {
                        subLayout.findViewById(R.id.rechargeremainder).setVisibility(View.GONE);
                    }
                }

                // Listeners for the rows above are set only in this supported-model branch. Their
                // rows are hidden for other panels, so no click can reach onClick for them.
                subLayout.findViewById(R.id.txtAutoActivation).setOnClickListener(this);
                subLayout.findViewById(R.id.txtAutoDeactivation).setOnClickListener(this);
                subLayout.findViewById(R.id.txtDisableAutoDeactivation).setOnClickListener(this);
                subLayout.findViewById(R.id.txtDisableAutoActivation).setOnClickListener(this);
                subLayout.findViewById(R.id.btnSMSOn).setOnClickListener(this);
                subLayout.findViewById(R.id.btnSMSOff).setOnClickListener(this);
                subLayout.findViewById(R.id.btnSoundOff).setOnClickListener(this);
                subLayout.findViewById(R.id.btnSoundOn).setOnClickListener(this);
                subLayout.findViewById(R.id.txtRechargeReminder).setOnClickListener(this);
            }

            // Removing all wireless sensors shows only for MODELS indices 5, 8, 11 and 13.
            if (panelArrayList.get(i).getProductName().equals(MODELS[5]) || panelArrayList.get(i).getProductName().equals(MODELS[8])
                    || panelArrayList.get(i).getProductName().equals(MODELS[13]) || panelArrayList.get(i).getProductName().equals(MODELS[11])) {

                ((RelativeLayout) subLayout.findViewById(R.id.rl_removeall_wlsensor)).setVisibility(View.VISIBLE);
                ((TextView) subLayout.findViewById(R.id.txtRemoveAllWLSensor)).setOnClickListener(this);
            }
            else {
                ((RelativeLayout) subLayout.findViewById(R.id.rl_removeall_wlsensor)).setVisibility(View.GONE);
            }

            // The 24x7 sensor removal row uses the same four models as the remove-all row above.
            if (panelArrayList.get(i).getProductName().equals(MODELS[5]) || panelArrayList.get(i).getProductName().equals(MODELS[8])
                    || panelArrayList.get(i).getProductName().equals(MODELS[13]) || panelArrayList.get(i).getProductName().equals(MODELS[11])) {

                ((RelativeLayout) subLayout.findViewById(R.id.rl_remove247_wlsensor)).setVisibility(View.VISIBLE);
                ((TextView) subLayout.findViewById(R.id.txtRemove247WLSensor)).setOnClickListener(this);
            }
            else {
                ((RelativeLayout) subLayout.findViewById(R.id.rl_remove247_wlsensor)).setVisibility(View.GONE);
            }


            // The remote removal row also covers MODELS[12], on top of the four models above.
            if (panelArrayList.get(i).getProductName().equals(MODELS[5]) || panelArrayList.get(i).getProductName().equals(MODELS[8])
                    || panelArrayList.get(i).getProductName().equals(MODELS[12]) || panelArrayList.get(i).getProductName().equals(MODELS[13])
                    || panelArrayList.get(i).getProductName().equals(MODELS[11])) {

                ((RelativeLayout) subLayout.findViewById(R.id.rl_removeRemote_wlsensor)).setVisibility(View.VISIBLE);
                ((TextView) subLayout.findViewById(R.id.txtRemoveRemoteWLSensor)).setOnClickListener(this);
            }
            else {
                ((RelativeLayout) subLayout.findViewById(R.id.rl_removeRemote_wlsensor)).setVisibility(View.GONE);
            }

            // Adding a remote shows for the same five models as removing remotes.
            if (panelArrayList.get(i).getProductName().equals(MODELS[5]) || panelArrayList.get(i).getProductName().equals(MODELS[8])
                    || panelArrayList.get(i).getProductName().equals(MODELS[12]) || panelArrayList.get(i).getProductName().equals(MODELS[13])
                    || panelArrayList.get(i).getProductName().equals(MODELS[11])) {

                ((RelativeLayout) subLayout.findViewById(R.id.rl_addRemote_wlsensor)).setVisibility(View.VISIBLE);
                ((TextView) subLayout.findViewById(R.id.txtAddRemoteWLSensor)).setOnClickListener(this);
            }
            else {
                ((RelativeLayout) subLayout.findViewById(R.id.rl_addRemote_wlsensor)).setVisibility(View.GONE);
            }

            // This helper serves the motion, vibration and GPS records below.
            TableHelper tableHelper = new TableHelper();
            // The motion sensor rows show only for MODELS indices 4, 6, 7, 8.
            if (panelArrayList.get(i).getProductName().equals(MODELS[4]) || panelArrayList.get(i).getProductName().equals(MODELS[8])
                    || panelArrayList.get(i).getProductName().equals(MODELS[7]) || panelArrayList.get(i).getProductName().equals(MODELS[6])) {

                //Motion Sensor
                ActivationRecord motionSensor = tableHelper.getActivation(getActivity(), panel.getId(), "motionsensor");
                // A missing motion record is seeded as enabled (status "1") with sensitivity "3".
                // The sensitivity text below is set from the record in both branches, so a fresh
                // panel shows 3 at once, while the icons are painted only from the next rebuild.
                if (motionSensor == null) {
                    motionSensor = new ActivationRecord();
                    motionSensor.setPanelId(panel.getId());
                    motionSensor.setActivationStatus("1");
                    motionSensor.setActivationType("motionsensor");
                    motionSensor.setActivationData("3");
                    tableHelper.insertActivation(getActivity(), motionSensor);
                } else {
                    // Painting follows the same "1"/"2" rule as the SMS row. The icon clicks
                    // themselves only send commands and do not change this record.
                    if (motionSensor.getActivationStatus().equals("1")) {
                        ((ImageView) subLayout.findViewById(R.id.btnMotionSensorOn)).setColorFilter(getResources().getColor(R.color.colorEnable), PorterDuff.Mode.SRC_ATOP);
                        ((ImageView) subLayout.findViewById(R.id.btnMotionSensorOff)).setColorFilter(getResources().getColor(R.color.colorDisable), PorterDuff.Mode.SRC_ATOP);
                    } else if (motionSensor.getActivationStatus().equals("2")) {
                        ((ImageView) subLayout.findViewById(R.id.btnMotionSensorOn)).setColorFilter(getResources().getColor(R.color.colorDisable), PorterDuff.Mode.SRC_ATOP);
                        ((ImageView) subLayout.findViewById(R.id.btnMotionSensorOff)).setColorFilter(getResources().getColor(R.color.colorEnable), PorterDuff.Mode.SRC_ATOP);

                    }
                }
                ((LinearLayout) subLayout.findViewById(R.id.ll_motionsensor_sens)).setVisibility(View.VISIBLE);
                ((TextView)subLayout.findViewById(R.id.txtMotionSensorSens)).setOnClickListener(this);
                //set tag
                ((TextView)subLayout.findViewById(R.id.txtMotionSensorSens)).setTag(panel);
                ((TextView)subLayout.findViewById(R.id.txtSelectedSensitivity)).setText(motionSensor.getActivationData());
                ((LinearLayout) subLayout.findViewById(R.id.ll_motion_sensor)).setVisibility(View.VISIBLE);
                ((ImageView)subLayout.findViewById(R.id.btnMotionSensorOn)).setOnClickListener(this);
                ((ImageView)subLayout.findViewById(R.id.btnMotionSensorOff)).setOnClickListener(this);
            }
            else {
                ((LinearLayout) subLayout.findViewById(R.id.ll_motionsensor_sens)).setVisibility(View.GONE);
                ((LinearLayout) subLayout.findViewById(R.id.ll_motion_sensor)).setVisibility(View.GONE);

            }

            //VibrationSensor
            // Vibration rows exist only for MODELS[12]. The record is seeded enabled with
            // sensitivity "3", and the rest mirrors the motion sensor block.
            if (panelArrayList.get(i).getProductName().equals(MODELS[12])) {
                ActivationRecord vibrationSensor = tableHelper.getActivation(getActivity(), panel.getId(), "vibrationsensor");
                if (vibrationSensor == null) {
                    vibrationSensor = new ActivationRecord();
                    vibrationSensor.setPanelId(panel.getId());
                    vibrationSensor.setActivationStatus("1");
                    vibrationSensor.setActivationType("vibrationsensor");
                    vibrationSensor.setActivationData("3");
                    tableHelper.insertActivation(getActivity(), vibrationSensor);
                } else {
                    if (vibrationSensor.getActivationStatus().equals("1")) {
                        ((ImageView) subLayout.findViewById(R.id.btnVibrationSensorOn)).setColorFilter(getResources().getColor(R.color.colorEnable), PorterDuff.Mode.SRC_ATOP);
                        ((ImageView) subLayout.findViewById(R.id.btnVibrationSensorOff)).setColorFilter(getResources().getColor(R.color.colorDisable), PorterDuff.Mode.SRC_ATOP);
                    } else if (vibrationSensor.getActivationStatus().equals("2")) {
                        ((ImageView) subLayout.findViewById(R.id.btnVibrationSensorOn)).setColorFilter(getResources().getColor(R.color.colorDisable), PorterDuff.Mode.SRC_ATOP);
                        ((ImageView) subLayout.findViewById(R.id.btnVibrationSensorOff)).setColorFilter(getResources().getColor(R.color.colorEnable), PorterDuff.Mode.SRC_ATOP);

                    }
                }
                ((LinearLayout) subLayout.findViewById(R.id.ll_vibrationsensor_sens)).setVisibility(View.VISIBLE);
                ((TextView)subLayout.findViewById(R.id.txtVibrationSensorSens)).setOnClickListener(this);
                //set tag
                ((TextView)subLayout.findViewById(R.id.txtVibrationSensorSens)).setTag(panel);
                ((TextView)subLayout.findViewById(R.id.txtVibrationSelectedSensitivity)).setText(vibrationSensor.getActivationData());
                ((LinearLayout) subLayout.findViewById(R.id.ll_vibration_sensor)).setVisibility(View.VISIBLE);
                ((ImageView)subLayout.findViewById(R.id.btnVibrationSensorOn)).setOnClickListener(this);
                ((ImageView)subLayout.findViewById(R.id.btnVibrationSensorOff)).setOnClickListener(this);
            }
            else {
                ((LinearLayout) subLayout.findViewById(R.id.ll_vibrationsensor_sens)).setVisibility(View.GONE);
                ((LinearLayout) subLayout.findViewById(R.id.ll_vibration_sensor)).setVisibility(View.GONE);

            }

            // GPS also applies only to MODELS[12]. A missing record starts disabled with empty
            // data.
            if (panelArrayList.get(i).getProductName().equals(MODELS[12]) ) {

                //Gps
                ActivationRecord gps = tableHelper.getActivation(getActivity(), panel.getId(), "gps");
                if (gps == null) {
                    gps =new ActivationRecord();
                    gps.setPanelId(panel.getId());
                    gps.setActivationStatus("2");
                    gps.setActivationType("gps");
                    gps.setActivationData("");
                    tableHelper.insertActivation(getActivity(), gps);
                } else {
                    // With status "1" the stored location text shows for one minute, after which
                    // the posted runnable hides it. It stays hidden until a rebuild paints the row
                    // again.
                    if (gps.getActivationStatus().equals("1")) {
                        subLayout.findViewById(R.id.gps).setVisibility(View.VISIBLE);
                        ((TextView) subLayout.findViewById(R.id.gps)).setText(gps.getActivationData());
                        // The runnable captures this pass's subLayout. If the list is rebuilt
                        // within the minute, it hides the text on the old layout, not on the new
                        // one.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                subLayout.findViewById(R.id.gps).setVisibility(View.GONE);
                            }
                        }, 60000);

                    } else {
                        subLayout.findViewById(R.id.gps).setVisibility(View.GONE);

                    }
                }
                ((LinearLayout) subLayout.findViewById(R.id.ll_gps)).setVisibility(View.VISIBLE);
                ((TextView)subLayout.findViewById(R.id.txtGps)).setOnClickListener(this);
                ((TextView)subLayout.findViewById(R.id.gps)).setOnClickListener(this);
                ((TextView)subLayout.findViewById(R.id.gps)).setText(gps.getActivationData());
            }
            else {
                ((LinearLayout) subLayout.findViewById(R.id.ll_gps)).setVisibility(View.GONE);
            }

            // Change PIN, system reset and sync are wired for every panel, whatever its model or
            // whether it is in the supported set.
            subLayout.findViewById(R.id.txtChngPin).setOnClickListener(this);
            subLayout.findViewById(R.id.txtSysReset).setOnClickListener(this);
            subLayout.findViewById(R.id.txtSync).setOnClickListener(this);


            // The row is added only after its settings layout is fully set up, so panelList's
            // child order matches the query order used by statusReceiver.
            panelList.addView(panelItem);

        }

        // Expand the first panel, if there is one
        View firstPanel = panelList.findViewById(R.id.rl_panel_details);
        // findViewById returns the first match in depth-first order, which is the first row's
        // header. It is null when there are no panels, and then nothing is expanded.
        if (firstPanel != null)
            firstPanel.performClick();
    }

    /**
     * Order matters here. panelList must be bound before populatePanels runs, and customDays is
     * filled before any dialog can read it. The receiver is registered after the first build, once
     * per action.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_device_setting, container, false);
        panelList = (LinearLayout) rootView.findViewById(R.id.panelList);
        SessionManager sessionManager = new SessionManager(getActivity());
        // Both pickers start preset to the moment the view was created.
        autoActivateTime = Calendar.getInstance().getTimeInMillis();
        autoDeactivateTime = Calendar.getInstance().getTimeInMillis();
        /**
         * MONDAY -2
         TUESDAY-3
         WED-4
         THURSDAY-5
         FRIDAY-6
         SaturDay-7
         Sunday-1
         */

        customDays = new LinkedHashMap<>();
        // Insertion order runs Monday first and Sunday last. LinkedHashMap keeps that order for
        // the day picker even though the keys are Calendar numbers with Sunday as 1.
        customDays.put(2, false);//Monday
        customDays.put(3, false);//tuesday
        customDays.put(4, false);//wednesday
        customDays.put(5, false);//thursday
        customDays.put(6, false);//friday
        customDays.put(7, false);//saturday
        customDays.put(1, false);//sunday
        // The rows are built before any broadcast can arrive, because the receiver's rebuild and
        // child-index lookup assume panelList is set.
        populatePanels();
        // Each action gets its own filter on the same receiver.
        // LocalBroadcastManager.unregisterReceiver removes every registration of that receiver in
        // one call, which is what onDestroyView relies on.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(statusReceiver, new IntentFilter("com.system.auto_activate"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(statusReceiver, new IntentFilter("com.system.auto_deactivate"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(statusReceiver, new IntentFilter("com.system.auto_activate_disable"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(statusReceiver, new IntentFilter("com.system.auto_deactivate_disable"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(statusReceiver, new IntentFilter("com.system.reset"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(statusReceiver, new IntentFilter("com.system.recharge_remainder"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(statusReceiver, new IntentFilter("com.system.sms"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(statusReceiver, new IntentFilter("com.system.gps"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(statusReceiver, new IntentFilter("com.system.change_pin"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(statusReceiver, new IntentFilter("com.system.siren"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(statusReceiver, new IntentFilter("com.system.motion_sensor"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(statusReceiver, new IntentFilter("com.system.vibration_sensor"));

        return rootView;
    }

    /**
     * Calls super.onDestroyView() first, then drops all twelve registrations of statusReceiver with a single
     * unregister call.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(statusReceiver);
    }

    /**
     * Single handler for every setting control in every row. The panel comes from the tag of the
     * view two levels above the clicked control. Most cases hand confirmSend a display text, the
     * panel's mobile number and a command string; sound clicks first also update the stored
     * sounder record.
     */
    @Override
    public void onClick(View v) {
        SmsSender sender = new SmsSender(getActivity());
        final PanelRecord panel = (PanelRecord) ((View) v.getParent().getParent()).getTag();
        // This grandparent view is only passed on to showChangePinDialog.
        final View view = (View)v.getParent().getParent();
        // Only the sound cases use this helper, to update or insert the sounder record.
        TableHelper tableHelper = new TableHelper();
        switch (v.getId()) {
            // Opens a radial time picker preset to autoActivateTime. On confirm, the picked hour
            // and minute are zero-padded into the command. Example: 7:05 gives "TACT,ON,07:05".
            case R.id.txtAutoActivation:
                final Calendar autoActivateCalendar = Calendar.getInstance();
                autoActivateCalendar.setTimeInMillis(autoActivateTime);

                final RadialTimePickerDialogFragment timePickerDialog = new RadialTimePickerDialogFragment();
                RadialTimePickerDialogFragment.OnTimeSetListener autoActivateTimeListener =
                        new RadialTimePickerDialogFragment.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay, int minutes) {

                                // The stored time becomes the moment of confirmation. The next
                                // time the picker opens, it starts at that clock time.
                                Calendar autoActivateCalendarUpdated = Calendar.getInstance();
                                autoActivateTime = autoActivateCalendarUpdated.getTimeInMillis();
                                sender.confirmSend("AUTO ACTIVATE CONFIGURATION UPDATED BY " + panel.getMobileNumber() + " AUTO ACTIVATE ENABLED AT TIME : " + String.format("%02d:%02d", hourOfDay, minutes), panel.getMobileNumber(), "TACT,ON," + String.format("%02d:%02d", hourOfDay, minutes));

                            }
                        };
                timePickerDialog.setOnTimeSetListener(autoActivateTimeListener);
                timePickerDialog.setStartTime(autoActivateCalendar.get(Calendar.HOUR_OF_DAY), autoActivateCalendar.get(Calendar.MINUTE));
                timePickerDialog.setDoneText("Okay");
                timePickerDialog.setCancelText("Cancel");

                timePickerDialog.show(getFragmentManager(), "");
                break;
            case R.id.txtDisableAutoActivation:
                // Disabling needs no dialog; it sends "TACT,OFF" straight away.
                sender.confirmSend("AUTO ACTIVATE CONFIGURATION UPDATED BY " + panel.getMobileNumber() + " AUTO ACTIVATE DISABLED", panel.getMobileNumber(), "TACT,OFF");
                break;
            case R.id.txtAutoDeactivation:
                // Day and time dialog. days[] holds one flag per weekday, Monday at index 0
                // through Sunday at index 6, filled on OK from the picker's Calendar-style
                // selection.
                final Calendar autoDeactivateCalendar = Calendar.getInstance();
                autoDeactivateCalendar.setTimeInMillis(autoDeactivateTime);
                final int[] days= new int[7];
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setView(R.layout.layout_day_time_picker);
                builder.setTitle("Set Day and Time");
                final Dialog dialog = builder.create();
                dialog.show();
                final TimePicker timePicker = (TimePicker) dialog.findViewById(R.id.tpSelectedTime);
                // With 24-hour view, getCurrentHour returns 0 to 23, which the %02d format turns
                // into two digits.
                timePicker.setIs24HourView(Boolean.TRUE);

                final WeekdaysPicker dayPicker = (WeekdaysPicker)(dialog.findViewById(R.id.day_picker) );
                // The picker starts from customDays, all false, because the selection is never
                // written back. Each opening therefore starts with no day chosen.
                dayPicker.setCustomDays(customDays);
                dialog.findViewById(R.id.btnDateTimeOK).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Maps Calendar day numbers to Monday-first slots. Example: Sunday (1) and
                        // Wednesday (4) set days[6] and days[2], giving the flags 0,0,1,0,0,0,1.
                        // Numbers outside 1 to 7 are ignored.
                        List<Integer> selectedDays = dayPicker.getSelectedDays();
                        for( int day = 0; day < selectedDays.size(); day++){
                            switch (selectedDays.get(day)){
                                case 1:
                                    days[6]=1;
                                    break;
                                case 2:
                                    days[0]=1;
                                    break;
                                case 3:
                                    days[1]=1;
                                    break;
                                case 4:
                                    days[2]=1;
                                    break;
                                case 5:
                                    days[3]=1;
                                    break;
                                case 6:
                                    days[4]=1;
                                    break;
                                case 7:
                                    days[5]=1;
                                    break;
                            }
                        }

                        dialog.dismiss();
                        Calendar autoDeactivateCalendarUpdated = Calendar.getInstance();
                        autoDeactivateTime = autoDeactivateCalendarUpdated.getTimeInMillis();
                        // The command is the time followed by seven day flags. Example: 22:30 with
                        // Sunday and Wednesday gives "TDEACT,ON,22:30,0,0,1,0,0,0,1". With no day
                        // picked, all seven flags are 0.
                        sender.confirmSend("AUTO DEACTIVATE CONFIGURATION UPDATED BY " + panel.getMobileNumber() + " AUTO DEACTIVATE ENABLED AT TIME : " + String.format("%02d:%02d", timePicker.getCurrentHour(), timePicker.getCurrentMinute()), panel.getMobileNumber(), "TDEACT,ON," + String.format("%02d:%02d", timePicker.getCurrentHour(), timePicker.getCurrentMinute())+","+days[0]+","+days[1]+","+days[2]+","+days[3]+","+days[4]+","+days[5]+","+days[6]);
                    }
                });
                dialog.findViewById(R.id.btnDateTimeCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            break;

            case R.id.txtDisableAutoDeactivation:
                // Disabling sends "TDEACT,OFF" with no dialog.
                sender.confirmSend("AUTO DEACTIVATE CONFIGURATION UPDATED BY " + panel.getMobileNumber() + " AUTO DEACTIVATE DISABLED", panel.getMobileNumber(), "TDEACT,OFF");

                break;

            case R.id.btnSoundOn:
                // The sounder record tagged on this parent row in populatePanels gets status "1"
                // and is updated. If no record is there, a new one is inserted. Either way the
                // record is put back as the tag, so later clicks update the same object.
                OutputSetting outSoundOn = (OutputSetting) ((View)v.getParent()).getTag();
                if (outSoundOn != null) {
                    outSoundOn.setStatus("1");
                    tableHelper.updateAlert(getActivity(), outSoundOn);
                } else {
                    outSoundOn = new OutputSetting();
                    outSoundOn.setPanelId(panel.getId());
                    outSoundOn.setType("sounder");
                    outSoundOn.setStatus("1");
                    tableHelper.insertAlert(getActivity(), outSoundOn);
                }
                ((View)v.getParent()).setTag(outSoundOn);

                // MODELS indices 0 and 1 take the "HTON" command; every other model takes
                // "SIREN,ON". The local status is written before confirmSend is called, whatever
                // follows from that call.
                if (panel.getProductName().equals(MODELS[0])
                        || panel.getProductName().equals(MODELS[1])) {
                    sender.confirmSend("HOOTER CONFIGURATION UPDATED BY " + panel.getMobileNumber() + " HOOTER : ON", panel.getMobileNumber(), "HTON");
                } else
                    sender.confirmSend("SIREN CONFIGURATION UPDATED BY " + panel.getMobileNumber() + " SIREN : ON", panel.getMobileNumber(), "SIREN,ON");

                break;
            case R.id.btnSoundOff:
                // Mirror of the On case with status "2". It reads the tag of btnSoundOff's own
                // parent, so if that is not the row tagged in populatePanels, a new record is
                // inserted.
                OutputSetting outSoundOff = (OutputSetting) ((View)v.getParent()).getTag();
                if (outSoundOff != null) {
                    outSoundOff.setStatus("2");
                    tableHelper.updateAlert(getActivity(), outSoundOff);
                } else {
                    outSoundOff = new OutputSetting();
                    outSoundOff.setPanelId(panel.getId());
                    outSoundOff.setType("sounder");
                    outSoundOff.setStatus("2");
                    tableHelper.insertAlert(getActivity(), outSoundOff);
                }
                ((View)v.getParent()).setTag(outSoundOff);

                // Same model split for off: "HTOFF" for MODELS indices 0 and 1, "SIREN,OFF" for
                // the rest.
                if (panel.getProductName().equals(MODELS[0])
                        || panel.getProductName().equals(MODELS[1])) {
                    sender.confirmSend("HOOTER CONFIGURATION UPDATED BY " + panel.getMobileNumber() + " HOOTER : OFF", panel.getMobileNumber(), "HTOFF");
                } else
                    sender.confirmSend("SIREN CONFIGURATION UPDATED BY " + panel.getMobileNumber() + " SIREN : OFF", panel.getMobileNumber(), "SIREN,OFF");

                break;

            case R.id.btnSMSOn:

                // The SMS cases only send the command. The stored usersms status is not written
                // here.
                sender.confirmSend("SMS NOTIFICATION CONFIGURATION UPDATED BY " + panel.getMobileNumber() + " SMS : ON", panel.getMobileNumber(), "SMS,ON");
                break;
            case R.id.btnSMSOff:

                sender.confirmSend("SMS NOTIFICATION CONFIGURATION UPDATED BY " + panel.getMobileNumber() + " SMS : OFF", panel.getMobileNumber(), "SMS,OFF");
                break;

            // Number picker for a reminder value from 0 to 365, sent zero-padded to three digits.
            // Example: 7 gives "REMIND,007" and 120 gives "REMIND,120".
            case R.id.txtRechargeReminder:
                AlertDialog.Builder rechargeReminderBuilder = new AlertDialog.Builder(getActivity());
                rechargeReminderBuilder.setView(R.layout.dialog_number_picker);
                rechargeReminderBuilder.setMessage("Set Recharge Reminder Time");
                final Dialog rechargeReminderDialog = rechargeReminderBuilder.create();
                rechargeReminderDialog.show();

                final NumberPicker rechargeReminderPicker = (NumberPicker) rechargeReminderDialog.findViewById(R.id.numberPicker);

                rechargeReminderPicker.setMaxValue(365);
                rechargeReminderPicker.setMinValue(0);
                TextView dialogCancel = (TextView) rechargeReminderDialog.findViewById(R.id.btnCancelNumber);
                TextView dialogOk = (TextView) rechargeReminderDialog.findViewById(R.id.btnOkNumber);
                dialogCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rechargeReminderDialog.dismiss();
                    }
                });
                dialogOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rechargeReminderDialog.dismiss();
                        sender.confirmSend("EMACTTMR", panel.getMobileNumber(), "REMIND," + String.format("%03d", rechargeReminderPicker.getValue()));
                    }
                });
                break;

            // Sensitivity picker limited to 1 to 5. The chosen value goes out as "MOTION_SEN,<n>",
            // for example "MOTION_SEN,3", which matches the seeded default.
            case R.id.txtMotionSensorSens:

                AlertDialog.Builder showSelectionDialogBuilder = new AlertDialog.Builder(getActivity());
                showSelectionDialogBuilder.setView(R.layout.dialog_number_picker);
                showSelectionDialogBuilder.setMessage("Set Sensitivity");
                final Dialog showSelectionDialog = showSelectionDialogBuilder.create();
                showSelectionDialog.show();

                final NumberPicker picker = (NumberPicker) showSelectionDialog.findViewById(R.id.numberPicker);

                picker.setMaxValue(5);
                picker.setMinValue(1);
                TextView dialogNumberCancel = (TextView) showSelectionDialog.findViewById(R.id.btnCancelNumber);
                final TextView dialogNumberOk = (TextView) showSelectionDialog.findViewById(R.id.btnOkNumber);
                dialogNumberCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSelectionDialog.dismiss();
                    }
                });
                dialogNumberOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSelectionDialog.dismiss();
                        sender.confirmSend("MOTION_DET,0", panel.getMobileNumber(), "MOTION_SEN,"+picker.getValue());
                    }
                });
                break;

            // Motion detection on and off send fixed commands with no dialog and without touching
            // the stored record.
            case R.id.btnMotionSensorOn:
                sender.confirmSend("MOTION_DET,1", panel.getMobileNumber(), "MOTION_DET,1");
                break;

            case R.id.btnMotionSensorOff:
                sender.confirmSend("MOTION_DET,0", panel.getMobileNumber(), "MOTION_DET,0");
                break;

            case R.id.txtVibrationSensorSens:

                // Same 1-to-5 sensitivity dialog as the motion sensor, sending
                // "VIBRATION_SEN,<n>".
                AlertDialog.Builder vibrationSelectionDialogBuilder = new AlertDialog.Builder(getActivity());
                vibrationSelectionDialogBuilder.setView(R.layout.dialog_number_picker);
                vibrationSelectionDialogBuilder.setMessage("Set Sensitivity");
                final Dialog vibrationSelectionDialog = vibrationSelectionDialogBuilder.create();
                vibrationSelectionDialog.show();

                final NumberPicker vibrationPicker = (NumberPicker) vibrationSelectionDialog.findViewById(R.id.numberPicker);

                vibrationPicker.setMaxValue(5);
                vibrationPicker.setMinValue(1);
                TextView vibrationNumberCancel = (TextView) vibrationSelectionDialog.findViewById(R.id.btnCancelNumber);
                final TextView vibrationNumberOk = (TextView) vibrationSelectionDialog.findViewById(R.id.btnOkNumber);
                vibrationNumberCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        vibrationSelectionDialog.dismiss();
                    }
                });
                vibrationNumberOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        vibrationSelectionDialog.dismiss();
                        sender.confirmSend("VIBRATION_DET,0", panel.getMobileNumber(), "VIBRATION_SEN,"+vibrationPicker.getValue());
                    }
                });
                break;

            // Vibration on and off, like motion, send fixed commands only.
            case R.id.btnVibrationSensorOn:
                sender.confirmSend("VIBRATION_DET,1", panel.getMobileNumber(), "VIBRATION_DET,1");
                break;

            case R.id.btnVibrationSensorOff:
                sender.confirmSend("VIBRATION_DET,0", panel.getMobileNumber(), "VIBRATION_DET,0");
                break;

            // A PIN dialog precedes the removal. The entered text is appended as given: "1234"
            // gives "ALL_SENSORS_DEL,1234", and an empty field gives "ALL_SENSORS_DEL,". The
            // dialog closes on submit before the command goes to confirmSend.
            case R.id.txtRemoveAllWLSensor:
                AlertDialog dialogRemoveAll = new AlertDialog.Builder(getActivity()).create();
                LayoutInflater inflaterRemoveAll = getLayoutInflater();
                View dialogViewRemoveAll = inflaterRemoveAll.inflate(R.layout.dialog_user_info_pin, null);
                final EditText edtPasswordRemoveAll = (EditText) dialogViewRemoveAll.findViewById(R.id.edtPassword);
                Button btnSubmitRemoveAll = (Button) dialogViewRemoveAll.findViewById(R.id.btnSubmit);
                Button btnCancelRemoveAll = (Button) dialogViewRemoveAll.findViewById(R.id.btnCancel);
                dialogRemoveAll.setView(dialogViewRemoveAll);
                dialogRemoveAll.show();

                btnSubmitRemoveAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A fresh SmsSender is built inside the listener; it shadows the outer
                        // sender for this command.
                        SmsSender sender = new SmsSender(getActivity());
                        dialogRemoveAll.dismiss();
                        sender.confirmSend("S", panel.getMobileNumber(), "ALL_SENSORS_DEL," + edtPasswordRemoveAll.getText().toString());
                    }
                });

                btnCancelRemoveAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogRemoveAll.dismiss();
                    }
                });
                break;

            // Same PIN dialog flow as remove-all, but the command prefix is
            // "ALL_24X7SENSORS_DEL,".
            case R.id.txtRemove247WLSensor:
                AlertDialog dialogRemove247 = new AlertDialog.Builder(getActivity()).create();
                LayoutInflater inflaterRemove247 = getLayoutInflater();
                View dialogViewRemove247 = inflaterRemove247.inflate(R.layout.dialog_user_info_pin, null);
                final EditText edtPasswordRemove247 = (EditText) dialogViewRemove247.findViewById(R.id.edtPassword);
                Button btnSubmitRemove247 = (Button) dialogViewRemove247.findViewById(R.id.btnSubmit);
                Button btnCancelRemove247 = (Button) dialogViewRemove247.findViewById(R.id.btnCancel);
                dialogRemove247.setView(dialogViewRemove247);
                dialogRemove247.show();

                btnSubmitRemove247.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SmsSender sender = new SmsSender(getActivity());
                        dialogRemove247.dismiss();
                        sender.confirmSend("S", panel.getMobileNumber(), "ALL_24X7SENSORS_DEL," + edtPasswordRemove247.getText().toString());
                    }
                });

                btnCancelRemove247.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogRemove247.dismiss();
                    }
                });
                break;

            // Same PIN dialog flow again, with the prefix "ALL_REMOTES_DEL,".
            case R.id.txtRemoveRemoteWLSensor:
                AlertDialog dialogRemoveRemote = new AlertDialog.Builder(getActivity()).create();
                LayoutInflater inflaterRemoveRemote = getLayoutInflater();
                View dialogViewRemoveRemote = inflaterRemoveRemote.inflate(R.layout.dialog_user_info_pin, null);
                final EditText edtPasswordRemoveRemote = (EditText) dialogViewRemoveRemote.findViewById(R.id.edtPassword);
                Button btnSubmitRemoveRemote = (Button) dialogViewRemoveRemote.findViewById(R.id.btnSubmit);
                Button btnCancelRemoveRemote = (Button) dialogViewRemoveRemote.findViewById(R.id.btnCancel);
                dialogRemoveRemote.setView(dialogViewRemoveRemote);
                dialogRemoveRemote.show();

                btnSubmitRemoveRemote.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SmsSender sender = new SmsSender(getActivity());
                        dialogRemoveRemote.dismiss();
                        sender.confirmSend("S", panel.getMobileNumber(), "ALL_REMOTES_DEL," + edtPasswordRemoveRemote.getText().toString());
                    }
                });

                btnCancelRemoveRemote.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogRemoveRemote.dismiss();
                    }
                });
                break;

            case R.id.txtAddRemoteWLSensor:
                // Adding a remote asks for no PIN and opens no dialog.
                sender.confirmSend("ADD_REMOTE", panel.getMobileNumber(), "ADD_REMOTE");

                break;

            case R.id.txtChngPin:
                // PIN changes run in their own dialog method, which validates the input before
                // anything is sent.
                showChangePinDialog(panel, view);
                break;

            // A yes/no confirmation dialog guards the master reset. Only YES passes "MRESET" to
            // confirmSend; NO just dismisses.
            case R.id.txtSysReset:

                AlertDialog.Builder resetBuilder = new AlertDialog.Builder(getActivity());
                resetBuilder.setTitle("Confirmation");
                resetBuilder.setMessage("Are you sure to reset system ? \n Only Works for User 1");

                resetBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sender.confirmSend("MASTER RESET COMPLETE SYSTEM PASSWORD: ", panel.getMobileNumber(), "MRESET");
                    }
                });
                resetBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                resetBuilder.show();
                break;

            case R.id.txtGps:
                // GPS and sync send fixed single-word commands at once.
                sender.confirmSend("GPS", panel.getMobileNumber(), "GPS");
                break;
            case R.id.txtSync:
                sender.confirmSend("SYNC", panel.getMobileNumber(), "SYNC");
                break;
        }
    }

    /**
     * Change-PIN dialog. OK runs checks in order and stops at the first failure with a toast,
     * leaving the dialog open: old empty, new empty, old shorter than 5, new shorter than 5, then
     * trimmed old equal to trimmed new. Only input that passes every check is sent as
     * "CHPASS,<old>,<new>", and the dialog then closes.
     */
    private void showChangePinDialog(PanelRecord panel, View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(R.layout.layout_change_pin);
        builder.setTitle("Change Password");
        builder.setMessage("Only Works for User 1");

        final Dialog dialog = builder.create();
        dialog.show();

        final EditText oldPin = (EditText) dialog.findViewById(R.id.oldPin);
        final EditText newPin = (EditText) dialog.findViewById(R.id.newPin);
        dialog.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DialogUtils.isFieldEmpty(oldPin)) {
                    Toast.makeText(getActivity(), "Please fill old password", Toast.LENGTH_LONG).show();
                } else if (DialogUtils.isFieldEmpty(newPin)) {
                    Toast.makeText(getActivity(), "Please fill new password", Toast.LENGTH_LONG).show();
                }
                else if (oldPin.getText().length() < 5) {
                    Toast.makeText(getActivity(), "Please enter 5 digit old password", Toast.LENGTH_LONG).show();
                }
                else if (newPin.getText().length() < 5) {
                    Toast.makeText(getActivity(), "Please enter 5 digit new password", Toast.LENGTH_LONG).show();
                }
                else if (oldPin.getText().toString().trim().equals(newPin.getText().toString().trim())) {
                    Toast.makeText(getActivity(), "Your new pin is matched with old pin", Toast.LENGTH_LONG).show();
                } else {
                    SmsSender sendRequest = new SmsSender(getActivity());
                    // Both PINs are sent trimmed in the command. The display text also repeats the
                    // new PIN.
                    sendRequest.confirmSend("PASSWORD CHANGED SUCCESSFULLY BY " + panel.getMobileNumber() + " NEW PASSWORD : " + newPin.getText().toString().trim(), panel.getMobileNumber(), "CHPASS," + oldPin.getText().toString().trim() + "," + newPin.getText().toString().trim());
                    dialog.dismiss();
                }
            }
        });

        dialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
