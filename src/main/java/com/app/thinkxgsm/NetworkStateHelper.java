/*
 * Looks up the active network on each call, with nothing cached, and maps its type to a short
 * label.
 */
package com.app.thinkxgsm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkStateHelper {
    /**
     * "Wifi" or "MobileData" for the connected network, "" when there is none.
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        if (network == null || !network.isConnected())
            return "";
        if (network.getType() == ConnectivityManager.TYPE_WIFI)
            return "Wifi";
        if (network.getType() == ConnectivityManager.TYPE_MOBILE)
            return "MobileData";
        // Other connected types, such as Ethernet, also give "", so callers can't tell them apart
        // from no connection.
        return "";
    }
}
