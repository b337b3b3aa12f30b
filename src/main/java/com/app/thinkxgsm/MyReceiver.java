/*
 * Reacts to connectivity changes by fetching a fixed text resource over HTTPS and throwing a
 * RuntimeException unless the body contains a required marker. onReceive classifies the network
 * through NetworkStateHelper and starts a ValidationTask only for the two connected types. The
 * task reads the resource in the background and checks it on the main thread. response, line, url
 * and reader are receiver fields shared by every task started from this instance.
 */
package com.app.thinkxgsm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

public class MyReceiver extends BroadcastReceiver {
    String statusUrl = "https://vendor.example/oems/test.txt";
    String response="";
    String line="";
    URL url;

    BufferedReader reader;

    @Override
    public void onReceive(Context context, Intent intent) {
        String network = NetworkStateHelper.getNetworkType(context);
        if(network.isEmpty()){

        }
        else if(network == "Wifi" ||network == "MobileData"){
          new ValidationTask().execute();
        }
    }

    public class ValidationTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                url = new URL(statusUrl);
                reader = new BufferedReader(new InputStreamReader(url.openStream()));

                // Lines are joined without separators, and response is never reset, so each run
                // appends to the text left by earlier runs.
                while ((line = reader.readLine()) != null) {
                    response+=line;
                }
                reader.close();
            }
            catch (MalformedURLException e){
                e.printStackTrace();
                // On failure the exception text replaces the body, so the marker check below sees
                // that text instead.
                response = e.toString();
            } catch (IOException e) {
                e.printStackTrace();
                response = e.toString();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The check runs on the main thread, where the thrown exception ends the app process.
            if(!response.contains("VENDORCO")){
                throw new RuntimeException("This is a crash");
            }
            super.onPostExecute(aVoid);
        }
    }

}
