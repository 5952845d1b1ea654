package com.talneria.driver.Helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talneria.driver.Bean.Connect;

public class ConnectionHelper {

    private final Context context;

    public ConnectionHelper(Context context) {
        this.context = context;
    }

    /**
     * Reports whether a network is connected, and hands the answer to Connect, which tells its
     * listeners when it differs from the last one.
     */
    public boolean isConnectingToInternet() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        Connect.setMyBoolean(connected);
        return connected;
    }
}
