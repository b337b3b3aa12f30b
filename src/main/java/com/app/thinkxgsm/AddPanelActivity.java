/*
 * Collects a site name, mobile number and product model, checks them against stored panels, and
 * saves a new panel record. onCreate wires the inputs and fills the product spinner from
 * AppConfig.MODELS, keeping selectedProduct in step with the selection. A save tap runs
 * validateInput, which also calls hasDuplicatePanel. It then builds a PanelRecord with all three
 * status fields set to "2" and inserts it through TableHelper. On success it opens DrawerActivity
 * and finishes; on failure it re-enables the button for another try.
 */
package com.app.thinkxgsm;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import app.db.PanelRecord;
import app.db.TableHelper;

import app.utils.AppConfig;
import app.utils.DialogUtils;

import com.androidapp.app.thinkxgsm.R;

import java.util.ArrayList;

public class AddPanelActivity extends AppCompatActivity implements View.OnClickListener {


    EditText siteNameInput;
    EditText mobileInput ;
    AppCompatButton saveButton;
   Spinner productSpinner;
    ArrayAdapter<String> productAdapter;

    String selectedProduct;
 private PanelRecord currentPanel = null;
    /**
     * Scans every stored panel and reports a duplicate when the trimmed input contains a stored
     * number as a substring, so a stored 12345 also matches an input of 0012345. It stops at the
     * first match, and with no stored panels it returns false.
     */
    private boolean hasDuplicatePanel(){
       TableHelper tableHelper = new TableHelper();
       ArrayList<PanelRecord> panels = tableHelper.getPanels(this);
       int i=0;
       while(i<panels.size()){
           PanelRecord panel = panels.get(i);
           if(mobileInput.getText().toString().trim().contains(panel.getMobileNumber())){
               return true;
           }
           i++;
       }
       return false;
    }
    /**
     * Checks every field instead of stopping at the first failure, so each empty input shows its
     * own error at once. Returns true only when both fields are filled and no duplicate is found.
     */
    private boolean validateInput() {
        boolean valid = true;
        String site = siteNameInput.getText().toString();
        String mobile = mobileInput.getText().toString();
                if(site.isEmpty()){
                    siteNameInput.setError("Please fill site name");
                    valid = false;
                }
                else{
                    siteNameInput.setError(null);
                }
                if(mobile.isEmpty()){
                    mobileInput.setError("Please fill mobile number");
                    valid = false;
                }
                else{
                    mobileInput.setError(null);
                }
                // Runs even when the mobile field is empty. When both apply, this message replaces
                // the empty-field error set just above.
                if(hasDuplicatePanel()) {
                    mobileInput.setError("Panel with this number already exist.");
                    valid = false;
                }



        return valid;
    }

    @Override
    public void onClick(View view) {
        if ( view.getId() == R.id.btn_save) {
            if (!validateInput())
                return;
                // Disabled before the insert so repeat taps cannot start a second save; it is
                // re-enabled only when the insert fails.
                saveButton.setEnabled(false);
                        // currentPanel is set on a save attempt and cleared if the insert fails;
                        // a later tap with it already set does nothing.
                        if(currentPanel == null) {
                            currentPanel = new PanelRecord ();
                            currentPanel.setSiteName (siteNameInput.getText ().toString ());
                            currentPanel.setMobileNumber (mobileInput.getText ().toString ());
                            currentPanel.setProductName (selectedProduct);

                            // New panels start with activate, alarm and bike status all set to
                            // "2".
                            currentPanel.setActivateStatus("2");
                            currentPanel.setAlarmStatus("2");
                            currentPanel.setBikeStatus("2");

                            if(new TableHelper().insertPanel(this,currentPanel)){
                                DialogUtils.showMessage(this,"Panel with named "+siteNameInput.getText().toString()+" saved successfully",true);

                                // Starts a new DrawerActivity and finishes this screen, so Back
                                // from the drawer does not return to the form.
                                startActivity(new Intent(this, DrawerActivity.class));
                                finish();

                            }
                            else {
                                DialogUtils.showMessage(this,"Panel not saved successfully");
                                currentPanel = null;
                                saveButton.setEnabled(true);

                            }
                        }



        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_panel);

        siteNameInput = findViewById(R.id.edt_site_name);
        mobileInput = findViewById(R.id.edt_mobile_no_alert);
        saveButton = findViewById(R.id.btn_save);
        saveButton.setOnClickListener(this);
        productSpinner = findViewById(R.id.spinner_product);
        // Defaults to the first model so a save before any spinner event still has a product name;
        // MODELS must not be empty.
        selectedProduct = AppConfig.MODELS[0];
        productAdapter = new ArrayAdapter<String>(this,
               android.R.layout.simple_dropdown_item_1line, AppConfig.MODELS);
        productSpinner.setAdapter(productAdapter);
        productSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedProduct =adapterView.getItemAtPosition(i).toString();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }
}
