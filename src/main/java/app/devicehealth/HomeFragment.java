/*
 * Builds the home screen: a slider of images that advances on its own, and below it one expandable
 * card for each panel stored in the database, each holding control buttons. Button taps either
 * open a call-or-SMS dialog (activate and deactivate) or send an SMS command through SmsSender
 * directly, then recolour the buttons from the stored panel status. A local "com.system_status"
 * broadcast rebuilds every card and re-expands the one whose id matches the "pid" extra. The cards
 * share expandedPanel, so only one is open at a time. statusUpdating blocks the open card from
 * toggling for three seconds after a broadcast. onCreateView registers the receiver and starts the
 * timer, and onDestroyView cancels and unregisters both.
 */
package app.devicehealth;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import me.relex.circleindicator.CircleIndicator;

import app.ui.slider.ImagePagerAdapter;
import app.db.PanelRecord;
import app.db.TableHelper;
import app.utils.AppConfig;
import com.androidapp.app.thinkxgsm.R;
import com.app.network.SmsSender;

public class HomeFragment extends Fragment implements View.OnClickListener {
    private View rootView;

    /**
     * Static, so currentPage keeps its position across fragment instances; the slider resumes
     * where the last instance left off rather than at the first image.
     */
    private static ViewPager viewPager;
    private static int currentPage = 0;

    private LinearLayout panelContainer;
    /* Set while a status broadcast is handled, so the refreshed panel is not collapsed again */
    private boolean statusUpdating = false;
    private BroadcastReceiver statusReceiver = new StatusReceiver();

    /**
     * The card root (parent of rl_panel_details) that was clicked most recently, or null before
     * any click; the accordion logic collapses it when a different card is opened.
     */
    private View expandedPanel = null;

    String logTag = HomeFragment.class.getSimpleName();

    private ArrayList<String> sliderImages = new ArrayList<>();
    /* Advances the slider; cancelled in onDestroyView */
    private Timer swipeTimer;

    /**
     * Lets the user send the action by phone call or by SMS. The call path dials the panel's
     * number with ACTION_CALL and then recolours the buttons. The SMS path hands action and reply
     * to SmsSender.confirmSend without recolouring here.
     */
    private void showActivationDialog(final PanelRecord panel, final View parentView, final String action, final String reply) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(R.layout.dialog_activate);
        final Dialog dialog = builder.create();
        // A transparent window background lets the dialog_activate layout's own shape show instead
        // of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        // An AlertDialog's content views exist only after show(), so the button lookups come after
        // it.
        dialog.findViewById(R.id.btnCall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + panel.getMobileNumber()));
                startActivity(callIntent);
                updateButtonColors(panel, parentView);
            }
        });

        dialog.findViewById(R.id.btnSMS).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                SmsSender smsSender = new SmsSender(getActivity());
                smsSender.confirmSend(action, panel.getMobileNumber(), reply);
            }
        });
    }

    /**
     * Discards all existing cards and rebuilds them from TableHelper.getPanels, so any view
     * reference held from before, such as expandedPanel, points at a detached card afterwards.
     */
    private void refreshPanels() {
        panelContainer.removeAllViews();
        TableHelper tableHelper = new TableHelper();
        ArrayList<PanelRecord> panels = tableHelper.getPanels(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        for (int i = 0; i < panels.size(); i++) {
            PanelRecord panel = panels.get(i);

            View panelView = inflater.inflate(R.layout.item_panel, null);
            Button panelButton = (Button) panelView.findViewById(R.id.itemPanel);
            panelButton.setText(panel.getProductName());

            TextView txtPanelName = (TextView) panelView.findViewById(R.id.txt_panel_name);
            txtPanelName.setText(panel.getSiteName());

            RelativeLayout rlDetails = (RelativeLayout) panelView.findViewById(R.id.rl_panel_details);
            // Accordion toggle. Clicking a card while a different card is open hides that card's
            // panelItems, makes the clicked card current and then toggles it. Clicking the current
            // card again just flips its visibility.
            rlDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (expandedPanel != null) {
                        // During the three seconds after a status broadcast, clicks on the
                        // already-expanded card are ignored, so the card the receiver just opened
                        // cannot be closed straight away.
                        if (expandedPanel == (View) view.getParent() && statusUpdating) {
                            return;
                        }
                        if (expandedPanel != (View) view.getParent()) {
                            if (expandedPanel.findViewById(R.id.panelItems).isShown()) {
                                expandedPanel.findViewById(R.id.panelItems).setVisibility(View.GONE);
                            }

                            expandedPanel = (View) view.getParent();
                        }
                    } else {
                        expandedPanel = (View) view.getParent();
                    }

                    if (expandedPanel.findViewById(R.id.panelItems).isShown()) {
                        expandedPanel.findViewById(R.id.panelItems).setVisibility(View.GONE);
                    } else {
                        expandedPanel.findViewById(R.id.panelItems).setVisibility(View.VISIBLE);
                    }
                }
            });

            // The model at index 12 of AppConfig.MODELS gets the item_bike_home layout with the
            // extra Start and Stop buttons; every other model gets item_home with the four
            // activate and alert buttons.
            if (panels.get(i).getProductName().equals(AppConfig.MODELS[12])) {
                View itemBikeHome = inflater.inflate(R.layout.item_bike_home, null);
                ((LinearLayout) panelView.findViewById(R.id.panelItems)).addView(itemBikeHome);
                // The PanelRecord is tagged on the item root. onClick finds it by going two
                // parents up from the tapped button, so the buttons must stay exactly two levels
                // below this root in the layout.
                itemBikeHome.setTag(panel);

                itemBikeHome.findViewById(R.id.btnActivate).setOnClickListener(this);
                itemBikeHome.findViewById(R.id.btnDeActivate).setOnClickListener(this);
                itemBikeHome.findViewById(R.id.btnAlertOn).setOnClickListener(this);
                itemBikeHome.findViewById(R.id.btnAlertOff).setOnClickListener(this);
                itemBikeHome.findViewById(R.id.btnStart).setOnClickListener(this);
                itemBikeHome.findViewById(R.id.btnStop).setOnClickListener(this);

                updateButtonColors(panel, itemBikeHome);
            } else {
                View itemHome = inflater.inflate(R.layout.item_home, null);
                ((LinearLayout) panelView.findViewById(R.id.panelItems)).addView(itemHome);
                itemHome.setTag(panel);

                itemHome.findViewById(R.id.btnActivate).setOnClickListener(this);
                itemHome.findViewById(R.id.btnDeActivate).setOnClickListener(this);
                itemHome.findViewById(R.id.btnAlertOn).setOnClickListener(this);
                itemHome.findViewById(R.id.btnAlertOff).setOnClickListener(this);

                updateButtonColors(panel, itemHome);
            }

            panelContainer.addView(panelView);
        }
    }

    /**
     * Copies every URL from AppConfig.sliderImageUrls into sliderImages, attaches the pager and
     * its dot indicator, and schedules an advance every 9 seconds, the first also after 9 seconds.
     */
    private void setupSlider() {
        for (int i = 0; i < AppConfig.sliderImageUrls.length; i++) {
            sliderImages.add(AppConfig.sliderImageUrls[i]);
        }

        viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        ImagePagerAdapter adapter = new ImagePagerAdapter(getContext(), sliderImages);
        viewPager.setAdapter(adapter);
        CircleIndicator indicator = (CircleIndicator) rootView.findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);

        final Handler handler = new Handler();
        final Runnable update = new Runnable() {
            public void run() {
                // Wraps the index once it reaches the image count. With 3 images the pages shown
                // are 0, 1, 2, then 0 again; the post-increment leaves currentPage one ahead of
                // the page being shown.
                if (currentPage == AppConfig.sliderImageUrls.length) {
                    currentPage = 0;
                }
                viewPager.setCurrentItem(currentPage++, true);
            }
        };

        swipeTimer = new Timer();
        swipeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so the page change is posted to the
                // Handler created in setupSlider. Pager updates then happen on the thread that
                // built the view.
                handler.post(update);
            }
        }, 9000, 9000);
    }

    /**
     * Status "1" tints the on button (activate or alert-on) with colorEnable and its partner with
     * colorDisable, and "2" does the reverse. Any other value leaves both tints as they were, so a
     * new card keeps the layout's default look.
     */
    private void updateButtonColors(PanelRecord panel, View view) {
        /* Update Activate Buttons Color */
        if (panel.getActivateStatus().equals("1")) {
            ((ImageView) view.findViewById(R.id.btnActivate)).setColorFilter(getResources().getColor(R.color.colorEnable), PorterDuff.Mode.SRC_ATOP);
            ((ImageView) view.findViewById(R.id.btnDeActivate)).setColorFilter(getResources().getColor(R.color.colorDisable), PorterDuff.Mode.SRC_ATOP);
        } else if (panel.getActivateStatus().equals("2")){
            ((ImageView) view.findViewById(R.id.btnDeActivate)).setColorFilter(getResources().getColor(R.color.colorEnable), PorterDuff.Mode.SRC_ATOP);
            ((ImageView) view.findViewById(R.id.btnActivate)).setColorFilter(getResources().getColor(R.color.colorDisable), PorterDuff.Mode.SRC_ATOP);
        }

        /* Update Panic Buttons Color */
        if (panel.getAlarmStatus().equals("1")) {
            ((ImageView) view.findViewById(R.id.btnAlertOn)).setColorFilter(getResources().getColor(R.color.colorEnable), PorterDuff.Mode.SRC_ATOP);
            ((ImageView) view.findViewById(R.id.btnAlertOff)).setColorFilter(getResources().getColor(R.color.colorDisable), PorterDuff.Mode.SRC_ATOP);
        } else if (panel.getAlarmStatus().equals("2")){
            ((ImageView) view.findViewById(R.id.btnAlertOff)).setColorFilter(getResources().getColor(R.color.colorEnable), PorterDuff.Mode.SRC_ATOP);
            ((ImageView) view.findViewById(R.id.btnAlertOn)).setColorFilter(getResources().getColor(R.color.colorDisable), PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);

        // panelContainer must be set before refreshPanels, which adds every card to it.
        panelContainer = (LinearLayout) rootView.findViewById(R.id.panelLList);

        /* Slider View of Panel Images */
        setupSlider();

        /* All Panels from Database */
        refreshPanels();

        /* Expand the first Panel */
        if (panelContainer.getChildCount() > 0)
            panelContainer.getChildAt(0).findViewById(R.id.rl_panel_details).performClick();

        // Listens for local status broadcasts; unregistered in onDestroyView so the receiver does not outlive
        // the fragment.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(statusReceiver, new IntentFilter("com.system_status"));

        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the 9-second slider timer so it no longer posts page changes after the view is
        // gone.
        swipeTimer.cancel();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(statusReceiver);
    }

    @Override
    public void onClick(View view) {
        SmsSender smsSender = new SmsSender(getActivity());
        // Gets the record tagged on the item root in refreshPanels. It reflects the database only
        // as it was when the cards were last built.
        final PanelRecord panel = (PanelRecord) ((View)view.getParent().getParent()).getTag();
        // A fresh read by id is preferred for the number and status. Each use falls back to the
        // tagged record when getPanel returns null.
        PanelRecord record = new TableHelper().getPanel(getActivity(), panel.getId());
        final View parentView = (View) view.getParent().getParent();

        switch (view.getId()) {
            case R.id.btnActivate:
                // Activate and deactivate go through the call-or-SMS dialog; the other four
                // buttons send their command straight to confirmSend, using the command name as
                // both action and reply.
                showActivationDialog(((record != null) ? record : panel), parentView, "SYSACT", "SYSACT");
                break;

            case R.id.btnDeActivate:
                showActivationDialog(((record != null) ? record : panel), parentView, "SYSDEACT", "SYSDEACT");
                break;

            case R.id.btnAlertOn:
                smsSender.confirmSend("PANICON", ((record != null) ? record : panel).getMobileNumber(), "PANICON");
                break;

            case R.id.btnAlertOff:
                smsSender.confirmSend("PANICOFF", ((record != null) ? record : panel).getMobileNumber(), "PANICOFF");
                break;

            case R.id.btnStart:
                smsSender.confirmSend("START", ((record != null) ? record : panel).getMobileNumber(), "START");
                break;

            case R.id.btnStop:
                smsSender.confirmSend("STOP", ((record != null) ? record : panel).getMobileNumber(), "STOP");
                break;
        }

        // Recolours the buttons right away from the status stored in the database, before any
        // reply to the command has arrived.
        updateButtonColors(((record != null) ? record : panel), parentView);
    }

    /**
     * Handles "com.system_status" broadcasts, logging the "message" extra, rebuilding all cards
     * and then expanding the card for the "pid" extra.
     */
    class StatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Set before the rebuild so that the performClick below, and user clicks for the next
            // three seconds, cannot collapse the refreshed card.
            statusUpdating = true;

            if (intent.getAction().equals("com.system_status")) {
                String message = intent.getStringExtra("message");
                Log.e(logTag, "Got message: " + message);

                HomeFragment.this.refreshPanels();

                TableHelper tableHelper = new TableHelper();
                ArrayList<PanelRecord> panels = tableHelper.getPanels(getActivity());

                // Child i of panelContainer is matched to panels.get(i). This relies on getPanels
                // returning the same order here as in refreshPanels just before. Every matching id
                // gets a click.
                for (int i = 0; i < panels.size(); i++) {
                    if (panels.get(i).getId().equals(intent.getStringExtra("pid"))) {
                        panelContainer.getChildAt(i).findViewById(R.id.rl_panel_details).performClick();
                    }
                }
            }

            (new Handler()).postDelayed(new ResetFlagTask(), 3000);
        }

        /**
         * Clears statusUpdating three seconds after each broadcast. Posted once per broadcast, so
         * several quick broadcasts each schedule their own reset.
         */
        class ResetFlagTask implements Runnable {
            @Override
            public void run() {
                statusUpdating = false;
            }
        }
    }
}
