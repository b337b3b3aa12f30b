/*
 * Shows one expandable card per stored panel with its latest GSM signal, battery and balance
 * readings. It lets the user request new readings by SMS and edit a USSD code for each panel.
 * refreshPanels reads the panels and their activation rows through TableHelper, inserting a status
 * "2" row for any missing reading type. It displays status "1" rows and schedules a reset that
 * returns them to "2" after 10 minutes. Taps on a card's action views reach onClick, which sends
 * commands through SmsSender or saves the code in SessionManager; InquiryReceiver rebuilds the
 * list on each inquiry broadcast and reopens the card named by its "pid" extra.
 */
package app.devicehealth;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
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
import android.widget.Toast;

import android.support.v4.content.LocalBroadcastManager;
import com.androidapp.app.thinkxgsm.R;
import com.github.anastr.speedviewlib.ProgressiveGauge;
import com.app.network.SmsSender;
import app.utils.AppConfig;
import app.utils.DialogUtils;
import app.utils.SessionManager;
import app.db.ActivationRecord;
import app.db.PanelRecord;
import app.db.TableHelper;

import java.util.ArrayList;

/**
 * Serves as the single click listener for the five action views in every card, telling them apart
 * by view id; the card headers use their own anonymous listeners instead.
 */
public class DeviceHealthFragment extends Fragment implements View.OnClickListener {

    /**
     * Container holding one item_panel view per panel, added in the order getPanels returns them;
     * InquiryReceiver relies on child i matching panel i.
     */
    private LinearLayout panelList;
    /**
     * Loop index of refreshPanels, kept as a field rather than a local; after a build it equals
     * the number of panels.
     */
    int currentIndex;
    /**
     * Holds each panel's USSD code under the key "ussdcode" + panel id; refreshPanels and the
     * balance dialog read it and onClick writes it.
     */
    SessionManager ussdStorage;
    String logTag = "DeviceHeathStatus";
    private View rootView;
    /**
     * Set by InquiryReceiver and cleared by ClearFlagTask 3 seconds later; while it is true, a
     * header tap on the card already in expandedPanel changes nothing.
     */
    private boolean refreshing = false;
    /**
     * A single instance, so the one unregister call in onDestroyView removes all three filters
     * registered in onCreateView.
     */
    private BroadcastReceiver inquiryReceiver = new InquiryReceiver();
    /**
     * Root of the card that header taps last expanded, or null before the first tap; refreshPanels
     * does not clear it, so after a rebuild it can still point at a removed card, and the next tap
     * then takes the "different card" path.
     */
    private View expandedPanel = null;
    /* Posts the 10-minute reading resets; a rebuild drops the pending ones and posts its own */
    private Handler resetHandler = new Handler();

    /**
     * Rebuilds every card from the database. For each panel it inflates a header and a detail
     * view, then fills the gauges and balance from the gsm_strength, battery and balance rows. It
     * wires the action views to onClick and finally simulates a header tap.
     */
    private void refreshPanels() {
        this.panelList.removeAllViews();
        // Clearing the views and the pending resets together leaves only the resets for the cards
        // about to be built; without this, older runnables would still fire against views no
        // longer in the list.
        resetHandler.removeCallbacksAndMessages(null);
        TableHelper tableHelper = new TableHelper();
        // Every rebuild queries the panels afresh, so cards added or removed in the database
        // appear on the next refresh.
        ArrayList<PanelRecord> panels = tableHelper.getPanels(getActivity());
        final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (currentIndex = 0; currentIndex < panels.size(); currentIndex++) {
            // Products matching any of the listed models go to the else branch, which adds a
            // battery gauge and a timed balance reset. Index 12 is left out of this check on
            // purpose, so those products take this branch and have their battery row hidden
            // further down.
            if (!panels.get(currentIndex).getProductName().equals(AppConfig.MODELS[0]) &&
                    !panels.get(currentIndex).getProductName().equals(AppConfig.MODELS[1]) &&
                    !panels.get(currentIndex).getProductName().equals(AppConfig.MODELS[2]) &&
                    !panels.get(currentIndex).getProductName().equals(AppConfig.MODELS[3]) &&
                    !panels.get(currentIndex).getProductName().equals(AppConfig.MODELS[4]) &&
                    !panels.get(currentIndex).getProductName().equals(AppConfig.MODELS[5]) &&
                    !panels.get(currentIndex).getProductName().equals(AppConfig.MODELS[6]) &&
                    !panels.get(currentIndex).getProductName().equals(AppConfig.MODELS[7]) &&
                    !panels.get(currentIndex).getProductName().equals(AppConfig.MODELS[8]) &&
                    !panels.get(currentIndex).getProductName().equals(AppConfig.MODELS[9]) &&
                    !panels.get(currentIndex).getProductName().equals(AppConfig.MODELS[10]) &&
                    !panels.get(currentIndex).getProductName().equals(AppConfig.MODELS[13]) &&
                    !panels.get(currentIndex).getProductName().equals(AppConfig.MODELS[11])) {

                // Declared final so the header listener and the reset runnables below can capture
                // it.
                final PanelRecord panel = panels.get(currentIndex);

                // Inflated with no parent, so the layout root's layout_ attributes are not applied
                // until the view is added to panelList.
                final View vi = inflater.inflate(R.layout.item_panel, null);

                ((Button) vi.findViewById(R.id.itemPanel)).setText(panel.getProductName());
                RelativeLayout panelHead = (RelativeLayout) vi.findViewById(R.id.rl_panel_details);
                ((TextView) vi.findViewById(R.id.txt_panel_name)).setText(panel.getSiteName());
                // Keeps at most one card open through header taps. Example: cards A and B with A
                // open, tap B: A's items are hidden, expandedPanel becomes B and B's items are
                // toggled open; tapping B again when not refreshing hides them.
                panelHead.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (expandedPanel != null) {
                            // The header's parent is treated as the card root, so this compares
                            // whole cards and depends on the header being a direct child of the
                            // item_panel root.
                            if (expandedPanel == (View) view.getParent()) {
                                if (refreshing) {
                                    // keep the open panel as it is while a refresh is running
                                } else {
                                    // isShown is also false when an ancestor is hidden or the view
                                    // is not attached, so on a detached card this branch opens the
                                    // items.
                                    if (expandedPanel.findViewById(R.id.panelItems).isShown()) {
                                        expandedPanel.findViewById(R.id.panelItems).setVisibility(View.GONE);
                                    } else {
                                        expandedPanel.findViewById(R.id.panelItems).setVisibility(View.VISIBLE);
                                    }
                                }
                            } else {
                                if (expandedPanel.findViewById(R.id.panelItems).isShown()) {
                                    expandedPanel.findViewById(R.id.panelItems).setVisibility(View.GONE);
                                }
                                expandedPanel = (View) view.getParent();

                                if (expandedPanel.findViewById(R.id.panelItems).isShown()) {
                                    expandedPanel.findViewById(R.id.panelItems).setVisibility(View.GONE);
                                } else {
                                    expandedPanel.findViewById(R.id.panelItems).setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            // First tap ever: there is no previous card to close, so only the
                            // tapped card is toggled.
                            expandedPanel = (View) view.getParent();
                            if (expandedPanel.findViewById(R.id.panelItems).isShown()) {
                                expandedPanel.findViewById(R.id.panelItems).setVisibility(View.GONE);
                            } else {
                                expandedPanel.findViewById(R.id.panelItems).setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });

                // The detail view goes inside the card's panelItems layout, which is the part the
                // header taps show and hide.
                final View viChild = inflater.inflate(R.layout.item_device_health, null);
                ((LinearLayout) vi.findViewById(R.id.panelItems)).addView(viChild);

                Log.e(logTag, panel.getId() + " ID ");

                // onClick later finds this PanelRecord by walking up from the tapped action view
                // to this view's tag.
                viChild.setTag(panel);

                TableHelper db = new TableHelper();
                ActivationRecord gsmStrength = db.getActivation(getActivity(), panel.getId(), "gsm_strength");

                // A missing row is created with status "2" and empty data, and in this case the
                // gauge's visibility is not changed from its layout default.
                if (gsmStrength == null) {
                    gsmStrength = new ActivationRecord();
                    gsmStrength.setPanelId(panel.getId());
                    gsmStrength.setActivationStatus("2");
                    gsmStrength.setActivationType("gsm_strength");
                    gsmStrength.setActivationData("");
                    db.insertActivation(getActivity(), gsmStrength);
                } else if (gsmStrength.getActivationStatus().equals("1")) {
                    // Status "1" means a reading is shown. The stored text is parsed with
                    // Float.valueOf, so it must be numeric: "18" moves the gauge to 18, while
                    // non-numeric text throws NumberFormatException and stops the build.
                    ProgressiveGauge progressiveGauge = viChild.findViewById(R.id.gsmLevel);
                    progressiveGauge.setVisibility(View.VISIBLE);
                    progressiveGauge.speedTo(Float.valueOf(gsmStrength.getActivationData()));
                    progressiveGauge.setWithTremble(false);

                    // The captured copy lets the runnable mutate and save the same record object
                    // that was just read.
                    final ActivationRecord finalGsmStrength = gsmStrength;
                    // 600000 ms is 10 minutes. After that delay the gauge is hidden and the row
                    // goes back to status "2" with empty data, so a reading is shown for at most
                    // that long after the last rebuild. The Handler posts to the looper of the
                    // thread that builds the list.
                    resetHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressiveGauge.setVisibility(View.GONE);

                            finalGsmStrength.setPanelId(panel.getId());
                            finalGsmStrength.setActivationStatus("2");
                            finalGsmStrength.setActivationType("gsm_strength");
                            finalGsmStrength.setActivationData("");
                            // Saving through the inflater's context, captured at build time,
                            // avoids calling getActivity() at the moment the reset fires.
                            db.updateActivation(inflater.getContext(), finalGsmStrength);
                        }
                    }, 600000);
                } else {

                    // Any status other than "1" hides the gauge.
                    viChild.findViewById(R.id.gsmLevel).setVisibility(View.GONE);
                }

                // Products equal to MODELS[12] have no battery reading, so their
                // battery row is hidden.
                if (panels.get(currentIndex).getProductName().equals(AppConfig.MODELS[12])) {
                    ((LinearLayout) viChild.findViewById(R.id.BatLevel)).setVisibility(View.GONE);
                }

                // The gsmStrength variable is reused for the balance row; the same
                // insert-if-missing and show-on-"1" pattern applies, but this branch shows the
                // text without scheduling a reset.
                gsmStrength = db.getActivation(getActivity(), panel.getId(), "balance");
                if (gsmStrength == null) {
                    gsmStrength = new ActivationRecord();
                    gsmStrength.setPanelId(panel.getId());
                    gsmStrength.setActivationStatus("2");
                    gsmStrength.setActivationType("balance");
                    gsmStrength.setActivationData("");
                    db.insertActivation(getActivity(), gsmStrength);
                } else if (gsmStrength.getActivationStatus().equals("1")) {
                    viChild.findViewById(R.id.balance).setVisibility(View.VISIBLE);
                    ((TextView) viChild.findViewById(R.id.balance)).setText(gsmStrength.getActivationData());
                } else {
                    viChild.findViewById(R.id.balance).setVisibility(View.GONE);
                }


                ((TextView) viChild.findViewById(R.id.txtUSSDCode)).setText(ussdStorage.get("ussdcode" + panel.getId()));
                ((EditText) viChild.findViewById(R.id.edtUSSDCode)).setText(ussdStorage.get("ussdcode" + panel.getId()));

                // The edit icon also carries the panel id as its tag.
                viChild.findViewById(R.id.img_edit_ussd_code).setTag(panel.getId());


                // All five action views share this fragment's onClick, which relies on their fixed
                // depth below viChild to find the panel.
                viChild.findViewById(R.id.txtGsmLevel).setOnClickListener(this);
                viChild.findViewById(R.id.txtBatLevel).setOnClickListener(this);
                viChild.findViewById(R.id.txtChkBalance).setOnClickListener(this);
                viChild.findViewById(R.id.img_edit_ussd_code).setOnClickListener(this);
                viChild.findViewById(R.id.img_ok_ussd_code).setOnClickListener(this);
                // Added to the list before the click below, so the header lookup can find it.
                this.panelList.addView(vi);
                // findViewById searches panelList from its first child, so each iteration
                // simulates a tap on the first card's header rather than on the card just added.
                panelList.findViewById(R.id.rl_panel_details).performClick();

            } else {
                // Products on the list above also get a battery gauge and a 10-minute reset for
                // balance, which the first branch does not have.
                final PanelRecord panel = panels.get(currentIndex);

                final View vi = inflater.inflate(R.layout.item_panel, null);

                ((Button) vi.findViewById(R.id.itemPanel)).setText(panel.getProductName());
                RelativeLayout panelHead = (RelativeLayout) vi.findViewById(R.id.rl_panel_details);
                ((TextView) vi.findViewById(R.id.txt_panel_name)).setText(panel.getSiteName());
                panelHead.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (expandedPanel != null) {
                            if (expandedPanel == (View) view.getParent()) {
                                if (refreshing) {
                                    // keep the open panel as it is while a refresh is running
                                } else {
                                    if (expandedPanel.findViewById(R.id.panelItems).isShown()) {
                                        expandedPanel.findViewById(R.id.panelItems).setVisibility(View.GONE);
                                    } else {
                                        expandedPanel.findViewById(R.id.panelItems).setVisibility(View.VISIBLE);
                                    }
                                }
                            } else {
                                if (expandedPanel.findViewById(R.id.panelItems).isShown()) {
                                    expandedPanel.findViewById(R.id.panelItems).setVisibility(View.GONE);
                                }
                                expandedPanel = (View) view.getParent();

                                if (expandedPanel.findViewById(R.id.panelItems).isShown()) {
                                    expandedPanel.findViewById(R.id.panelItems).setVisibility(View.GONE);
                                } else {
                                    expandedPanel.findViewById(R.id.panelItems).setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            expandedPanel = (View) view.getParent();
                            if (expandedPanel.findViewById(R.id.panelItems).isShown()) {
                                expandedPanel.findViewById(R.id.panelItems).setVisibility(View.GONE);
                            } else {
                                expandedPanel.findViewById(R.id.panelItems).setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });

                final View viChild = inflater.inflate(R.layout.item_device_health, null);
                ((LinearLayout) vi.findViewById(R.id.panelItems)).addView(viChild);


                Log.e(logTag, panel.getId() + " ID ");

                viChild.setTag(panel);
                // Declared final here because the battery and balance runnables below capture it
                // as well.
                final TableHelper db = new TableHelper();
                ActivationRecord gsmStrength = db.getActivation(getActivity(), panel.getId(), "gsm_strength");

                if (gsmStrength == null) {

                    gsmStrength = new ActivationRecord();
                    gsmStrength.setPanelId(panel.getId());
                    gsmStrength.setActivationStatus("2");
                    gsmStrength.setActivationType("gsm_strength");
                    gsmStrength.setActivationData("");
                    db.insertActivation(getActivity(), gsmStrength);
                } else if (gsmStrength.getActivationStatus().equals("1")) {


                    // Same rules as the first branch: the stored data must parse as a float, and a
                    // reset is posted 10 minutes out.
                    final ProgressiveGauge progressiveGauge = viChild.findViewById(R.id.gsmLevel);
                    progressiveGauge.setVisibility(View.VISIBLE);
                    progressiveGauge.speedTo(Float.valueOf(gsmStrength.getActivationData()));
                    progressiveGauge.setWithTremble(false);

                    final ActivationRecord finalGsmStrength = gsmStrength;
                    resetHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressiveGauge.setVisibility(View.GONE);

                            finalGsmStrength.setPanelId(panel.getId());
                            finalGsmStrength.setActivationStatus("2");
                            finalGsmStrength.setActivationType("gsm_strength");
                            finalGsmStrength.setActivationData("");
                            db.updateActivation(inflater.getContext(), finalGsmStrength);
                        }
                    }, 600000);
                } else {

                    viChild.findViewById(R.id.gsmLevel).setVisibility(View.GONE);
                }

                // The battery row follows the same lifecycle as gsm_strength: inserted as "2" when
                // missing, shown on the batteryLevel gauge when "1", and hidden otherwise.
                ActivationRecord batteryStrength = db.getActivation(getActivity(), panel.getId(), "battery");
                if (batteryStrength == null) {
                    batteryStrength = new ActivationRecord();
                    batteryStrength.setPanelId(panel.getId());
                    batteryStrength.setActivationStatus("2");
                    batteryStrength.setActivationType("battery");
                    batteryStrength.setActivationData("");
                    db.insertActivation(getActivity(), batteryStrength);
                } else if (batteryStrength.getActivationStatus().equals("1")) {
                    final ProgressiveGauge progressiveGauge = (ProgressiveGauge) viChild.findViewById(R.id.batteryLevel);
                    progressiveGauge.setVisibility(View.VISIBLE);
                    // Example: stored data "75" sets the battery gauge to 75; the value is shown
                    // exactly as stored, without scaling.
                    progressiveGauge.speedTo(Float.valueOf(batteryStrength.getActivationData()));
                    progressiveGauge.setWithTremble(false);
                    final ActivationRecord finalBatteryStrength = batteryStrength;
                    final Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            progressiveGauge.setVisibility(View.GONE);
                            finalBatteryStrength.setPanelId(panel.getId());
                            finalBatteryStrength.setActivationStatus("2");
                            finalBatteryStrength.setActivationType("battery");
                            finalBatteryStrength.setActivationData("");
                            db.updateActivation(inflater.getContext(), finalBatteryStrength);
                        }
                    };
                    // All resets go through the shared resetHandler, so the next refreshPanels
                    // cancels this one together with the others.
                    resetHandler.postDelayed(runnable, 600000);
                } else {
                    viChild.findViewById(R.id.batteryLevel).setVisibility(View.GONE);
                }


                // The balance row again reuses gsmStrength; unlike the first branch, a shown
                // balance here also gets a 10-minute reset.
                gsmStrength = db.getActivation(getActivity(), panel.getId(), "balance");
                if (gsmStrength == null) {
                    gsmStrength = new ActivationRecord();
                    gsmStrength.setPanelId(panel.getId());
                    gsmStrength.setActivationStatus("2");
                    gsmStrength.setActivationType("balance");
                    gsmStrength.setActivationData("");
                    db.insertActivation(getActivity(), gsmStrength);
                } else if (gsmStrength.getActivationStatus().equals("1")) {
                    viChild.findViewById(R.id.balance).setVisibility(View.VISIBLE);
                    ((TextView) viChild.findViewById(R.id.balance)).setText(gsmStrength.getActivationData());
                    final ActivationRecord finalBalance = gsmStrength;
                    resetHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The view captured at build time is hidden, so if a rebuild replaced
                            // the card first, this reset is removed along with it.
                            viChild.findViewById(R.id.balance).setVisibility(View.GONE);
                            finalBalance.setPanelId(panel.getId());
                            finalBalance.setActivationStatus("2");
                            finalBalance.setActivationType("balance");
                            finalBalance.setActivationData("");
                            // Writing status "2" with empty data means the next rebuild hides the
                            // balance until a new "1" row is stored.
                            db.updateActivation(inflater.getContext(), finalBalance);
                        }
                    }, 600000);
                } else {
                    viChild.findViewById(R.id.balance).setVisibility(View.GONE);
                }


                ((TextView) viChild.findViewById(R.id.txtUSSDCode)).setText(ussdStorage.get("ussdcode" + panel.getId()));
                ((EditText) viChild.findViewById(R.id.edtUSSDCode)).setText(ussdStorage.get("ussdcode" + panel.getId()));

                viChild.findViewById(R.id.img_edit_ussd_code).setTag(panel.getId());


                viChild.findViewById(R.id.txtGsmLevel).setOnClickListener(this);
                viChild.findViewById(R.id.txtBatLevel).setOnClickListener(this);
                viChild.findViewById(R.id.txtChkBalance).setOnClickListener(this);
                viChild.findViewById(R.id.img_edit_ussd_code).setOnClickListener(this);
                viChild.findViewById(R.id.img_ok_ussd_code).setOnClickListener(this);
                this.panelList.addView(vi);
                // As in the other branch, this simulated tap lands on the first card's header.
                panelList.findViewById(R.id.rl_panel_details).performClick();
            }
        }
    }

    /**
     * Asks for a USSD code, prefilled from storage, and sends it to the panel as a balance
     * command; the dialog stays open until a valid code is sent or Cancel is pressed.
     */
    private void showCheckBalanceDialog(final PanelRecord panel, final View item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(R.layout.layout_chk_balance_dialog);


        builder.setMessage("Check Balance");
        // show() must come before the findViewById calls below, because the custom layout is only
        // installed once the dialog is shown; otherwise the lookups return null.
        final Dialog dialog = builder.create();
        dialog.show();

        final EditText ussdInput = (EditText) dialog.findViewById(R.id.edtUSSD);
        ussdInput.setText(ussdStorage.get("ussdcode" + panel.getId()));
        dialog.findViewById(R.id.btnOK)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Example: "*100#" passes and is sent as "BAL,*100#"; "100#" fails the
                        // prefix check and shows the invalid-code toast; an empty field shows the
                        // fill-in toast.
                        if (DialogUtils.isFieldEmpty(ussdInput)) {
                            Toast.makeText(getActivity(), "Please fill ussd code", Toast.LENGTH_LONG)
                                    .show();
                        } else if (ussdInput.getText().toString().startsWith("*")
                                && ussdInput.getText().toString().endsWith("#")) {

                            (new SmsSender(getActivity())).confirmSend(
                                    "SYSTEM GSM BALANCE :",
                                    panel.getMobileNumber(),
                                    "BAL,"
                                            + ussdInput.getText().toString());
                            // Dismissed only after a send, so an invalid entry leaves the dialog
                            // open for correction.
                            dialog.dismiss();
                        } else {
                            Toast.makeText(getActivity(), "Please fill valid ussd code",
                                    Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                });
        // Cancel closes the dialog without sending anything or saving the typed code.
        dialog.findViewById(R.id.btnCancel)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
    }


    /**
     * Builds the list, then registers the receiver that rebuilds it on each inquiry broadcast.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        this.rootView = inflater.inflate(R.layout.fragment_device_health, container, false);

        this.panelList = rootView.findViewById(R.id.panelList);
        // Must be created before refreshPanels, which reads the stored USSD codes while building
        // each card.
        ussdStorage = new SessionManager(getActivity());
        this.refreshPanels();

        // One receiver instance is registered for the three inquiry actions. onDestroyView unregisters that
        // same instance once, when the view is torn down.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(inquiryReceiver, new IntentFilter("com.inquiry.gsm"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(inquiryReceiver, new IntentFilter("com.inquiry.battery"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(inquiryReceiver, new IntentFilter("com.inquiry.balance"));

        return this.rootView;
    }

    /**
     * Unregistering here matches the registration in onCreateView, so a recreated view registers a
     * fresh set of filters on the same receiver.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(inquiryReceiver);
    }

    /**
     * Routes the five action views by id. The USSD edit and ok icons swap the text and edit views
     * inside their own card; the other three views send an SMS command or open the balance dialog.
     */
    @Override
    public void onClick(View view) {
        // A new SmsSender is built on every click, including the USSD edit and ok cases that never
        // send.
        SmsSender smsSender = new SmsSender(getActivity());
        // Assumes the tapped view sits two levels below viChild, whose tag is the PanelRecord; for
        // the battery and signal texts, this is the panel whose mobile number receives the
        // command.
        PanelRecord panel = (PanelRecord) ((View) view.getParent().getParent()).getTag();
        View panelView = (View) view.getParent().getParent();
        int panelIndex;
        LinearLayout panelItems;
        switch (view.getId()) {
            case R.id.img_edit_ussd_code:
                // Climbs six levels to reach the card root inside panelList, so the layout nesting
                // between the icon and the card must keep exactly this depth.
                panelIndex = panelList.indexOfChild((View) view.getParent().getParent().getParent().getParent().getParent().getParent());
                // Searching only within that card makes sure the edit and ok views belong to the
                // same panel.
                panelItems = (LinearLayout) ((ViewGroup) panelList.getChildAt(panelIndex)).findViewById(R.id.panelItems);
                EditText txtEdit = panelItems.findViewById(R.id.edtUSSDCode);
                TextView txtView = panelItems.findViewById(R.id.txtUSSDCode);
                ImageView okImage = panelItems.findViewById(R.id.img_ok_ussd_code);
                txtView.setVisibility(View.GONE);
                txtEdit.setVisibility(View.VISIBLE);
                okImage.setVisibility(View.VISIBLE);
                // The tapped icon hides itself; the ok icon's case reverses each swap made here.
                view.setVisibility(View.GONE);

                break;
            case R.id.img_ok_ussd_code:

                // The ok icon reaches viChild four levels up, so its panel id comes from a
                // different depth than in the edit case.
                String pid = ((PanelRecord) ((View) view.getParent().getParent().getParent().getParent()).getTag()).getId();
                panelIndex = panelList.indexOfChild((View) view.getParent().getParent().getParent().getParent().getParent().getParent());
                panelItems = (LinearLayout) ((ViewGroup) panelList.getChildAt(panelIndex)).findViewById(R.id.panelItems);
                EditText txtEdit1 = panelItems.findViewById(R.id.edtUSSDCode);
                TextView txtView1 = panelItems.findViewById(R.id.txtUSSDCode);
                ImageView editImage = panelItems.findViewById(R.id.img_edit_ussd_code);
                txtView1.setText(txtEdit1.getText().toString());
                txtView1.setVisibility(View.VISIBLE);
                txtEdit1.setVisibility(View.GONE);
                editImage.setVisibility(View.VISIBLE);
                view.setVisibility(View.GONE);
                // Example: panel id "7" stores the code under "ussdcode7", which the next rebuild
                // and the balance dialog read back as their prefill.
                ussdStorage.putString("ussdcode" + pid, txtView1.getText().toString());
                break;
            case R.id.txtBatLevel:
                // Sends the fixed command "BAT" to the panel's mobile number through SmsSender's
                // confirmation flow.
                smsSender.confirmSend("BATTERY STRENGTH : ", panel.getMobileNumber(), "BAT");
                break;
            case R.id.txtChkBalance:
                // The balance text sits three levels below viChild, one deeper than the other
                // action texts, so the panel is read again from that ancestor.
                panel = (PanelRecord) ((View) view.getParent().getParent().getParent()).getTag();
                Log.e(logTag, "onClick txtCheckBalance ID :" + panel.getId());
                showCheckBalanceDialog(panel, panelView);
                break;
            case R.id.txtGsmLevel:
                // Sends the fixed command "SIG" for a signal reading.
                smsSender.confirmSend("GSM SIGNAL STRENGTH : ", panel.getMobileNumber(), "SIG");
                break;
        }
    }

    /**
     * Runs for each of the three inquiry actions. It rebuilds the cards from the database and
     * reopens the card whose panel id arrives in the "pid" extra.
     */
    class InquiryReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {

            // Set before the rebuild so the simulated header taps in refreshPanels and below
            // cannot toggle the card already held in expandedPanel.
            refreshing = true;
            // All three registered actions pass this check, so the "message" extra is logged for
            // every broadcast this receiver is registered for.
            if (intent.getAction().equals("com.inquiry.gsm") || intent.getAction().equals("com.inquiry.battery") || intent.getAction().equals("com.inquiry.balance")) {
                String message = intent.getStringExtra("message");
                Log.e(logTag, message);
            }
            refreshPanels();
            TableHelper tableHelper = new TableHelper();
            // A second query supplies the ids; index i lines up with child i only if both queries
            // return the panels in the same order.
            ArrayList<PanelRecord> panels = tableHelper.getPanels(getActivity());
            for (int i = 0; i < panels.size(); i++) {
                // A broadcast without a "pid" extra, or with an unknown id, matches nothing, so no
                // card is reopened.
                if (panels.get(i).getId().equals(intent.getStringExtra("pid"))) {
                    panelList.getChildAt(i).findViewById(R.id.rl_panel_details).performClick();
                }
            }
            // LocalBroadcastManager delivers on the main thread, so this Handler posts to the main
            // looper. Example: with two broadcasts one second apart, the first task clears the
            // flag 3 seconds after the first one, and the second broadcast does not extend that
            // window.
            Handler handler = new Handler();
            handler.postDelayed(new ClearFlagTask(), 3000);


        }

        /**
         * Ends the refreshing window, so header taps on the open card toggle it again.
         */
        class ClearFlagTask implements Runnable {
            @Override
            public void run() {
                refreshing = false;
            }
        }
    }

}
