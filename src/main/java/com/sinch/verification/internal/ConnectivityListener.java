package com.sinch.verification.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells its callback when the network comes back. Needs the ACCESS_NETWORK_STATE permission.
 */
public class ConnectivityListener extends BroadcastReceiver {

    private final ConnectivityListenerCallback mCallback;

    public ConnectivityListener(ConnectivityListenerCallback callback) {
        mCallback = callback;
    }

    public static IntentFilter createIntentFilter() {
        return new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The sticky broadcast delivered on registration tells the current state, not a change.
        if (isInitialStickyBroadcast()) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            mCallback.onReconnected();
        }
    }
}
