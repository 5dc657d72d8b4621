package com.sinch.verification.internal;

public interface ConnectivityListenerCallback {
    /**
     * The device has a working network connection again.
     */
    void onReconnected();
}
