/*
 * Reports connectivity from the active network: false when the connectivity service or an active
 * network is missing, or when that network is not connected.
 */
package com.dratavo.editor.activity.gallery.model;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection.
 */
public class NetworkChecker {
    private final Context context;

    public NetworkChecker(Activity activity) {
        // Keeps only the application context.
        context = activity.getApplicationContext();
    }

    public boolean checkNetwork() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
