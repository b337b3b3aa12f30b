/*
 * Collects a new user's name, email, phone, address, city and state, checks them, stores them in
 * the SessionManager and posts them to the registration URL. onCreate wires the views, asks for
 * the runtime permissions and registers for connectivity callbacks. A click on the register button
 * runs submitRegistration, then validateInputs, then the session writes, then
 * sendRegistrationRequest, and the Volley callbacks end in onRegistrationSuccess or
 * showRegistrationFailed. A non-empty stored user name is treated as "already registered", so
 * every failure path clears it. pendingNavigation lets onResume retry navigation after the user
 * comes back from the settings screen.
 */
package com.app.thinkxgsm;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import app.net.StringRequest;
import com.android.volley.toolbox.Volley;
import com.androidapp.app.thinkxgsm.R;
import com.app.network.ConnectivityReceiver;
import app.db.TableHelper;
import app.utils.AppConfig;
import app.utils.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegistrationActivity extends AppCompatActivity  implements View.OnClickListener, ConnectivityReceiver.ConnectivityReceiverListener {

    /**
     * Holds the user's details; getParams reads them from here when the request body is built, so
     * submitRegistration must write them before sending.
     */
    private SessionManager session;
    EditText nameInput,  addressInput,emailInput, cityInput,stateInput,phoneInput ;
    Button registerButton;
    TextView loginText;
    ProgressDialog progressDialog;
    /**
     * Set once the server answers; while true, every onResume calls onRegistrationSuccess again,
     * so navigation is retried after permissions are granted in settings.
     */
    boolean pendingNavigation = false;
    private boolean isConnected() {
        return ConnectivityReceiver.isConnected();
    }

    /**
     * Collects only the permissions among the six checked here that are not yet granted and asks
     * for them in one batch under request code 99, which onRequestPermissionsResult matches; for
     * example, if only CALL_PHONE is missing the array has one entry. If all are granted no
     * request is made.
     */
    private void requestPermissions() {
        int sendSmsPermissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.SEND_SMS);
        int receiveSMSPermissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECEIVE_SMS);
        int readPhoneStatePermissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE);
        int callPhonePermissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE);
        int readStoragePermissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        int writeStoragePermissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<String> permissions = new ArrayList<>();

        if (sendSmsPermissionCheck != PackageManager.PERMISSION_GRANTED) {
            //Add Send sms permission into permission list in case app doesn't have send sms permission
            permissions.add(Manifest.permission.SEND_SMS);
        }
        if (receiveSMSPermissionCheck != PackageManager.PERMISSION_GRANTED) {
            //Add Receive sms permission into permission list in case app doesn't have receive sms permission
            permissions.add(Manifest.permission.RECEIVE_SMS);
        }
        if (readPhoneStatePermissionCheck != PackageManager.PERMISSION_GRANTED) {
            //Add Phone State permission into permission list in case app doesn't have Phone State permission
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (callPhonePermissionCheck != PackageManager.PERMISSION_GRANTED) {
            //Add Call permission into permission list in case app doesn't have Call permission
            permissions.add(Manifest.permission.CALL_PHONE);
        }
        if (readStoragePermissionCheck != PackageManager.PERMISSION_GRANTED) {
            //Add Read storage permission into permission list in case app doesn't have Read storage permission
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (writeStoragePermissionCheck != PackageManager.PERMISSION_GRANTED) {
            //Add Write storage permission into permission list in case app doesn't have Write storage permission
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        //Check permission list is empty or not
        if (!permissions.isEmpty()) {
            //Request the permissions that are not granted yet
            ActivityCompat.requestPermissions(this,
                    permissions.toArray(new String[permissions.size()]),
                    99);
        }
    }

    /**
     * Walks AppConfig.PERMISSIONS rather than the six hard-coded names and returns true at the
     * first one not granted; an empty array gives false.
     */
    private boolean hasMissingPermissions() {
        for (int i = 0; i < AppConfig.PERMISSIONS.length; i++) {
            if (ContextCompat.checkSelfPermission(this, AppConfig.PERMISSIONS[i]) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Not cancelable, so back or an outside touch cannot dismiss it; its only button opens this
     * app's system details page, where the permissions can be granted by hand.
     */
    private void showPermissionDialog(String msg) {
        new AlertDialog.Builder(this)
                .setMessage(msg)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", getPackageName(), null));
                        startActivity(intent);
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * An invalid form shows the failure toast and returns before anything is stored, leaving the
     * button enabled.
     */
    public void submitRegistration() {
        if (!validateInputs()) {
            showRegistrationFailed();
            return;
        }

        // Disabled while a request may be in flight so repeated taps don't send duplicate
        // registrations; each exit path below or in the callbacks enables it again.
        registerButton.setEnabled(false);

        // Get all data from UI for insertion
        String name = nameInput.getText().toString();
        String email = emailInput.getText().toString();
        String address = addressInput.getText().toString();
        String city = cityInput.getText().toString();
        String state = stateInput.getText().toString();
        String phoneno =phoneInput.getText().toString();

        // Store the new user's details in the session manager
        session.setUserName(name);
        session.setUserAddress(address);
        session.setUserCity(city);
        session.setUserState(state);
        session.setUserPhone(phoneno);
        session.setUserEmail(email);
        session.setPanelLimit(5);



        // When offline, the other details stay in the session but the name is cleared, so onCreate
        // will not treat the user as registered on the next launch.
        if (isConnected()) {
            sendRegistrationRequest();
        } else {
            Toast.makeText(this, "Turn on internet for registration.", Toast.LENGTH_LONG).show();
            registerButton.setEnabled(true);
            session.setUserName("");
        }
    }

    /**
     * Shared by the validation failure and the network error paths; re-enabling the button lets
     * the user try again.
     */
    public void showRegistrationFailed() {
        Toast.makeText(getBaseContext(), "Registration failed", Toast.LENGTH_LONG).show();

        registerButton.setEnabled(true);
    }

    /**
     * Reached from the Volley success callback and from onResume. On the onResume path the
     * progress dialog is already gone, hence the isShowing check. If any permission is missing it
     * shows the settings dialog and leaves pendingNavigation true, so the next resume tries again.
     */
    public void onRegistrationSuccess() {
        pendingNavigation = true;
        if(progressDialog.isShowing())
            progressDialog.dismiss();

        registerButton.setEnabled(true);
        if (!hasMissingPermissions()) {
            // The number of stored panels picks the destination, for example 0 leads to
            // AddPanelActivity and 3 leads to DrawerActivity.
            final int count = new TableHelper().countPanels(RegistrationActivity.this);
            Intent itd;
            if (count == 0) {
                //no panels stored yet, redirect to AddPanelActivity
                itd = new Intent(RegistrationActivity.this, AddPanelActivity.class);
            }
            else {
                itd = new Intent(RegistrationActivity.this, DrawerActivity.class);
            }
            startActivity(itd);
            // Finishing removes the registration screen from the back stack, so back does not
            // return to it.
            finish();
        } else {
            showPermissionDialog("You need to allow all the permissions to access the app.");
        }
    }

    /**
     * Shows a progress dialog and posts the form fields. Any response that reaches the success
     * listener counts as a completed registration; its body is not inspected.
     */
    public void sendRegistrationRequest() {
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        Request<String> stringRequest = new StringRequest(Request.Method.POST,
                AppConfig.registrationUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                       onRegistrationSuccess();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.toString();
                        if(progressDialog.isShowing())
                            progressDialog.dismiss();
                        // Clearing the name undoes the "registered" marker written in
                        // submitRegistration, so a later launch shows this form again.
                        session.setUserName("");
                        showRegistrationFailed();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                //add params <key,value>
                params.put("action","uploadData");
                params.put("Name", session.getUserName());
                params.put("PhoneNO", session.getUserPhone());
                params.put("EmailID", session.getUserEmail());
                params.put("City", session.getUserCity());
                params.put("State", session.getUserState());
                params.put("Address", session.getUserAddress());
                return params;
            }
        };
        int socketTimeout = 50000;//50 seconds
        // Arguments are a 50000 ms timeout, zero retries and a backoff multiplier of 1; with no
        // retries the multiplier has no effect, and a call with no answer within 50 s goes to the
        // error listener.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,0,1);//0 means no retry
        stringRequest.setRetryPolicy(policy); // Set the policy

        // A new request queue is built on each call.
        Volley.newRequestQueue(this).add(stringRequest);
    }

    /**
     * Every field is checked with no early return, so all errors show at once; setError(null)
     * clears a message left from an earlier attempt.
     */
    public boolean validateInputs() {

        // Get all data from UI for validation
        String name = nameInput.getText().toString();
        String email = emailInput.getText().toString();
        String address = addressInput.getText().toString();
        String city = cityInput.getText().toString();
        String state = stateInput.getText().toString();
        String phoneno =phoneInput.getText().toString();

        boolean valid = true;

        if (name.isEmpty() || name.length() < 3) {
            nameInput.setError("at least 3 characters");
            valid = false;
        } else {
            nameInput.setError(null);
        }

        // Patterns.EMAIL_ADDRESS must match the whole string, so stray text around an address
        // fails.
        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailInput.setError("enter a valid email address");
            valid = false;
        } else {
            emailInput.setError(null);
        }
        // The phone number only has to be non-empty; no format or length is checked.
        if (phoneno.isEmpty() ) {
            phoneInput.setError("please fill mobile number" );
            valid = false;
        }
        else {
            phoneInput.setError(null);
        }

        // Accepts 5 to 40 characters inclusive, for example "Main" (4) fails, "12 Main St" (10)
        // passes and a 41-character address fails.
        if (address.isEmpty() || address.length()<5 || address.length()>40) {
            addressInput.setError("address is specific atleast greater than 5 characters");
            valid = false;
        } else {
            addressInput.setError(null);
        }

        if (city.isEmpty() || city.length()<3) {
            cityInput.setError("at least 3 characters");
            valid = false;
        } else {
            cityInput.setError(null);
        }

        if (state.isEmpty() || state.length()<3) {
            stateInput.setError("at least 3 characters");
            valid = false;
        } else {
            stateInput.setError(null);
        }


        return valid;
    }
    @Override
    public void onNetworkStateChanged(boolean isConnected) {
        if (isConnected) {
            Toast.makeText(RegistrationActivity.this,"Connected to Internet, Click on register button for registration.",Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the register button's id starts an action.
        switch (v.getId()) {
            case R.id.btn_register:
                submitRegistration();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On Lollipop and above, content is laid out behind the status bar with stable insets.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }

        setContentView(R.layout.activity_registration);
        session = new SessionManager(this);
        requestPermissions();
        progressDialog = new ProgressDialog(this);
        nameInput = findViewById(R.id.edt_name);
        addressInput = findViewById(R.id.edt_address);
        emailInput = findViewById(R.id.edt_email);
        cityInput = findViewById(R.id.edt_city);
        stateInput = findViewById(R.id.edt_state);
        phoneInput = findViewById(R.id.edt_phoneno);
        registerButton = findViewById(R.id.btn_register);
        loginText = findViewById(R.id.txt_login);
        ScrollView scrollView =  findViewById(R.id.scroll_view);



        registerButton.setOnClickListener(this);
        loginText.setOnClickListener(this);
        // A static listener field on ConnectivityReceiver now points at this activity, so
        // connectivity changes reach onNetworkStateChanged here.
        ConnectivityReceiver.connectivityReceiverListener = this;

        // A non-empty stored name skips the form and goes straight to DrawerActivity, without the
        // panel count check that onRegistrationSuccess makes.
        if (session.getUserName().length() > 0) {
            Intent itd = new Intent(RegistrationActivity.this, DrawerActivity.class);
            startActivity(itd);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only request code 99, the one used by requestPermissions, is handled here.
        if (requestCode == 99) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // Permissions missing from this result keep the default PERMISSION_GRANTED, so ones
            // granted earlier pass. An empty result, such as from an
            // interrupted request, shows no dialog.
            Map<String, Integer> permissionResults = new HashMap<>();

            // Initial
            permissionResults.put(Manifest.permission.SEND_SMS, PackageManager.PERMISSION_GRANTED);
            permissionResults.put(Manifest.permission.RECEIVE_SMS, PackageManager.PERMISSION_GRANTED);
            permissionResults.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
            permissionResults.put(Manifest.permission.CALL_PHONE, PackageManager.PERMISSION_GRANTED);
            permissionResults.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            permissionResults.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

            // Fill with actual results from user
            for (int i = 0; i < permissions.length; i++) {
                // grantResults is read in the same order as permissions, so index i of both
                // describes one permission.
                permissionResults.put(permissions[i], grantResults[i]);
            }

            // If any of the six is denied, the dialog points the user to app settings.
            if (permissionResults.get(Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED ||
                    permissionResults.get(Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED ||
                    permissionResults.get(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ||
                    permissionResults.get(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED ||
                    permissionResults.get(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    permissionResults.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    )
                showPermissionDialog("You need to allow all the permissions to access the app.");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lets a user who granted permissions in settings move on to the next screen without
        // registering again.
        if(pendingNavigation)
            onRegistrationSuccess();
    }
}
