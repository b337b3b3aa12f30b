/*
 * Lists stored panels as expandable rows and deletes a panel together with its zones, users,
 * alerts and activations. loadPanels inflates one row per record with a nested detail view tagged
 * with that record. It then opens the first row or, with no panels, hands over to
 * AddPanelActivity. One onClick serves two kinds of views. A row header expands or collapses its
 * row, and selectedPanelView tracks the one row that may stay open. A delete button asks for
 * confirmation, clears dependent tables, removes the panel and rebuilds the list from the
 * database.
 */
package com.app.thinkxgsm;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.db.PanelRecord;
import app.db.TableHelper;

import app.utils.DialogUtils;

import com.androidapp.app.thinkxgsm.R;

import java.util.ArrayList;

public class PanelListActivity extends AppCompatActivity implements View.OnClickListener {
    private Activity activity;
    LinearLayout panelList;
    private View selectedPanelView = null;

    /**
     * Appends to panelList without clearing it, so callers that reload must remove the old rows
     * first.
     */
    private void loadPanels(){
        TableHelper tableHelper = new TableHelper();
        ArrayList<PanelRecord> panels = tableHelper.getPanels(activity);
        Log.e("PanelList","Array count = "+panels.size());
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for(int i=0;i<panels.size();i++){
            PanelRecord panelRecord = panels.get(i);
            // Inflated with no parent, so the root layout parameters of item_panel are not applied
            // until addView places the view.
            View panelView = inflater.inflate(R.layout.item_panel,null);
            Button productType = panelView.findViewById(R.id.itemPanel);
            productType.setText(panelRecord.getProductName());
            TextView sitName = panelView.findViewById(R.id.txt_panel_name);
            sitName.setText(panelRecord.getSiteName());
            RelativeLayout rlPanelDetail = panelView.findViewById(R.id.rl_panel_details);
            rlPanelDetail.setOnClickListener(this);

            View panelListView =  inflater.inflate(R.layout.item_list_panel,null);
            LinearLayout lnrPanelItems = panelView.findViewById(R.id.panelItems);
            lnrPanelItems.addView(panelListView);
            // The delete handler finds the record by reading this tag from the button's parent, so
            // btnDelete must be a direct child of the item_list_panel root.
            panelListView.setTag(panelRecord);
            View deleteView = panelListView.findViewById(R.id.btnDelete);
            deleteView.setOnClickListener(this);

            panelList.addView(panelView);

        }
        if(panels.size()>0){
            // Expands the first row through the same click path as a tap, which also makes it the
            // selected row.
            panelList.getChildAt(0).findViewById(R.id.rl_panel_details).performClick();
        }
        else {
            // With nothing to list, the user goes to the add form and this screen closes.
            startActivity(new Intent(activity,AddPanelActivity.class));
            finish();
        }
    }
    private void setupToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView backBtn = toolbar.findViewById(R.id.back);
        ImageView menuBtn = toolbar.findViewById(R.id.menu);
        TextView titleTv = toolbar.findViewById(R.id.txtTitle);
        titleTv.setText("LIST PANEL");
        backBtn.setVisibility(View.VISIBLE);
        menuBtn.setVisibility(View.GONE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Header clicks act on the header's parent, the whole row. Delete clicks act on the
        // button's parent, the tagged detail view.
        switch (view.getId()){
            case R.id.rl_panel_details:
                // Tapping a different row collapses the old one and selects the new one, then the
                // selected row's detail area is toggled. Tapping row A opens A; tapping B closes A
                // and opens B; tapping B again closes B.
                if(selectedPanelView != null) {
                    if (selectedPanelView == (View) view.getParent()) {
                    } else {
                        if (selectedPanelView.findViewById(R.id.panelItems).isShown()) {
                            selectedPanelView.findViewById(R.id.panelItems).setVisibility(View.GONE);
                        }
                        selectedPanelView = (View) view.getParent();
                    }
                }
                else {
                    selectedPanelView = (View)view.getParent();

                }
                if(selectedPanelView.findViewById(R.id.panelItems).isShown()){
                    selectedPanelView.findViewById(R.id.panelItems).setVisibility(View.GONE);
                }
                else {
                    selectedPanelView.findViewById(R.id.panelItems).setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btnDelete:
                final View listItem = (View) view.getParent();
                final PanelRecord panel = (PanelRecord) listItem.getTag();
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);

                // Setting Dialog Title
                alertDialog.setTitle("Confirmation");
                alertDialog.setMessage("Are you sure to delete this panel ?");

                alertDialog.setNegativeButton("NO",new  DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface di, int i) {
                        di.dismiss();
                    }
                });

                alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface di, int i) {
                        di.dismiss();
                        // remove every record that belongs to the panel before the panel itself
                        if(new TableHelper().getZones(activity,panel.getId()).size()>0){
                            new TableHelper().deleteZones(activity,panel.getId());
                        }

                        if(new TableHelper().getUsers(activity,panel.getId()).size()>0){
                            new TableHelper().deleteUsersOfPanel(activity,panel.getId());
                        }

                        if(new TableHelper().getAlerts(activity,panel.getId()).size()>0){
                            new TableHelper().deleteAlerts(activity,panel.getId());

                        }
                        if(new TableHelper().getActivations(activity,panel.getId()).size()>0){
                            new TableHelper().deleteActivations(activity,panel.getId());

                        }

                        if(new TableHelper().deletePanel(activity,panel.getId())){
                            Log.e("PanelListAct","All tables deleted");
                            DialogUtils.showMessage(activity,"Panel deleted successfully");
                            // Clears the old rows before loadPanels appends fresh ones; if the
                            // last panel was removed, loadPanels moves on to AddPanelActivity.
                            panelList.removeAllViews();
                            Log.e("PanelListActivity","count panel : "+new TableHelper().countPanels(PanelListActivity.this));
                            loadPanels();
                        }
                        else {
                            DialogUtils.showMessage(activity,"Panel not deleted successfully");
                        }


                    }
                });
                // The chosen record is held in final locals above, so the dialog callback still
                // deletes the panel whose button was tapped.
                alertDialog.create().show();





                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_list_panel);
        panelList = findViewById(R.id.panelList);
        setupToolbar();
        loadPanels();
    }
}
