/*
 * Broadcast receiver that, on each broadcast it gets, checks the active network through the
 * application instance and passes the connected state to a single static listener. The listener
 * field is shared across the process, so only the last one assigned hears changes, and a null
 * listener silences the receiver.
 */
package com.app.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.app.thinkxgsm.ThinkXApp;

/**
 * Tells the registered listener of each connectivity change.
 */
public class ConnectivityReceiver extends BroadcastReceiver {
    public static ConnectivityReceiverListener connectivityReceiverListener;

    public static boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) ThinkXApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // No active network counts as disconnected.
        return network != null && network.isConnected();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (connectivityReceiverListener != null)
            connectivityReceiverListener.onNetworkStateChanged(isConnected());
    }

    public interface ConnectivityReceiverListener {
        void onNetworkStateChanged(boolean isConnected);
    }
}
