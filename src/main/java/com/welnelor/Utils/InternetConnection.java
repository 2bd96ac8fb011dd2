package com.welnelor.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection at the moment.
 */
public class InternetConnection {

    private Context context;

    public InternetConnection(Context context) {
        this.context = context;
    }

    /**
     * True when the active network is connected. It says nothing about whether the server can
     * be reached.
     */
    public boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            return info != null && info.isConnected();
        }
        return false;
    }
}
