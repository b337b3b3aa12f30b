/*
 * Asks the user to confirm an SMS and, on YES, sends it on a background task while a progress
 * dialog is shown. confirmSend builds the dialog and gives the number and text to a
 * SendClickListener, whose click starts a SendSmsTask. The task reads the number and message from
 * that listener and reaches the activity through the sender back-reference to show its dialog and
 * the closing toast. The activity passed to the constructor must stay alive for those UI calls.
 */
package com.app.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsManager;
import android.widget.Toast;

public class SmsSender {
    Activity activity;
    public SmsSender(Activity act){
        activity = act;
    }
    /**
     * The type argument is not read; only number and msg are passed on to the send.
     */
    public void confirmSend(String type,String number,String msg) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);

        // Setting Dialog Title
        alertDialog.setTitle("Confirmation");

        // Setting Dialog Message
        alertDialog.setMessage("Are you sure to send sms ?");

        alertDialog.setPositiveButton("YES", new SendClickListener(this,number,msg));

        // on pressing cancel button
        alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.show();
    }




    class SendClickListener implements DialogInterface.OnClickListener {
        SmsSender sender;
        String number;
        String message;
        SendClickListener(SmsSender sms,String number,String msg){
            sender = sms;
            this.number = number;
            this.message = msg;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // Each YES tap starts a new task, so the same text goes out once per tap.
            new SendSmsTask().execute();

        }


        class SendSmsTask extends AsyncTask<Void, Void, Void> {
            ProgressDialog progressDialog;
            @Override
            protected Void doInBackground(Void... voids) {
                SmsManager smsManager = SmsManager.getDefault();
                // No sent or delivery intents are passed, so the toast in onPostExecute reports
                // only that the call returned, not that the message arrived.
                smsManager.sendTextMessage(number, null, message, null, null);

                try {
                    // Keeps the progress dialog up for about three more seconds after the send
                    // call, before onPostExecute runs.
                    Thread.sleep(3000);

                } catch (InterruptedException e) {
                    e.printStackTrace();

                }


                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Dismisses the dialog only when one exists and is still on screen.
                if(progressDialog!=null && progressDialog.isShowing())
                    progressDialog.dismiss();
                Toast.makeText(sender.activity,"SMS Sent",Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(sender.activity);
                progressDialog.setMessage("Sending SMS");
                progressDialog.show();
            }
        }

    }
}
